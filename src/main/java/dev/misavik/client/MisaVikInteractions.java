package dev.misavik.client;

import dev.misavik.client.mixin.MultiPlayerGameModeAccessor;
import dev.misavik.net.Capability;
import dev.misavik.net.MisaVikPayloads;
import dev.misavik.selection.BlockBox;
import dev.misavik.tool.ToolStorage;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/** Client-side selection input: key handling and binding-driven mass gestures. */
public final class MisaVikInteractions {
    /** Ticks between heartbeat re-sends of an unchanged mine target. */
    private static final int HEARTBEAT_TICKS = 10;

    /** Carve/extend cadence while a mouse button is held in edit mode: one edit per four ticks. */
    private static final int EDIT_CLICK_TICKS = 4;

    /**
     * Set once a StartMine has gone out and cleared when StopMine is sent, so the stop is sent
     * exactly once per mining run.
     */
    private static boolean mining;

    /**
     * The last StartMine target and the held tool at that time; a change in any of them forces an
     * immediate re-send.
     */
    @Nullable private static BlockBox lastSentBox;
    private static int lastSentSlot = -1;
    @Nullable private static Item lastSentItem;
    /**
     * Counts down only while target and tool are unchanged, and is reset to HEARTBEAT_TICKS on
     * every send.
     */
    private static int heartbeat;
    /**
     * Ticks still to skip before the next held-button edit; zero means the next edit happens at
     * once.
     */
    private static int editClickDelay;

    private MisaVikInteractions() {
    }

    /** Per-tick update: refreshes the selection, then handles keys, edit-mode mouse input and mining. */
    public static void clientTick(Minecraft client) {
        // The selection is refreshed first, so keys, edit input and mining all act on this tick's
        // preview box.
        ClientSelection.tick(client);
        handleKeys(client);
        handleEditMouse(client);
        handleMining(client);
    }

    /** Refreshes the selection before vanilla processes input. */
    public static void beforeInput(Minecraft client) {
        // This keeps suppressVanillaMining and tryMassPlace reading the current preview when
        // vanilla handles the click.
        ClientSelection.tick(client);
    }

    /**
     * No StopMine is sent because the connection is gone; clearing lastSentBox makes the first
     * StartMine after rejoining go out at once.
     */
    public static void onDisconnect() {
        mining = false;
        lastSentBox = null;
        lastSentSlot = -1;
        lastSentItem = null;
        ClientSelection.reset();
    }

    public static void onJoin() {
        onDisconnect();
        ClientSelection.resetSession();
    }

    /** True while every LMB swing is ours: a carving session, or a live break-mode selection. */
    public static boolean suppressVanillaMining() {
        // While editing, vanilla mining is suppressed whether or not the server allows mass
        // breaking.
        if (ClientSelection.editing()) return true;
        return ClientSelection.mode() == ClientSelection.Mode.BREAK && !ClientSelection.shape().isSingle()
                && ClientSelection.previewBox() != null
                && ClientHandshake.allows(Capability.MASS_BREAK);
    }

    /** @return true if the place gesture was handled here (vanilla must not also place the held block) */
    public static boolean tryMassPlace(LocalPlayer player, InteractionHand hand) {
        if (ClientSelection.editing()) return true; // mid-edit RMB is carve input, not a placement
        if (hand != InteractionHand.MAIN_HAND || ClientSelection.shape().isSingle()
                || ClientSelection.mode() != ClientSelection.Mode.PLACE) return false;

        // The gesture is still reported as handled, so an unsupported server gets a warning and
        // not a single vanilla placement.
        if (!ClientHandshake.allows(Capability.MASS_PLACE)) {
            warnNoServerSupport(Minecraft.getInstance());
            return true;
        }

        BlockBox box = ClientSelection.previewBox();
        // With no preview box, false lets vanilla place the held block normally.
        if (box == null) return false;

        sendForHeldItem(Minecraft.getInstance(), new MisaVikPayloads.PlaceShape(box, ClientSelection.anchor(),
                ClientSelection.previewAgainst(), ClientSelection.previewClickOffset(), false,
                ClientSelection.previewMask()));
        // Vanilla is skipped, so the arm swing has to be played here.
        player.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /**
     * Consumes every binding each tick, so an unconsumed click cannot stay queued.
     * Spectators get one note instead of any action.
     */
    private static void handleKeys(Minecraft client) {
        LocalPlayer player = client.player;
        // Spectators still have their queued presses drained, so nothing fires after they leave
        // spectator mode. The note is shown only when something was actually queued.
        if (player != null && player.isSpectator()) {
            if (drainKeys()) overlay(client, Component.translatable("misavik.message.spectator")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        // Each queued press toggles once, so two presses in one tick cancel each other out.
        while (MisaVikKeys.EDIT_MODE.consumeClick()) {
            if (ClientSelection.editing()) {
                ClientSelection.endEditing();
            } else if (!ClientSelection.beginEditing(client)) {
                overlay(client, Component.translatable("misavik.message.aim_at_block")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        while (MisaVikKeys.RESET.consumeClick()) {
            if (client.hasControlDown()) {
                // With Ctrl held, reset clears the carving instead of the shape.
                overlay(client, ClientSelection.fillShape()
                        ? Component.translatable("misavik.message.carving_cleared").withStyle(ChatFormatting.GRAY)
                        : Component.translatable("misavik.message.nothing_carved").withStyle(ChatFormatting.GRAY));
            } else {
                ClientSelection.resetShape();
            }
        }
        while (MisaVikKeys.SINGLE.consumeClick()) {
            overlay(client, ClientSelection.toggleSingle()
                    ? Component.translatable("misavik.message.single_mode").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("misavik.message.shape_restored").withStyle(ChatFormatting.GRAY));
        }
        while (MisaVikKeys.BACKPACK.consumeClick()) {
            openBackpack(client);
        }
        while (MisaVikKeys.LOCK.consumeClick()) {
            if (!ClientSelection.turnable()) {
                overlay(client, Component.translatable("misavik.message.single_no_lock")
                        .withStyle(ChatFormatting.GRAY));
                // continue, not break, so the remaining queued presses are still consumed.
                continue;
            }
            overlay(client, ClientSelection.toggleLock(client)
                    ? Component.translatable("misavik.message.rotation_locked").withStyle(ChatFormatting.GRAY)
                    : Component.translatable("misavik.message.rotation_free").withStyle(ChatFormatting.GRAY));
        }
        while (MisaVikKeys.ROTATE.consumeClick()) {
            // Plain press rotates the shape, Ctrl+press tilts it.
            boolean done = client.hasControlDown() ? ClientSelection.tilt(client) : ClientSelection.rotate(client);
            if (!done) {
                overlay(client, Component.translatable("misavik.message.single_no_rotation")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        while (MisaVikKeys.UNDO.consumeClick()) {
            // Outside an edit session undo/redo do nothing and stay silent.
            if (!ClientSelection.editing()) continue;
            if (!ClientSelection.undoCarve()) {
                overlay(client, Component.translatable("misavik.message.nothing_to_undo")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        while (MisaVikKeys.REDO.consumeClick()) {
            if (!ClientSelection.editing()) continue;
            if (!ClientSelection.redoCarve()) {
                overlay(client, Component.translatable("misavik.message.nothing_to_redo")
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /** @return true if any binding had queued clicks, consuming all of them either way */
    private static boolean drainKeys() {
        boolean drained = false;
        // Every binding is looped over with no early exit, so all queues are emptied even after
        // the first hit.
        for (KeyMapping key : MisaVikKeys.ALL) {
            while (key.consumeClick()) drained = true;
        }
        return drained;
    }

    private static void openBackpack(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null) return;

        // The capability is checked before the hands, so an unsupported server always gets the red
        // warning.
        if (!ClientHandshake.allows(Capability.TOOL_STORAGE)) {
            warnNoServerSupport(client);
            return;
        }
        // Prefer a supported tool in the main hand, then the offhand.
        if (ToolStorage.isSupported(player.getMainHandItem())) {
            sendForHeldItem(client, new MisaVikPayloads.OpenBackpack(false));
        } else if (ToolStorage.isSupported(player.getOffhandItem())) {
            sendForHeldItem(client, new MisaVikPayloads.OpenBackpack(true));
        } else {
            overlay(client, Component.translatable("misavik.message.no_backpack").withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * While editing, a held attack key carves and a held use key extends, repeating every
     * {@link #EDIT_CLICK_TICKS} ticks. Only active with no screen open and the mouse grabbed.
     */
    private static void handleEditMouse(Minecraft client) {
        LocalPlayer player = client.player;
        if (!ClientSelection.editing() || player == null || player.isSpectator()
                || client.gui.screen() != null || !client.mouseHandler.isMouseGrabbed()) {
            // Resetting the delay here means the first press after returning to the game acts
            // immediately.
            editClickDelay = 0;
            return;
        }
        boolean erase = client.options.keyAttack.isDown();
        boolean fill = client.options.keyUse.isDown();
        if (erase == fill) { // neither or both held: no edit
            editClickDelay = 0; // the next press acts immediately
            return;
        }
        // When the delay is positive, this tick only counts it down. Once it reaches zero, the
        // edit fires and the delay is re-armed below.
        if (editClickDelay > 0 && --editClickDelay > 0) return;
        editClickDelay = EDIT_CLICK_TICKS;
        // The swing plays only when the carve or extend actually changed something.
        boolean done = erase ? ClientSelection.carve(client) : ClientSelection.extend(client);
        if (done) player.swing(InteractionHand.MAIN_HAND);
    }

    /** Sends start/heartbeat/stop of the server-side mining loop and drives the local swing. */
    private static void handleMining(Minecraft client) {
        LocalPlayer player = client.player;
        BlockBox box = ClientSelection.previewBox();

        // These conditions match suppressVanillaMining, plus a held attack key and no open screen,
        // so the server loop runs only while vanilla mining is suppressed.
        boolean wanted = player != null
                && client.gui.screen() == null
                && !player.isSpectator()
                && !ClientSelection.editing()
                && ClientSelection.mode() == ClientSelection.Mode.BREAK
                && !ClientSelection.shape().isSingle()
                && box != null
                && client.options.keyAttack.isDown()
                && ClientHandshake.allows(Capability.MASS_BREAK);

        if (wanted) {
            int slot = player.getInventory().getSelectedSlot();
            Item item = player.getMainHandItem().getItem();
            // The item is compared by identity. Swapping to another stack of the same item in the
            // same slot does not count as a change.
            boolean toolChanged = slot != lastSentSlot || item != lastSentItem;

            // These are updated every tick, so a tool change triggers only one extra send.
            lastSentSlot = slot;
            lastSentItem = item;

            // Short-circuit: the heartbeat is decremented only when tool and box are unchanged.
            // With HEARTBEAT_TICKS = 10, an unchanged target is re-sent every tenth tick.
            if (toolChanged || !box.equals(lastSentBox) || --heartbeat <= 0) {
                sendForHeldItem(client, new MisaVikPayloads.StartMine(box, ClientSelection.anchor(),
                        ClientSelection.previewMask()));
                lastSentBox = box;
                heartbeat = HEARTBEAT_TICKS;
            }

            // The local swing repeats every tick the key is held; the server only receives
            // StartMine and heartbeats.
            player.swing(InteractionHand.MAIN_HAND);
            mining = true;
        } else if (mining) {
            // StopMine skips the slot sync because it does not act on the held tool.
            ClientPlayNetworking.send(new MisaVikPayloads.StopMine());
            mining = false;
            // A null box makes the next StartMine go out immediately, whatever the heartbeat is.
            lastSentBox = null;
            // Clear the progress bar together with the stop.
            ClientSelection.setMineProgress(0F);
        }
    }

    private static void sendForHeldItem(Minecraft client, CustomPacketPayload payload) {
        // Without a game mode, the payload is sent with no slot sync.
        if (client.gameMode != null) {
            // Make sure the server knows the currently selected slot before it acts on the held tool.
            ((MultiPlayerGameModeAccessor) client.gameMode).misavik$ensureHasSentCarriedItem();
        }
        ClientPlayNetworking.send(payload);
    }

    private static void warnNoServerSupport(Minecraft client) {
        overlay(client, ClientHandshake.unavailable().withStyle(ChatFormatting.RED));
    }

    private static void overlay(Minecraft client, Component message) {
        // The overlay is silently dropped while there is no gui.
        if (client.gui != null) client.gui.hud.setOverlayMessage(message, false);
    }
}
