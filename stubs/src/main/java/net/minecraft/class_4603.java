// Stand-in for Minecraft's InGameOverlayRenderer (class_4603): the first-person fire overlay, drawn as plain flame
// boxes through the pose stack the frame passes. One pose unit is 1/0.004 scaled pixels across and 1/0.006 down;
// the overlay sits where the mod's editor shows it (top-left 230, 286).
package net.minecraft;

import org.joml.Matrix4f;

public class class_4603 {
    private static final float UNIT_X = 0.004F;
    private static final float UNIT_Y = 0.006F;
    private static final int[] ANCHOR = {230, 286};
    // x, y, width, height of each flame, relative to the anchor
    private static final int[][] FLAMES = {{9, 39, 25, 35}, {37, 31, 30, 43}, {71, 42, 23, 32}, {98, 27, 31, 47}, {133, 37, 38, 37}};

    private class_4603() {
    }

    // renderOverlays: the fire overlay while the player burns
    public static void renderOverlays(class_310 client, class_4587 matrices, class_4597 consumers) {
        if (client.field_1724 == null || !client.field_1724.method_5809()) {
            return;
        }
        // Only the fire overlay is drawn here; Minecraft also draws underwater and in-wall
        // overlays.
        matrices.method_22903();
        matrices.method_46416(ANCHOR[0] * UNIT_X, -ANCHOR[1] * UNIT_Y, 0.0F);
        method_23070(matrices, consumers);
        matrices.method_22909();
    }

    // renderFireOverlay
    public static void method_23070(class_4587 matrices, class_4597 consumers) {
        Matrix4f pose = matrices.pose();
        for (int[] flame : FLAMES) {
            int x = flame[0];
            int y = flame[1];
            int w = flame[2];
            int h = flame[3];
            box(consumers, pose, x, y + h / 2, x + w, y + h, 0xE0E43B16);
            box(consumers, pose, x + 3, y + h / 4, x + w - 3, y + h, 0xD8FF6A18);
            box(consumers, pose, x + w / 3, y, x + w - w / 3, y + h, 0xD0FFB522);
        }
    }

    private static void box(class_4597 consumers, Matrix4f pose, int x1, int y1, int x2, int y2, int argb) {
        consumers.fillRect(pose, x1 * UNIT_X, -y1 * UNIT_Y, x2 * UNIT_X, -y2 * UNIT_Y, argb);
    }
}
