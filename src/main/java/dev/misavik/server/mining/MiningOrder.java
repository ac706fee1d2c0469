package dev.misavik.server.mining;

import dev.misavik.selection.BlockBox;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers for the order a queued mining run clears its blocks in: the depth
 * direction from the player's view, and a seeded hash priority per block.
 */
public final class MiningOrder {
    /** A unit cube for {@link AABB#clip}. */
    private static final AABB UNIT = new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0);

    /** Eye-to-target reach for {@link #depthDirection}. */
    private static final double RAY_LENGTH = 128.0;

    /** The splitmix64 golden-ratio increment. */
    private static final long GOLDEN = 0x9E3779B97F4A7C15L;

    /** splitmix64 finalizer constants. */
    private static final long M1 = 0xBF58476D1CE4E5B9L;
    private static final long M2 = 0x94D049BB133111EBL;

    private MiningOrder() {
    }

    /**
     * The mine-in direction: the opposite of the anchor block face the look ray
     * hits, or the axis direction nearest to the look vector when the ray misses.
     */
    public static Direction depthDirection(Vec3 eye, Vec3 look, BlockPos anchor) {
        // Clips the ray against a unit cube offset to the anchor block, reaching 128 blocks from
        // the eye.
        BlockHitResult hit = AABB.clip(List.of(UNIT), eye, eye.add(look.scale(RAY_LENGTH)), anchor);
        if (hit != null) {
            return hit.getDirection().getOpposite();
        }

        // When the ray misses the anchor, the nearest axis to the look vector is used instead.
        return Direction.getApproximateNearest(look);
    }

    /**
     * A deterministic seed derived from the anchor, depth direction, bounds and
     * dimension.
     */
    public static long seed(BlockPos anchor, Direction depth, BlockBox bounds, String dimension) {
        // Each input is folded in order with a mix, so equal inputs always give an equal seed.
        // Swapping two inputs changes the seed.
        long h = 6000285973467124549L;
        h = mix(h ^ anchor.asLong()) + GOLDEN;
        h = mix(h ^ depth.get3DDataValue()) + GOLDEN;
        h = mix(h ^ BlockPos.asLong(bounds.minX(), bounds.minY(), bounds.minZ())) + GOLDEN;
        h = mix(h ^ BlockPos.asLong(bounds.maxX(), bounds.maxY(), bounds.maxZ())) + GOLDEN;
        h = mix(h ^ dimension.hashCode());
        return h;
    }

    /**
     * A block's place in the order.
     *
     * <p>Pure in its inputs. Keyed by packed position rather than index.</p>
     */
    public static long priority(long packedPosition, long seed) {
        // Keying by packed position keeps a block's priority the same however the snapshot orders
        // its indices.
        return mix(packedPosition ^ seed);
    }

    /** splitmix64 finalizer: a bijection, so distinct positions never tie for one seed. */
    static long mix(long z) {
        z = (z ^ (z >>> 30)) * M1;
        z = (z ^ (z >>> 27)) * M2;
        return z ^ (z >>> 31);
    }
}
