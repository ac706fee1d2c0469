package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's level renderer: a frame's line buffer that records every line drawn
 * (two vertices each), in world coordinates (the pose is camera-relative, as in the game).
 */
public class LevelRenderer implements MultiBufferSource, VertexConsumer {
    private final List<Line> lines = new ArrayList<>();
    private Vec3 camera = Vec3.ZERO;
    private Vec3 pending;
    private Line open;

    /** A recorded line; {@code width} is the last line width set on either vertex. */
    public record Line(Vec3 from, Vec3 to, int color, float width) {
    }

    /** Starts a new frame seen from {@code camera}; the previous frame's lines are dropped. */
    public void beginFrame(Vec3 camera) {
        this.camera = camera;
        lines.clear();
        pending = null;
        open = null;
    }

    public List<Line> lines() {
        return List.copyOf(lines);
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return this;
    }

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(new Vector3f(x, y, z));
        Vec3 world = new Vec3(p.x() + camera.x, p.y() + camera.y, p.z() + camera.z);
        if (pending == null) {
            pending = world;
            open = new Line(world, world, 0xFFFFFFFF, 1F);
        } else {
            open = new Line(pending, world, open.color(), open.width());
            lines.add(open);
            pending = null;
        }
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return update(argb, open.width());
    }

    @Override
    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return update(open.color(), width);
    }

    private VertexConsumer update(int color, float width) {
        Line updated = new Line(open.from(), open.to(), color, width);
        if (pending == null) lines.set(lines.size() - 1, updated);
        open = updated;
        return this;
    }
}
