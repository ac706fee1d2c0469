/*
 * Holds a block's properties and states and runs the break sequence from player to item entity.
 * Several steps of that sequence do less here than in Minecraft, as noted at each method.
 */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Stand-in for Minecraft's block: its properties, its states, and the break sequence
 * (playerWillDestroy, destroy, playerDestroy → loot table → popResource → item entity).
 */
public class Block implements ItemLike {
    /** Every state of every block, in creation order; a state's index is its id. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final Properties properties;
    private final StateDefinition stateDefinition;

    public Block(Properties properties) {
        this.properties = properties;
        StateDefinition.Builder builder = new StateDefinition.Builder(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create();
        STATE_IDS.addAll(stateDefinition.getPossibleStates());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder builder) {
    }

    public static int getId(@Nullable BlockState state) {
        return state == null ? 0 : Math.max(0, STATE_IDS.indexOf(state));
    }

    public final Properties properties() {
        return properties;
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public final BlockState defaultBlockState() {
        return stateDefinition.getPossibleStates().get(0);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() {
        return Component.translatable(getDescriptionId());
    }

    /** The loot table at {@code <namespace>:blocks/<path>}, or none for a block without drops. */
    public Optional<ResourceKey<LootTable>> getLootTable() {
        Identifier id = properties.id;
        if (properties.noLootTable || id == null) return Optional.empty();
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())));
    }

    /** The block item registered for this block, or the empty item. */
    @Override
    public Item asItem() {
        Item air = Items.AIR; // loads the item holder, so its block items are registered
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BlockItem blockItem && blockItem.getBlock() == this) return item;
        }
        return air;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.isAir() ? Shapes.empty() : Shapes.block();
    }

    @Nullable
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Any block whose block entity is a MenuProvider returns it here. In Minecraft the base
        // block returns null and only entity blocks hand out their block entity.
        return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
    }

    /** Called before the block is removed by a player; returns the state that is then destroyed. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only returns the state. Minecraft's base block also sends the 2001 break event for
        // particles and a block-destroy game event at this step.
        return state;
    }

    /** Called after the block was removed. */
    public void destroy(Level level, BlockPos pos, BlockState state) {
    }

    /** Called after a player broke the block with the right tool: drops its loot. */
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
                              @Nullable BlockEntity blockEntity, ItemStack tool) {
        // Only drops the loot. Minecraft's version also awards the block-mined statistic and adds
        // food exhaustion to the player before dropping.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // After the drops, Minecraft also calls spawnAfterBreak on the state, which can
            // release experience. This stub skips that call.
            for (ItemStack drop : getDrops(state, serverLevel, pos, blockEntity, breaker, tool)) {
                popResource(level, pos, drop);
            }
        }
    }

    /** The block's loot, rolled from its loot table with the position, tool, state, breaker and block entity. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos,
                                           @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        Optional<ResourceKey<LootTable>> key = state.getBlock().getLootTable();
        if (key.isEmpty()) return List.of();
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, breaker)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                .create(LootContextParamSets.BLOCK);
        return level.getServer().reloadableRegistries().getLootTable(key.get()).getRandomItems(params);
    }

    /** Spawns the stack as an item entity at the block's centre (server side, non-empty stacks only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The stack appears at the exact block centre, with no gamerule check. Minecraft checks
        // the block-drops gamerule, offsets the position randomly inside the cell and sets a
        // pickup delay.
        if (level.isClientSide() || stack.isEmpty()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        // Gives the bare registry id, such as minecraft:stone, where Minecraft wraps it as
        // Block{minecraft:stone}.
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Stand-in for Minecraft's block settings builder. */
    public static class Properties {
        private Identifier id;
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private boolean requiresCorrectToolForDrops;
        private boolean hasCollision = true;
        private boolean replaceable;
        private boolean isAir;
        private boolean noLootTable;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> key) {
            this.id = key.identifier();
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public SoundType soundType() {
            return soundType;
        }

        public boolean needsCorrectTool() {
            return requiresCorrectToolForDrops;
        }

        public boolean collides() {
            return hasCollision;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean isAir() {
            return isAir;
        }
    }
}
