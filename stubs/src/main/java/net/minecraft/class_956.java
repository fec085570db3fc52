// Stand-in for Minecraft's TntEntityRenderer (class_956): fills the render state of primed TNT (position, squared
// distance to the camera, fuse; no name tag of its own) and draws the name tag when the state has one.
package net.minecraft;

import net.minecraft.client.main.WorldView;

public class class_956 {
    private final class_310 client;

    public class_956(class_310 client) {
        this.client = client;
    }

    // updateRenderState
    public void method_62558(class_1541 tnt, class_10075 state, float tickDelta) {
        state.x = tnt.method_23317();
        state.y = tnt.method_23318();
        state.z = tnt.method_23321();
        class_1297 camera = client.field_1724;
        if (camera != null) {
            class_243 eye = camera.method_33571();
            double dx = state.x - eye.field_1352;
            double dy = state.y - eye.field_1351;
            double dz = state.z - eye.field_1350;
            state.field_53332 = dx * dx + dy * dy + dz * dz;
        }
        // The name tag is always cleared here; Minecraft fills it for TNT with a visible custom
        // name.
        state.field_53337 = null;
        state.field_53338 = null;
        state.field_53596 = tnt.method_6969() - tickDelta + 1.0F;
    }

    // renderLabelIfPresent: the name centred on the screen point of its label position (by default half a block
    // above the TNT), on a faint background, in the text's own colour and boldness
    public void renderLabel(class_10075 state, class_332 context, WorldView view, float entityHeight) {
        if (state.field_53337 == null) {
            return;
        }
        class_243 offset = state.field_53338 != null ? state.field_53338 : new class_243(0.0, entityHeight + 0.5, 0.0);
        float[] point = view.project(state.x + offset.field_1352, state.y + offset.field_1351, state.z + offset.field_1350);
        if (point == null) {
            return;
        }
        class_327 textRenderer = client.field_1772;
        int width = textRenderer.method_27525(state.field_53337);
        int x = Math.round(point[0]) - width / 2;
        int y = Math.round(point[1]) - textRenderer.field_2000;
        context.method_25294(x - 1, y - 1, x + width + 1, y + textRenderer.field_2000 - 1, 0x40000000);
        context.method_51439(textRenderer, state.field_53337, x, y, 0xFFFFFFFF, false);
    }
}
