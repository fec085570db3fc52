package de.mivonex.vwidgets.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.mivonex.vwidgets.TestGame;
import de.mivonex.vwidgets.VWidgetsClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.client.main.DemoWorld;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWNativeX11;

// The tracker behind CPS, Combo, Reach and TPS, fed as the game feeds it: mouse buttons polled from the real window
// each tick, attacks from a left click with no screen open, and the world's game time.
class CpsTrackerTest {
    /**
     * Tests set the world to null and move entities. Rejoining the demo world gives the next test
     * the same start.
     */
    @AfterEach
    void rejoinTheDemoWorld() {
        DemoWorld.join(TestGame.client(), false);
    }

    @Test
    void clicksSentToTheWindowCountForOneSecond() throws Exception {
        class_310 client = start();
        // showRightClicks adds the "Right" line, so the widget shows three lines.
        VWidgetsClient.config().widget("cps").showRightClicks = true;

        // pressed and released between two ticks: still a click
        mouse("mousedown", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        mouse("mouseup", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        client.tick();
        assertEquals("Left 1", lines("cps").get(1));

        // held over three ticks: one click
        mouse("mousedown", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        client.tick();
        client.tick();
        client.tick();
        // The button reads as down across all three ticks, yet it adds only the one click counted
        // after release.
        assertTrue(VWidgetsClient.cpsTracker().leftMouseDown());
        mouse("mouseup", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        client.tick();
        assertEquals("Left 2", lines("cps").get(1));
        mouse("mousedown", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        client.tick();
        mouse("mouseup", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        client.tick();
        mouse("mousedown", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        client.tick();
        mouse("mouseup", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        client.tick();
        assertEquals(List.of("CPS", "Left 3", "Right 1"), lines("cps"));

        // Clicks count for one second. After 700 ms all three still count; after 1100 ms none do.
        elapse(700);
        assertEquals("Left 3", lines("cps").get(1));
        elapse(400);
        assertEquals(List.of("CPS", "Left 0", "Right 0"), lines("cps"));
    }

    @Test
    void aLeftClickOnTheZombieShowsReachAndCombo() {
        start();
        // Reach is the distance to the zombie's near face, shown to two decimals.
        aimAtZombieFrom(2.7);

        leftClick();

        assertEquals(List.of("Reach", "2.70 blocks"), lines("reach"));
        assertEquals(List.of("Combo", "1 hits"), lines("combo"));
    }

    @Test
    void onlyTheClientPlayersMainHandHitsOnALivingEntityCount() {
        class_310 client = start();
        class_1309 zombie = aimAtZombieFrom(2.7);
        class_746 otherPlayer = new class_746(client.field_1687, "Alex");
        class_1297 tnt = client.field_1687.entities.stream().filter(class_1541.class::isInstance).findFirst().orElseThrow();

        // None of these counts: the hand other than field_5808, the class_1541 entity, and a hit
        // by another player. The first still returns field_5811.
        assertSame(class_1269.field_5811, attack(client.field_1724, class_1268.field_5810, zombie, null));
        attack(client.field_1724, class_1268.field_5808, tnt, null);
        attack(otherPlayer, class_1268.field_5808, zombie, null);
        assertEquals(List.of("Reach", "0.00 blocks"), lines("reach"));
        assertEquals(List.of("Combo", "0 hits"), lines("combo"));

        // with a hit result the reach is the distance from the eyes to the hit point
        class_243 eye = client.field_1724.method_33571();
        // The hit point lies 3.25 straight ahead of the eyes along z, so the reach is exactly
        // 3.25.
        class_243 hitPoint = new class_243(eye.field_1352, eye.field_1351, eye.field_1350 + 3.25);
        attack(client.field_1724, class_1268.field_5808, zombie, new class_3966(zombie, hitPoint));
        assertEquals(List.of("Reach", "3.25 blocks"), lines("reach"));
        assertEquals(List.of("Combo", "1 hits"), lines("combo"));
    }

    @Test
    void comboIgnoresRepeatsWithin45MsAndRestartsAfter2200Ms() {
        class_310 client = start();
        aimAtZombieFrom(2.7);
        // A second zombie, hit right after a click on the first one, still counts as a new hit.
        class_1309 other = new class_1309(client.field_1687, "minecraft:zombie", 0.6F, 1.95F);

        leftClick();
        leftClick();
        assertEquals("1 hits", lines("combo").get(1));
        elapse(50);
        leftClick();
        assertEquals("2 hits", lines("combo").get(1));
        attack(client.field_1724, class_1268.field_5808, other, null);
        assertEquals("3 hits", lines("combo").get(1));

        // A 2000 ms gap keeps the combo going; a 2300 ms gap starts it again at 1.
        elapse(2000);
        leftClick();
        assertEquals("4 hits", lines("combo").get(1));
        elapse(2300);
        leftClick();
        assertEquals("1 hits", lines("combo").get(1));

        // a combo older than 2200 ms shows 0 with Auto Reset on, and keeps its count with it off
        elapse(2300);
        client.tick();
        assertEquals("0 hits", lines("combo").get(1));
        VWidgetsClient.config().widget("combo").comboAutoReset = false;
        client.tick();
        assertEquals("1 hits", lines("combo").get(1));
    }

    @Test
    void reachKeepsTheLastHitForThreeSeconds() {
        class_310 client = start();
        aimAtZombieFrom(2.7);
        leftClick();
        // a repeat within 45 ms is no new hit, but its reach is measured
        aimAtZombieFrom(2.2);
        leftClick();
        assertEquals("2.20 blocks", lines("reach").get(1));
        assertEquals("1 hits", lines("combo").get(1));

        // After 2500 ms the reach is still kept; after 3100 ms it is cleared.
        elapse(2500);
        client.tick();
        assertEquals("2.20 blocks", lines("reach").get(1));
        elapse(600);
        client.tick();
        assertEquals("0.00 blocks", lines("reach").get(1));

        // leaving the world clears it at once
        leftClick();
        client.field_1687 = null;
        client.tick();
        assertEquals("0.00 blocks", lines("reach").get(1));
    }

    @Test
    void tpsFollowsHowFastTheWorldsGameTimeAdvances() {
        class_310 client = start();
        CpsTracker tracker = VWidgetsClient.cpsTracker();
        class_638 world = client.field_1687;

        // Leaving and rejoining resets the estimate to 20 and starts a new baseline.
        client.field_1687 = null;
        client.tick();
        client.field_1687 = world;
        client.tick();
        assertEquals(20.0, tracker.estimatedTps());

        // 10 game ticks in one second: a quarter of the way from 20 to 10
        advance(world, 9);
        elapse(1000);
        client.tick();
        assertEquals(List.of("TPS", "17.5"), lines("tps"));

        // samples closer than 250 ms are skipped; faster than 20 ticks a second counts as 20
        advance(world, 9);
        elapse(200);
        client.tick();
        assertEquals(17.5, tracker.estimatedTps(), 0.05);
        elapse(300);
        client.tick();
        // 18.125 = 17.5 + (20 − 17.5) × 0.25. In 500 ms, 11 ticks means 22 a second, which counts
        // as 20.
        assertEquals(18.125, tracker.estimatedTps(), 0.05);

        // game time standing still gives no sample
        elapse(1000);
        // The tracker is ticked directly, so the world's game time does not move.
        tracker.tick(client);
        assertEquals(18.125, tracker.estimatedTps(), 0.05);

        // leaving the world starts over at 20
        client.field_1687 = null;
        client.tick();
        assertEquals(20.0, tracker.estimatedTps());
    }

    /**
     * Elapsing 10 s pushes clicks, hits and samples from earlier tests out of every window before
     * the first tick.
     */
    private static class_310 start() {
        class_310 client = TestGame.fresh();
        elapse(10_000);
        client.tick();
        return client;
    }

    /**
     * The widget's text as its provider builds it, without drawing a frame.
     */
    private static List<String> lines(String id) {
        return VWidgetsClient.widgets().byId(id).provider().lines(class_310.method_1551(), VWidgetsClient.cpsTracker());
    }

    // stands the player a distance from the zombie's near face, looking straight at it
    private static class_1309 aimAtZombieFrom(double distance) {
        class_310 client = class_310.method_1551();
        class_1309 zombie = (class_1309) client.field_1687.entities.stream()
                .filter(entity -> entity.getClass() == class_1309.class).findFirst().orElseThrow();
        // The zombie is 0.6 wide, so at z 10.5 its near face is at 10.2. The player stands at 10.2
        // − distance: 7.5 for 2.7.
        zombie.method_5814(0.5, 64.0, 10.5);
        client.field_1724.method_5814(0.5, 64.0, 10.2 - distance);
        client.field_1724.setYaw(0.0F);
        client.field_1724.setPitch(0.0F);
        return zombie;
    }

    // the button alone: with no screen open, moving the cursor would turn the player away
    private static void leftClick() {
        class_310.method_1551().onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        class_310.method_1551().onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    private static class_1269 attack(class_746 player, class_1268 hand, class_1297 entity, class_3966 hit) {
        return AttackEntityCallback.EVENT.invoker().interact(player, class_310.method_1551().field_1687, hand, entity, hit);
    }

    private static void advance(class_638 world, int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.tickTime();
        }
    }

    // lets time pass for the tracker: every time stamp it keeps moves that far into the past
    @SuppressWarnings("unchecked")
    private static void elapse(long millis) {
        CpsTracker tracker = VWidgetsClient.cpsTracker();
        try {
            for (String name : List.of("lastComboMs", "lastHitEventMs", "lastReachMs", "lastTpsSampleMs")) {
                Field field = CpsTracker.class.getDeclaredField(name);
                field.setAccessible(true);
                long stamp = field.getLong(tracker);
                if (stamp != 0L) {
                    field.setLong(tracker, stamp - millis);
                }
            }
            for (String name : List.of("leftClicks", "rightClicks")) {
                Field field = CpsTracker.class.getDeclaredField(name);
                field.setAccessible(true);
                Deque<Long> clicks = (Deque<Long>) field.get(tracker);
                List<Long> moved = new ArrayList<>();
                // Every click time moves back by the same amount and keeps its order; the deque is
                // refilled because its Longs cannot be changed in place.
                clicks.forEach(stamp -> moved.add(stamp - millis));
                clicks.clear();
                clicks.addAll(moved);
            }
        } catch (ReflectiveOperationException exception) {
            throw new AssertionError(exception);
        }
    }

    // a real button event sent to the game's X window, handled by GLFW like any other input; waits until the game's
    // button callback has had it, so that the tick is the first to read the button's state
    private static void mouse(String action, int button) throws Exception {
        long handle = class_310.method_1551().method_22683().method_4490();
        String window = Long.toString(GLFWNativeX11.glfwGetX11Window(handle));
        // X button 1 is left and 3 is right.
        String xButton = button == GLFW.GLFW_MOUSE_BUTTON_RIGHT ? "3" : "1";
        int expected = "mousedown".equals(action) ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
        boolean[] handled = {false};
        // The game's callback is taken out and wrapped. The test learns when GLFW delivered the
        // event, and the game still handles it.
        GLFWMouseButtonCallback game = GLFW.glfwSetMouseButtonCallback(handle, null);
        GLFW.glfwSetMouseButtonCallback(handle, (w, eventButton, eventAction, mods) -> {
            game.invoke(w, eventButton, eventAction, mods);
            // Only the expected button and action set the flag; other events just pass through.
            handled[0] |= eventButton == button && eventAction == expected;
        });
        try {
            Process process = new ProcessBuilder("xdotool", action, "--window", window, xButton).inheritIO().start();
            assertEquals(0, process.waitFor());
            await(() -> handled[0]);
        } finally {
            // Putting the game's callback back returns the wrapper, which is freed to release its
            // native memory.
            GLFW.glfwSetMouseButtonCallback(handle, game).free();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Three seconds, in nanoseconds.
        long deadline = System.nanoTime() + 3_000_000_000L;
        while (true) {
            // Events reach the callback only while they are polled.
            class_310.method_1551().pollEvents();
            if (condition.getAsBoolean()) {
                return;
            }
            assertFalse(System.nanoTime() > deadline, "the window did not get the event");
            Thread.sleep(5);
        }
    }
}
