/*
 * Puts a prepared tool in the server player's hand and lets a tick carry it to the client. It then
 * reads the client's tooltip lines as plain strings.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.misavik.tool.ToolRepair;
import dev.misavik.tool.ToolStorage;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** C11: a held tool's tooltip tells of its backpack instead of vanilla's container preview. */
class ToolTooltipTest {

    private final TestHost host = new TestHost(true, true);

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void showsUsedSlotsWaitingItemsRepairMaterialAndTheKey() {
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        // 7 × 64 stone fills exactly seven slots, giving 7/162.
        ToolStorage.insert(tool, new ItemStack(Items.STONE, 7 * 64));
        ToolRepair.setMaterial(tool, new ItemStack(Items.IRON_INGOT, 5));
        CompoundTag data = new CompoundTag();
        ListTag parked = new ListTag();
        parked.add(new CompoundTag());
        parked.add(new CompoundTag());
        data.put("misavik:parked", parked);
        // Two entries under misavik:parked give the waiting line. The entries are empty, so only
        // their count shows.
        tool.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        host.client.getConnection().serverPlayer().getInventory().setItem(0, tool);
        // The tick syncs the stack, so the client sees the same components.
        host.tick(1);

        List<String> lines = host.client.player.getMainHandItem()
                .getTooltipLines(Item.TooltipContext.EMPTY, host.client.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
        // The first line is vanilla's name, then come the backpack lines in this order, ending
        // with the key bound to the backpack.
        assertEquals(List.of("item.minecraft.iron_pickaxe", "Backpack: 7/162 slots used",
                "2 more stacks waiting for room", "Repair material: 5 × item.minecraft.iron_ingot",
                "Press K to open the backpack"), lines);
    }
}
