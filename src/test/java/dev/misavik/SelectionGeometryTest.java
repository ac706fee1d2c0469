/*
 * Checks selection geometry with exact numbers, with no server or client running.
 */
package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import dev.misavik.client.AxisLimit;
import dev.misavik.client.hud.HudLines;
import dev.misavik.client.render.SelectionWireframe;
import dev.misavik.client.render.SelectionWireframe.Segment;
import dev.misavik.selection.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

/** The rules of shapes, frames, masks, boxes, the wireframe, the HUD wrap and the axis limit. */
class SelectionGeometryTest {

    @Test
    void shapesAndMasksMapThroughAFrameAndBack() {
        // A zero size becomes 1, and offsets clamp into 0..size−1: 5 becomes 0, 7 becomes 3 and −1
        // becomes 0.
        assertEquals(new SelectionShape(1, 4, 2, 0, 3, 0), new SelectionShape(0, 4, 2, 5, 7, -1));
        SelectionShape shape = new SelectionShape(5, 2, 3, 2, 0, 1);
        SelectionFrame frame = SelectionFrame.forBreaking(Direction.SOUTH, Direction.NORTH);
        assertEquals(SelectionFrame.IDENTITY, frame.inverse().applyTo(frame));
        BlockPos anchor = new BlockPos(10, 64, 10);
        BlockBox box = shape.toBox(anchor, frame);
        // This frame puts the sizes on x, y and z: x runs from 10−2=8 to 12, y from 64 to 65, and
        // z from 10−1=9 to 11.
        assertEquals(new BlockBox(8, 64, 9, 12, 65, 11), box);
        assertEquals(shape, SelectionShape.fromBox(box, frame, anchor));
        SelectionMask carved = SelectionMask.full(5, 2, 3);
        carved.set(4, 1, 2, false);
        assertTrue(shape.maskFromBox(shape.maskToBox(carved, anchor, frame), anchor, frame).sameAs(carved));

        SelectionMask grown = carved.resizedTo(6, 2, 3, -1, 0, 0, true);
        // The new column is index 0 and is filled; the old cells shift up by one, so the carved
        // cell (4, 1, 2) is now at (5, 1, 2).
        assertTrue(grown.get(0, 1, 2) && !grown.get(5, 1, 2));
    }

    @Test
    void boxesRefuseInvertingOrOverflowingResizes() {
        BlockBox box = new BlockBox(2, 5, -3, 0, 1, 0);
        // Moving the east face in by 3 would leave the three-wide box with no width, so the box
        // comes back unchanged.
        assertEquals(box, box.resizeFace(Direction.EAST, -3));
        int m = Integer.MAX_VALUE;
        BlockBox edge = new BlockBox(0, 0, 0, m, 0, 0);
        assertEquals(edge, edge.resizeFace(Direction.EAST, 1));
        // The true count, (2³²−1)³, is beyond a long, so volume stops at the largest long.
        assertEquals(Long.MAX_VALUE, new BlockBox(-m, -m, -m, m, m, m).volume());
    }

    @Test
    void wireframeOutlinesAndCreasesAreThickAndSeamsThin() {
        List<Segment> bar = SelectionWireframe.of(SelectionMask.full(2, 1, 1)).segments(true, 0.05F);
        assertEquals(12, bar.stream().filter(Segment::thick).count());
        assertEquals(4, bar.stream().filter(s -> s.axis() == 0 && s.to() - s.from() == 2).count());
        List<Segment> seams = bar.stream().filter(s -> !s.thick()).toList();
        assertEquals(4, seams.size());
        // The thin seams are the four edges where the two cells meet at x = 1, each cut short by
        // the 0.05 inset at both ends.
        assertTrue(seams.stream().allMatch(s -> s.from() == 0.05F && s.to() == 0.95F));
        SelectionMask ell = SelectionMask.full(2, 2, 1);
        ell.set(1, 1, 0, false);
        assertTrue(SelectionWireframe.of(ell).segments(false, 0).stream()
                .anyMatch(s -> s.axis() == 2 && s.b() == 1 && s.c() == 1));
    }

    @Test
    void hudLinesStayOnScreenAndTheAxisLimitRefusesOnlyGrowth() {
        assertEquals(List.of(1, 300), List.of(HudLines.wrapWidth(10), HudLines.wrapWidth(480)));
        List<HudLines.Line<Integer>> lines = HudLines.layout(List.of(40, 120), (text, width) -> text, w -> w, 100, 10);
        // The 40-wide line is centred at (100 − 40) / 2 = 30; the 120-wide line is wider than the
        // screen and starts at 0.
        assertEquals(List.of(30, 0, 22), List.of(lines.get(0).x(), lines.get(1).x(), lines.get(1).y()));

        BlockBox twelve = new BlockBox(0, 0, 0, 11, 0, 0);
        BlockBox ten = new BlockBox(0, 0, 0, 9, 0, 0);
        assertTrue(AxisLimit.exceeds(ten, 9));
        assertTrue(AxisLimit.allowsResize(twelve, ten, 8));
        assertFalse(AxisLimit.allowsResize(ten, twelve, 8));
        // The 10-long x axis is already over 8 but does not change; the refusal comes from the y
        // axis growing from 1 to 9.
        assertFalse(AxisLimit.allowsResize(ten, new BlockBox(0, 0, 0, 9, 8, 0), 8));
    }
}
