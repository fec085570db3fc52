// Stand-in for Minecraft's TextRenderer (class_327): one fixed 6x9 bitmap font (9 px line height); measures exactly
// what class_332 draws: "§" formatting codes are not drawn, bold adds one pixel a character.
package net.minecraft;

import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.BitmapFont;

public class class_327 {
    // the colours of the "§0" to "§f" codes
    private static final int[] CODE_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    public final int field_2000 = BitmapFont.LINE_HEIGHT;

    // a piece of text drawn in one style; rgb null means the colour the caller passes
    public record Run(String text, Integer rgb, boolean bold) {
    }

    public int method_1727(String text) {
        return width(text, false);
    }

    public int method_27525(class_5348 text) {
        if (text == null) {
            return 0;
        }
        return width(text.getString(), text instanceof class_2561 styled && isBold(styled));
    }

    private int width(String text, boolean bold) {
        int width = 0;
        for (Run run : runs(text, null, bold)) {
            // Every character takes the same advance; Minecraft's font gives each glyph its own
            // width.
            width += run.text().length() * (BitmapFont.ADVANCE + (run.bold() ? 1 : 0));
        }
        return width;
    }

    static boolean isBold(class_2561 text) {
        class_2583 style = text.method_10866();
        return style != null && style.bold;
    }

    static Integer styleColor(class_2561 text) {
        class_2583 style = text.method_10866();
        return style == null ? null : style.color;
    }

    // splits a string at its "§" codes: a colour code sets the colour and ends bold, "l" starts bold,
    // "r" goes back to the starting style, the other codes are dropped
    public List<Run> runs(String text, Integer rgb, boolean bold) {
        List<Run> runs = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return runs;
        }
        StringBuilder current = new StringBuilder();
        Integer color = rgb;
        boolean isBold = bold;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\u00a7') {
                current.append(c);
                continue;
            }
            if (current.length() > 0) {
                runs.add(new Run(current.toString(), color, isBold));
                current.setLength(0);
            }
            if (i + 1 >= text.length()) {
                break;
            }
            char code = Character.toLowerCase(text.charAt(++i));
            int index = "0123456789abcdef".indexOf(code);
            if (index >= 0) {
                color = CODE_COLORS[index];
                isBold = false;
            } else if (code == 'l') {
                isBold = true;
            } else if (code == 'r') {
                color = rgb;
                isBold = bold;
            }
        }
        if (current.length() > 0) {
            runs.add(new Run(current.toString(), color, isBold));
        }
        return runs;
    }

    // the pixels of a run with its first cell's top-left corner at (x, y); returns the x after the run
    public float appendRun(Path2D.Float path, Run run, float x, float y) {
        for (int i = 0; i < run.text().length(); i++) {
            char c = run.text().charAt(i);
            BitmapFont.appendGlyph(path, c, x, y);
            if (run.bold()) {
                BitmapFont.appendGlyph(path, c, x + 1, y);
                x += 1;
            }
            x += BitmapFont.ADVANCE;
        }
        return x;
    }
}
