package dev.misavik.selection;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * Which blocks of a box are selected, stored as one bit per cell.
 *
 * <p>Coordinates are relative to the box's minimum corner.
 */
public final class SelectionMask {

    /** Largest size on each axis accepted when reading a mask from the network. */
    public static final int MAX_AXIS = 16;

    /**
     * The wire form is three size bytes followed by the raw bit words. read() clamps each size
     * into 1..MAX_AXIS.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectionMask> STREAM_CODEC =
            StreamCodec.of(SelectionMask::write, SelectionMask::read);

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final long[] bits;

    private SelectionMask(int sizeX, int sizeY, int sizeZ, long[] bits) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.bits = bits;
    }

    /** Every position of the box, selected. */
    public static SelectionMask full(int sizeX, int sizeY, int sizeZ) {
        SelectionMask mask = new SelectionMask(sizeX, sizeY, sizeZ, new long[words(sizeX, sizeY, sizeZ)]);
        mask.fill();
        return mask;
    }

    public static SelectionMask full(BlockBox box) {
        return full((int) box.sizeX(), (int) box.sizeY(), (int) box.sizeZ());
    }

    public static SelectionMask empty(int sizeX, int sizeY, int sizeZ) {
        return new SelectionMask(sizeX, sizeY, sizeZ, new long[words(sizeX, sizeY, sizeZ)]);
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    /** Box-relative coordinates. Out of range reads as not selected. */
    public boolean get(int x, int y, int z) {
        if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) {
            return false;
        }
        int index = index(x, y, z);
        // Java uses only the low 6 bits of a long shift count, so 1L << index selects bit index &
        // 63 within word index >> 6. For example, index 70 is word 1, bit 6.
        return (bits[index >> 6] & (1L << index)) != 0L;
    }

    public void set(int x, int y, int z, boolean covered) {
        if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) {
            return;
        }
        int index = index(x, y, z);
        if (covered) {
            bits[index >> 6] |= 1L << index;
        } else {
            bits[index >> 6] &= ~(1L << index);
        }
    }

    public int count() {
        int total = 0;
        for (long word : bits) {
            total += Long.bitCount(word);
        }
        return total;
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    public boolean isFull() {
        // This is exact only while the bits past the last cell stay clear, which fill() and read()
        // both ensure.
        return count() == sizeX * sizeY * sizeZ;
    }

    /** Whether this mask has exactly {@code box}'s dimensions. */
    public boolean matches(BlockBox box) {
        return sizeX == (int) box.sizeX() && sizeY == (int) box.sizeY() && sizeZ == (int) box.sizeZ();
    }

    /** Selected, at absolute position {@code pos}. False anywhere outside the volume. */
    public boolean covers(BlockBox box, BlockPos pos) {
        return get(pos.getX() - box.minX(), pos.getY() - box.minY(), pos.getZ() - box.minZ());
    }

    public SelectionMask copy() {
        return new SelectionMask(sizeX, sizeY, sizeZ, bits.clone());
    }

    public boolean sameAs(SelectionMask other) {
        return sizeX == other.sizeX && sizeY == other.sizeY && sizeZ == other.sizeZ
                && Arrays.equals(bits, other.bits);
    }

    /**
     * Box-relative bounds {@code {minX, minY, minZ, maxX, maxY, maxZ}} of every
     * covered block, or {@code null} when nothing is covered.
     */
    public int @Nullable [] coveredBounds() {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    if (!get(x, y, z)) {
                        continue;
                    }
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    minZ = Math.min(minZ, z);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                    maxZ = Math.max(maxZ, z);
                }
            }
        }
        // The starting values guarantee minX > maxX only when no cell was covered.
        return minX > maxX ? null : new int[] {minX, minY, minZ, maxX, maxY, maxZ};
    }

    /**
     * This mask re-addressed to a {@code newX x newY x newZ} volume whose corner
     * is the old one shifted by ({@code shiftX}, {@code shiftY}, {@code shiftZ}).
     *
     * <p>Cells that fall outside the old volume are dropped; cells with no old
     * counterpart take {@code fillNew}.
     */
    public SelectionMask resizedTo(int newX, int newY, int newZ,
            int shiftX, int shiftY, int shiftZ, boolean fillNew) {
        // The result starts out as fillNew everywhere. The loop then overwrites every cell that
        // has an old counterpart, so only the new cells keep fillNew.
        SelectionMask resized = fillNew ? full(newX, newY, newZ) : empty(newX, newY, newZ);
        for (int x = 0; x < newX; x++) {
            for (int y = 0; y < newY; y++) {
                for (int z = 0; z < newZ; z++) {
                    int oldX = x + shiftX;
                    int oldY = y + shiftY;
                    int oldZ = z + shiftZ;
                    if (oldX < 0 || oldY < 0 || oldZ < 0
                            || oldX >= sizeX || oldY >= sizeY || oldZ >= sizeZ) {
                        continue;
                    }
                    resized.set(x, y, z, get(oldX, oldY, oldZ));
                }
            }
        }
        return resized;
    }

    // x-major layout: z varies fastest, then y, then x.
    private int index(int x, int y, int z) {
        // For example, in a 2 x 3 x 4 mask, cell (1, 2, 3) is at (1 * 3 + 2) * 4 + 3 = 23.
        return (x * sizeY + y) * sizeZ + z;
    }

    private void fill() {
        int total = sizeX * sizeY * sizeZ;
        for (int i = 0; i < total; i++) {
            // Only indices below the cell count are set, which leaves the tail of the last word
            // clear.
            bits[i >> 6] |= 1L << i;
        }
    }

    private static int words(int sizeX, int sizeY, int sizeZ) {
        // The cell count is rounded up to whole 64-bit words. For example, 3 x 3 x 3 = 27 cells
        // needs 1 word, and 16 x 16 x 16 = 4096 cells needs 64 words.
        return (sizeX * sizeY * sizeZ + 63) >> 6;
    }

    private static void write(RegistryFriendlyByteBuf buffer, SelectionMask mask) {
        // Each size goes out as a single byte, and read() takes it back unsigned.
        buffer.writeByte(mask.sizeX);
        buffer.writeByte(mask.sizeY);
        buffer.writeByte(mask.sizeZ);
        for (long word : mask.bits) {
            buffer.writeLong(word);
        }
    }

    private static SelectionMask read(RegistryFriendlyByteBuf buffer) {
        // The sizes are clamped before allocating, so a read never takes more than 64 words, and a
        // zero size becomes 1.
        int sizeX = clampAxis(buffer.readUnsignedByte());
        int sizeY = clampAxis(buffer.readUnsignedByte());
        int sizeZ = clampAxis(buffer.readUnsignedByte());
        long[] bits = new long[words(sizeX, sizeY, sizeZ)];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = buffer.readLong();
        }
        // Clear the bits past the last addressed cell so count() only sees cells
        // inside the volume.
        int tail = (sizeX * sizeY * sizeZ) & 63;
        if (tail != 0) {
            // For example, 27 cells gives tail 27, so the last word is masked with (1L << 27) - 1.
            bits[bits.length - 1] &= (1L << tail) - 1L;
        }
        return new SelectionMask(sizeX, sizeY, sizeZ, bits);
    }

    private static int clampAxis(int value) {
        return Math.max(1, Math.min(MAX_AXIS, value));
    }
}
