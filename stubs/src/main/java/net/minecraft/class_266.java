// Stand-in for Minecraft's ScoreboardObjective (class_266): a named objective with a display name.
package net.minecraft;

public final class class_266 {
    private final class_269 scoreboard;
    private final String name;
    private final class_2561 displayName;
    private final class_9022 numberFormat;

    public class_266(class_269 scoreboard, String name, class_2561 displayName, class_9022 numberFormat) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public class_269 method_1117() {
        return scoreboard;
    }

    public String name() {
        return name;
    }

    public class_2561 method_1114() {
        return displayName;
    }

    // name read by WidgetRegistry through reflection
    public class_2561 getDisplayName() {
        return displayName;
    }

    public class_9022 method_55380(class_9022 fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }
}
