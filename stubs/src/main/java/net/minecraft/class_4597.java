// Stand-in for Minecraft's VertexConsumerProvider (class_4597): where world-space renderers put their geometry.
// Here it paints flat quads into the frame's draw context: a pose-space point (x, y) lands on the screen pixel
// (x * pixelsPerUnitX, -y * pixelsPerUnitY) – y points up in pose space and down on the screen.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4597 {
    // fills the rectangle (x1, y1)-(x2, y2) of the pose's model space
    void fillRect(Matrix4f pose, float x1, float y1, float x2, float y2, int argb);

    static class_4597 forScreen(class_332 context, float pixelsPerUnitX, float pixelsPerUnitY) {
        return (pose, x1, y1, x2, y2, argb) -> {
            float[][] corners = {{x1, y1}, {x2, y1}, {x2, y2}, {x1, y2}};
            float[] xs = new float[4];
            float[] ys = new float[4];
            for (int i = 0; i < 4; i++) {
                Vector3f point = pose.transformPosition(new Vector3f(corners[i][0], corners[i][1], 0.0F));
                xs[i] = point.x * pixelsPerUnitX;
                ys[i] = -point.y * pixelsPerUnitY;
            }
            context.fillPolygon(xs, ys, argb);
        };
    }
}
