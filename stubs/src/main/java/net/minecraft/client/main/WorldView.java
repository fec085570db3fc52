// Stand-in for Minecraft's camera and world renderer (Camera, WorldRenderer), kept plain: a pinhole camera at the
// player's eyes (yaw, pitch, 70 degree vertical field of view) that projects world points onto the frame, a sky/ground
// backdrop split at the horizon, and each entity as a flat box over the projection of its bounding box.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_332;

/**
 * Projects world points through a camera built from the viewer's eye, yaw and pitch, then paints a
 * two-colour backdrop and one shaded box per entity, drawing no blocks, terrain or entity models
 * as Minecraft does.
 */
public final class WorldView {
    /**
     * Fixed here, whereas Minecraft takes the field of view from the player's adjustable FOV
     * option, whose default is 70.
     */
    private static final double FOV_DEGREES = 70.0;
    private static final double NEAR = 0.05;

    private final class_243 eye;
    private final double[] forward;
    private final double[] right;
    private final double[] up;
    private final int width;
    private final int height;
    private final double focal;
    private final float pitch;

    public WorldView(class_1297 viewer, int width, int height) {
        this.eye = viewer.method_33571();
        this.width = width;
        this.height = height;
        this.pitch = viewer.method_36455();
        this.focal = height / 2.0 / Math.tan(Math.toRadians(FOV_DEGREES / 2.0));
        double yaw = Math.toRadians(viewer.method_36454());
        double pitchRadians = Math.toRadians(pitch);
        this.forward = new double[]{-Math.sin(yaw) * Math.cos(pitchRadians), -Math.sin(pitchRadians), Math.cos(yaw) * Math.cos(pitchRadians)};
        this.right = new double[]{-Math.cos(yaw), 0.0, -Math.sin(yaw)};
        this.up = new double[]{
                right[1] * forward[2] - right[2] * forward[1],
                right[2] * forward[0] - right[0] * forward[2],
                right[0] * forward[1] - right[1] * forward[0]
        };
    }

    // the frame pixel of a world point, null when it is behind the camera
    public float[] project(double x, double y, double z) {
        double dx = x - eye.field_1352;
        double dy = y - eye.field_1351;
        double dz = z - eye.field_1350;
        double depth = dx * forward[0] + dy * forward[1] + dz * forward[2];
        if (depth < NEAR) {
            return null;
        }
        double cameraX = dx * right[0] + dy * right[1] + dz * right[2];
        double cameraY = dx * up[0] + dy * up[1] + dz * up[2];
        return new float[]{(float) (width / 2.0 + cameraX / depth * focal), (float) (height / 2.0 - cameraY / depth * focal)};
    }

    public double distanceSquared(double x, double y, double z) {
        double dx = x - eye.field_1352;
        double dy = y - eye.field_1351;
        double dz = z - eye.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public void drawBackdrop(class_332 context) {
        float horizon = (float) (height / 2.0 - Math.tan(Math.toRadians(pitch)) * focal);
        horizon = Math.max(-1.0F, Math.min(height + 1.0F, horizon));
        context.fillPolygon(new float[]{0, width, width, 0}, new float[]{0, 0, horizon, horizon}, 0xFF8DB7FF);
        context.fillPolygon(new float[]{0, width, width, 0}, new float[]{horizon, horizon, height, height}, 0xFF5D8F3B);
    }

    // farthest first, so that nearer boxes cover farther ones
    public void drawEntities(class_332 context, List<class_1297> entities) {
        List<class_1297> sorted = new ArrayList<>(entities);
        sorted.sort(Comparator.comparingDouble((class_1297 entity) ->
                distanceSquared(entity.method_23317(), entity.method_23318(), entity.method_23321())).reversed());
        for (class_1297 entity : sorted) {
            float[] bounds = screenBounds(entity.method_5829());
            if (bounds == null) {
                continue;
            }
            int color = entity instanceof class_1541 ? 0xFFDB3A2B : entity instanceof class_1309 ? 0xFF3E7A3A : 0xFF9A9A9A;
            float[] xs = {bounds[0], bounds[2], bounds[2], bounds[0]};
            float[] ys = {bounds[1], bounds[1], bounds[3], bounds[3]};
            context.fillPolygon(xs, ys, 0xFF000000 | (color & 0xFEFEFE) >> 1);
            float[] inner = {bounds[0] + 1, bounds[2] - 1, bounds[1] + 1, bounds[3] - 1};
            if (inner[1] > inner[0] && inner[3] > inner[2]) {
                context.fillPolygon(new float[]{inner[0], inner[1], inner[1], inner[0]}, new float[]{inner[2], inner[2], inner[3], inner[3]}, color);
            }
        }
    }

    // the screen rectangle (minX, minY, maxX, maxY) covering the box's corners, null if a corner is behind the camera
    private float[] screenBounds(class_238 box) {
        float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < 8; i++) {
            float[] point = project((i & 1) == 0 ? box.field_1323 : box.field_1320,
                    (i & 2) == 0 ? box.field_1322 : box.field_1325,
                    (i & 4) == 0 ? box.field_1321 : box.field_1324);
            // An entity with any corner behind the camera is dropped whole, where Minecraft would
            // still draw its visible part.
            if (point == null) {
                return null;
            }
            bounds[0] = Math.min(bounds[0], point[0]);
            bounds[1] = Math.min(bounds[1], point[1]);
            bounds[2] = Math.max(bounds[2], point[0]);
            bounds[3] = Math.max(bounds[3], point[1]);
        }
        return bounds;
    }
}
