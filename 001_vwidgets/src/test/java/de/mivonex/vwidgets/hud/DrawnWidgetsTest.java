/*
 * Pixel tests of three HUD widgets (keystrokes, held item, effects) on frames that the running
 * game renders. Each test starts from TestGame.fresh, enables one widget at a fixed position and
 * changes the game's state: a key held on the X display, the stack in the selected slot, or the
 * effect limit. It then reads exact ARGB values at positions worked out from that widget's layout.
 * Anything changed in the player's inventory, or a key still held, is restored in a finally block
 * so that later tests see the game as before.
 */
package de.mivonex.vwidgets.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1293;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DrawnWidgetsTest {
    /**
     * Opaque white, which the W key's border must show only while the key is held.
     */
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Opaque ARGB of the four durability bands, in order from most durability left to least.
     */
    private static final int[] DURABILITY_COLOURS = {0xFF43E06D, 0xFFFFE066, 0xFFFFA629, 0xFFFF4040};

    // the key is held on the real keyboard of the X display (xdotool), and the widget reads GLFW's key state
    @Test
    void aKeyHeldOnTheKeyboardIsShownPressed() throws Exception {
        class_310 client = TestGame.fresh();
        VWidgetsConfig.WidgetState state = TestGame.enable("keystrokes", 40, 200);
        // The W rectangle comes from the renderer's own layout, so the border pixel follows any
        // change to that layout; its offsets are added to the widget's position 40,200.
        HudWidgetRenderer.KeystrokeKeyRect w = HudWidgetRenderer.keystrokeKeyRects(client, state, VWidgetsClient.cpsTracker())
                .stream().filter(key -> key.id().equals("W")).findFirst().orElseThrow();
        int borderX = 40 + w.x();
        int borderY = 200 + w.y();
        // Before the key is held, the border pixel must not be white.
        assertNotEquals(WHITE, client.renderFrame().getRGB(borderX, borderY));

        TestGame.key("keydown", "w", GLFW.GLFW_KEY_W);
        try {
            assertEquals(WHITE, client.renderFrame().getRGB(borderX, borderY));
        } finally {
            // Released in finally, so a failed check does not leave W held on the X display for
            // later tests.
            TestGame.key("keyup", "w", GLFW.GLFW_KEY_W);
        }
        assertNotEquals(WHITE, client.renderFrame().getRGB(borderX, borderY));
    }

    @Test
    void theDurabilityTextTurnsFromGreenOverYellowAndOrangeToRed() {
        class_310 client = TestGame.fresh();
        TestGame.enable("held_item", 20, 40);
        class_1661 inventory = client.field_1724.method_31548();
        // The stack in the selected slot is kept, so it can be put back after the swords are
        // swapped in.
        class_1799 held = inventory.method_5438(inventory.selectedSlot);
        try {
            // Set equality means only that band's colour appears: 71 percent is still green and 70
            // is already yellow, so the first boundary lies between them; 45 gives orange and 20
            // gives red.
            assertEquals(Set.of(DURABILITY_COLOURS[0]), durabilityColours(client, 71));
            assertEquals(Set.of(DURABILITY_COLOURS[1]), durabilityColours(client, 70));
            assertEquals(Set.of(DURABILITY_COLOURS[2]), durabilityColours(client, 45));
            assertEquals(Set.of(DURABILITY_COLOURS[3]), durabilityColours(client, 20));
        } finally {
            inventory.method_5447(inventory.selectedSlot, held);
        }
    }

    @Test
    void thePotionsWidgetShowsNoMoreEffectsThanItsLimit() {
        class_310 client = TestGame.fresh();
        VWidgetsConfig.WidgetState state = TestGame.enable("effects", 20, 40);
        List<class_1293> active = List.copyOf(client.field_1724.method_6026());
        // At least two active effects are needed, so that a limit of 1 hides a row that would
        // otherwise show.
        assertTrue(active.size() >= 2);

        state.effectLimit = 12;
        BufferedImage all = client.renderFrame();
        // With the limit at 12, every row must show its strip; with the limit at 1, only row 0.
        state.effectLimit = 1;
        BufferedImage one = client.renderFrame();

        for (int row = 0; row < active.size(); row++) {
            assertTrue(rowShows(all, row, active.get(row)), "row " + row);
            assertEquals(row == 0, rowShows(one, row, active.get(row)), "row " + row);
        }
    }

    // the band colours found in the text beside the held item's slot, for a sword worn down to this percent
    private static Set<Integer> durabilityColours(class_310 client, int percent) {
        class_1661 inventory = client.field_1724.method_31548();
        int max = class_1802.DIAMOND_SWORD.maxDamage();
        // The damage is max minus the rounded share to keep, so the durability left is the given
        // percent: for a maximum of 1000 and 70 percent, the damage is 300 and 700 is left.
        inventory.method_5447(inventory.selectedSlot, new class_1799(class_1802.DIAMOND_SWORD, 1).setDamage(max - Math.round(max * percent / 100.0F)));
        BufferedImage frame = client.renderFrame();
        Set<Integer> found = new HashSet<>();
        // Rows 40 to 59 and columns 44 to 139 are searched for any band colour; pixels of other
        // colours are ignored.
        for (int y = 40; y < 60; y++) {
            for (int x = 44; x < 140; x++) {
                for (int colour : DURABILITY_COLOURS) {
                    if (frame.getRGB(x, y) == colour) {
                        found.add(colour);
                    }
                }
            }
        }
        // An empty set means no band colour was drawn at all, which fails each equality check
        // above.
        return found;
    }

    // the effect's colour strip at the left of its row (rows of 22 below the header) of the widget at 20, 40
    private static boolean rowShows(BufferedImage frame, int row, class_1293 effect) {
        // For row 1 this samples 25, 40 + 19 + 22 + 10 = 91; the expected value is the effect's
        // colour with its alpha set to FF.
        return frame.getRGB(25, 40 + 19 + row * 22 + 10) == (0xFF000000 | effect.method_5579().comp_349().method_5556());
    }

}
