package dev.misavik.selection;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.AABB;

/**
 * An axis-aligned block region in absolute coordinates -- both corners inclusive.
 *
 * <p>Sizes are computed in {@code long}, and the volume saturates at
 * {@link Long#MAX_VALUE} instead of overflowing.
 */
public record BlockBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    /** Both corners are inclusive, and every side is at least one block long. */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlockBox> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, BlockBox::minX,
                    ByteBufCodecs.VAR_INT, BlockBox::minY,
                    ByteBufCodecs.VAR_INT, BlockBox::minZ,
                    ByteBufCodecs.VAR_INT, BlockBox::maxX,
                    ByteBufCodecs.VAR_INT, BlockBox::maxY,
                    ByteBufCodecs.VAR_INT, BlockBox::maxZ,
                    BlockBox::new);

    /** Swaps the corners where needed so that min is never above max on any axis. */
    public BlockBox {
        // The stream codec decodes through this constructor, so boxes read from the network are
        // also put in min-before-max order here.
        if (minX > maxX) { int t = minX; minX = maxX; maxX = t; }
        if (minY > maxY) { int t = minY; minY = maxY; maxY = t; }
        if (minZ > maxZ) { int t = minZ; minZ = maxZ; maxZ = t; }
    }

    public static BlockBox of(BlockPos a, BlockPos b) {
        return new BlockBox(
                Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public static BlockBox single(BlockPos pos) {
        return new BlockBox(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    public long sizeX() {
        // The difference is taken in long because an int box spanning Integer.MIN_VALUE to
        // Integer.MAX_VALUE is 2^32 blocks long, which does not fit in an int.
        return (long) maxX - minX + 1L;
    }

    public long sizeY() {
        return (long) maxY - minY + 1L;
    }

    public long sizeZ() {
        return (long) maxZ - minZ + 1L;
    }

    /** Saturates at {@link Long#MAX_VALUE} instead of overflowing. */
    public long volume() {
        return saturatedProduct(saturatedProduct(sizeX(), sizeY()), sizeZ());
    }

    public long largestAxis() {
        return Math.max(sizeX(), Math.max(sizeY(), sizeZ()));
    }

    private static long saturatedProduct(long a, long b) {
        long product = a * b;
        // Every size is at least 1, so a is never zero. A wrapped product fails the division
        // check. For example, 2^32 * 2^32 wraps to 0, and 0 / 2^32 is not 2^32, so the method
        // returns Long.MAX_VALUE.
        return product / a == b ? product : Long.MAX_VALUE;
    }

    /** The middle block; the halving on each axis truncates toward zero. */
    public BlockPos center() {
        // The sum is taken in long so two large corners cannot wrap. For example, minX -3 and maxX
        // 0 give -3 / 2 = -1, not the floor value -2.
        return new BlockPos(
                (int) (((long) minX + maxX) / 2L),
                (int) (((long) minY + maxY) / 2L),
                (int) (((long) minZ + maxZ) / 2L));
    }

    /**
     * This box with {@code face} moved {@code delta} blocks outwards (a negative
     * {@code delta} moves it inwards).
     *
     * <p>Computed in {@code long}. When the result would invert an axis or leave the
     * {@code int} range, this box is returned unchanged.
     */
    public BlockBox resizeFace(Direction face, int delta) {
        // Widening to long keeps a delta near the int limits from wrapping before the range check
        // below can see it.
        long nMinX = minX, nMinY = minY, nMinZ = minZ;
        long nMaxX = maxX, nMaxY = maxY, nMaxZ = maxZ;
        switch (face) {
            case WEST -> nMinX -= delta;
            case EAST -> nMaxX += delta;
            case DOWN -> nMinY -= delta;
            case UP -> nMaxY += delta;
            case NORTH -> nMinZ -= delta;
            case SOUTH -> nMaxZ += delta;
        }
        // A negative delta at least as large as the side length inverts that axis. For example,
        // EAST with delta -3 on a 3-wide box puts maxX at minX - 1, and the box comes back
        // unchanged.
        if (nMinX > nMaxX || nMinY > nMaxY || nMinZ > nMaxZ) {
            return this;
        }
        if (!fitsInInt(nMinX) || !fitsInInt(nMinY) || !fitsInInt(nMinZ)
                || !fitsInInt(nMaxX) || !fitsInInt(nMaxY) || !fitsInInt(nMaxZ)) {
            return this;
        }
        return new BlockBox((int) nMinX, (int) nMinY, (int) nMinZ,
                (int) nMaxX, (int) nMaxY, (int) nMaxZ);
    }

    private static boolean fitsInInt(long value) {
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE;
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= minX && pos.getX() <= maxX
                && pos.getY() >= minY && pos.getY() <= maxY
                && pos.getZ() >= minZ && pos.getZ() <= maxZ;
    }

    /** The nearest position of this box -- identity when {@code pos} is already inside it. */
    public BlockPos clamp(BlockPos pos) {
        // A position already inside is returned as the same instance, not a copy.
        if (contains(pos)) {
            return pos;
        }
        return new BlockPos(
                Math.clamp(pos.getX(), minX, maxX),
                Math.clamp(pos.getY(), minY, maxY),
                Math.clamp(pos.getZ(), minZ, maxZ));
    }

    public AABB toAabb() {
        // The max corner gets + 1 because corners are inclusive. The AABB must reach the far side
        // of the last block.
        return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
    }

    /** Every position, x varying fastest, then z, then y. The passed position is a reused mutable cursor. */
    public void forEach(Consumer<BlockPos> consumer) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The counters are long so a loop ending at Integer.MAX_VALUE still terminates, since an
        // int counter would wrap instead of passing the bound.
        for (long y = minY; y <= maxY; y++) {
            for (long z = minZ; z <= maxZ; z++) {
                for (long x = minX; x <= maxX; x++) {
                    // The cursor is overwritten on the next step, so a consumer that keeps the
                    // position must call immutable().
                    consumer.accept(cursor.set((int) x, (int) y, (int) z));
                }
            }
        }
    }
}
