package dev.misavik.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.misavik.client.ClientSelection;
import dev.misavik.client.SelectionStatus;
import dev.misavik.selection.BlockBox;
import dev.misavik.selection.SelectionMask;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Paints the selection into the world each frame: the {@link SelectionOverlay} of the edited or
 * previewed volume, traced by {@link SelectionWireframe} and coloured by the preview status (amber
 * while editing).
 */
public final class SelectionRenderer {

    private static final float THICK_WIDTH = 2.5F;
    private static final float THIN_WIDTH = 1.0F;
    private static final float ANCHOR_WIDTH = 1.5F;
    /** How far thin grid lines stop short of the thick edges they meet. */
    private static final float CLEARANCE = 0.05F;
    /** The anchor cell is drawn this far inside its block, so it stays apart from the body. */
    private static final float ANCHOR_INSET = 0.1F;
    /** Grid lines are drawn at this share of the body's alpha. */
    private static final int GRID_ALPHA = 0x80;
    /** Amber, as the HUD's edit label. */
    private static final int EDIT_COLOUR = 0xFFFFC64A;
    private static final SelectionWireframe CELL = SelectionWireframe.of(SelectionMask.full(1, 1, 1));

    private SelectionRenderer() {
    }

    public static void register() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(SelectionRenderer::render);
    }

    private static void render(WorldRenderContext context) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        boolean hudHidden = client.gui.hud.isHidden();
        SelectionOverlay overlay;
        BlockBox box;
        if (ClientSelection.editing()) {
            box = ClientSelection.editBox();
            overlay = SelectionOverlay.editing(hudHidden, ClientSelection.editMask());
        } else {
            box = ClientSelection.previewBox();
            overlay = SelectionOverlay.preview(hudHidden, ClientSelection.mode(), ClientSelection.shape().isSingle(),
                    box, ClientSelection.previewMask());
        }
        if (overlay.body() == SelectionOverlay.Body.NONE || box == null) return;

        // The preview status stops updating while editing, so the edit is drawn in one colour.
        int colour = ClientSelection.editing() ? EDIT_COLOUR : colour(ClientSelection.previewStatus());
        // The hull is the skeleton of a full mask: its thick edges are the box's twelve edges.
        SelectionMask shape = overlay.body() == SelectionOverlay.Body.SURFACE && overlay.mask() != null
                ? overlay.mask() : SelectionMask.full(box);
        VertexConsumer lines = context.consumers().getBuffer(RenderType.lines());
        PoseStack matrices = context.matrices();
        // The pose is camera-relative, so every corner is placed relative to the camera.
        Vec3 camera = context.gameRenderer().getMainCamera().position();

        matrices.pushPose();
        matrices.translate(box.minX() - camera.x, box.minY() - camera.y, box.minZ() - camera.z);
        PoseStack.Pose pose = matrices.last();
        int gridColour = GRID_ALPHA << 24 | (colour & 0xFFFFFF);
        SelectionWireframe.of(shape).trace(overlay.grid(), CLEARANCE, (axis, b, c, from, to, thick) ->
                line(lines, pose, axis, b, c, from, to, thick ? colour : gridColour, thick ? THICK_WIDTH : THIN_WIDTH));
        matrices.popPose();

        if (overlay.anchor()) {
            BlockPos anchor = ClientSelection.anchor();
            matrices.pushPose();
            matrices.translate(anchor.getX() + ANCHOR_INSET - camera.x, anchor.getY() + ANCHOR_INSET - camera.y,
                    anchor.getZ() + ANCHOR_INSET - camera.z);
            float size = 1.0F - 2.0F * ANCHOR_INSET;
            matrices.scale(size, size, size);
            PoseStack.Pose anchorPose = matrices.last();
            CELL.trace(false, 0.0F, (axis, b, c, from, to, thick) ->
                    line(lines, anchorPose, axis, b, c, from, to, colour, ANCHOR_WIDTH));
            matrices.popPose();
        }
    }

    /** Opaque ARGB: white when ready, amber when partial, red when blocked. */
    private static int colour(SelectionStatus status) {
        return switch (status) {
            case READY -> 0xFFFFFFFF;
            case PARTIAL -> 0xFFFFC64A;
            case BLOCKED -> 0xFFFF5050;
        };
    }

    /**
     * One segment along {@code axis}: {@code b} is the coordinate on the next axis and {@code c}
     * on the one after, as {@link SelectionWireframe} numbers them.
     */
    private static void line(VertexConsumer lines, PoseStack.Pose pose, int axis, int b, int c,
            float from, float to, int colour, float width) {
        float[] start = new float[3];
        float[] end = new float[3];
        float[] normal = new float[3];
        start[axis] = from;
        end[axis] = to;
        normal[axis] = 1.0F;
        start[(axis + 1) % 3] = end[(axis + 1) % 3] = b;
        start[(axis + 2) % 3] = end[(axis + 2) % 3] = c;
        lines.addVertex(pose, start[0], start[1], start[2]).setColor(colour)
                .setNormal(pose, normal[0], normal[1], normal[2]).setLineWidth(width);
        lines.addVertex(pose, end[0], end[1], end[2]).setColor(colour)
                .setNormal(pose, normal[0], normal[1], normal[2]).setLineWidth(width);
    }
}
