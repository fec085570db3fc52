package de.mivonex.vwidgets;

import de.mivonex.vwidgets.config.VWidgetsConfig;
import de.mivonex.vwidgets.hud.WidgetDefinition;
import de.mivonex.vwidgets.hud.WidgetRegistry;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

// The game started once for all tests, as the README starts it (loader, mixins, entrypoint, world), and input sent
// through the same handlers that the window's callbacks call.
public final class TestGame {
    private static class_310 client;

    private TestGame() {
    }

    public static synchronized class_310 client() {
        if (client == null) {
            client = Main.boot();
        }
        return client;
    }

    // every widget back to its defaults, no profiles, no screen open
    public static class_310 fresh() {
        class_310 game = client();
        VWidgetsConfig config = VWidgetsClient.config();
        config.resetGlobal();
        config.layoutPresets.clear();
        config.activeLayoutProfile = "";
        config.widgets.keySet().removeIf(WidgetRegistry::isDynamicItemCounter);
        for (WidgetDefinition definition : VWidgetsClient.widgets().definitions()) {
            config.resetWidget(definition);
        }
        game.method_1507(null);
        return game;
    }

    public static VWidgetsConfig.WidgetState enable(String id, int x, int y) {
        VWidgetsConfig.WidgetState state = VWidgetsClient.config().widget(id);
        state.enabled = true;
        state.x = x;
        state.y = y;
        return state;
    }

    public static void press(int key) {
        client().onKey(key, 0, GLFW.GLFW_PRESS, 0);
        client().onKey(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    public static void type(String text) {
        text.codePoints().forEach(client()::onChar);
    }

    // a click at a position in scaled (GUI) coordinates
    public static void click(double x, double y, int button) {
        client().onCursorPos(x * class_310.GUI_SCALE, y * class_310.GUI_SCALE);
        client().onMouseButton(button, GLFW.GLFW_PRESS, 0);
        client().onMouseButton(button, GLFW.GLFW_RELEASE, 0);
    }

    // what the game prints on standard output (chat lines) while the action runs
    public static String output(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public static boolean isColor(int argb, int rgb) {
        return (argb & 0xFFFFFF) == (rgb & 0xFFFFFF);
    }
}
