// Stand-in for Minecraft's HeldItemRenderer (class_759): draws the item in each hand as a plain box through the pose
// stack the frame passes. One pose unit is 1/0.006 scaled pixels; the off hand sits where the mod's editor shows the
// shield overlay (top-left 452, 170), the main hand at the bottom right.
package net.minecraft;

import java.awt.Color;

import org.joml.Matrix4f;

public class class_759 {
    private static final float UNIT = 0.006F;
    private static final int[] OFF_HAND_ANCHOR = {452, 170};
    private static final int[] MAIN_HAND_ANCHOR = {540, 250};

    public class_759(class_310 client) {
    }

    // renderItem: each non-empty hand, with the pose moved to that hand's place first
    public void renderHands(float tickDelta, class_4587 matrices, class_4597 consumers, class_746 player, int light) {
        for (class_1268 hand : new class_1268[]{class_1268.field_5808, class_1268.field_5810}) {
            class_1799 stack = hand == class_1268.field_5808 ? player.method_6047() : player.method_6079();
            if (stack.method_7960()) {
                continue;
            }
            int[] anchor = hand == class_1268.field_5808 ? MAIN_HAND_ANCHOR : OFF_HAND_ANCHOR;
            matrices.method_22903();
            matrices.method_46416(anchor[0] * UNIT, -anchor[1] * UNIT, 0.0F);
            method_3228(player, tickDelta, player.method_36455(), hand, 0.0F, stack, 0.0F, matrices, consumers, light);
            matrices.method_22909();
        }
    }

    // renderFirstPersonItem: a shield is a wooden board with an iron rim and boss, any other item a box in its colour
    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
                            class_1799 stack, float equipProgress, class_4587 matrices, class_4597 consumers, int light) {
        // Pitch, swing, equip progress and light are ignored here; Minecraft uses them to place
        // and light the item.
        if (stack.method_7960()) {
            return;
        }
        Matrix4f pose = matrices.pose();
        if (stack.method_31574(class_1802.field_8255)) {
            box(consumers, pose, 15, 22, 73, 82, 0xFF5A5F66);
            box(consumers, pose, 18, 25, 70, 79, 0xFF8A6239);
            box(consumers, pose, 40, 25, 48, 79, 0xFF6F747C);
            box(consumers, pose, 36, 46, 52, 58, 0xFF9AA0A8);
        } else {
            int color = Color.HSBtoRGB((stack.method_7909().toString().hashCode() >>> 8 & 0xFFFF) / 65536.0F, 0.5F, 0.8F);
            box(consumers, pose, 10, 20, 34, 110, 0xFF000000 | (color & 0xFEFEFE) >> 1);
            box(consumers, pose, 12, 22, 32, 108, 0xFF000000 | color);
        }
    }

    // a rectangle given in scaled pixels relative to the pose origin
    private static void box(class_4597 consumers, Matrix4f pose, int x1, int y1, int x2, int y2, int argb) {
        consumers.fillRect(pose, x1 * UNIT, -y1 * UNIT, x2 * UNIT, -y2 * UNIT, argb);
    }
}
