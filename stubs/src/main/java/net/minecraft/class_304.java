// Stand-in for Minecraft's KeyBinding (class_304): a named binding to a GLFW key. Every binding registers itself in a
// static list; a press of its key (delivered by the client's keyboard handler) is counted, and wasPressed consumes one.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> KEYS = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        synchronized (KEYS) {
            KEYS.add(this);
        }
    }

    // wasPressed
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    // getBoundKeyLocalizedText
    public class_2561 method_16007() {
        // Always the key given at construction; Minecraft returns the currently bound key.
        return class_3675.localizedText(code);
    }

    // a key press reaches every keyboard binding on that key (Minecraft's KeyBinding.onKeyPressed)
    public static void onKeyPressed(int keyCode) {
        synchronized (KEYS) {
            for (class_304 key : KEYS) {
                if (key.type == class_3675.class_307.field_1668 && key.code == keyCode) {
                    key.timesPressed++;
                }
            }
        }
    }
}
