// Stand-in for Minecraft's InputUtil (class_3675): the input types and the display names of GLFW key codes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3675 {
    // InputUtil.Type
    public enum class_307 {
        field_1668
    }

    private static final Map<Integer, String> NAMED_KEYS = new HashMap<>();

    static {
        String[][] names = {
                {"-1", "unknown"}, {"32", "space"}, {"256", "escape"}, {"257", "enter"}, {"258", "tab"},
                {"259", "backspace"}, {"260", "insert"}, {"261", "delete"}, {"262", "right"}, {"263", "left"},
                {"264", "down"}, {"265", "up"}, {"266", "page.up"}, {"267", "page.down"}, {"268", "home"},
                {"269", "end"}, {"280", "caps.lock"}, {"281", "scroll.lock"}, {"282", "num.lock"},
                {"283", "print.screen"}, {"284", "pause"}, {"330", "keypad.decimal"}, {"331", "keypad.divide"},
                {"332", "keypad.multiply"}, {"333", "keypad.subtract"}, {"334", "keypad.add"},
                {"335", "keypad.enter"}, {"336", "keypad.equal"}, {"340", "left.shift"}, {"341", "left.control"},
                {"342", "left.alt"}, {"343", "left.win"}, {"344", "right.shift"}, {"345", "right.control"},
                {"346", "right.alt"}, {"347", "right.win"}, {"348", "menu"}
        };
        for (String[] name : names) {
            NAMED_KEYS.put(Integer.parseInt(name[0]), name[1]);
        }
        for (int i = 0; i < 25; i++) {
            NAMED_KEYS.put(290 + i, "f" + (i + 1));
        }
        for (int i = 0; i < 10; i++) {
            NAMED_KEYS.put(320 + i, "keypad." + i);
        }
    }

    private class_3675() {
    }

    // "key.keyboard.right.shift" for 344, "key.keyboard.a" for 65
    private static String translationKey(int keyCode) {
        String name = NAMED_KEYS.get(keyCode);
        if (name == null) {
            name = keyCode > 32 && keyCode < 127 ? String.valueOf((char) Character.toLowerCase(keyCode)) : "unknown";
        }
        return "key.keyboard." + name;
    }

    // a printable key shows its character, any other key its translated name
    public static class_2561 localizedText(int keyCode) {
        // A printable key shows the ASCII character of its GLFW code, whatever the keyboard
        // layout. Minecraft asks GLFW for the key's name under the current layout.
        if (!NAMED_KEYS.containsKey(keyCode) && keyCode > 32 && keyCode < 127) {
            return class_2561.method_43470(String.valueOf((char) keyCode));
        }
        return class_2561.method_43471(translationKey(keyCode));
    }
}
