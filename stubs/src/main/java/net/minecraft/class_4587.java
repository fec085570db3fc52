// Stand-in for Minecraft's MatrixStack (class_4587): a real stack of JOML 4x4 pose matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    // push
    public void method_22903() {
        stack.push(new Matrix4f(stack.peek()));
    }

    // translate
    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    // scale
    public void method_22905(float x, float y, float z) {
        // Only the pose is scaled, unlike Minecraft, which also adjusts normals.
        stack.peek().scale(x, y, z);
    }

    // pop
    public void method_22909() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    // the current pose (Minecraft: peek().getPositionMatrix())
    public Matrix4f pose() {
        return stack.peek();
    }
}
