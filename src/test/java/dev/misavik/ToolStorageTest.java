/*
 * Exercises ToolStorage directly on item stacks, without a server. It checks insert and extract
 * counts, what compact and sort change, and what they return.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.misavik.tool.ToolData;
import dev.misavik.tool.ToolRepair;
import dev.misavik.tool.ToolStorage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;

import org.junit.jupiter.api.Test;

/** The backpack rules behind S3, S4 and S5: insert, extract, sort and compact. */
class ToolStorageTest {

    static {
        // Forces TestHost's static initializer, so the loader runs before any stack is built.
        TestHost.boot();
    }

    @Test
    void insertTopsUpFirstThenFillsFreeSlotsAndReturnsWhatDoesNotFit() {
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        ToolStorage.insert(tool, new ItemStack(Items.DIRT, 1));
        ToolStorage.insert(tool, new ItemStack(Items.STONE, 60));
        ItemStack more = new ItemStack(Items.STONE, 160 * 64 + 9);
        ItemStack left = ToolStorage.insert(tool, more);
        // insert leaves the argument's count alone and hands back the rest as a separate stack.
        assertEquals(160 * 64 + 9, more.getCount(), "the caller's stack is not shrunk");
        // Of 160 × 64 + 9 = 10249 stone, 4 top up the 60-stack, 160 free slots take 10240 and 5
        // come back. With the dirt's slot, that makes 162 slots.
        assertEquals(5, left.getCount());
        assertEquals("[1 minecraft:dirt, 64 minecraft:stone, 64 minecraft:stone, 64 minecraft:stone]", first4(tool));
        assertTrue(ToolStorage.everySlotTaken(tool));
    }

    @Test
    void extractDrainsTheBackpackThenTheOverflowAndCompacts() {
        List<ItemStack> slots = new ArrayList<>(List.of(new ItemStack(Items.IRON_INGOT, 3), new ItemStack(Items.STONE, 10),
                new ItemStack(Items.DIRT, 5), new ItemStack(Items.STONE, 10)));
        while (slots.size() < ToolData.SIZE) slots.add(ItemStack.EMPTY);
        slots.add(new ItemStack(Items.STONE, 7));
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        tool.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(slots));

        // The 15 come from the backpack first: all 10 of the first stone stack and 5 of the
        // second. The 7 in overflow stay.
        assertEquals(15, ToolStorage.extract(tool, new ItemStack(Items.STONE), 15));
        // Compacting left a free slot, so the overflow moved into it.
        assertEquals("[5 minecraft:dirt, 5 minecraft:stone, 7 minecraft:stone, 0 minecraft:air]", first4(tool));
        // The first entry is the repair material, which extract leaves alone.
        assertEquals(3, ToolRepair.getMaterial(tool).getCount());
    }

    @Test
    void sortOrdersByIdAndCompactGathersWithoutMerging() {
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        assertFalse(ToolStorage.sort(tool));
        assertFalse(ToolStorage.compact(tool));
        assertFalse(tool.has(DataComponents.CONTAINER), "no backpack is created");

        List<ItemStack> items = new ArrayList<>(List.of(ItemStack.EMPTY, new ItemStack(Items.STONE, 2),
                ItemStack.EMPTY, new ItemStack(Items.STONE, 3), new ItemStack(Items.DIRT, 1)));
        ToolStorage.write(tool, items);
        assertTrue(ToolStorage.compact(tool));
        assertEquals("[2 minecraft:stone, 3 minecraft:stone, 1 minecraft:dirt, 0 minecraft:air]", first4(tool));
        assertTrue(ToolStorage.sort(tool));
        assertEquals("[1 minecraft:dirt, 2 minecraft:stone, 3 minecraft:stone, 0 minecraft:air]", first4(tool));
        // sort reports whether it changed anything, so a second sort of ordered items gives false.
        assertFalse(ToolStorage.sort(tool));
    }

    private static String first4(ItemStack tool) {
        return ToolStorage.read(tool).subList(0, 4).toString();
    }
}
