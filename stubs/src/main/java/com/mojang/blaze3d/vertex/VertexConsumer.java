package com.mojang.blaze3d.vertex;

/** Stand-in for Blaze3D's vertex consumer: the vertex calls a line buffer takes. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setLineWidth(float width);
}
