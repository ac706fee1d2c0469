package dev.misavik.server.mining;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The frozen list of blocks a mining job will consider.
 *
 * <p>Positions are packed longs, and the backing arrays are exposed only
 * through copies.</p>
 */
public final class MiningSnapshot {
    private final long[] positions;
    /**
     * Captured states in the same order as the positions, or null when none
     * were captured.
     */
    private final @Nullable BlockState[] originals;

    public MiningSnapshot(long[] positions, @Nullable BlockState[] originals) {
        // When states are supplied there must be exactly one per position.
        if (originals != null && originals.length != positions.length) {
            throw new IllegalArgumentException("positions and originals differ in length");
        }

        // Copies both arrays, so later changes to the caller's arrays never reach the snapshot.
        this.positions = positions.clone();
        this.originals = originals == null ? null : originals.clone();
    }

    public int size() {
        return positions.length;
    }

    public long packed(int index) {
        return positions[index];
    }

    public BlockPos pos(int index) {
        return BlockPos.of(positions[index]);
    }

    /** The captured state at {@code index}, or null when no states were captured. */
    public @Nullable BlockState original(int index) {
        return originals == null ? null : originals[index];
    }

    public long[] positions() {
        return positions.clone();
    }

    /** The index of {@code pos}; -1 when absent. */
    public int indexOf(BlockPos pos) {
        // A linear scan that returns the first match if a position repeats.
        long key = pos.asLong();
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] == key) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String toString() {
        // Unpacks every position, so the string grows with the snapshot.
        return "MiningSnapshot" + Arrays.toString(java.util.Arrays.stream(positions)
                .mapToObj(BlockPos::of).toArray());
    }
}
