package dev.misavik.selection;

import net.minecraft.core.Direction;

/**
 * The three axes of a selection shape expressed in world directions.
 *
 * <ul>
 *   <li>{@link #width} -- across the shape;</li>
 *   <li>{@link #height} -- up the shape;</li>
 *   <li>{@link #depth} -- into or out of the clicked face.</li>
 * </ul>
 */
public record SelectionFrame(Direction width, Direction height, Direction depth) {

    public static final SelectionFrame IDENTITY = new SelectionFrame(Direction.EAST, Direction.UP, Direction.SOUTH);

    /**
     * The frame a breaking session uses: depth runs <em>into</em> the clicked face.
     */
    public static SelectionFrame forBreaking(Direction face, Direction playerFacing) {
        // For breaking, depth and the away direction are the same: both point into the clicked
        // face.
        return build(face.getOpposite(), face.getOpposite(), playerFacing);
    }

    /**
     * The frame a placement session uses: depth runs <em>out of</em> the clicked face.
     */
    public static SelectionFrame forPlacing(Direction face, Direction playerFacing) {
        return build(face, face.getOpposite(), playerFacing);
    }

    private static SelectionFrame build(Direction depth, Direction away, Direction playerFacing) {
        if (away.getAxis().isVertical()) {
            // Floor or ceiling: orient the plane by the player's heading. Looking
            // straight up or down gives no heading, so fall back to north.
            Direction height = playerFacing.getAxis().isVertical() ? Direction.NORTH : playerFacing;
            // Width is a quarter turn clockwise from height. For example, a player facing NORTH
            // gets height NORTH and width EAST.
            return new SelectionFrame(height.getClockWise(), height, depth);
        }
        // On a wall, height is always UP, and width is clockwise from the direction into the wall.
        // For example, away NORTH gives width EAST.
        return new SelectionFrame(away.getClockWise(), Direction.UP, depth);
    }

    /** The world direction a shape axis currently points at. */
    public Direction axisFor(ShapeAxis axis) {
        return switch (axis) {
            case WIDTH -> width;
            case HEIGHT -> height;
            case DEPTH -> depth;
        };
    }

    /** This frame after the whole shape is turned a quarter turn around +Y. */
    public SelectionFrame rotatedYaw() {
        return new SelectionFrame(yaw(width), yaw(height), yaw(depth));
    }

    /** This frame turned a quarter turn clockwise about {@code axis}. */
    public SelectionFrame rotatedPitch(Direction.Axis axis) {
        // The frame direction lying on the chosen axis is a fixed point of the turn and stays as
        // it is.
        return new SelectionFrame(
                width.getClockWise(axis), height.getClockWise(axis), depth.getClockWise(axis));
    }

    /**
     * {@code base} with each of its directions mapped through this frame, reading
     * {@code EAST}/{@code UP}/{@code SOUTH} as this frame's width, height and depth.
     */
    public SelectionFrame applyTo(SelectionFrame base) {
        return new SelectionFrame(
                map(base.width), map(base.height), map(base.depth));
    }

    /** The world direction a local direction maps to under this frame. */
    private Direction map(Direction direction) {
        return switch (direction) {
            case EAST -> width;
            case WEST -> width.getOpposite();
            case UP -> height;
            case DOWN -> height.getOpposite();
            case SOUTH -> depth;
            case NORTH -> depth.getOpposite();
        };
    }

    /**
     * The inverse of this frame: which local direction each world direction is the
     * image of.
     */
    public SelectionFrame inverse() {
        return new SelectionFrame(preimage(Direction.EAST), preimage(Direction.UP), preimage(Direction.SOUTH));
    }

    private Direction preimage(Direction direction) {
        // This assumes the three frame directions lie on three different axes. Any direction that
        // matches neither width nor height falls through to the depth branch.
        if (width == direction) {
            return Direction.EAST;
        }
        if (width == direction.getOpposite()) {
            return Direction.WEST;
        }
        if (height == direction) {
            return Direction.UP;
        }
        if (height == direction.getOpposite()) {
            return Direction.DOWN;
        }
        // Neither width nor height matched, so the direction lies on the depth axis.
        return depth == direction ? Direction.SOUTH : Direction.NORTH;
    }

    /** Turned a quarter about +Y: vertical directions are the turn's fixed points. */
    private static Direction yaw(Direction direction) {
        return direction.getAxis().isVertical() ? direction : direction.getClockWise();
    }

    /** The shape axis a world step is moving along, or {@code null} off the frame. */
    public ShapeAxis axisOf(Direction direction) {
        // Matching is by axis only, so a step and its opposite map to the same shape axis. The
        // method returns null only when two frame directions share an axis.
        if (direction.getAxis() == width.getAxis()) {
            return ShapeAxis.WIDTH;
        }
        if (direction.getAxis() == height.getAxis()) {
            return ShapeAxis.HEIGHT;
        }
        if (direction.getAxis() == depth.getAxis()) {
            return ShapeAxis.DEPTH;
        }
        return null;
    }

    /** One of the three axes of a {@link SelectionFrame}, in the frame's own terms. */
    public enum ShapeAxis { WIDTH, HEIGHT, DEPTH }
}
