// Stand-in for Minecraft's Team (class_268): a scoreboard team with a colour and a name prefix.
package net.minecraft;

public final class class_268 extends class_270 {
    private final String name;
    private class_124 color = class_124.field_1070;
    private String prefix = "";

    public class_268(String name) {
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    public class_124 method_1202() {
        return color;
    }

    public void setColor(class_124 color) {
        this.color = color == null ? class_124.field_1070 : color;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    // prefix, then the name in the team colour (as a formatting code)
    @Override
    public class_5250 decorate(class_2561 memberName) {
        // Minecraft sets the colour as a style; this stub puts § codes into the string.
        String colored = color == class_124.field_1070
                ? memberName.getString()
                : color + memberName.getString() + class_124.field_1070;
        return class_2561.method_43470(prefix + colored).setStyle(memberName.method_10866());
    }

    public static class_5250 method_1142(class_270 team, class_2561 name) {
        return team == null ? name.method_27661() : team.decorate(name);
    }
}
