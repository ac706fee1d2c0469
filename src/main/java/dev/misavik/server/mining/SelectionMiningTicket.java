package dev.misavik.server.mining;

import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Opaque server-side identity and state data carried in a selection mining operation. */
public final class SelectionMiningTicket {
    /**
     * Ids fall between MIN_VALUE + 1 and MIN_VALUE + 16777216. Masking the counter keeps every id
     * in that band even after the AtomicInteger overflows.
     */
    private static final int BREAKER_ID_BASE = Integer.MIN_VALUE + 1;
    private static final AtomicInteger BREAKERS = new AtomicInteger();
    /**
     * A packed position that marks "no crack overlay sent".
     */
    static final long NO_CRACK = Long.MIN_VALUE;

    /**
     * Weak references, so an operation does not keep the player or the stack alive. A cleared
     * reference never matches a non-null player or stack.
     */
    private final WeakReference<ServerPlayer> owner;
    private final WeakReference<ItemStack> tool;
    private final ResourceKey<Level> dimension;
    private final GameType mode;
    private final BlockBox box;
    private final SelectionMask mask;
    private final BlockPos anchor;
    private final boolean bulk;
    private final int breakerId;
    // Tool fit ranks and the wear split are captured once, with the plan.
    private final byte[] rank;
    private final int worn;
    private final int spared;

    /**
     * Mutable per-operation state. Within this package it is written by the environment and the
     * world adapter.
     */
    int idleTicks;
    int effectsThisTick;
    boolean preflighted;
    boolean warnedWrongTool;
    boolean forecastedWear;

    long crackPos = NO_CRACK;
    /**
     * The values -1 mean nothing has been sent yet. This also makes the first progress value
     * always differ from sentProgress.
     */
    int crackStage = -1;
    float sentProgress = -1F;
    int ticksSinceProgress;
    @Nullable Component rejection;

    SelectionMiningTicket(ServerPlayer player,
                          BlockBox box,
                          SelectionMask mask,
                          BlockPos anchor,
                          boolean bulk,
                          byte[] rank,
                          int worn,
                          int spared) {
        this.owner = new WeakReference<>(player);
        // The stack the plan was scored against; later compared by identity.
        this.tool = new WeakReference<>(player.getMainHandItem());
        this.dimension = player.level().dimension();
        // Captured at creation. If the player's mode later differs from it, the operation is
        // cancelled.
        this.mode = player.gameMode.getGameModeForPlayer();
        this.box = box;
        // Copied, so later changes to the caller's mask do not alter this operation's selection.
        this.mask = mask.copy();
        this.anchor = anchor.immutable();
        this.bulk = bulk;
        // Not copied. It is indexed by snapshot index, like the plan's arrays.
        this.rank = rank;
        this.worn = worn;
        this.spared = spared;
        this.breakerId = BREAKER_ID_BASE + (BREAKERS.getAndIncrement() & 0x00FF_FFFF);
    }

    /**
     * The index is a snapshot index, and the stored byte is a ToolFit rank.
     */
    public ToolFit fit(int index) {
        return ToolFit.ofRank(rank[index]);
    }

    /** Whether a stack is the one this plan was scored against. */
    public boolean holds(ItemStack held) {
        return isTool(held);
    }

    /** Snapshot blocks the plan measured as tool-wearing ({@code spared} ones will not wear it). */
    public int worn() {
        return worn;
    }

    public int spared() {
        return spared;
    }

    public BlockBox box() {
        return box;
    }

    public SelectionMask mask() {
        return mask;
    }

    public BlockPos anchor() {
        return anchor;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean bulk() {
        return bulk;
    }

    public int breakerId() {
        return breakerId;
    }

    /** Whether the held selection matches the given one exactly. */
    public boolean sameSelection(BlockBox otherBox, SelectionMask otherMask) {
        return box.equals(otherBox) && mask.sameAs(otherMask);
    }

    /** Resets the idle timeout. */
    public void heartbeat() {
        idleTicks = 0;
    }

    boolean isOwner(@Nullable ServerPlayer player) {
        return player != null && owner.get() == player;
    }

    boolean isTool(ItemStack held) {
        return tool.get() == held;
    }

    GameType mode() {
        return mode;
    }
}
