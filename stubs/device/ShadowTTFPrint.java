/*
 * Stand-in, not the product: a Robolectric shadow of TTFPrint standing in for the terminal's print
 * engine library (nlprintexesc), which is hardware and not rebuilt. Scripts go on the PaperRoll as
 * they are given; text is measured with the last !FONTSIZE the engine was sent.
 */
package device;

import com.newland.esc.module.printer.TTFPrint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;

@Implements(value = TTFPrint.class, isInAndroidSdk = false)
public class ShadowTTFPrint {
    /** Cell of the last !FONTSIZE (12x24 or 9x17) and the zoom of its font mode. */
    private static int cellWidth = 12;
    private static int cellHeight = 24;
    private static int xZoom = 1;
    private static int yZoom = 1;
    private static final int[][] ZOOM_OF_MODE = {{2, 2}, {2, 1}, {1, 2}, {1, 1}, {3, 3}, {3, 1}, {1, 3}};

    @Resetter
    public static void reset() {
        cellWidth = 12;
        cellHeight = 24;
        xZoom = 1;
        yZoom = 1;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int PrintScipt(byte[] data, int length, int lf) {
        String script = new String(data, 0, length, StandardCharsets.UTF_8);
        for (String line : script.split("\n")) {
            String[] words = line.trim().split(" +");
            if (words[0].equals("!FONTSIZE") && words.length >= 4) {
                boolean small = words[1].equals("9x17");
                cellWidth = small ? 9 : 12;
                cellHeight = small ? 17 : 24;
                int mode = Integer.parseInt(words[3]);
                int[] zoom = mode >= 0 && mode < ZOOM_OF_MODE.length ? ZOOM_OF_MODE[mode] : ZOOM_OF_MODE[3];
                xZoom = zoom[0];
                yZoom = zoom[1];
            }
        }
        PaperRoll.record(script);
        return 0;
    }

    /** Width and height in dots; a wide (CJK, full-width) character takes two cells. */
    @Implementation
    protected int GetStrPrnSize(byte[] text, int length, int[] width, int[] height) {
        String s = new String(text, 0, length, StandardCharsets.UTF_8);
        int cells = s.codePoints().map(cp -> isWide(cp) ? 2 : 1).sum();
        width[0] = cells * cellWidth * xZoom;
        height[0] = cellHeight * yZoom;
        return 0;
    }

    static boolean isWide(int cp) {
        return (cp >= 0x1100 && cp <= 0x115F) || (cp >= 0x2E80 && cp <= 0xA4CF) || (cp >= 0xAC00 && cp <= 0xD7A3)
                || (cp >= 0xF900 && cp <= 0xFAFF) || (cp >= 0xFE30 && cp <= 0xFE4F) || (cp >= 0xFF00 && cp <= 0xFF60)
                || (cp >= 0xFFE0 && cp <= 0xFFE6) || cp >= 0x20000;
    }
}
