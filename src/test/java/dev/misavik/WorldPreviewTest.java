package dev.misavik;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.misavik.client.ClientSelection;
import dev.misavik.client.render.SelectionWireframe;
import dev.misavik.selection.SelectionMask;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** C7: each frame the renderer draws the preview's wireframe and its anchor cell, coloured by status. */
class WorldPreviewTest {

    @Test
    void linesAreTheMaskWireframeAndTheAnchorCell() {
        try (EditInput in = new EditInput(Items.IRON_PICKAXE)) {
            in.wideShape();
            in.host.server.overworld().setBlock(new BlockPos(1, 63, 0), Blocks.BEDROCK.defaultBlockState(), 3);
            in.host.tick(1);
            in.mc.render();
            // Partial is amber, grid lines at half alpha; the anchor cell is drawn apart, 1.5 wide.
            assertEquals(expected(ClientSelection.previewMask()), in.mc.levelRenderer.lines().stream()
                    .filter(l -> l.width() != 1.5F).map(l -> key(l.from(), l.to(), l.color())).collect(Collectors.toSet()));
            assertEquals(12, in.mc.levelRenderer.lines().stream().filter(l -> l.width() == 1.5F).count());

            // Ready (white) when the edit starts: the edit is drawn amber all the same.
            in.host.server.overworld().setBlock(new BlockPos(1, 63, 0), Blocks.STONE.defaultBlockState(), 3);
            in.host.tick(1);
            in.press(InputConstants.KEY_G, false);
            in.mc.render();
            assertFalse(in.mc.levelRenderer.lines().isEmpty());
            assertTrue(in.mc.levelRenderer.lines().stream().allMatch(l -> (l.color() & 0xFFFFFF) == 0xFFC64A));

            in.mc.gui.hud.setHidden(true);
            in.mc.render();
            assertTrue(in.mc.levelRenderer.lines().isEmpty());
        }
    }

    /** The mask's segments laid from the box's corner at (0, 63, 0). */
    private static Set<String> expected(SelectionMask mask) {
        return SelectionWireframe.of(mask).segments(true, 0.05F).stream().map(s -> {
            double[] from = {0, 63, 0};
            double[] to = {0, 63, 0};
            from[s.axis()] += s.from();
            to[s.axis()] += s.to();
            from[(s.axis() + 1) % 3] = to[(s.axis() + 1) % 3] += s.b();
            from[(s.axis() + 2) % 3] = to[(s.axis() + 2) % 3] += s.c();
            return key(new Vec3(from[0], from[1], from[2]), new Vec3(to[0], to[1], to[2]), s.thick() ? 0xFFFFC64A : 0x80FFC64A);
        }).collect(Collectors.toSet());
    }

    private static String key(Vec3 a, Vec3 b, int colour) {
        return String.format("%.3f %.3f %.3f %.3f %.3f %.3f %x", a.x, a.y, a.z, b.x, b.y, b.z, colour);
    }
}
