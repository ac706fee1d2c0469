/*
 * Client startup: registers keys, client commands, the selection renderer and the HUD, then wires
 * the MisaVik protocol. On join, interaction state is reset and the handshake starts. Welcome
 * payloads feed the handshake, and limits, mining progress and backpack openings are applied only
 * once the negotiated agreement allows them. Disconnect cleanup always runs on the client thread.
 * Supported tools get tooltip lines showing backpack use, items waiting, repair material and the
 * open key.
 */
package dev.misavik.client;

import dev.misavik.MisaVik;
import dev.misavik.MisaVikMenus;
import dev.misavik.client.hud.MisaVikHud;
import dev.misavik.client.render.SelectionRenderer;
import dev.misavik.client.screen.ToolBackpackScreen;
import dev.misavik.config.MisaVikConfig;
import dev.misavik.menu.ToolBackpackMenu;
import dev.misavik.net.Capability;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.tool.ToolData;
import dev.misavik.tool.ToolRepair;
import dev.misavik.tool.ToolStorage;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;

/** Client entry point. Installs the selection renderer, the HUD and all input. */
public class MisaVikClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        MisaVikKeys.register();
        MisaVikCommands.register();
        SelectionRenderer.register();
        MisaVikHud.register();

        // Interaction state is reset before the handshake sends its hello for the new connection.
        ClientPlayConnectionEvents.JOIN.register((handler, packetSender, client) -> {
            MisaVikInteractions.onJoin();
            ClientHandshake.join(handler, packetSender);
        });
        ClientPlayNetworking.registerGlobalReceiver(MisaVikPayloads.Welcome.TYPE, (payload, context) ->
                ClientHandshake.welcome(payload));
        ClientPlayNetworking.registerGlobalReceiver(MisaVikPayloads.SyncLimits.TYPE, (payload, context) -> {
            // Ignored until the handshake is accepted.
            if (ClientHandshake.negotiated()) ClientSelection.setLimits(payload);
        });
        // Mining progress is shown only when MASS_BREAK was agreed, and it passes through
        // sanitised() before it is stored.
        ClientPlayNetworking.registerGlobalReceiver(MisaVikPayloads.MineProgress.TYPE, (payload, context) -> {
            if (ClientHandshake.allows(Capability.MASS_BREAK)) {
                ClientSelection.setMineProgress(payload.sanitised());
            }
        });
        // Backpack openings are refused unless TOOL_STORAGE was agreed, so a server cannot open
        // the screen otherwise.
        ClientPlayNetworking.registerGlobalReceiver(MisaVikPayloads.OpenToolBackpack.TYPE, (payload, context) -> {
            if (ClientHandshake.allows(Capability.TOOL_STORAGE)) {
                openBackpack(context.client(), context.player(), payload);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(MisaVikInteractions::clientTick);
        // DISCONNECT may fire off the client thread. The cleanup then runs as a task queued with
        // execute, so it never races the client's own state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            Runnable cleanup = () -> {
                MisaVikInteractions.onDisconnect();
                ClientHandshake.leave(handler);
            };
            if (client.isSameThread()) {
                cleanup.run();
            } else {
                client.execute(cleanup);
            }
        });
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> appendToolTooltip(stack, lines));

        MisaVik.LOGGER.info("[MisaVik] client ready");
    }

    /**
     * Mirrors the server menu, using the same container id and hand, so the following container
     * packets from the server match this menu.
     */
    private static void openBackpack(
            Minecraft client,
            LocalPlayer player,
            MisaVikPayloads.OpenToolBackpack payload) {
        ToolBackpackMenu menu = new ToolBackpackMenu(
                payload.containerId(),
                player.getInventory(),
                MisaVikMenus.handOf(payload.offHand()));
        // The menu is made current before the screen opens, so the screen and the player share it.
        player.containerMenu = menu;
        client.setScreen(new ToolBackpackScreen(menu, player.getInventory(), payload.title()));
    }

    /**
     * Example: if used were 30 with 27 slots, the line shows 27 of 27, and the waiting line counts
     * the 3 hidden items plus any parked ones.
     */
    private static void appendToolTooltip(ItemStack stack, List<Component> tooltip) {
        if (!ToolStorage.isSupported(stack)) return;

        // The vanilla container preview lines would repeat what the backpack line states, so they
        // are removed first.
        tooltip.removeIf(MisaVikClient::isContainerPreviewLine);

        int used = ToolStorage.usedSlots(stack);
        int visible = Math.min(used, MisaVikConfig.BACKPACK_SLOTS);
        tooltip.add(Component.translatable(
                        "misavik.tooltip.backpack",
                        visible, MisaVikConfig.BACKPACK_SLOTS)
                .withStyle(ChatFormatting.DARK_AQUA));

        // The max keeps this at zero when the backpack is not full.
        int hiddenOverflow = Math.max(0, used - MisaVikConfig.BACKPACK_SLOTS);
        int waiting = hiddenOverflow + ToolData.parkedCount(stack);
        if (waiting > 0) {
            tooltip.add(Component.translatable("misavik.tooltip.backpack_waiting", waiting)
                    .withStyle(ChatFormatting.GOLD));
        }

        ItemStack material = ToolRepair.getMaterial(stack);
        // The repair line appears only when a material is stored on the tool.
        if (!material.isEmpty()) {
            tooltip.add(Component.translatable(
                            "misavik.tooltip.repair_material",
                            material.getCount(), material.getHoverName())
                    .withStyle(ChatFormatting.DARK_GREEN));
        }

        tooltip.add(Component.translatable(
                        "misavik.tooltip.open_backpack",
                        MisaVikKeys.BACKPACK.getTranslatedKeyMessage())
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Matches only by translation key, so any line using item.container.item_count or
     * item.container.more_items is treated as a preview line.
     */
    private static boolean isContainerPreviewLine(Component line) {
        return line.getContents() instanceof TranslatableContents contents
                && (contents.getKey().equals("item.container.item_count")
                || contents.getKey().equals("item.container.more_items"));
    }
}
