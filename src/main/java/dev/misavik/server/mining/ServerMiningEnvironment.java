/*
 * Supervises a running selection mining operation on the server, keeping its live state on the
 * SelectionMiningTicket attached to it. Before each step, attach rechecks that the same player is
 * still online, still idle-fresh, in the same dimension and game mode, alive, holding the very
 * same stack and inside the selection rules; any failure ends the operation with a reason and
 * returns null, otherwise it returns a ServerMiningWorld bound to the live level. afterTick moves
 * the crack overlay onto the block being mined and sends throttled progress updates. finished
 * clears the overlay, reports the end reason and skip counts to the owner if still connected, and
 * then always runs the onFinished callback.
 */
package dev.misavik.server.mining;

import dev.misavik.selection.SelectionRules;
import dev.misavik.server.MisaVikServerNetworking;
import dev.misavik.server.protect.BlockAction;
import dev.misavik.tool.ToolRepair;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import org.jetbrains.annotations.Nullable;

/** Owns per-operation live environment state: liveness checks, crack overlay, and completion feedback. */
public final class ServerMiningEnvironment implements MiningEnvironment {
    /**
     * Counted only when heartbeat is on; with idleTicks reset to 0 by heartbeat(), the 21st attach
     * without one pushes it to 21 and ends the operation with TIMEOUT.
     */
    public static final int IDLE_TIMEOUT_TICKS = 20;
    /**
     * Progress is sent at most every second afterTick call.
     */
    private static final int PROGRESS_INTERVAL_TICKS = 2;
    /**
     * The overlay stages run from 0 to 9.
     */
    private static final int CRACK_STAGES = 10;

    private final MinecraftServer server;
    private final boolean heartbeat;
    private final Consumer<MiningOperation> onFinished;

    public ServerMiningEnvironment(MinecraftServer server,
                                   boolean heartbeat,
                                   Consumer<MiningOperation> onFinished) {
        this.server = server;
        this.heartbeat = heartbeat;
        this.onFinished = onFinished;
    }

    /**
     * Runs without the idle timeout and with a finish callback that does nothing.
     */
    public ServerMiningEnvironment(MinecraftServer server) {
        this(server, false, operation -> {
        });
    }

    /**
     * Relies on the attachment being the SelectionMiningTicket set by SelectionMining.prepare; any
     * other attachment throws ClassCastException.
     */
    static SelectionMiningTicket ticket(MiningOperation operation) {
        return (SelectionMiningTicket) operation.attachment();
    }

    @Override
    public @Nullable MiningWorld attach(MiningOperation operation) {
        SelectionMiningTicket ticket = ticket(operation);
        ServerPlayer player = server.getPlayerList().getPlayer(operation.owner());
        // isOwner compares instances, so a null player or a different ServerPlayer object for the
        // same UUID cancels the operation.
        if (!ticket.isOwner(player)) {
            operation.end(MiningEnd.CANCELLED);
            return null;
        }
        // The short circuit means idleTicks only grows while heartbeat is on.
        if (heartbeat && ++ticket.idleTicks > IDLE_TIMEOUT_TICKS) {
            operation.end(MiningEnd.TIMEOUT);
            return null;
        }
        ServerLevel level = player.level();
        GameType mode = player.gameMode.getGameModeForPlayer();
        // The held stack is compared by identity, so swapping to another stack cancels even if it
        // is the same item; modes other than survival and creative also cancel.
        if (!level.dimension().equals(ticket.dimension()) || !player.isAlive() || player.isRemoved()
                || mode != ticket.mode()
                || (mode != GameType.SURVIVAL && mode != GameType.CREATIVE)
                || !ticket.isTool(player.getMainHandItem())) {
            operation.end(MiningEnd.CANCELLED);
            return null;
        }
        // The reason is kept on the ticket because the operation's end carries only the enum, and
        // report shows it for REJECTED.
        Component rejection = SelectionRules.validate(player, ticket.box(), ticket.anchor(),
                BlockAction.BREAK);
        if (rejection != null) {
            ticket.rejection = rejection;
            operation.end(MiningEnd.REJECTED);
            return null;
        }
        // Resets the per-tick effect budget that ServerMiningWorld.breakBlock uses up.
        ticket.effectsThisTick = 0;
        return new ServerMiningWorld(player, level, player.getMainHandItem(), ticket, operation.snapshot());
    }

    @Override
    public void afterTick(MiningOperation operation, MiningWorld world) {
        SelectionMiningTicket ticket = ticket(operation);
        ServerMiningWorld live = (ServerMiningWorld) world;

        // The crack overlay follows the block currently being mined; without one it is cleared.
        if (operation.currentProgress() > 0.0D && operation.currentIndex() >= 0) {
            long pos = operation.snapshot().packed(operation.currentIndex());
            // For example, progress 0.37 gives stage 3, and progress 1.0 gives 10, clamped to 9.
            int stage = Math.clamp((int) (operation.currentProgress() * CRACK_STAGES), 0, CRACK_STAGES - 1);
            // The level is only told when the position or stage changes, so an unchanged overlay
            // costs nothing.
            if (pos != ticket.crackPos || stage != ticket.crackStage) {
                // The ticket's counter-based breakerId keys this overlay, so clearCrack can later
                // remove it with the same id.
                live.level().destroyBlockProgress(ticket.breakerId(), BlockPos.of(pos), stage);
                ticket.crackPos = pos;
                ticket.crackStage = stage;
            }
        } else {
            clearCrack(live.level(), ticket);
        }

        float progress = operation.progress();
        ticket.ticksSinceProgress++;
        // sentProgress starts at -1, so the first eligible call always sends; after that a change
        // must exceed 0.001 and two calls must have passed.
        if (ticket.ticksSinceProgress >= PROGRESS_INTERVAL_TICKS
                && Math.abs(progress - ticket.sentProgress) > 0.001F) {
            ticket.ticksSinceProgress = 0;
            ticket.sentProgress = progress;
            sendProgress(live.player(), progress);
        }
    }

    @Override
    public void finished(MiningOperation operation, @Nullable MiningWorld world) {
        SelectionMiningTicket ticket = ticket(operation);
        // The level may be null here; clearCrack still resets the ticket's overlay fields.
        clearCrack(server.getLevel(ticket.dimension()), ticket);
        ServerPlayer player = server.getPlayerList().getPlayer(operation.owner());
        // Feedback only goes to the same, still connected player, but onFinished below runs in
        // every case.
        if (ticket.isOwner(player) && !player.hasDisconnected()) {
            report(player, operation, ticket);
        }
        onFinished.accept(operation);
    }

    private static void report(ServerPlayer player, MiningOperation operation, SelectionMiningTicket ticket) {
        // The client's progress display is reset first, even when no end reason is set.
        sendProgress(player, 0.0F);
        MiningEnd end = operation.end();
        if (end == null) {
            return;
        }
        switch (end) {
            // With blocks left the message includes how many remain.
            case TOOL_BROKE -> player.sendOverlayMessage(
                    (operation.remaining() > 0
                            ? Component.translatable("misavik.message.tool_broke_remaining", operation.remaining())
                            : Component.translatable("misavik.message.tool_broke")).withStyle(ChatFormatting.RED));
            case STORAGE_FULL -> player.sendOverlayMessage(
                    Component.translatable("misavik.message.storage_full").withStyle(ChatFormatting.RED));
            case PROTECTED -> player.sendOverlayMessage(
                    Component.translatable("misavik.message.protected_area").withStyle(ChatFormatting.RED));
            // Stays silent if attach did not store a reason.
            case REJECTED -> {
                if (ticket.rejection != null) {
                    player.sendOverlayMessage(ticket.rejection.copy().withStyle(ChatFormatting.RED));
                }
            }
            case FAILED -> player.sendOverlayMessage(
                    Component.translatable("misavik.message.mining_failed").withStyle(ChatFormatting.RED));
            case COMPLETED, RELEASED -> ToolRepair.warnIfFragile(player, player.getMainHandItem());
            default -> {
            }
        }
        // Skip counts are reported for every end reason, as yellow system messages, and only when
        // non-zero.
        MiningStats stats = operation.stats();
        if (stats.skippedNonEmptyContainer() > 0) {
            player.sendSystemMessage(Component.translatable("misavik.message.skipped_containers",
                    stats.skippedNonEmptyContainer()).withStyle(ChatFormatting.YELLOW));
        }
        if (stats.skippedUnsafeBlockEntity() > 0) {
            player.sendSystemMessage(Component.translatable("misavik.message.skipped_block_entities",
                    stats.skippedUnsafeBlockEntity()).withStyle(ChatFormatting.YELLOW));
        }
        if (stats.skippedUnreachable() > 0) {
            player.sendSystemMessage(Component.translatable("misavik.message.skipped_unreachable",
                    stats.skippedUnreachable()).withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Stage -1 removes the overlay; when none is shown this does nothing.
     */
    private static void clearCrack(@Nullable ServerLevel level, SelectionMiningTicket ticket) {
        if (ticket.crackPos == SelectionMiningTicket.NO_CRACK) {
            return;
        }
        if (level != null) {
            level.destroyBlockProgress(ticket.breakerId(), BlockPos.of(ticket.crackPos), -1);
        }
        ticket.crackPos = SelectionMiningTicket.NO_CRACK;
        ticket.crackStage = -1;
    }

    private static void sendProgress(ServerPlayer player, float progress) {
        MisaVikServerNetworking.sendProgress(player, progress);
    }
}
