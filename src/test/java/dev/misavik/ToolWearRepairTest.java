package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.tool.ToolRepair;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** S6: the tool wears with each break, repairs from stored material and XP, and warns when fragile. */
class ToolWearRepairTest {

    @Test
    void theToolRepairsFromStoredIngotsAndExperienceOnceDue() {
        try (BreakRig rig = new BreakRig()) {
            rig.tool().setDamageValue(230);
            ToolRepair.setMaterial(rig.tool(), new ItemStack(Items.IRON_INGOT, 2));
            rig.player.experienceLevel = 30;
            rig.holdUntilGone();
            // The first break leaves 19 of 250, under the 20% trigger: two ingots restore 2 × 63,
            // paid with 63 XP points; the other 26 breaks wear it again.
            assertEquals(230 + 1 - 126 + 26, rig.tool().getDamageValue());
            assertTrue(ToolRepair.getMaterial(rig.tool()).isEmpty());
            assertEquals(29, rig.player.experienceLevel);
        }
    }

    @Test
    void aFragileToolIsForecastShortAndWarnedAtTheEnd() {
        try (BreakRig rig = new BreakRig()) {
            rig.tool().setDamageValue(240);
            rig.press();
            while (rig.stone() > 24) rig.host.tick(1);
            rig.release();
            rig.host.tick(2);
            assertEquals(7, rig.tool().getMaxDamage() - rig.tool().getDamageValue());
            assertTrue(BreakRig.keys(rig.player.chatMessages).contains("misavik.message.durability_short"));
            assertEquals("misavik.message.tool_fragile", BreakRig.keys(rig.player.overlayMessages).getLast());
        }
    }
}
