/*
 * Checks that ESC/POS graphics commands given to ESCPrinterImpl.exec() leave the expected command
 * lines and dot data on PaperRoll: barcodes with their HRI text, QR codes, ESC * bands, GS v 0
 * raster images and the cut. Every print() call clears the singletons, initialises a fresh printer
 * with ESC @ and clears the roll, so an assertion sees only its own job. Failures are checked by
 * the code of the thrown ESCPrinterException. Some cases also feed the same bytes to the
 * app.print.text copy of the printer and expect the same roll.
 */
package com.newland.nsdk.esc;

import static com.newland.nsdk.esc.Printing.esc;
import static com.newland.nsdk.esc.Printing.print;
import static com.newland.nsdk.esc.Printing.printer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.utils.BitmapConvertUtils;
import com.newland.nsdk.esc.internal.ESCPrinterImpl;

import device.PaperRoll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** Barcodes, QR codes, images and the cut through ESCPrinterImpl.exec(), read off the stand-in's roll. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsPrintingTest {

    @Test
    public void barcodesInBothFormsWithTheirHriText() throws Exception {
        // GS h 80, GS w 2, HRI not printed, CODE39 NUL-terminated: its start and stop characters go.
        assertEquals("!BARCODE 2 80 0 1 30\n*BARCODE l ABC\n",
                print(esc(0x1D, 0x68, 80, 0x1D, 0x77, 2, 0x1D, 0x48, 0, 0x1D, 0x6B, 4, "*ABC*", 0)));
        // HRI above in the small font, CODE128 counted, centred; the code set markers go.
        assertEquals("!hz s\n!asc s\n*text c 1234\n!BARCODE 3 162 0 3 30\n*BARCODE c 1234\n",
                print(esc(0x1D, 0x48, 1, 0x1D, 0x66, 1, 0x1B, 0x61, 1, 0x1D, 0x6B, 73, 8, "{B12{C34")));
        // The count 12 covers every byte, code set markers included, so only the six data
        // characters ABcd12 reach the barcode line.
        assertEquals("!BARCODE 3 162 0 3 30\n*BARCODE l ABcd12\n", print(esc(0x1D, 0x6B, 73, 12, "{AAB{Bcd{C12")));
        // GS H 2 asks for HRI below, and the type byte 67 is the counted EAN-13 form; the expected
        // line changes in two fields compared with CODE128.
        assertEquals("!BARCODE 3 162 1 4 30\n*BARCODE l 012345678905\n",
                print(esc(0x1D, 0x48, 2, 0x1D, 0x6B, 67, 12, "012345678905")));
        // HRI position is given as the ASCII digit '3', and the HRI text is drawn in the normal
        // font, since no GS f came before it.
        assertEquals("!hz n\n!asc n\n*text l 0123\n!BARCODE 3 162 1 0 30\n*BARCODE l 0123\n",
                print(esc(0x1D, 0x48, 0x33, 0x1D, 0x6B, 6, "0123", 0)));
        // Type 0 is the NUL-terminated UPC-A form; the text after the NUL must still print as its
        // own line at x:0.
        String then = print(esc(0x1D, 0x6B, 0, "01234567890", 0, "after\n"));
        assertTrue(then, then.startsWith("!BARCODE 3 162 0 6 30\n*BARCODE l 01234567890\n") && then.endsWith("*text x:0 after\n"));
        // The count of 5 outlasts the first call's two bytes, so the barcode waits for "cde" in
        // the next exec() call and prints once.
        assertEquals("!BARCODE 3 162 0 3 30\n*BARCODE l abcde\n", print(esc(0x1D, 0x6B, 73, 5, "ab"), esc("cde")));

        // Type 80 is not a known barcode type, so the whole job fails with -6.
        ESCPrinterException unknown = assertThrows(ESCPrinterException.class, () -> print(esc(0x1D, 0x6B, 80, 3, "abc")));
        assertEquals(-6, unknown.getCode());
        // GS f accepts only font 0 or 1; 2 is rejected with -6.
        assertEquals(-6, assertThrows(ESCPrinterException.class, () -> print(esc(0x1D, 0x66, 2))).getCode());
    }

    @Test
    public void qrCodeFromSizeLevelAndStoredData() throws Exception {
        // Size 4 (fn 0x43), error level 0x31 (fn 0x45), store (fn 0x50, pL 8 = cn, fn, m plus five
        // data bytes), then ESC a 1 and print (fn 0x51), which gives a centred QR line.
        assertEquals("!yspace 0\n!QRCODE 96 1 3\n*QRCODE c HELLO\n", print(esc(
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31,
                0x1D, 0x28, 0x6B, 8, 0, 0x31, 0x50, 0x30, "HELLO",
                0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30)));
        // Printing a QR code with nothing stored fails with -1, not -6.
        ESCPrinterException noData = assertThrows(ESCPrinterException.class,
                () -> print(esc(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30)));
        assertEquals(-1, noData.getCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAndroidBitmapPrintsAsEsc24DotBandsOfItsBlackPixels() throws Exception {
        // 30 rows do not fill two 24-dot bands, so the second band carries 6 rows below the image
        // that must stay white.
        Bitmap bitmap = Bitmap.createBitmap(16, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // A 7-by-24 block (x 2..8, y 3..26): 168 black pixels that cross the band boundary at row
        // 24.
        canvas.drawRect(2, 3, 9, 27, black);
        // One black pixel at (12, 0), the top bit of the column's first byte in band 0.
        canvas.drawRect(12, 0, 13, 1, black);

        print(BitmapConvertUtils.convertToData(bitmap));
        // Each band is ESC * mode 33: 16 columns of 3 bytes, 48 bytes.
        assertEquals("BITMAP mode:33 width:16 height:24 bytes:48\nBITMAP mode:33 width:16 height:24 bytes:48\n", PaperRoll.text());
        int blackDots = 0;
        for (int band = 0; band < 2; band++) {
            byte[] dots = PaperRoll.dots.get(band);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 24; y++) {
                    int row = band * 24 + y;
                    boolean isBlack = row < 30 && bitmap.getPixel(x, row) == Color.BLACK;
                    // Column x takes bytes x*3 to x*3+2, top dot in bit 7; for (12, 0) that is
                    // byte 36, mask 0x80.
                    boolean dot = (dots[x * 3 + y / 8] & (0x80 >> (y % 8))) != 0;
                    assertEquals("x " + x + " y " + row, isBlack, dot);
                    blackDots += dot ? 1 : 0;
                }
            }
        }
        // 168 from the block plus the single pixel gives 169, so no stray dots were set anywhere
        // else.
        assertEquals(7 * 24 + 1, blackDots);

        // A null bitmap is refused with -6.
        assertEquals(-6, assertThrows(ESCPrinterException.class, () -> BitmapConvertUtils.convertToData(null)).getCode());
    }

    @Test
    public void escStarBitmapsGivenDirectly() throws Exception {
        // Mode 0 with nL 3 is an 8-dot band of three column bytes, passed through unchanged.
        print(esc(0x1B, 0x2A, 0, 3, 0, 0x81, 0x42, 0x24, "\n"));
        assertEquals("BITMAP mode:0 width:3 height:8 bytes:3\n", PaperRoll.text());
        assertArrayEquals(new byte[]{(byte) 0x81, 0x42, 0x24}, PaperRoll.dots.get(0));

        // Mode 33 with width 2 takes 2 × 3 = 6 bytes; the text after the band's line end prints at
        // x:0.
        String roll = print(esc(0x1B, 0x2A, 33, 2, 0, 1, 2, 3, 4, 5, 6, "\n", "text\n"));
        assertTrue(roll, roll.startsWith("BITMAP mode:33 width:2 height:24 bytes:6\n") && roll.endsWith("*text x:0 text\n"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, PaperRoll.dots.get(0));

        // A band with no line end is followed straight by the next; a CR at the end of a call is its line end.
        byte[][] bands = {esc(0x1B, 0x2A, 0, 1, 0, 0xAA, 0x1B, 0x2A, 0, 1, 0, 0x55, "\r"), esc("\n")};
        String two = "BITMAP mode:0 width:1 height:8 bytes:1\nBITMAP mode:0 width:1 height:8 bytes:1\n";
        assertEquals(two, print(bands));
        // The same two calls through the app.print.text copy must give the same two bands.
        PaperRoll.clear();
        for (byte[] call : bands) {
            app.print.text.ESCPrinterImpl.getInstance().exec(call);
        }
        assertEquals(two, PaperRoll.text());
    }

    @Test
    public void rasterImagesInOneCallOrTwoAlignedAndScaled() throws Exception {
        // GS v 0 with xL 2 and yL 3: 2 bytes (16 dots) wide, 3 rows high, so 6 data bytes.
        byte[] header = esc(0x1D, 0x76, 0x30, 0, 2, 0, 3, 0);
        byte[] image = {1, 2, 3, 4, 5, 6};
        assertEquals("IMAGE width:16 height:3 x:0 mode:3 bytes:6\n", print(esc(header, image)));
        assertArrayEquals(image, PaperRoll.dots.get(0));
        // The header and the first three data bytes come in one call, the rest in the next; the
        // image still prints once with all 6 bytes.
        assertEquals("IMAGE width:16 height:3 x:0 mode:3 bytes:6\n", print(esc(header, 1, 2, 3), esc(4, 5, 6)));
        assertArrayEquals(image, PaperRoll.dots.get(0));
        // Centred on 384 dots: (384 - 16) / 2 = 184.
        assertEquals("IMAGE width:16 height:3 x:184 mode:3 bytes:6\n", print(esc(0x1B, 0x61, 1, header, image)));
        // m = 1 doubles the width to 32 dots, so right alignment puts it at 384 - 32 = 352 while
        // width still reads 16.
        assertEquals("IMAGE width:16 height:3 x:352 mode:1 bytes:6\n",
                print(esc(0x1B, 0x61, 2, 0x1D, 0x76, 0x30, 1, 2, 0, 3, 0, image)));
        assertTrue(print(esc(header, image, "after\n")).endsWith("*text x:0 after\n"));

        // The app.print.text copy takes the image complete in one call too.
        PaperRoll.clear();
        app.print.text.ESCPrinterImpl.getInstance().exec(esc(header, image));
        assertEquals("IMAGE width:16 height:3 x:0 mode:3 bytes:6\n", PaperRoll.text());
    }

    @Test
    public void theCutFollowsTheText() throws Exception {
        // The cut depends on the device model, which is set before a printer is built; CPOS X5
        // feeds and then cuts.
        ShadowBuild.setModel("CPOS X5");
        ESCPrinterImpl printer = printer();
        printer.exec(esc("Thanks\n", 0x1D, 0x56, 0x42, 0));
        assertTrue(PaperRoll.text(), PaperRoll.text().endsWith("*text x:0 Thanks\n*feedline p:200\n*cut\n"));

        ShadowBuild.setModel("X800");
        // On X800 and N910 the cut becomes only a feed, of 4 and 3 respectively.
        assertTrue(print(esc("Thanks\n", 0x1D, 0x56, 0)).endsWith("*text x:0 Thanks\nFEED 4\n"));
        ShadowBuild.setModel("N910");
        assertTrue(print(esc("Thanks\n", 0x1D, 0x56, 0)).endsWith("*text x:0 Thanks\nFEED 3\n"));
    }
}
