// Stand-in for Minecraft's StyledNumberFormat (class_9025): the number in a fixed style (red on the sidebar).
package net.minecraft;

public final class class_9025 implements class_9022 {
    public static final class_9025 field_47567 = new class_9025(class_2583.EMPTY.withColor(class_124.field_1061));

    private final class_2583 style;

    public class_9025(class_2583 style) {
        this.style = style;
    }

    @Override
    public class_5250 format(int number) {
        return class_2561.method_43470(Integer.toString(number)).setStyle(style);
    }
}
