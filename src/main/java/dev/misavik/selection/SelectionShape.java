package dev.misavik.selection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The three-dimensional size of a selection, measured along the axes of a
 * {@link SelectionFrame}, together with where the anchor block sits inside it.
 *
 * <p>Sizes are at least one, and each offset is clamped into its dimension, so
 * the anchor always occupies a cell of the shape.
 *
 * @param offsetWidth  cells between the anchor and the start of the width axis
 * @param offsetHeight cells between the anchor and the start of the height axis
 * @param offsetDepth  cells between the anchor and the start of the depth axis
 */
public record SelectionShape(
        int width,
        int height,
        int depth,
        int offsetWidth,
        int offsetHeight,
        int offsetDepth) {

    /** A one-block shape whose only cell is the anchor. */
    public static final SelectionShape SINGLE = new SelectionShape(1, 1, 1, 0, 0, 0);

    /**
     * Fields are written in declaration order as var-ints. Decoding goes through the canonical
     * constructor, so a received shape is clamped the same way as a local one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectionShape> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SelectionShape::width,
            ByteBufCodecs.VAR_INT, SelectionShape::height,
            ByteBufCodecs.VAR_INT, SelectionShape::depth,
            ByteBufCodecs.VAR_INT, SelectionShape::offsetWidth,
            ByteBufCodecs.VAR_INT, SelectionShape::offsetHeight,
            ByteBufCodecs.VAR_INT, SelectionShape::offsetDepth,
            SelectionShape::new);

    /**
     * Sizes are raised to 1 before the offsets are clamped. Math.clamp throws when its max is
     * below its min, which a size of 0 would cause. Example: width 0, offset 5 becomes width 1,
     * offset 0; width 4, offset 7 becomes offset 3.
     */
    public SelectionShape {
        width = Math.max(1, width);
        height = Math.max(1, height);
        depth = Math.max(1, depth);
        offsetWidth = Math.clamp(offsetWidth, 0, width - 1);
        offsetHeight = Math.clamp(offsetHeight, 0, height - 1);
        offsetDepth = Math.clamp(offsetDepth, 0, depth - 1);
    }

    /** Number of cells in the shape. */
    public int volume() { return width * height * depth; }

    /**
     * Offsets are ignored here, but a size of 1 forces its offset to 0, so a true result always
     * equals SINGLE.
     */
    public boolean isSingle() { return width == 1 && height == 1 && depth == 1; }

    public int get(SelectionFrame.ShapeAxis axis) {
        return switch (axis) {
            case WIDTH -> width;
            case HEIGHT -> height;
            case DEPTH -> depth;
        };
    }

    /**
     * The world box covered by the shape, spanning the frame's directions from
     * the anchor.
     */
    public BlockBox toBox(BlockPos anchor, SelectionFrame frame) {
        // "low" and "high" are the two ends in frame terms, not world min and max. Along a
        // negative frame direction, "low" has the larger world coordinate. Example: width 5,
        // offset 2 spans -2 to +2 steps along frame.width().
        BlockPos low = anchor
                .relative(frame.width(), -offsetWidth)
                .relative(frame.height(), -offsetHeight)
                .relative(frame.depth(), -offsetDepth);
        BlockPos high = anchor
                .relative(frame.width(), width - 1 - offsetWidth)
                .relative(frame.height(), height - 1 - offsetHeight)
                .relative(frame.depth(), depth - 1 - offsetDepth);
        return BlockBox.of(low, high);
    }

    /**
     * Derives the shape from a world box and the anchor within it, measured
     * along the frame's directions.
     */
    public static SelectionShape fromBox(BlockBox box, SelectionFrame frame, BlockPos anchor) {
        // This is the inverse of toBox. An anchor outside the box gives offsets out of range,
        // which the constructor then clamps.
        return new SelectionShape(
                sizeAlong(box, frame.width()),
                sizeAlong(box, frame.height()),
                sizeAlong(box, frame.depth()),
                offsetAlong(box, frame.width(), anchor),
                offsetAlong(box, frame.height(), anchor),
                offsetAlong(box, frame.depth(), anchor));
    }

    /**
     * Lays a mask indexed by shape cells out over the shape's world box, with
     * each set cell moved to its world position relative to the box.
     */
    public SelectionMask maskToBox(SelectionMask mask, BlockPos anchor, SelectionFrame frame) {
        BlockBox box = toBox(anchor, frame);
        SelectionMask laid = SelectionMask.empty((int) box.sizeX(), (int) box.sizeY(), (int) box.sizeZ());
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                for (int d = 0; d < depth; d++) {
                    if (mask.get(w, h, d)) {
                        BlockPos pos = cell(anchor, frame, w, h, d);
                        // World positions are stored relative to the box's minimum corner,
                        // whatever the frame orientation.
                        laid.set(pos.getX() - box.minX(), pos.getY() - box.minY(), pos.getZ() - box.minZ(), true);
                    }
                }
            }
        }
        return laid;
    }

    /**
     * Reads a mask laid over the shape's world box back into a mask indexed by
     * shape cells.
     */
    public SelectionMask maskFromBox(SelectionMask mask, BlockPos anchor, SelectionFrame frame) {
        BlockBox box = toBox(anchor, frame);
        SelectionMask read = SelectionMask.empty(width, height, depth);
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                for (int d = 0; d < depth; d++) {
                    BlockPos pos = cell(anchor, frame, w, h, d);
                    if (mask.covers(box, pos)) {
                        read.set(w, h, d, true);
                    }
                }
            }
        }
        return read;
    }

    /**
     * Cell (offsetWidth, offsetHeight, offsetDepth) is the anchor itself.
     */
    private BlockPos cell(BlockPos anchor, SelectionFrame frame, int w, int h, int d) {
        return anchor
                .relative(frame.width(), w - offsetWidth)
                .relative(frame.height(), h - offsetHeight)
                .relative(frame.depth(), d - offsetDepth);
    }

    private static int sizeAlong(BlockBox box, Direction direction) {
        long size = switch (direction.getAxis()) {
            case X -> box.sizeX();
            case Y -> box.sizeY();
            case Z -> box.sizeZ();
        };
        // Box sizes are longs and are capped at Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    private static int offsetAlong(BlockBox box, Direction direction, BlockPos anchor) {
        int min, max, value;
        switch (direction.getAxis()) {
            case X -> { min = box.minX(); max = box.maxX(); value = anchor.getX(); }
            case Y -> { min = box.minY(); max = box.maxY(); value = anchor.getY(); }
            // Z is handled by default so that min, max and value are definitely assigned.
            default -> { min = box.minZ(); max = box.maxZ(); value = anchor.getZ(); }
        }
        // The offset is counted from the end the direction starts at. Example: box x 10..14,
        // anchor x 11 gives 1 facing east and 3 facing west.
        return direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? value - min : max - value;
    }

    @Override
    public String toString() {
        // Only the sizes are shown, not the anchor offsets.
        return width + "×" + height + "×" + depth;
    }
}
