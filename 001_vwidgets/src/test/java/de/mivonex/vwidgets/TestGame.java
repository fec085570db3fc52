package de.mivonex.vwidgets;

import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

// The game started once for all tests, as the README starts it (loader, mixins, entrypoint, world), and input sent
// through the same handlers that the window's callbacks call.
public final class TestGame {
    /**
     * Booted on first use and kept for the whole JVM. Every test shares this instance and its
     * config.
     */
    private static class_310 client;

    private TestGame() {
    }

    /**
     * synchronized so two first calls cannot boot the game twice.
     */
    public static synchronized class_310 client() {
        if (client == null) {
            client = Main.boot();
        }
        return client;
    }

    // every widget back to its defaults and switched off, no profiles, no screen open
    public static class_310 fresh() {
        class_310 game = client();
        VWidgetsConfig config = VWidgetsClient.config();
        config.resetGlobal();
        config.layoutPresets.clear();
        config.activeLayoutProfile = "";
        // Dynamic item counters have no definition to be reset to, so they are removed outright.
        config.widgets.keySet().removeIf(WidgetRegistry::isDynamicItemCounter);
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            config.resetWidget(definition);
            // Widgets that are on by default would otherwise be drawn; a test switches on only
            // what it checks.
            config.widget(definition.id()).enabled = false;
        }
        game.method_1507(null);
        return game;
    }

    /**
     * Returns the live state, so the caller can set more options on it before the next frame.
     */
    public static VWidgetsConfig.WidgetState enable(String id, int x, int y) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(id);
        state.enabled = true;
        state.x = x;
        state.y = y;
        return state;
    }

    public static void press(int key) {
        // Press and release together, so no key stays held into the next test.
        client().onKey(key, 0, GLFW.GLFW_PRESS, 0);
        client().onKey(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    public static void type(String text) {
        // Sent per code point, so a character outside the BMP arrives whole and not as two
        // surrogates.
        text.codePoints().forEach(client()::onChar);
    }

    // a click at a position in scaled (GUI) coordinates
    public static void click(double x, double y, int button) {
        // The cursor goes in as window pixels: with a GUI_SCALE of 2, a click at 10, 20 lands at
        // 20, 40.
        client().onCursorPos(x * class_310.GUI_SCALE, y * class_310.GUI_SCALE);
        client().onMouseButton(button, GLFW.GLFW_PRESS, 0);
        client().onMouseButton(button, GLFW.GLFW_RELEASE, 0);
    }

    // a key pressed or released (keydown, keyup) on the real keyboard of the X display, in the focused game window;
    // returns once GLFW's key state shows it
    public static void key(String action, String xKey, int glfwKey) throws IOException, InterruptedException {
        // With several windows of that name, only the first id is used.
        String window = xdotool("search", "--name", "VWidgets test client").trim().split("\\s+")[0];
        xdotool("windowfocus", "--sync", window);
        xdotool(action, xKey);
        int state = "keydown".equals(action) ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        long handle = client().method_22683().method_4490();
        // Up to 5 seconds, checking every 10 ms. The key state only changes while pollEvents
        // processes the X event.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5); System.nanoTime() < end; Thread.sleep(10)) {
            client().pollEvents();
            if (GLFW.glfwGetKey(handle, glfwKey) == state) {
                return;
            }
        }
        throw new AssertionError("the window never saw " + action + " " + xKey);
    }

    private static String xdotool(String... arguments) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(arguments));
        // stderr is merged, so a failure message carries xdotool's own error text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // A hung xdotool fails the test after 10 seconds instead of blocking it.
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            throw new AssertionError("xdotool " + String.join(" ", arguments) + " did not finish");
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.exitValue() != 0) {
            throw new AssertionError("xdotool " + String.join(" ", arguments) + ": " + output);
        }
        return output;
    }

    // what the game prints on standard output (chat lines) while the action runs
    public static String output(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush, so every println is in the buffer before it is read.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored even when the action throws, or later tests would print into this buffer.
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static boolean isColor(int argb, int rgb) {
        // Alpha is ignored, so 0xFF123456 matches 0x123456.
        return (argb & 0xFFFFFF) == (rgb & 0xFFFFFF);
    }
}
