package dev.misavik.server;

import dev.misavik.mixin.loot.CompositeEntryBaseAccessor;
import dev.misavik.mixin.loot.CompositeLootItemConditionAccessor;
import dev.misavik.mixin.loot.DynamicLootAccessor;
import dev.misavik.mixin.loot.IntRangeAccessor;
import dev.misavik.mixin.loot.LimitCountAccessor;
import dev.misavik.mixin.loot.LootItemConditionalFunctionAccessor;
import dev.misavik.mixin.loot.LootPoolEntryContainerAccessor;
import dev.misavik.mixin.loot.LootPoolSingletonContainerAccessor;
import dev.misavik.mixin.loot.LootTableAccessor;
import dev.misavik.mixin.loot.SetItemCountFunctionAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.AlternativesEntry;
import net.minecraft.world.level.storage.loot.entries.DynamicLoot;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.EntryGroup;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.entries.SequentialEntry;
import net.minecraft.world.level.storage.loot.functions.ApplyBonusCount;
import net.minecraft.world.level.storage.loot.functions.ApplyExplosionDecay;
import net.minecraft.world.level.storage.loot.functions.CopyBlockState;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.LimitCount;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.AllOfCondition;
import net.minecraft.world.level.storage.loot.predicates.AnyOfCondition;
import net.minecraft.world.level.storage.loot.predicates.BonusLevelTableCondition;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.InvertedLootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.BinomialDistributionGenerator;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An upper bound on what one roll of a loot table can drop: {@link #counts} is the most of each item,
 * {@link #stacks} the most stacks in total, and {@link #opaque} how many of those stacks have contents the
 * bound cannot tell.
 *
 * <p>{@code Bounds} reads the table's structure (pools, entries, conditions, functions, roll counts) and
 * combines those numbers. Only exact classes it knows are accepted; any other shape makes the whole table
 * unreadable rather than narrowed.
 */
public record LootEnvelope(int stacks, Map<Item, Integer> counts, int opaque) {
    /**
     * The identity of and and or, and the result of times at 0 or fewer.
     */
    public static final LootEnvelope NOTHING = new LootEnvelope(0, Map.of(), 0);

    @Nullable
    public static LootEnvelope of(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state,
            ItemStack tool) {
        var table = state.getBlock().getLootTable();
        // A block without a loot table drops nothing. A player without the right tool gets no
        // drops either.
        if (table.isEmpty() || !player.hasCorrectToolForDrops(state)) {
            return NOTHING;
        }
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(pos))
                .create(LootContextParamSets.BLOCK);
        return of(level.getServer().reloadableRegistries().getLootTable(table.get()), params);
    }

    /** Null for a table the bound cannot read. */
    @Nullable
    public static LootEnvelope of(LootTable table, LootParams params) {
        try {
            // No random sequence is named, so every draw comes from HighestRolls.
            LootContext context = new LootContext.Builder(params)
                    .withOptionalRandomSource(HighestRolls.INSTANCE)
                    .create(Optional.empty());
            // Unknown, and the UnsupportedOperationException from HighestRolls, both end up in the
            // catch below.
            return new Bounds(context).table(table);
        } catch (RuntimeException unknown) {
            // Any failure while reading the table, known shape or not, means there is no bound.
            return null;
        }
    }

    /** Both of these happen. */
    LootEnvelope and(LootEnvelope other) {
        Map<Item, Integer> both = new HashMap<>(counts);
        // Counts of the same item add and saturate. An item on only one side keeps its count.
        other.counts.forEach((item, count) -> both.merge(item, count, LootEnvelope::sum));
        return new LootEnvelope(sum(stacks, other.stacks), Map.copyOf(both), sum(opaque, other.opaque));
    }

    /** At most one of these happens. */
    LootEnvelope or(LootEnvelope other) {
        Map<Item, Integer> either = new HashMap<>(counts);
        // Each item keeps its own maximum, even when the maxima come from different sides. That is
        // still an upper bound.
        other.counts.forEach((item, count) -> either.merge(item, count, Math::max));
        return new LootEnvelope(Math.max(stacks, other.stacks), Map.copyOf(either),
                Math.max(opaque, other.opaque));
    }

    /** This happens up to that many times. */
    LootEnvelope times(int times) {
        // Zero or negative repetitions mean nothing happens.
        if (times <= 0) {
            return NOTHING;
        }
        Map<Item, Integer> all = new HashMap<>(counts);
        all.replaceAll((item, count) -> product(count, times));
        return new LootEnvelope(product(stacks, times), Map.copyOf(all), product(opaque, times));
    }

    // Saturate at a number far beyond any inventory: an overflowed bound would read a large count as a
    // small one.
    static final int TOO_MANY = 1 << 20;

    private static int sum(int x, int y) {
        // The sum is done in long so it cannot wrap. For example, sum(TOO_MANY, 5) is TOO_MANY.
        return (int) Math.min(TOO_MANY, (long) x + y);
    }

    private static int product(int x, int y) {
        // The product is done in long so it cannot wrap. For example, product(1 << 19, 4) is
        // TOO_MANY.
        return (int) Math.min(TOO_MANY, (long) x * y);
    }

    /** Known true, known false, or depending on the roll. */
    private enum Tri {
        TRUE,
        FALSE,
        MAYBE;

        static Tri of(boolean known) {
            return known ? TRUE : FALSE;
        }

        /** False anywhere is false; only true in every position is true. */
        Tri and(Tri other) {
            return this == FALSE || other == FALSE ? FALSE
                    : this == TRUE && other == TRUE ? TRUE : MAYBE;
        }

        /** The dual: true anywhere is true; only false in every position is false. */
        Tri or(Tri other) {
            return this == TRUE || other == TRUE ? TRUE
                    : this == FALSE && other == FALSE ? FALSE : MAYBE;
        }

        Tri not() {
            return this == TRUE ? FALSE : this == FALSE ? TRUE : MAYBE;
        }
    }

    /**
     * A shape the bound has no answer for. It carries no information, so it is built once and without a
     * stack trace.
     */
    private static final class Unknown extends RuntimeException {
        /**
         * Shared safely, because only the catch in of ever sees it.
         */
        static final Unknown INSTANCE = new Unknown();

        private Unknown() {
            super(null, null, false, false);
        }
    }

    /** The traversal over one table, in one loot context. */
    private static final class Bounds {
        private final LootContext context;

        Bounds(LootContext context) {
            this.context = context;
        }

        LootEnvelope table(LootTable table) {
            if (table.getClass() != LootTable.class) {
                // A subtype could draw items in ways this does not read.
                throw Unknown.INSTANCE;
            }
            // A table's functions apply to every one of its pools, and its pools add together.
            var access = (LootTableAccessor) table;
            LootEnvelope all = NOTHING;
            for (LootPool pool : access.misavik$pools()) {
                // Each pool gets the table's functions, and the pools' bounds add together.
                all = all.and(pool(pool, access.misavik$functions()));
            }
            return all;
        }

        private LootEnvelope pool(LootPool pool, List<LootItemFunction> tableFunctions) {
            if (pool.getClass() != LootPool.class) {
                throw Unknown.INSTANCE;
            }
            // Only a pool that can never apply is dropped. MAYBE counts as applying.
            if (all(pool.conditions) == Tri.FALSE) {
                return NOTHING;
            }
            // Group entries can be nested; reduce them to the leaves that can be drawn.
            List<LootPoolEntryContainer> drawable = new ArrayList<>();
            for (LootPoolEntryContainer entry : pool.entries) {
                expand(entry, drawable);
            }
            // Pool functions come before table functions, matching the order in which they are
            // applied after the entry's own.
            List<LootItemFunction> functions = concat(pool.functions, tableFunctions);
            // One entry is drawn per roll, and which one is unknown, so entries OR rather than add.
            LootEnvelope draw = NOTHING;
            for (LootPoolEntryContainer entry : drawable) {
                draw = draw.or(entry(entry, functions));
            }
            // Negative rolls count as none. Bonus rolls are not added here.
            return draw.times(Math.max(0, highest(pool.rolls)));
        }

        /* Collects the drawable leaves under an entry and returns whether the entry applies. */
        private Tri expand(LootPoolEntryContainer entry, List<LootPoolEntryContainer> drawable) {
            Tri runs = all(((LootPoolEntryContainerAccessor) entry).misavik$conditions());
            // An entry that can never apply adds nothing, and neither do its children.
            if (runs == Tri.FALSE) {
                return Tri.FALSE;
            }
            Class<?> type = entry.getClass();
            if (type == LootItem.class || type == EmptyLootItem.class || type == DynamicLoot.class) {
                drawable.add(entry);
                // MAYBE still adds the leaf: anything that may drop is counted.
                return runs;
            }
            if (type != AlternativesEntry.class && type != SequentialEntry.class
                    && type != EntryGroup.class) {
                // Any other entry type is not known to the bound.
                throw Unknown.INSTANCE;
            }
            List<LootPoolEntryContainer> children = ((CompositeEntryBaseAccessor) entry).misavik$children();
            Tri expanded;
            if (type == AlternativesEntry.class) {
                // The first acceptable child, and which one is unknown, so OR.
                expanded = Tri.FALSE;
                // With no children the alternative never applies. Children that may apply all stay
                // drawable.
                for (LootPoolEntryContainer child : children) {
                    Tri result = expand(child, drawable);
                    expanded = expanded.or(result);
                    // A child that always applies is always taken, so the children after it can
                    // never be reached.
                    if (result == Tri.TRUE) {
                        break;
                    }
                }
            } else if (type == SequentialEntry.class) {
                // All of them, in order, stopping only at one that can never apply.
                expanded = Tri.TRUE;
                for (LootPoolEntryContainer child : children) {
                    Tri result = expand(child, drawable);
                    expanded = expanded.and(result);
                    // The sequence ends at the first child that cannot apply, so the later
                    // children are never reached. With no children it is TRUE.
                    if (result == Tri.FALSE) {
                        break;
                    }
                }
            } else {
                // An EntryGroup draws every child that applies, and none of them decides whether the group
                // applies, so a group contributes its own conditions alone.
                for (LootPoolEntryContainer child : children) {
                    expand(child, drawable);
                }
                // Conditions on a group's children decide only which leaves are drawable, never
                // the group itself.
                expanded = Tri.TRUE;
            }
            return runs.and(expanded);
        }

        private LootEnvelope entry(LootPoolEntryContainer entry, List<LootItemFunction> after) {
            if (entry.getClass() == EmptyLootItem.class) {
                return NOTHING;
            }
            if (entry.getClass() == DynamicLoot.class) {
                return dynamic((DynamicLoot) entry, after);
            }
            // The plain stack the entry makes; its functions are bounded below rather than run as a roll.
            ItemStack[] made = {ItemStack.EMPTY};
            ((LootItem) entry).createItemStack(stack -> made[0] = stack, context);
            ItemStack item = made[0];
            int count = item.getCount();
            // Component-copying functions make the stacks' contents unknown, so their count becomes opaque.
            boolean opaque = false;
            // Entry functions run first, then the pool's, then the table's. The order matters
            // because SetItemCountFunction and LimitCount read the count left by the functions
            // before them.
            for (LootItemFunction function : concat(
                    ((LootPoolSingletonContainerAccessor) entry).misavik$functions(), after)) {
                Class<?> type = function.getClass();
                boolean copiesComponents = type == CopyComponentsFunction.class
                        || type == CopyBlockState.class;
                if (!copiesComponents
                        && type != SetItemCountFunction.class      // optionally, adding to the held count
                        && type != ApplyBonusCount.class
                        && type != LimitCount.class                // clamps below AND above
                        && type != ApplyExplosionDecay.class) {    // lowers
                    // Any other function is not known to the bound.
                    throw Unknown.INSTANCE;
                }
                Tri applies = all(((LootItemConditionalFunctionAccessor) function).misavik$predicates());
                if (applies != Tri.FALSE) {
                    // Capped so later sums and maxima stay within the saturated range.
                    int applied = Math.min(TOO_MANY, highest(function, item, count));
                    // A function that may not apply leaves the larger of both counts.
                    count = applies == Tri.TRUE ? applied : Math.max(count, applied);
                    // A component copy that may apply already makes the stack opaque.
                    opaque |= copiesComponents;
                }
            }
            // An empty stack, or a count cut to 0 or below, drops nothing.
            if (count <= 0 || item.isEmpty()) {
                return NOTHING;
            }
            if (opaque) {
                // Copied components may keep these items from stacking, so each item is counted as
                // its own stack. Which items they are is left out.
                return new LootEnvelope(count, Map.of(), count);
            }
            // For example, 70 items with a maximum stack size of 64 make 2 stacks.
            return new LootEnvelope(Math.ceilDiv(count, item.getMaxStackSize()), Map.of(item.getItem(), count), 0);
        }

        // The only known dynamic drop is a plain decorated pot's sherds: one of each of its decoration items.
        private LootEnvelope dynamic(DynamicLoot entry, List<LootItemFunction> after) {
            BlockState state = context.getOptionalParameter(LootContextParams.BLOCK_STATE);
            BlockEntity blockEntity = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
            // Only the sherd drop of an exact DecoratedPotBlock with an exact
            // DecoratedPotBlockEntity is read. Every other dynamic drop is unknown.
            if (!((DynamicLootAccessor) entry).misavik$name().equals(DecoratedPotBlock.SHERDS_DYNAMIC_DROP_ID)
                    || state == null || state.getBlock().getClass() != DecoratedPotBlock.class
                    || blockEntity == null || blockEntity.getClass() != DecoratedPotBlockEntity.class
                    // Functions on the sherd drop are not read.
                    || !((LootPoolSingletonContainerAccessor) entry).misavik$functions().isEmpty()
                    || !after.isEmpty()) {
                throw Unknown.INSTANCE;
            }
            LootEnvelope sherds = NOTHING;
            for (Item item : ((DecoratedPotBlockEntity) blockEntity).getDecorations().ordered()) {
                // Each decoration is one stack of one. A repeated sherd adds up, so two of the
                // same give a count of 2 and 2 stacks.
                sherds = sherds.and(new LootEnvelope(1, Map.of(item, 1), 0));
            }
            return sherds;
        }

        private int highest(LootItemFunction function, ItemStack item, int count) {
            int held = Math.max(0, count);
            if (function instanceof SetItemCountFunction) {
                // Sets the count, or adds to the held one.
                var setCount = (SetItemCountFunctionAccessor) function;
                // With add, held 2 and a uniform 1..3 gives 5. Without add, it gives 3.
                return sum(setCount.misavik$add() ? held : 0, highest(setCount.misavik$count()));
            }
            if (function instanceof ApplyBonusCount bonus) {
                // The real function runs on a copy at the held count, in a context whose random
                // draws are always the highest.
                int bonused = bonus.run(item.copyWithCount(held), context).getCount();
                // Run with the highest rolls, a bonus should never lower the count; one that does is not
                // understood, so it is bounded by nothing.
                return bonused < held ? TOO_MANY : bonused;
            }
            if (function instanceof LimitCount) {
                // Clamps the held count into the limit, using the highest value of each of its bounds.
                IntRangeAccessor limit = (IntRangeAccessor) ((LimitCountAccessor) function).misavik$limit();
                NumberProvider min = limit.misavik$min();
                NumberProvider max = limit.misavik$max();
                // The lower bound can only raise the count and the upper bound only lower it. For
                // example, held 1 with a min of 2..4 gives 4, and a max of 3 then gives 3.
                int limited = min == null ? held : Math.max(held, highest(min));
                return max == null ? limited : Math.min(limited, highest(max));
            }
            // Explosion decay and component copies never raise the count.
            return count;
        }

        private static int highest(NumberProvider provider) {
            if (provider instanceof ConstantValue constant) {
                // Rounds to nearest (2.5 gives 3) and saturates at TOO_MANY.
                return Math.min(TOO_MANY, Math.round(constant.value()));
            }
            if (provider instanceof UniformGenerator uniform) {
                // Taking the larger end holds even when min and max are given in reverse.
                return Math.max(highest(uniform.min()), highest(uniform.max()));
            }
            if (provider instanceof BinomialDistributionGenerator binomial) {
                // At most n successes, so n is the ceiling. For example, n = 3 gives 3.
                return Math.max(0, highest(binomial.n()));
            }
            // A provider whose ceiling this does not know.
            throw Unknown.INSTANCE;
        }

        private Tri all(List<LootItemCondition> conditions) {
            // With no conditions the result is TRUE.
            Tri all = Tri.TRUE;
            for (LootItemCondition condition : conditions) {
                all = all.and(test(condition));
            }
            return all;
        }

        private Tri any(List<LootItemCondition> conditions) {
            // With no conditions the result is FALSE.
            Tri any = Tri.FALSE;
            for (LootItemCondition condition : conditions) {
                any = any.or(test(condition));
            }
            return any;
        }

        private Tri test(LootItemCondition condition) {
            return switch (condition) {
                // The tool is known, so whether it matches is decided.
                case MatchTool tool -> Tri.of(tool.test(context));
                // Block state properties are not evaluated; either side may happen.
                case LootItemBlockStatePropertyCondition state -> Tri.MAYBE;
                case BonusLevelTableCondition bonus ->
                        chance(bonus.values().get(Math.min(enchantmentLevel(bonus), bonus.values().size() - 1)));
                case LootItemRandomChanceCondition random -> {
                    NumberProvider provider = random.chance();
                    // Only a constant chance is decided.
                    yield provider instanceof ConstantValue constant ? chance(constant.value()) : Tri.MAYBE;
                }
                // Surviving an explosion is assumed, for the biggest possible drop.
                case ExplosionCondition explosion when explosion.getClass() == ExplosionCondition.class -> Tri.TRUE;
                // A MAYBE term stays MAYBE when inverted.
                case InvertedLootItemCondition inverted -> test(inverted.term()).not();
                // Composite conditions are decided from their terms.
                case AnyOfCondition any when any.getClass() == AnyOfCondition.class ->
                        any(((CompositeLootItemConditionAccessor) any).misavik$terms());
                case AllOfCondition all when all.getClass() == AllOfCondition.class ->
                        all(((CompositeLootItemConditionAccessor) all).misavik$terms());
                // Everything else - damage-source, killed-by-player, entity-properties, location, and any
                // condition this bound has never heard of - is MAYBE: it may apply, or it may not. Never FALSE.
                default -> Tri.MAYBE;
            };
        }

        // The tool's level of the condition's enchantment; no tool counts as level 0.
        private int enchantmentLevel(BonusLevelTableCondition bonus) {
            ItemInstance tool = context.getOptionalParameter(LootContextParams.TOOL);
            return tool == null ? 0 : EnchantmentHelper.getItemEnchantmentLevel(bonus.enchantment(), tool);
        }

        /** Certain at 1 or more, impossible at 0 or less, undecided between. */
        private static Tri chance(float chance) {
            // For example, 0.5 is MAYBE, 1.0 is TRUE and 0 is FALSE.
            return chance >= 1.0F ? Tri.TRUE : chance > 0.0F ? Tri.MAYBE : Tri.FALSE;
        }

        private static List<LootItemFunction> concat(List<LootItemFunction> first,
                List<LootItemFunction> then) {
            // A new list, so neither input is changed.
            List<LootItemFunction> both = new ArrayList<>(first.size() + then.size());
            both.addAll(first);
            both.addAll(then);
            return both;
        }
    }

    /** A random source whose draws give the most loot: the top of every int range, and a float of 0. */
    private static final class HighestRolls implements RandomSource {
        static final HighestRolls INSTANCE = new HighestRolls();

        @Override
        public int nextInt(int bound) {
            if (bound <= 0) {
                throw new IllegalArgumentException("Bound must be positive");
            }
            // The top of [0, bound), so every int range draws its highest value. A bound of 0 or
            // less still throws, as the contract requires.
            return bound - 1;
        }

        @Override
        public float nextFloat() {
            // 0 is the lowest draw in [0, 1).
            return 0;
        }

        @Override
        public RandomSource fork() {
            // Any draw that needs a fork throws here, and the catch in of turns that into no bound
            // rather than a made-up roll.
            throw new UnsupportedOperationException();
        }

        @Override
        public PositionalRandomFactory forkPositional() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setSeed(long seed) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int nextInt() {
            // Only nextInt(bound) and nextFloat are answered. Every other draw throws, so a table
            // that uses one reads as unreadable.
            throw new UnsupportedOperationException();
        }

        @Override
        public long nextLong() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean nextBoolean() {
            throw new UnsupportedOperationException();
        }

        @Override
        public double nextDouble() {
            throw new UnsupportedOperationException();
        }

        @Override
        public double nextGaussian() {
            throw new UnsupportedOperationException();
        }
    }
}
