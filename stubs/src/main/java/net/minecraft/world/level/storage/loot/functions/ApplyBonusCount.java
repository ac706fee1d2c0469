package net.minecraft.world.level.storage.loot.functions;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** Stand-in for Minecraft's bonus-count loot function: raises the count by the tool's enchantment level. */
public class ApplyBonusCount extends LootItemConditionalFunction {
    /** How the count grows with the level. */
    public interface Formula {
        int calculate(RandomSource random, int count, int level);

        /** Each level may multiply the count: count times 1 to level + 1. */
        Formula ORE_DROPS = (random, count, level) ->
                level > 0 ? count * (Math.max(0, random.nextInt(level + 2) - 1) + 1) : count;

        /** Adds 0 to multiplier × level. */
        static Formula uniform(int multiplier) {
            // At level 0 this stub draws no random number. Minecraft's uniform bonus always calls
            // nextInt(multiplier × level + 1), so later draws differ even though the count is the
            // same.
            return (random, count, level) -> level > 0 ? count + random.nextInt(multiplier * level + 1) : count;
        }
    }

    private final Holder<Enchantment> enchantment;
    private final Formula formula;

    public ApplyBonusCount(List<LootItemCondition> predicates, Holder<Enchantment> enchantment, Formula formula) {
        super(predicates);
        this.enchantment = enchantment;
        this.formula = formula;
    }

    @Override
    public ItemStack run(ItemStack stack, LootContext context) {
        ItemInstance tool = context.getOptionalParameter(LootContextParams.TOOL);
        if (tool != null) {
            int level = EnchantmentHelper.getItemEnchantmentLevel(enchantment, tool);
            stack.setCount(formula.calculate(context.getRandom(), stack.getCount(), level));
        }
        return stack;
    }
}
