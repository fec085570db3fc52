// Stand-in for Minecraft's Window (class_1041): a real GLFW window without a graphics context (GLFW_CLIENT_API =
// GLFW_NO_API) that receives the keyboard and mouse; its size divided by the GUI scale is the scaled GUI size.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.system.MemoryUtil;

public final class class_1041 {
    private final long handle;
    private final int width;
    private final int height;
    private final int scaleFactor;

    public class_1041(int width, int height, int scaleFactor, String title) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: no X display? (run under xvfb-run)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_FOCUSED, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) {
            throw new IllegalStateException("GLFW could not create the window");
        }
        GLFW.glfwFocusWindow(handle);
    }

    // getHandle
    public long method_4490() {
        return handle;
    }

    // getScaledWidth, getScaledHeight
    public int method_4486() {
        return (int) Math.ceil(width / (double) scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(height / (double) scaleFactor);
    }

    public boolean shouldClose() {
        return GLFW.glfwWindowShouldClose(handle);
    }

    public void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
