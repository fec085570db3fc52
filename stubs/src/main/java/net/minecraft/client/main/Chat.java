// Stand-in for Minecraft's chat HUD (ChatHud): every message is printed on standard output as "[CHAT] <text>" and kept;
// the frame draws the recent lines above the hotbar area (all of the last ten while the chat screen is open).
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class Chat {
    private static final int MAX_KEPT = 100;
    private static final int SHOWN = 10;
    private static final long VISIBLE_MILLIS = 10_000L;
    private static final int WIDTH = 320;

    private record Line(class_2561 text, long addedAt) {
    }

    private static final List<Line> LINES = new ArrayList<>();

    private Chat() {
    }

    public static void print(class_2561 message) {
        System.out.println("[CHAT] " + message.getString());
        synchronized (LINES) {
            LINES.add(new Line(message, System.currentTimeMillis()));
            if (LINES.size() > MAX_KEPT) {
                LINES.remove(0);
            }
        }
    }

    public static void render(class_332 context, class_327 textRenderer, boolean chatOpen) {
        List<Line> lines;
        synchronized (LINES) {
            lines = List.copyOf(LINES);
        }
        long now = System.currentTimeMillis();
        List<class_2561> rows = new ArrayList<>();
        for (int i = lines.size() - 1; i >= 0 && rows.size() < SHOWN; i--) {
            Line line = lines.get(i);
            // Age is wall-clock time, and a line vanishes at once after 10 s, where ChatHud counts
            // game ticks and fades a line out over its last second. Lines are scanned newest
            // first, so the first expired one ends the scan.
            if (!chatOpen && now - line.addedAt() > VISIBLE_MILLIS) {
                break;
            }
            List<String> wrapped = wrap(textRenderer, line.text().getString());
            for (int j = wrapped.size() - 1; j >= 0 && rows.size() < SHOWN; j--) {
                rows.add(class_2561.method_43470(wrapped.get(j)).method_27694(style -> line.text().method_10866()));
            }
        }
        int bottom = context.method_51443() - 40;
        for (int i = 0; i < rows.size(); i++) {
            int y = bottom - i * textRenderer.field_2000;
            context.method_25294(2, y - 1, 2 + WIDTH + 4, y + textRenderer.field_2000 - 1, 0x80000000);
            context.method_51439(textRenderer, rows.get(i), 4, y, 0xFFFFFFFF, true);
        }
    }

    // splits a line into rows no wider than the chat; each row starts with the codes still in force
    private static List<String> wrap(class_327 textRenderer, String text) {
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        String activeCodes = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));
                activeCodes = code == 'r' || "0123456789abcdef".indexOf(code) >= 0 ? "\u00a7" + code : activeCodes + "\u00a7" + code;
                row.append(c).append(text.charAt(++i));
                continue;
            }
            // Breaks at whichever character overflows, even mid-word, where ChatHud breaks at
            // spaces when it can.
            if (textRenderer.method_1727(row.toString() + c) > WIDTH) {
                rows.add(row.toString());
                row = new StringBuilder(activeCodes);
            }
            row.append(c);
        }
        rows.add(row.toString());
        return rows;
    }
}
