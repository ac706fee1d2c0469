/*
 * Builds item NBT by hand under a components compound and decodes it through ItemStack.CODEC, so
 * old fields are upgraded during parsing. The first test mixes a container list, a separate
 * repair-material entry and old backpack entries with clashing, too-high or missing slots, then
 * checks the resulting container layout. The second fills every slot below MAX_SLOTS so the repair
 * material has nowhere to go. It then frees room by extracting stone and opens the backpack to see
 * the parked item move into overflow.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.misavik.client.MisaVikKeys;
import dev.misavik.tool.ToolData;
import dev.misavik.tool.ToolStorage;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** S7: tools saved in the old layout are upgraded as their components are decoded. */
class LegacyToolDataTest {

    @Test
    void oldFieldsMoveIntoTheContainerSlotsTheyFind() {
        TestHost.boot();
        CompoundTag components = new CompoundTag();
        // Container entries sit at slots 0, 5 and 300.
        components.put("container", list(entry(0, item("dirt", 1)), entry(5, item("stone", 5)), entry(300, item("stone", 1))));
        components.put("misavik:repair_material", item("iron_ingot", 3));
        components.put("misavik:backpack", list(entry(4, item("cobblestone", 2)), entry(300, item("dirt", 2)), item("dirt", 9)));
        // A key with a leading ! marks a removed component in the component patch format; here it
        // sits beside the legacy backpack field.
        components.put("!misavik:backpack", new CompoundTag());

        ItemStack tool = decode(components);
        // A taken or too high slot moves on to a free one; entries without a slot or past 255 are dropped.
        assertEquals("ItemContainerContents[1 minecraft:dirt, 3 minecraft:iron_ingot, 2 minecraft:dirt, 0 minecraft:air,"
                + " 0 minecraft:air, 5 minecraft:stone, 2 minecraft:cobblestone]", ToolData.contents(tool).toString());
    }

    @Test
    void itemsWithNoSlotLeftAreParkedUntilTheBackpackOpensWithRoom() {
        ListTag full = new ListTag();
        // Every slot below MAX_SLOTS is taken, so the repair material has no slot to move into.
        for (int slot = 0; slot < ToolData.MAX_SLOTS; slot++) {
            full.add(entry(slot, item("stone", 1)));
        }
        CompoundTag components = new CompoundTag();
        components.put("minecraft:container", full);
        components.put("misavik:repair_material", item("iron_ingot", 3));
        ItemStack tool = decode(components);
        assertEquals(1, ToolData.parkedCount(tool));
        // Entries beyond SIZE are counted as overflow.
        assertEquals(ToolData.MAX_SLOTS - ToolData.SIZE, ToolData.overflow(tool).size());

        TestHost host = new TestHost(true, true);
        try {
            host.tick(2);
            host.client.getConnection().serverPlayer().getInventory().setItem(0, tool);
            // Removing two stone frees room before the backpack is opened.
            ToolStorage.extract(tool, new ItemStack(Items.STONE), 2);
            host.tick(1);
            KeyMapping.click(MisaVikKeys.BACKPACK.getKey());
            host.tick(2);
            assertEquals(0, ToolData.parkedCount(tool));
            // With the parked item placed, the tool carries no custom data any more.
            assertFalse(tool.has(DataComponents.CUSTOM_DATA));
            // The iron ingot is added at the end of the overflow.
            assertEquals("3 minecraft:iron_ingot", ToolData.overflow(tool).getLast().toString());
        } finally {
            host.close();
        }
    }

    private static ItemStack decode(CompoundTag components) {
        CompoundTag stack = item("iron_pickaxe", 1);
        stack.put("components", components);
        // getOrThrow turns a decoding error into a test failure.
        return ItemStack.CODEC.parse(NbtOps.INSTANCE, stack).getOrThrow();
    }

    private static CompoundTag item(String id, int count) {
        CompoundTag item = new CompoundTag();
        item.putString("id", "minecraft:" + id);
        item.putInt("count", count);
        return item;
    }

    private static CompoundTag entry(int slot, CompoundTag item) {
        CompoundTag entry = new CompoundTag();
        entry.putInt("slot", slot);
        entry.put("item", item);
        return entry;
    }

    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }
}
