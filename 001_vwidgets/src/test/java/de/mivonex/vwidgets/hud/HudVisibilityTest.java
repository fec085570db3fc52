/*
 * Toggles each visibility rule of the clock widget (hideInChat, hideWithTab, multiplayerOnly) and
 * compares rendered frames with a frame drawn before any widget was enabled. The clock at RULED_Y
 * must appear or vanish as the rule says, while the date widget at OTHER_Y must stay drawn in
 * every frame, which shows the HUD itself was still drawn. Chat is opened with T and closed with
 * Escape through TestGame. Tab is sent as a real X key event so that GLFW's key state sees it.
 * Multiplayer is made to look active by setting client.serverEntry. Each rule is switched off
 * before the next one is tried.
 */
package de.mivonex.vwidgets.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import java.awt.image.BufferedImage;

import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_642;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;

// The visibility rules of a widget, seen in the frames the game draws (the HUD mixin calls HudWidgetRenderer.render).
class HudVisibilityTest {
    /**
     * The tops of the two widgets, far enough apart that the sampled pixels belong to only one of
     * them.
     */
    private static final int RULED_Y = 20;
    private static final int OTHER_Y = 70;

    @Test
    void aWidgetIsHiddenInChatWhileTabIsHeldAndInSingleplayerAsItsRulesSay() throws Exception {
        class_310 client = TestGame.fresh();
        // Turned off so that a pixel of the empty frame matches later frames wherever no widget is
        // drawn.
        VWidgetsClient.config().gradientBackground = false;
        // Drawn before either widget is enabled; every later frame is compared with it.
        BufferedImage empty = client.renderFrame();
        VWidgetsConfig.WidgetState ruled = TestGame.enable("clock", 20, RULED_Y);
        TestGame.enable("date", 20, OTHER_Y);

        ruled.hideInChat = true;
        assertShown(client, empty, true);
        TestGame.press(GLFW.GLFW_KEY_T);
        // Chat must really be open before the hidden check means anything.
        assertTrue(client.field_1755 instanceof class_408);
        assertShown(client, empty, false);
        TestGame.press(GLFW.GLFW_KEY_ESCAPE);
        assertShown(client, empty, true);

        ruled.hideInChat = false;
        ruled.hideWithTab = true;
        tab("keydown", GLFW.GLFW_PRESS);
        try {
            assertShown(client, empty, false);
        } finally {
            // Released in finally, so Tab is not left held for later tests if the check fails.
            tab("keyup", GLFW.GLFW_RELEASE);
        }
        assertShown(client, empty, true);

        ruled.hideWithTab = false;
        ruled.multiplayerOnly = true;
        // With serverEntry null the widget must be hidden; it shows once an entry is set, and
        // finally sets it back to null.
        assertShown(client, empty, false);
        client.serverEntry = new class_642("localhost:25565");
        try {
            assertShown(client, empty, true);
        } finally {
            client.serverEntry = null;
        }
    }

    // the ruled widget shown or not, the other one always shown
    private static void assertShown(class_310 client, BufferedImage empty, boolean ruledShown) {
        BufferedImage frame = client.renderFrame();
        // Three pixels inside each widget's corner at x 20: the ruled one differs from the empty
        // frame only when shown, and the other one must always differ.
        assertEquals(ruledShown, frame.getRGB(23, RULED_Y + 3) != empty.getRGB(23, RULED_Y + 3));
        assertTrue(frame.getRGB(23, OTHER_Y + 3) != empty.getRGB(23, OTHER_Y + 3));
    }

    // a real key event for Tab sent to the game's X window, handled by GLFW like any other input
    private static void tab(String action, int expected) throws Exception {
        long handle = class_310.method_1551().method_22683().method_4490();
        String window = Long.toString(GLFWNativeX11.glfwGetX11Window(handle));
        // The key goes to this window id, and xdotool must exit with 0.
        Process process = new ProcessBuilder("xdotool", action, "--window", window, "Tab").inheritIO().start();
        assertEquals(0, process.waitFor());
        // Polls events every 5 ms for up to three seconds until GLFW reports the expected Tab
        // state, and fails if it never does.
        long deadline = System.nanoTime() + 3_000_000_000L;
        while (true) {
            class_310.method_1551().pollEvents();
            if (GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_TAB) == expected) {
                return;
            }
            assertFalse(System.nanoTime() > deadline, "the window did not get the key");
            Thread.sleep(5);
        }
    }
}
