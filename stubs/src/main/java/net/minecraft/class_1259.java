// Stand-in for Minecraft's BossBar (class_1259): a named bar with progress and colour.
package net.minecraft;

public class class_1259 {
    private final class_2561 name;
    private float percent = 1.0F;
    private final class_1260 color;

    public class_1259(class_2561 name, class_1260 color) {
        this.name = name;
        this.color = color;
    }

    public class_2561 method_5414() {
        return name;
    }

    public float method_5412() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0.0F, Math.min(1.0F, percent));
    }

    public class_1260 method_5420() {
        return color;
    }

    // BossBar.Color, in Minecraft's order (the mod uses the ordinal); rgb is the bar's fill colour
    public enum class_1260 {
        PINK(0xEC00B8),
        BLUE(0x00B7EC),
        RED(0xEC3500),
        GREEN(0x1DEC00),
        YELLOW(0xE9EC00),
        PURPLE(0x7B00EC),
        WHITE(0xECECEC);

        public final int rgb;

        class_1260(int rgb) {
            this.rgb = rgb;
        }
    }
}
