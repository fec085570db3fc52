// Stand-in for Minecraft's default font (the glyphs TextRenderer draws): one fixed 6x9 pixel bitmap font, glyphs taken
// from the public-domain X11 misc-fixed "6x9" font, built in so that text looks and measures the same on every machine.
package net.minecraft.client.main;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public final class BitmapFont {
    /**
     * Every character advances 6 pixels, where Minecraft's default font gives characters their own
     * widths. The 9-pixel line height does match Minecraft's font height.
     */
    public static final int ADVANCE = 6;
    public static final int LINE_HEIGHT = 9;

    // rows 0-8 of the 6x9 cell, 6 bits a row (bit x = column x), for U+0020-U+007E and U+00A0-U+00FF
    private static final long[] LATIN = {
            0x00000000000000L, 0x00004004104100L, 0x0000000028A280L, 0x0028A7CA7CA280L,
            0x0439550E155384L, 0x0042A484212542L, 0x00589646249180L, 0x00000000104100L,
            0x00204104104200L, 0x00108208208100L, 0x0001129F291000L, 0x0000411F104000L,
            0x04208300000000L, 0x0000001F000000L, 0x0000C300000000L, 0x00002084210400L,
            0x0000C492492300L, 0x0000E104106100L, 0x0001E108412300L, 0x0000E410308780L,
            0x000087C928C200L, 0x0000E410382780L, 0x0000C492382300L, 0x00004108410780L,
            0x0000C492312300L, 0x0000C41C492300L, 0x0000C30030C000L, 0x0420830030C000L,
            0x00018181198000L, 0x000007C07C0000L, 0x00003310303000L, 0x0000400431048CL,
            0x0000E04D549380L, 0x0001145F44A100L, 0x0000F4513D13C0L, 0x0000C482092300L,
            0x0000E492492380L, 0x0001E082382780L, 0x00002082382780L, 0x0000C49A092300L,
            0x00012492792480L, 0x0000E104104380L, 0x00006248208700L, 0x0001248A18A480L,
            0x0001E082082080L, 0x0001145555B440L, 0x00012492696480L, 0x0000E451451380L,
            0x0000208E492380L, 0x0040C696492300L, 0x0001248E492380L, 0x0000C488112300L,
            0x000041041047C0L, 0x0000C492492480L, 0x0000C31E492480L, 0x000116D5551440L,
            0x0001128410A440L, 0x00004104291440L, 0x0001E084210780L, 0x0000E082082380L,
            0x00010408102080L, 0x0000E208208380L, 0x0000000044A100L, 0x1F000000000000L,
            0x00000000008100L, 0x0001C492700000L, 0x0000E492382080L, 0x0001C082700000L,
            0x0001C492710400L, 0x0001C19A300000L, 0x0000410E114200L, 0x0C41C492300000L,
            0x00012492382080L, 0x0000E104180100L, 0x04288208300200L, 0x00012286282080L,
            0x0000E104104180L, 0x000115552C0000L, 0x00012492380000L, 0x0000C492300000L,
            0x0208E492380000L, 0x1041C492700000L, 0x00002096280000L, 0x0000E606700000L,
            0x00008504384100L, 0x0001C492480000L, 0x0000C312480000L, 0x0000A555440000L,
            0x0001230C480000L, 0x0C49C492480000L, 0x0001E108780000L, 0x00008104084108L,
            0x00104104104100L, 0x00002104204102L, 0x00000000294000L, 0x00000000000000L,
            0x00004104100100L, 0x0021C28A708000L, 0x007C208F092300L, 0x00015291295000L,
            0x000047C47CA440L, 0x00104100104100L, 0x00390312302700L, 0x00000000000280L,
            0x0001E86996985EL, 0x0000038030A300L, 0x00014285294000L, 0x0001041E000000L,
            0x0000001E000000L, 0x0001E86596D85EL, 0x00000000000780L, 0x0000000C48C000L,
            0x007C01047C4100L, 0x0000038420A100L, 0x00000188108180L, 0x00000000004200L,
            0x00096692480000L, 0x000145165D7780L, 0x00000004000000L, 0x04200000000000L,
            0x00000384106100L, 0x0000038010A100L, 0x00005294285000L, 0x0021E30E2820C2L,
            0x007084162820C2L, 0x0021E30F302103L, 0x0000C482308008L, 0x0001144E284102L,
            0x0001144E284108L, 0x0001144E284284L, 0x0001144E284294L, 0x0001144E28400AL,
            0x0001144E284284L, 0x0001D1453C5780L, 0x0420C482092300L, 0x0001E08E09E204L,
            0x0001E08E09E108L, 0x0001E08E09E508L, 0x0001E08E09E014L, 0x0000E10410E102L,
            0x0000E10410E108L, 0x0000E10410E284L, 0x0000E10410E00AL, 0x0000E4925D2380L,
            0x0001249A592294L, 0x0000C49248C204L, 0x0000C49248C108L, 0x0000C49248C508L,
            0x0000C49248C294L, 0x0000C49248C014L, 0x00011284291000L, 0x0008E59669A710L,
            0x0000C492492204L, 0x0000C492492108L, 0x0000C492492508L, 0x0000C492492014L,
            0x00004104291108L, 0x0000239248E080L, 0x0000A48A292300L, 0x0001C492700204L,
            0x0001C492700108L, 0x0001C492700508L, 0x0001C492700294L, 0x0001C492700500L,
            0x0001C492708508L, 0x0001E355380000L, 0x0421C082700000L, 0x0001C19A300204L,
            0x0001C19A300108L, 0x0001C19A300508L, 0x0001C19A300500L, 0x0000E104180102L,
            0x0000E104180108L, 0x0000E104180284L, 0x0000E104180280L, 0x0000C492710318L,
            0x00012492380294L, 0x0000C492300204L, 0x0000C492300108L, 0x0000C492300508L,
            0x0000C492300294L, 0x0000C492300500L, 0x0000401F004000L, 0x0000E59A700000L,
            0x0001C492480204L, 0x0001C492480108L, 0x0001C492480508L, 0x0001C492480500L,
            0x0C49C492480108L, 0x0208E492382080L, 0x0C49C492480500L
    };

    private static final Map<Character, Long> EXTRA = new HashMap<>();

    static {
        Object[] extra = {
            '\u221e', 0x0000029554A000L,
            '\u2022', 0x0000031E78C000L,
            '\u2190', 0x0000409F084000L,
            '\u2191', 0x0000410454E100L,
            '\u2192', 0x0000421F204000L,
            '\u2193', 0x00004395104100L,
            '\u25b2', 0x0001F7CE384100L,
            '\u25bc', 0x0000410E39F7C0L,
            '\u2588', 0x3FFFFFFFFFFFFFL
        };
        for (int i = 0; i < extra.length; i += 2) {
            EXTRA.put((Character) extra[i], (Long) extra[i + 1]);
        }
    }

    // an unknown character is drawn as a hollow box
    private static final long UNKNOWN = rows(0b000000, 0b011110, 0b010010, 0b010010, 0b010010, 0b010010, 0b011110, 0b000000, 0b000000);

    private BitmapFont() {
    }

    private static long rows(int... rows) {
        long value = 0;
        for (int y = 0; y < rows.length; y++) {
            value |= (long) Integer.reverse(rows[y] << 26) << (6 * y);
        }
        return value;
    }

    /**
     * This works per UTF-16 char, so a character outside the BMP comes out as two hollow boxes,
     * where Minecraft walks text by code point.
     */
    private static long glyph(char c) {
        if (c >= 0x20 && c <= 0x7E) {
            return LATIN[c - 0x20];
        }
        if (c >= 0xA0 && c <= 0xFF) {
            return LATIN[c - 0xA0 + 95];
        }
        // Beyond Latin-1 only these nine symbols exist and the rest get the hollow box, where
        // Minecraft's default font draws most other characters from a Unicode fallback font.
        Long extra = EXTRA.get(c);
        return extra != null ? extra : UNKNOWN;
    }

    // adds the set pixels of one glyph, as one rectangle per horizontal run, with its top-left cell corner at (x, y)
    public static void appendGlyph(Path2D.Float path, char c, float x, float y) {
        long bits = glyph(c);
        for (int row = 0; row < LINE_HEIGHT; row++) {
            int line = (int) (bits >>> (6 * row)) & 0x3F;
            int column = 0;
            while (column < ADVANCE) {
                if ((line >> column & 1) == 0) {
                    column++;
                    continue;
                }
                int start = column;
                while (column < ADVANCE && (line >> column & 1) != 0) {
                    column++;
                }
                path.append(new Rectangle2D.Float(x + start, y + row, column - start, 1), false);
            }
        }
    }
}
