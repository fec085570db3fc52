// Stand-in for Minecraft's ScoreboardEntry (class_9011): one score of an objective, as the sidebar lists it.
package net.minecraft;

public record class_9011(String comp_2127, int value, class_2561 display, class_9022 numberFormatOverride) {
    // name read by WidgetRegistry through reflection (the score is the record's value())
    public String owner() {
        return comp_2127;
    }

    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }

    public class_2561 method_55387() {
        return display != null ? display : class_2561.method_43470(comp_2127);
    }

    public class_5250 method_55386(class_9022 fallback) {
        class_9022 format = numberFormatOverride != null ? numberFormatOverride : fallback;
        return format.format(value);
    }
}
