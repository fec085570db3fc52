// Stand-in for Minecraft's Formatting (class_124): the legacy "§" colour codes used inside strings.
package net.minecraft;

public enum class_124 {
    field_1080('7', 0xAAAAAA),
    field_1063('8', 0x555555),
    field_1060('a', 0x55FF55),
    field_1061('c', 0xFF5555),
    field_1054('e', 0xFFFF55),
    field_1065('6', 0xFFAA00),
    field_1070('r', null);

    private final char code;
    private final Integer colorValue;

    class_124(char code, Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    // RGB of a colour code, null for RESET
    public Integer colorValue() {
        return colorValue;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
