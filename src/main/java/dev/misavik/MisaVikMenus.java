/*
 * Opens and closes the tool backpack menu on the server. To open it, the player must be alive, not
 * spectating, still connected, with a session that allows TOOL_STORAGE, and holding a supported
 * tool. Any other container is then closed, and a menu is built with a freshly advanced container
 * id through the player accessor mixin. The client gets an OpenToolBackpack payload, and only then
 * is the menu initialised and made current. The close helpers act only on players whose current
 * menu is a ToolBackpackMenu.
 */
package dev.misavik;

import dev.misavik.menu.ToolBackpackMenu;
import dev.misavik.mixin.ServerPlayerAccessor;
import dev.misavik.net.Capability;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.server.ClientSessions;
import dev.misavik.server.MisaVikServerNetworking;
import dev.misavik.tool.ToolStorage;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/** Server-side tool backpack handling. */
public final class MisaVikMenus {

    private MisaVikMenus() {
    }

    public static InteractionHand handOf(boolean offHand) {
        return offHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public static boolean open(ServerPlayer player, InteractionHand hand) {
        if (!player.isAlive() || player.isSpectator() || player.hasDisconnected()
                || !ClientSessions.allows(player, Capability.TOOL_STORAGE)) {
            return false;
        }

        ItemStack tool = player.getItemInHand(hand);
        if (!ToolStorage.isSupported(tool)) {
            player.sendOverlayMessage(Component.translatable("misavik.message.no_backpack"));
            return false;
        }

        // A container that is already open is closed properly first, not just overwritten.
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }

        ServerPlayerAccessor access = (ServerPlayerAccessor) player;
        // The counter is advanced before it is read, so the new menu's id differs from the
        // previous container's.
        access.misavik$nextContainerCounter();
        ToolBackpackMenu menu = new ToolBackpackMenu(access.misavik$containerCounter(), player.getInventory(), hand);
        // As with vanilla menu opening, the open payload goes out before initMenu, so the client
        // has the menu when its contents are synced.
        MisaVikServerNetworking.sendOpenBackpack(player,
                new MisaVikPayloads.OpenToolBackpack(menu.containerId, hand == InteractionHand.OFF_HAND, tool.getHoverName()));
        access.misavik$initMenu(menu);
        player.containerMenu = menu;
        return true;
    }

    public static void closeToolBackpack(ServerPlayer player) {
        if (player.containerMenu instanceof ToolBackpackMenu) {
            player.closeContainer();
        }
    }

    public static void closeToolBackpacks(MinecraftServer server) {
        PlayerList players = server.getPlayerList();
        // A missing player list during shutdown means there is nobody to close a backpack for.
        if (players != null) {
            players.getPlayers().forEach(MisaVikMenus::closeToolBackpack);
        }
    }
}
