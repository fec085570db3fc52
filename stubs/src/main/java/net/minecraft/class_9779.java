// Stand-in for Minecraft's RenderTickCounter (class_9779): the progress between two game ticks for the frame.
// The test client draws one frame right after each tick, showing the state of that tick, so the progress is 1.
package net.minecraft;

public class class_9779 {
    // getTickProgress
    public float method_60637(boolean ignoreFreeze) {
        return 1.0F;
    }
}
