// Stand-in for Minecraft's StatusEffectInstance (class_1293): an active effect with amplifier and remaining ticks
// (-1 = infinite).
package net.minecraft;

public final class class_1293 {
    public static final int INFINITE = -1;

    private final class_6880<class_1291> effect;
    private final int amplifier;
    private int duration;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public String method_5586() {
        return effect.comp_349().translationKey();
    }

    public int method_5578() {
        return amplifier;
    }

    public boolean method_48559() {
        return duration == INFINITE;
    }

    public int method_5584() {
        return duration;
    }

    // one game tick; false once the effect has run out
    public boolean tick() {
        if (method_48559()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }
}
