// Stand-in for Minecraft's Screen (class_437): a full-window GUI with child elements. init sizes it and rebuilds the
// children; render draws the background, then the children; mouse and key events go to the children (a click focuses
// the child it hit; drag, release, scroll, keys and typed characters go to the focused child); Escape closes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    // init(client, width, height): sizes the screen, drops the old children and builds them again
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
    }

    // init
    protected void method_25426() {
    }

    // addDrawableChild
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        children.add(child);
        drawables.add(child);
        return child;
    }

    // setFocused(Element): the old child loses focus, the new one gets it
    public void method_25395(class_364 element) {
        if (focused == element) {
            if (element != null && !element.method_25370()) {
                element.method_25365(true);
            }
            return;
        }
        if (focused != null) {
            focused.method_25365(false);
        }
        if (element != null) {
            element.method_25365(true);
        }
        focused = element;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, deltaTicks);
        }
    }

    // renderBackground: dims what is behind the screen
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    // shouldPause
    public boolean method_25421() {
        return true;
    }

    // close
    public void method_25419() {
        field_22787.method_1507(null);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling goes to the focused child here. Minecraft gives it to the child under the
        // mouse.
        return focused != null && focused.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here. Minecraft checks shouldCloseOnEsc first, and also moves focus
        // with Tab and the arrow keys.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return true;
    }
}
