/*
 * Checks that enabling the widgets for vanilla HUD elements takes those elements out of their
 * usual place. The scoreboard, boss bar and action bar are compared pixel by pixel between a frame
 * rendered before enabling and one rendered after, each matched by one exact colour. The TNT tag
 * is read from the render state that the entity renderer fills for a given fuse. The shield and
 * fire are checked through the pose matrix their renderers draw with, captured by a recording
 * consumer and compared against expected matrices.
 */
package de.mivonex.vwidgets.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;
import de.mivonex.vwidgets.config.VWidgetsConfig;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_10075;
import net.minecraft.class_1268;
import net.minecraft.class_1541;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;
import net.minecraft.class_759;
import net.minecraft.class_956;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class VanillaReplacementTest {
    /**
     * Exact 24-bit colours of one part of each element; pixels() compares them with alpha set to
     * FF.
     */
    private static final int SIDEBAR_TITLE = 0xFFAA00;
    private static final int PINK_BAR = 0xEC00B8;
    private static final int MESSAGE = 0x55FFFF;

    @Test
    void theScoreboardBossBarAndActionBarAreDrawnAtTheirWidgetsInsteadOfTheVanillaPlace() {
        class_310 client = TestGame.fresh();
        client.field_1705.method_1758(class_2561.method_43470("Message for the bar").method_54663(MESSAGE), false);

        // Arguments: widget id, colour, widget x and y, and topRow, which is 0 for the scoreboard
        // and 1 for the two text bars.
        assertMoved(client, "scoreboard", SIDEBAR_TITLE, 20, 40, 0);
        assertMoved(client, "boss_bar", PINK_BAR, 30, 200, 1);
        assertMoved(client, "action_bar", MESSAGE, 40, 120, 1);
    }

    @Test
    void theTntTagCountsTheFuseDownFromGreenOverYellowToRed() {
        class_310 client = TestGame.fresh();
        class_1541 tnt = new class_1541(client.field_1687);
        tnt.method_5814(client.field_1724.method_23317() + 3.0, client.field_1724.method_23318(), client.field_1724.method_23321());
        // While the widget is still disabled, no tag is given.
        assertNull(tag(client, tnt, 40));

        VWidgetsClient.config().widget("tnt_countdown").enabled = true;
        // The expected text is fuse / 20 with one decimal: 80 gives 4.0s, 40 gives 2.0s, 13 gives
        // 0.65, shown as 0.7s, and 0 gives 0.0s. Each band has its own colour and the text is
        // bold.
        assertTag("TNT 4.0s", 0x45DC62, tag(client, tnt, 80));
        assertTag("TNT 2.0s", 0xFFD230, tag(client, tnt, 40));
        assertTag("TNT 0.7s", 0xFF6F3B, tag(client, tnt, 13));
        assertTag("TNT 0.0s", 0xFF4040, tag(client, tnt, 0));

        // 65 blocks away the tag is gone again, while it showed at 3 blocks.
        tnt.method_5814(client.field_1724.method_23317() + 65.0, client.field_1724.method_23318(), client.field_1724.method_23321());
        assertNull(tag(client, tnt, 40));
    }

    @Test
    void theShieldAndFireAreMovedAndScaledFromTheirWidgetPositions() {
        class_310 client = TestGame.fresh();
        class_759 hands = new class_759(client);
        class_1799 shield = new class_1799(class_1802.field_8255, 1);
        // With the widget off, the shield is drawn with the identity pose.
        assertPose(new Matrix4f(), shieldPose(client, hands, shield));

        VWidgetsConfig.WidgetState shieldState = TestGame.enable("shield_overlay", 402, 220);
        shieldState.scale = 1.25F;
        // Expected: a shift of -50 on both axes at 0.006 units per pixel, then the 1.25 scale. A
        // sword in the same hand keeps the identity pose.
        assertPose(new Matrix4f().translate(-50 * 0.006F, -50 * 0.006F, 0).scale(1.25F), shieldPose(client, hands, shield));
        assertPose(new Matrix4f(), shieldPose(client, hands, new class_1799(class_1802.DIAMOND_SWORD, 1)));

        assertPose(new Matrix4f(), firePose());
        VWidgetsConfig.WidgetState fireState = TestGame.enable("fire_overlay", 330, 236);
        fireState.scale = 3.0F;
        // Fire uses 0.004 per pixel horizontally and 0.006 vertically, and the set scale of 3.0 is
        // expected as 1.6 on x and y, with z left at 1.
        assertPose(new Matrix4f().translate(100 * 0.004F, 50 * 0.006F, 0).scale(1.6F, 1.6F, 1), firePose());
    }

    // the element's pixels of one colour leave the vanilla place and show, shifted, only inside the widget's
    // rectangle (the chat may cover part of the vanilla place, so the vanilla pixels are matched as a subset), and
    // what changes there starts at the widget's corner (below the blank top row of a text line when topRow is 1)
    private static void assertMoved(class_310 client, String id, int rgb, int x, int y, int topRow) {
        BufferedImage before = client.renderFrame();
        Set<Point> vanilla = pixels(before, rgb);
        assertFalse(vanilla.isEmpty(), id);
        VWidgetsConfig.WidgetState state = TestGame.enable(id, x, y);
        WidgetSize size = HudWidgetRenderer.measure(client, VWidgetsClient.widgets().byId(id), state, VWidgetsClient.cpsTracker());
        Rectangle widget = new Rectangle(x, y, size.width(), size.height());
        // Bounding box of the vanilla pixels, grown one 1x1 rectangle at a time; the widget must
        // lie clear of it, so a moved pixel cannot be one left in place.
        Rectangle vanillaBounds = vanilla.stream().map(p -> new Rectangle(p, new Dimension(1, 1))).reduce(Rectangle::union).get();
        assertFalse(widget.intersects(vanillaBounds), id);

        BufferedImage after = client.renderFrame();
        Set<Point> moved = pixels(after, rgb);
        assertTrue(moved.stream().allMatch(widget::contains), id + " drawn outside " + widget);
        // Any vanilla point serves as reference. Some moved pixel, taken as that point's new
        // place, must carry every vanilla pixel along by the same offset, so the moved set
        // contains a shifted copy of the whole vanilla shape.
        Point first = vanilla.iterator().next();
        assertTrue(moved.stream().anyMatch(anchor -> vanilla.stream()
                .allMatch(p -> moved.contains(new Point(p.x + anchor.x - first.x, p.y + anchor.y - first.y)))), id);
        Rectangle changed = null;
        // Bounding box of every pixel inside the widget that differs between the two frames; its
        // top-left must be the widget corner, one row lower for the text bars.
        for (int py = widget.y; py < widget.y + widget.height; py++) {
            for (int px = widget.x; px < widget.x + widget.width; px++) {
                if (before.getRGB(px, py) != after.getRGB(px, py)) {
                    changed = changed == null ? new Rectangle(px, py, 1, 1) : changed.union(new Rectangle(px, py, 1, 1));
                }
            }
        }
        assertEquals(new Point(x, y + topRow), changed.getLocation(), id);
    }

    private static Set<Point> pixels(BufferedImage frame, int rgb) {
        Set<Point> found = new HashSet<>();
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                // getRGB returns ARGB, so opaque alpha is ORed into the 24-bit colour before
                // comparing.
                if (frame.getRGB(x, y) == (0xFF000000 | rgb)) {
                    found.add(new Point(x, y));
                }
            }
        }
        return found;
    }

    // the name tag the renderer's state gets for a fuse, as the frame asks for it (tick progress 1)
    private static class_2561 tag(class_310 client, class_1541 tnt, int fuse) {
        tnt.setFuse(fuse);
        // A new state object for each call, so nothing from an earlier fuse is read back; a null
        // field_53337 means no tag.
        class_10075 state = new class_10075();
        new class_956(client).method_62558(tnt, state, 1.0F);
        return state.field_53337;
    }

    private static void assertTag(String text, int rgb, class_2561 tag) {
        assertNotNull(tag, text);
        assertEquals(text, tag.getString());
        // Besides the text, the tag's style must carry exactly the expected colour and be bold.
        assertEquals(rgb, (int) tag.method_10866().color, text);
        assertTrue(tag.method_10866().bold, text);
    }

    // the pose each renderer draws with (read from inside its body, after the HEAD hook), and the stack restored after
    private static Matrix4f shieldPose(class_310 client, class_759 hands, class_1799 stack) {
        class_4587 matrices = new class_4587();
        List<Matrix4f> poses = new ArrayList<>();
        hands.method_3228(client.field_1724, 1.0F, 0.0F, class_1268.field_5810, 0.0F, stack, 0.0F, matrices, recorder(poses), 0xF000F0);
        assertEquals(new Matrix4f(), matrices.pose());
        // The first recorded draw is taken as the element's pose.
        return poses.get(0);
    }

    private static Matrix4f firePose() {
        class_4587 matrices = new class_4587();
        List<Matrix4f> poses = new ArrayList<>();
        class_4603.method_23070(matrices, recorder(poses));
        assertEquals(new Matrix4f(), matrices.pose());
        return poses.get(0);
    }

    private static class_4597 recorder(List<Matrix4f> poses) {
        // Copies the pose at each call, so the recorded value keeps what was current then even if
        // the stack's matrix changes afterwards.
        return (pose, x1, y1, x2, y2, argb) -> poses.add(new Matrix4f(pose));
    }

    private static void assertPose(Matrix4f expected, Matrix4f actual) {
        // Compares where both matrices send (1,1,1) and the origin, within 1e-5: the origin fixes
        // the translation, and (1,1,1) the scaling on top of it.
        Vector3f probe = new Vector3f(1.0F, 1.0F, 1.0F);
        Vector3f want = expected.transformPosition(new Vector3f(probe));
        Vector3f got = actual.transformPosition(new Vector3f(probe));
        assertTrue(want.distance(got) < 1.0E-5F, "expected " + want + " but was " + got);
        assertTrue(expected.transformPosition(new Vector3f()).distance(actual.transformPosition(new Vector3f())) < 1.0E-5F);
    }
}
