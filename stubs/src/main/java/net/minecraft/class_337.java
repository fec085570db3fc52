// Stand-in for Minecraft's BossBarHud (class_337): the boss bars the client knows, drawn centred at the top of the
// screen: each bar's name above a 182 px bar filled to its percent in its colour, 19 px per bar, the first bar at y 12.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private static final int WIDTH = 182;
    private static final int HEIGHT = 5;

    public final Map<UUID, class_1259> bossBars = new LinkedHashMap<>();
    private final class_310 client;

    public class_337(class_310 client) {
        this.client = client;
    }

    // render
    public void method_1796(class_332 context) {
        if (bossBars.isEmpty()) {
            return;
        }
        class_327 textRenderer = client.field_1772;
        int screenWidth = context.method_51421();
        int y = 12;
        for (class_1259 bar : List.copyOf(bossBars.values())) {
            int x = screenWidth / 2 - WIDTH / 2;
            int color = 0xFF000000 | bar.method_5420().rgb;
            int filled = Math.round(Math.max(0.0F, Math.min(1.0F, bar.method_5412())) * WIDTH);
            // Plain rectangles here; Minecraft draws the bar from textures and adds notches for
            // the bar's style.
            context.method_25294(x, y, x + WIDTH, y + HEIGHT, 0xFF000000 | (bar.method_5420().rgb & 0xFCFCFC) >> 2);
            context.method_25294(x, y, x + filled, y + HEIGHT, color);
            class_2561 name = bar.method_5414();
            int nameWidth = textRenderer.method_27525(name);
            context.method_51439(textRenderer, name, screenWidth / 2 - nameWidth / 2, y - 9, 0xFFFFFFFF, true);
            y += 10 + textRenderer.field_2000;
            if (y >= context.method_51443() / 3) {
                break;
            }
        }
    }
}
