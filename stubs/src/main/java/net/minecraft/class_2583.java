// Stand-in for Minecraft's Style (class_2583): the colour and boldness of a text, immutable.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, false);

    // RGB without alpha, null when the text has no colour of its own
    public final Integer color;
    public final boolean bold;

    private class_2583(Integer color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    /**
     * Null counts as not bold here, while Minecraft keeps it unset and inherited.
     */
    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold != null && bold);
    }

    public class_2583 withColor(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold);
    }

    public class_2583 withColor(class_124 formatting) {
        return new class_2583(formatting.colorValue(), bold);
    }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", bold=" + bold + "}";
    }
}
