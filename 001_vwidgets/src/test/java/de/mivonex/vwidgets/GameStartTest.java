/*
 * Checks the running game through TestGame, starting each test from TestGame.fresh() so that every
 * widget is off and no screen is open. Frames drawn by renderFrame are compared pixel by pixel to
 * see that the crosshair and FPS widgets draw where they should. Key presses sent through TestGame
 * check that Right Shift opens the editor screen on the next tick, and that the backup chat
 * command prints either the created path or an error. The failure test puts a plain file where the
 * backup folder goes and puts everything back in a finally block.
 */
package de.mivonex.vwidgets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.screen.VWidgetsScreen;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class GameStartTest {
    /**
     * The backup folder in the loader's config directory; the failure test puts a file of this
     * name in its place.
     */
    private static final Path BACKUPS = FabricLoader.getInstance().getConfigDir().resolve("vwidgets-backups");

    @Test
    void theCrosshairWidgetReplacesTheVanillaCrosshair() {
        class_310 client = TestGame.fresh();
        BufferedImage vanilla = client.renderFrame();
        // Four pixels left of the frame's centre, on the left arm of the vanilla crosshair, which
        // must be white before the widget is on.
        int armX = vanilla.getWidth() / 2 - 4;
        int armY = vanilla.getHeight() / 2;
        assertTrue(TestGame.isColor(vanilla.getRGB(armX, armY), 0xFFFFFF));

        // Once the widget is enabled, the white vanilla arm must be gone from that pixel, even
        // with crosshairCenterLock off.
        TestGame.enable("crosshair", 20, 20).crosshairCenterLock = false;

        assertFalse(TestGame.isColor(client.renderFrame().getRGB(armX, armY), 0xFFFFFF));
    }

    @Test
    void anEnabledWidgetIsPaintedAtItsPosition() {
        class_310 client = TestGame.fresh();
        // Turned off so that pixels outside the widget match between the two frames, which the
        // check at 90,140 needs.
        VWidgetsClient.config().gradientBackground = false;
        BufferedImage before = client.renderFrame();

        TestGame.enable("fps", 100, 150);
        BufferedImage after = client.renderFrame();

        // 104,154 lies four pixels inside the widget's corner at 100,150 and must change; 90,140
        // lies ten pixels up and left of it and must not.
        assertTrue(after.getRGB(104, 154) != before.getRGB(104, 154));
        assertTrue(after.getRGB(90, 140) == before.getRGB(90, 140));
    }

    @Test
    void rightShiftOpensTheEditorOnTheNextTick() {
        class_310 client = TestGame.fresh();

        TestGame.press(GLFW.GLFW_KEY_RIGHT_SHIFT);
        // The key press alone sets no screen; only the tick that follows opens the editor.
        assertNull(client.field_1755);
        client.tick();

        assertInstanceOf(VWidgetsScreen.class, client.field_1755);
        // Passing null closes the editor again, the same call fresh() uses.
        client.method_1507(null);
    }

    @Test
    void theBackupCommandTypedInChatWritesABackup() throws Exception {
        TestGame.fresh();

        // The reply to the command goes to standard output, which output() captures while the chat
        // line is typed.
        String output = TestGame.output(() -> chat("/vwidgets backup"));

        // The path is read up to the first whitespace and must name an existing regular file.
        Matcher created = Pattern.compile("VWidgets backup created: (\\S+)").matcher(output);
        assertTrue(created.find(), output);
        assertTrue(Files.isRegularFile(Path.of(created.group(1))));
        // The joined form of the command must give the same reply.
        assertTrue(TestGame.output(() -> chat("/vwidgetsbackup")).contains("VWidgets backup created: "));
    }

    @Test
    void aBackupThatCannotBeWrittenPrintsTheError() throws Exception {
        TestGame.fresh();
        // An existing backup folder is set aside under this sibling name, so the test can use its
        // path.
        Path moved = BACKUPS.resolveSibling("vwidgets-backups.moved");
        if (Files.exists(BACKUPS)) {
            Files.move(BACKUPS, moved);
        }
        // A regular file at the folder's path, so the backup cannot create its file inside it.
        Files.writeString(BACKUPS, "not a folder");
        try {
            assertTrue(TestGame.output(() -> chat("/vwidgets backup")).contains("VWidgets backup failed: "));
        } finally {
            Files.delete(BACKUPS);
            if (Files.exists(moved)) {
                Files.move(moved, BACKUPS);
            }
        }
    }

    /**
     * Opens chat with T, types the line one code point at a time, and sends it with Enter.
     */
    private static void chat(String line) {
        TestGame.press(GLFW.GLFW_KEY_T);
        TestGame.type(line);
        TestGame.press(GLFW.GLFW_KEY_ENTER);
    }
}
