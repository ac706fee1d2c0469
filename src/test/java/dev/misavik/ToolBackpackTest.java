/*
 * Plays a player's clicks and keys on the backpack screen of a joined client, and checks where
 * items end up on the tool and in the inventory. The menu indices follow from the assertions.
 * Index 0 is the repair slot and storage runs from 1. From 163 on is the main inventory, starting
 * at its slot 9, so 164 is inventory slot 10 and 165 is inventory slot 11. Each test gets a fresh
 * host, which is closed after it.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.platform.InputConstants;

import dev.misavik.client.MisaVikKeys;
import dev.misavik.client.screen.ToolBackpackScreen;
import dev.misavik.menu.ToolBackpackMenu;
import dev.misavik.tool.ToolRepair;
import dev.misavik.tool.ToolStorage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S5: the backpack key opens the held tool's menu on both sides; moves are written to the tool. (Server stop: LifecycleTest.) */
class ToolBackpackTest {

    private static final InputConstants.Key SHIFT = InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_LSHIFT);

    private final TestHost host = new TestHost(true, true);
    private final ServerPlayer player = host.client.getConnection().serverPlayer();

    @AfterEach
    void close() {
        host.close();
    }

    @Test
    void movesAreWrittenToTheToolAndDeathClosesTheMenu() {
        host.tick(2);
        KeyMapping.click(MisaVikKeys.BACKPACK.getKey());
        host.tick(1);
        assertEquals("misavik.message.no_backpack", ((TranslatableContents) host.client.gui.hud.overlayMessages()
                .getLast().getContents()).getKey(), "an empty hand");
        ItemStack tool = new ItemStack(Items.IRON_PICKAXE);
        ToolStorage.insert(tool, new ItemStack(Items.STONE, 10));
        ToolStorage.insert(tool, new ItemStack(Items.DIRT, 4));
        player.getInventory().setItem(0, tool);
        player.getInventory().setItem(9, new ItemStack(Items.IRON_INGOT, 5));
        player.getInventory().setItem(10, new ItemStack(Items.DIRT, 3));

        ToolBackpackMenu menu = open();
        // Opening sorts by id, so the 4 dirt come before the 10 stone.
        assertEquals("4 minecraft:dirt", menu.getSlot(1).getItem().toString(), "sorted");
        click(menu, 164, true);  // dirt is no repair material and stays
        click(menu, 163, true);  // the ingots go to the repair slot
        click(menu, 2, false);   // takes the stone
        click(menu, 5, false);   // storage slots take nothing
        // The stone taken from slot 2 stays on the cursor over the empty storage slot, then goes
        // into the empty inventory slot 11.
        click(menu, 165, false); // into the inventory
        assertEquals(5, ToolRepair.getMaterial(tool).getCount());
        assertEquals(3, player.getInventory().getItem(10).getCount());
        assertEquals(10, player.getInventory().getItem(11).getCount());
        assertEquals(1, ToolStorage.usedSlots(tool));
        Slot dirt = menu.getSlot(164);
        // Screen coordinates are the centred image's corner plus the slot's offset, plus one pixel
        // so the point lands inside the slot.
        host.client.gui.screen().mouseMoved((Gui.WIDTH - ToolBackpackMenu.IMAGE_WIDTH) / 2 + dirt.x + 1,
                (Gui.HEIGHT - ToolBackpackMenu.IMAGE_HEIGHT) / 2 + dirt.y + 1);
        host.client.gui.screen().keyPressed(InputConstants.KEY_1, 0, 0);
        // Key 1 would swap the hovered slot with hotbar slot 0, which holds the open tool; the
        // swap is refused.
        assertSame(tool, player.getMainHandItem(), "key 1 over the dirt leaves the tool in its slot");

        host.client.gui.screen().keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
        assertSame(player.inventoryMenu, player.containerMenu);
        menu = open();
        // The ingots moved in before closing are still on the tool when it is opened again.
        assertEquals("5 minecraft:iron_ingot", menu.getSlot(0).getItem().toString());
        ToolStorage.insert(player.getMainHandItem(), new ItemStack(Items.COBBLESTONE, 2)); // a drop, say
        host.tick(1);
        // The insert takes slot 2, freed when the stone was taken, and the open menu is not sorted
        // again. One tick carries the change to the client.
        assertEquals("2 minecraft:cobblestone", menu.getSlot(2).getItem().toString(), "reaches the client's menu");

        player.hurtServer(player.level(), new DamageSource("generic"), 100.0F);
        // Death closes the server menu at once; the client screen goes after the next tick.
        assertSame(player.inventoryMenu, player.containerMenu, "death closes it");
        host.tick(1);
        assertNull(host.client.gui.screen());
    }

    private ToolBackpackMenu open() {
        host.tick(1);
        KeyMapping.click(MisaVikKeys.BACKPACK.getKey());
        host.tick(2);
        ToolBackpackScreen screen = (ToolBackpackScreen) host.client.gui.screen();
        assertSame(screen.getMenu(), host.client.player.containerMenu);
        return screen.getMenu();
    }

    /** A left click on the slot on screen, shift held or not, as the player makes it. */
    private void click(ToolBackpackMenu menu, int index, boolean shift) {
        Slot slot = menu.getSlot(index);
        KeyMapping.set(SHIFT, shift);
        host.client.gui.screen().mouseClicked((Gui.WIDTH - ToolBackpackMenu.IMAGE_WIDTH) / 2 + slot.x + 1,
                (Gui.HEIGHT - ToolBackpackMenu.IMAGE_HEIGHT) / 2 + slot.y + 1, 0);
        // Shift is released at once, so it does not leak into later clicks or key presses.
        KeyMapping.set(SHIFT, false);
        host.tick(1);
    }
}
