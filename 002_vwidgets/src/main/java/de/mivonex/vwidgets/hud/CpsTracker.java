/*
 * Tracks mouse presses per button over the last second, a hit combo, the last attack reach and a
 * smoothed ticks-per-second estimate for the current world. tick runs once per client tick. It
 * detects up-to-down button edges through GLFW, updates the TPS estimate and trims old clicks,
 * then expires the combo after 2200 ms and the reach after 3000 ms. registerEntityHit is fed from
 * attack events. The click-rate getters prune before counting, so their results stay current
 * between ticks.
 */
package de.mivonex.vwidgets.hud;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class CpsTracker {

    private static final long REACH_RESET_MS = 3000L;

    /**
     * Timestamps are appended with the current time, so each deque stays in ascending order and
     * pruning only ever removes from the head.
     */
    private final Deque<Long> leftClicks = new ArrayDeque<>();
    private final Deque<Long> rightClicks = new ArrayDeque<>();
    private boolean leftMouseDown;
    private boolean rightMouseDown;
    private int comboCount;
    private long lastComboMs;
    /**
     * Integer.MIN_VALUE means no previous hit is recorded.
     */
    private int lastHitEntityId = Integer.MIN_VALUE;
    private long lastHitEventMs;
    /**
     * NaN means no reach measurement; hasReachMeasurement tests for a finite value.
     */
    private double lastReachBlocks = Double.NaN;
    private long lastReachMs;
    /**
     * Long.MIN_VALUE means no game-time baseline has been taken yet.
     */
    private long lastLevelGameTime = Long.MIN_VALUE;
    private long lastTpsSampleMs;
    private double estimatedTps = 20.0D;

    public void tick(class_310 client) {
        if (client.method_22683() == null) {
            return;
        }

        // sticky buttons: a click pressed and released between two ticks reads as down once; a second read gives the state now
        GLFW.glfwSetInputMode(client.method_22683().method_4490(), GLFW.GLFW_STICKY_MOUSE_BUTTONS, GLFW.GLFW_TRUE);
        boolean leftDown = GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean rightDown = GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;

        // Counts a press only on an up-to-down transition, so a held button adds one timestamp,
        // not one per tick.
        if (leftDown && !leftMouseDown) {
            leftClicks.addLast(System.currentTimeMillis());
        }
        if (rightDown && !rightMouseDown) {
            rightClicks.addLast(System.currentTimeMillis());
        }

        // These stored states become the baseline for the next tick's edge test.
        leftMouseDown = GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        rightMouseDown = GLFW.glfwGetMouseButton(client.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        updateEstimatedTps(client);
        prune();

        // A combo with no hit for more than 2200 ms drops back to zero.
        if (comboCount > 0 && System.currentTimeMillis() - lastComboMs > 2200L) {
            comboCount = 0;
        }
        // A reach value is cleared 3000 ms after it was recorded.
        if (hasReachMeasurement() && System.currentTimeMillis() - lastReachMs >= REACH_RESET_MS) {
            lastReachBlocks = Double.NaN;
            lastReachMs = 0L;
        }
    }

    public int leftClicksPerSecond() {
        prune();
        return leftClicks.size();
    }

    public int rightClicksPerSecond() {
        prune();
        return rightClicks.size();
    }

    public boolean leftMouseDown() {
        return leftMouseDown;
    }

    public boolean rightMouseDown() {
        return rightMouseDown;
    }

    public int comboCount() {
        return comboCount;
    }

    public long comboAgeMillis() {
        // Returns 0 when there is no active combo instead of the time since an old hit.
        return comboCount <= 0 ? 0L : System.currentTimeMillis() - lastComboMs;
    }

    public double estimatedTps() {
        return estimatedTps;
    }

    public boolean hasReachMeasurement() {
        return Double.isFinite(lastReachBlocks);
    }

    public double lastReachBlocks() {
        return lastReachBlocks;
    }

    public long reachAgeMillis() {
        return hasReachMeasurement() ? Math.max(0L, System.currentTimeMillis() - lastReachMs) : 0L;
    }

    public void resetCombo() {
        comboCount = 0;
        lastComboMs = 0L;
        lastHitEntityId = Integer.MIN_VALUE;
        lastHitEventMs = 0L;
        lastReachBlocks = Double.NaN;
        lastReachMs = 0L;
    }

    public void registerEntityHit(int entityId, double reachBlocks) {
        long now = System.currentTimeMillis();
        // Reach is stored even for hits the duplicate check below ignores. NaN, infinite and
        // negative values are discarded.
        if (Double.isFinite(reachBlocks) && reachBlocks >= 0.0D) {
            lastReachBlocks = reachBlocks;
            lastReachMs = now;
        }
        // Ignore duplicate hit events for the same entity fired in quick succession
        if (entityId == lastHitEntityId && now - lastHitEventMs < 45L) {
            return;
        }
        lastHitEntityId = entityId;
        lastHitEventMs = now;
        // A hit more than 2200 ms after the last counted one restarts the combo, so it becomes 1.
        if (now - lastComboMs > 2200L) {
            comboCount = 0;
        }
        comboCount++;
        lastComboMs = now;
    }

    private void updateEstimatedTps(class_310 client) {
        if (client.field_1687 == null) {
            // With no world loaded, the TPS baseline, the estimate and the reach are all reset.
            lastLevelGameTime = Long.MIN_VALUE;
            lastTpsSampleMs = 0L;
            estimatedTps = 20.0D;
            lastReachBlocks = Double.NaN;
            lastReachMs = 0L;
            return;
        }

        long gameTime = client.field_1687.method_75260();
        long now = System.currentTimeMillis();
        // On the first sample, or when game time went backwards, only a new baseline is taken.
        if (lastLevelGameTime == Long.MIN_VALUE || lastTpsSampleMs == 0L || gameTime < lastLevelGameTime) {
            lastLevelGameTime = gameTime;
            lastTpsSampleMs = now;
            return;
        }

        long tickDelta = gameTime - lastLevelGameTime;
        long timeDelta = now - lastTpsSampleMs;
        // Waits until at least 250 ms have passed and the game time has advanced before taking a
        // sample.
        if (tickDelta <= 0L || timeDelta < 250L) {
            return;
        }

        // Exponentially smoothed ticks-per-second sample, clamped to [0, 20]
        double sample = Math.min(20.0D, Math.max(0.0D, (tickDelta * 1000.0D) / timeDelta));
        // For example, 5 ticks in 500 ms gives a sample of 10, so an estimate of 20 becomes 20 *
        // 0.75 + 10 * 0.25 = 17.5.
        estimatedTps = estimatedTps * 0.75D + sample * 0.25D;
        lastLevelGameTime = gameTime;
        lastTpsSampleMs = now;
    }

    private void prune() {
        // Drops timestamps older than one second. A timestamp exactly at the cutoff is kept.
        long cutoff = System.currentTimeMillis() - 1000L;
        while (!leftClicks.isEmpty() && leftClicks.peekFirst() < cutoff) {
            leftClicks.removeFirst();
        }
        while (!rightClicks.isEmpty() && rightClicks.peekFirst() < cutoff) {
            rightClicks.removeFirst();
        }
    }
}
