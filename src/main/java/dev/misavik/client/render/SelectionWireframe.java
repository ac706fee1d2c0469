package dev.misavik.client.render;

import dev.misavik.selection.SelectionMask;

import java.util.ArrayList;
import java.util.List;

/**
 * The line skeleton of a {@link SelectionMask}. Every grid edge is classified from its four
 * surrounding cells as none, thin or thick, and edges of the same kind are merged into runs along
 * each axis.
 */
public final class SelectionWireframe {

    private static final byte EDGE_NONE = 0;
    private static final byte EDGE_THIN = 1;
    private static final byte EDGE_THICK = 2;

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    /** One flag array per axis, indexed by {@link #edgeIndex}. */
    private final byte[][] edges;

    private SelectionWireframe(int sizeX, int sizeY, int sizeZ, byte[][] edges) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.edges = edges;
    }

    /**
     * One merged run along {@code axis} at the cross-section {@code (b, c)}, spanning
     * {@code from} to {@code to} in block units; {@code thick} marks a run of thick edges.
     */
    public record Segment(int axis, int b, int c, float from, float to, boolean thick) {}

    /** Receives each segment of a trace. */
    @FunctionalInterface
    public interface Sink {
        void segment(int axis, int b, int c, float from, float to, boolean thick);
    }

    /**
     * Derives the edge flags from the mask's cells.
     */
    public static SelectionWireframe of(SelectionMask mask) {
        int sx = mask.sizeX();
        int sy = mask.sizeY();
        int sz = mask.sizeZ();
        // Axis-a edges have the mask's size along a and one more grid line along the other two
        // axes. For a 2×1×1 mask that gives 2·2·2 = 8 x-edges, 3·1·2 = 6 y-edges and 3·2·1 = 6
        // z-edges.
        byte[][] edges = {
                new byte[sx * (sy + 1) * (sz + 1)],
                new byte[(sx + 1) * sy * (sz + 1)],
                new byte[(sx + 1) * (sy + 1) * sz]
        };
        // The four cells around an x-edge differ by one in y and z. On the border rows the lookups
        // fall one cell outside the box, so mask.get is asked for -1 and for the size.
        for (int x = 0; x < sx; x++)
            for (int y = 0; y <= sy; y++)
                for (int z = 0; z <= sz; z++)
                    edges[0][edgeIndex(0, sy, sz, x, y, z)] = classify(
                            mask.get(x, y - 1, z - 1), mask.get(x, y - 1, z),
                            mask.get(x, y, z - 1), mask.get(x, y, z));
        for (int x = 0; x <= sx; x++)
            for (int y = 0; y < sy; y++)
                for (int z = 0; z <= sz; z++)
                    edges[1][edgeIndex(1, sy, sz, x, y, z)] = classify(
                            mask.get(x - 1, y, z - 1), mask.get(x - 1, y, z),
                            mask.get(x, y, z - 1), mask.get(x, y, z));
        for (int x = 0; x <= sx; x++)
            for (int y = 0; y <= sy; y++)
                for (int z = 0; z < sz; z++)
                    edges[2][edgeIndex(2, sy, sz, x, y, z)] = classify(
                            mask.get(x - 1, y - 1, z), mask.get(x - 1, y, z),
                            mask.get(x, y - 1, z), mask.get(x, y, z));
        return new SelectionWireframe(sx, sy, sz, edges);
    }

    /**
     * Traces the skeleton in block-relative coordinates through {@code sink}, without building a list.
     * Thin runs are only emitted when {@code grid} is set. A run's end that meets a blocking thick
     * edge is pulled back by {@code clearance}.
     */
    public void trace(boolean grid, float clearance, Sink sink) {
        int[] length = {sizeX, sizeY, sizeZ};
        for (int axis = 0; axis < 3; axis++) {
            int spanA = length[axis];
            int spanB = length[(axis + 1) % 3] + 1;
            int spanC = length[(axis + 2) % 3] + 1;
            for (int b = 0; b < spanB; b++)
                for (int c = 0; c < spanC; c++)
                    runsAlong(axis, spanA, b, c, grid, clearance, sink);
        }
    }

    /** {@link #trace} collected into a list. */
    public List<Segment> segments(boolean grid, float clearance) {
        ArrayList<Segment> out = new ArrayList<>();
        trace(grid, clearance, (axis, b, c, from, to, thick) -> out.add(new Segment(axis, b, c, from, to, thick)));
        return out;
    }

    /** Classifies an edge from its four surrounding cells. */
    private static byte classify(boolean ll, boolean lh, boolean hl, boolean hh) {
        int filled = (ll ? 1 : 0) + (lh ? 1 : 0) + (hl ? 1 : 0) + (hh ? 1 : 0);
        // No filled cells, or all four, put the edge in empty space or inside the volume. One or
        // three filled cells make a corner, which is thick.
        if (filled == 0) return EDGE_NONE;
        if (filled == 4) return EDGE_NONE;
        if (filled == 2) {
            // Two filled cells side by side put the edge inside a flat face (thin); a diagonal
            // pair makes it a crease (thick).
            boolean diagonal = (ll && hh) || (lh && hl);
            return diagonal ? EDGE_THICK : EDGE_THIN;
        }
        return EDGE_THICK;
    }

    private static int edgeIndex(int axis, int sy, int sz, int x, int y, int z) {
        // The edge's own axis has size entries and the others have size + 1. Because x is
        // outermost, its extent never enters. For axis 0 with sy = sz = 1, (1, 0, 1) maps to (1·2
        // + 0)·2 + 1 = 5.
        int ey = axis == 1 ? sy : sy + 1;
        int ez = axis == 2 ? sz : sz + 1;
        return (x * ey + y) * ez + z;
    }

    /** The edge flag, or {@code EDGE_NONE} outside the grid. */
    private byte edgeAt(int axis, int x, int y, int z) {
        int ex = axis == 0 ? sizeX : sizeX + 1;
        int ey = axis == 1 ? sizeY : sizeY + 1;
        int ez = axis == 2 ? sizeZ : sizeZ + 1;
        if (x < 0 || y < 0 || z < 0 || x >= ex || y >= ey || z >= ez) return EDGE_NONE;
        return edges[axis][edgeIndex(axis, sizeY, sizeZ, x, y, z)];
    }

    /** Whether a thick edge of any axis starts or ends at the grid point. */
    private boolean anyThickMeets(int x, int y, int z) {
        return thickMeets(x, y, z, 3);
    }

    /** Whether a thick edge along an axis below {@code below} starts or ends at the grid point. */
    private boolean thickMeets(int x, int y, int z, int below) {
        for (int other = 0; other < below; other++) {
            // An edge along other starts at the point when it is indexed there, and ends at it
            // when it is indexed one lower on other.
            int px = other == 0 ? x - 1 : x;
            int py = other == 1 ? y - 1 : y;
            int pz = other == 2 ? z - 1 : z;
            if (edgeAt(other, x, y, z) == EDGE_THICK || edgeAt(other, px, py, pz) == EDGE_THICK) return true;
        }
        return false;
    }

    /** Walks one row of edges along {@code axis}, emitting each merged run of equal edges. */
    private void runsAlong(int axis, int spanA, int b, int c, boolean grid, float clearance, Sink sink) {
        int at = 0;
        while (at < spanA) {
            byte edge = edgeAt(axis, x(axis, at, b, c), y(axis, at, b, c), z(axis, at, b, c));
            if (edge == EDGE_NONE) { at++; continue; }
            int end = at + 1;
            // A run grows while the next edge is the same kind and no blocking thick edge meets
            // the point between them, so runs split at such joints.
            while (end < spanA && !blocked(axis, end, b, c, edge)
                    && edgeAt(axis, x(axis, end, b, c), y(axis, end, b, c), z(axis, end, b, c)) == edge) {
                end++;
            }
            // Thin runs are still walked when grid is off so that at moves past them; only their
            // output is skipped.
            if (edge == EDGE_THICK || grid) {
                // Each blocked end is pulled in. A run from 0 to 3, blocked at both ends with
                // clearance 0.1, emits 0.1 to 2.9. A run shorter than twice the clearance is
                // dropped.
                float from = at + (blocked(axis, at, b, c, edge) ? clearance : 0);
                float to = end - (blocked(axis, end, b, c, edge) ? clearance : 0);
                if (to > from) sink.segment(axis, b, c, from, to, edge == EDGE_THICK);
            }
            at = end;
        }
    }

    /** Whether a run of {@code edge} stops at the point {@code along}: thin runs at any thick edge, thick runs at thick edges of lower axes. */
    private boolean blocked(int axis, int along, int b, int c, byte edge) {
        int x = x(axis, along, b, c);
        int y = y(axis, along, b, c);
        int z = z(axis, along, b, c);
        // Thick runs yield only to lower axes. So x runs are never split or shortened, and where
        // thick edges cross, only the higher axis gives way.
        return edge == EDGE_THIN ? anyThickMeets(x, y, z) : thickMeets(x, y, z, axis);
    }

    /**
     * b is the axis after axis, cyclically, and c is the one after that, matching spanB and spanC
     * in trace.
     */
    private static int x(int axis, int at, int b, int c) { return switch (axis) { case 0 -> at; case 1 -> c; default -> b; }; }
    private static int y(int axis, int at, int b, int c) { return switch (axis) { case 0 -> b; case 1 -> at; default -> c; }; }
    private static int z(int axis, int at, int b, int c) { return switch (axis) { case 0 -> c; case 1 -> b; default -> at; }; }
}
