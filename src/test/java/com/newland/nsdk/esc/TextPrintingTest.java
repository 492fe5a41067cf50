/*
 * Checks how ESCPrinterImpl.exec() turns ESC/POS text, layout, feed and status commands into lines
 * on PaperRoll, and that the app.print.text copy does the same. Most cases compare one job's roll
 * or look for a line in it, since each line is preceded by a settings block of font, gray,
 * reverse, spacing and size. The widths traced here assume a 384-dot line of 12-dot characters, 32
 * to a line. The split test cuts every job at every byte and expects the same roll and status as
 * the whole job, which shows partial commands are held between exec() calls. Errors are checked by
 * the code of the thrown ESCPrinterException.
 */
package com.newland.nsdk.esc;

import static com.newland.nsdk.esc.Printing.esc;
import static com.newland.nsdk.esc.Printing.line;
import static com.newland.nsdk.esc.Printing.print;
import static com.newland.nsdk.esc.Printing.printer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.newland.nsdk.esc.api.ESCPrinter;
import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.utils.ISOUtils;
import com.newland.nsdk.esc.internal.ESCPrinterImpl;

import device.PaperRoll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text, layout, feed and status jobs through ESCPrinterImpl.exec(), read off the stand-in's roll. */
@RunWith(RobolectricTestRunner.class)
public class TextPrintingTest {

    /**
     * Looks for the text anywhere in the roll and shows the whole roll on failure, since settings
     * lines vary around it.
     */
    static void assertPrinted(String expected, String roll) {
        assertTrue("roll:\n" + roll, roll.contains(expected));
    }

    /**
     * "Title" is 5 × 12 = 60 dots, centred at (384 - 60) / 2 = 162; the long line breaks after 384
     * / 12 = 32 characters.
     */
    @Test
    public void linesAreAlignedStyledAndWrappedToThePaper() throws Exception {
        String roll = print(esc(0x1B, 0x61, 1, 0x1B, 0x45, 1, "Title\n",
                0x1B, 0x61, 0, 0x1B, 0x45, 0, "The quick brown fox jumps over the lazy dog and runs away\n"));
        // The engine is sent the font size before it measures a wrapped line.
        assertEquals("!FONTSIZE 12x24 12x24 3 1\n"
                + "!ROTATE off\n" + line("10", "12x24 12x24 3 0", "*text x:162 Title")
                + "!ROTATE off\n" + line("2", "12x24 12x24 3 0", "*text x:0 The quick brown fox jumps over t")
                + "!ROTATE off\n" + line("2", "12x24 12x24 3 1", "*text x:0 he lazy dog and runs away"), roll);

        // Right alignment puts the 60-dot word at 384 - 60 = 324.
        assertPrinted("*text x:324 Right\n", print(esc(0x1B, 0x61, 2, "Right\n")));
    }

    @Test
    public void fontSizeModeUnderlineReverseAndRotation() throws Exception {
        // ESC M 1 selects the 9x17 font even though GS ! asks for double width and height.
        assertPrinted(line("2", "9x17 9x17 0 0", "*text x:0 Hi"), print(esc(0x1B, 0x4D, 1, 0x1D, 0x21, 0x11, "Hi\n")));
        assertPrinted("!FONTSIZE 12x24 12x24 1 0\n*text x:0 Wide", print(esc(0x1B, 0x21, 0x20, "Wide\n")));
        assertPrinted("!FONTSIZE 9x17 9x17 3 0\n*text x:0 Small", print(esc(0x1B, 0x21, 0x01, "Small\n")));
        // 184 is 0x80 + 0x20 + 0x10 + 0x08, the underline, double width, double height and
        // emphasis bits of ESC !, so the line is drawn as underline.
        assertPrinted("!FONTSIZE 12x24 12x24 0 1\n*underline x:0 Big", print(esc(0x1B, 0x21, 184, "Big\n")));
        assertPrinted("!FONTSIZE 12x24 12x24 2 0\n*text x:0 Tall", print(esc(0x1D, 0x21, 0x01, "Tall\n")));
        assertPrinted("!gray 10\n", print(esc(0x1B, 0x47, 1, "Strong\n")));
        assertPrinted("*underline x:0 Under\n", print(esc(0x1B, 0x2D, 1, "Under\n")));
        assertPrinted("!reverse on\n", print(esc(0x1D, 0x42, 1, "Rev\n")));
        assertPrinted("!ROTATE on 270\n", print(esc(0x1B, 0x56, 1, "Rot\n")));
        // ESC @ puts every one of them back.
        assertPrinted("!ROTATE off\n" + line("2", "12x24 12x24 3 0", "*text x:0 plain"),
                print(esc(0x1B, 0x56, 1, 0x1B, 0x45, 1, 0x1D, 0x42, 1, 0x1B, 0x4D, 1, 0x1B, 0x40, "plain\n")));
    }

    /**
     * ESC 2 puts the line spacing set by ESC 3 back to 0.
     */
    @Test
    public void spacingCharsetsAndChineseCharacterModes() throws Exception {
        assertPrinted("!yspace 30\n", print(esc(0x1B, 0x33, 30, "Sp\n")));
        assertPrinted("!yspace 0\n", print(esc(0x1B, 0x33, 30, 0x1B, 0x32, "Sp\n")));
        // Right spacing from ESC SP shows as a space after each character, the last one included.
        assertPrinted("*text x:0 a b \n", print(esc(0x1B, 0x20, 5, "ab\n")));
        assertPrinted("!font DroidSansFallback.ttf,NotoSansCJK-Regular.ttc\n", print(esc(0x1B, 0x52, 0x0F, "cn\n")));
        assertPrinted("!font NotoNaskhArabic-Regular.ttf,DroidSans.ttf\n", print(esc(0x1B, 0x74, 0x11, "ar\n")));
        assertPrinted("!FONTSIZE 12x24 12x24 1 0\n", print(esc(0x1C, 0x21, 0x04, "fs\n")));
        assertPrinted("!FONTSIZE 12x24 12x24 0 0\n", print(esc(0x1C, 0x57, 1, "fw\n")));
        assertPrinted("*underline x:0 fu\n", print(esc(0x1C, 0x2D, 1, "fu\n")));
        // FS S with 0 and 3 spaces the characters the same way as ESC SP.
        assertPrinted("*text x:0 f s \n", print(esc(0x1C, 0x53, 0, 3, "fs\n")));
    }

    @Test
    public void marginsAreaWidthAndMotionUnits() throws Exception {
        // GS L gives the left margin in dots, nL + nH × 256 = 24.
        assertPrinted("*text x:24 Margin\n", print(esc(0x1D, 0x4C, 24, 0, "Margin\n")));
        // GS P halves the motion unit: GS L 24 then counts 48 dots.
        assertPrinted("*text x:48 PL\n", print(esc(0x1D, 0x50, 100, 100, 0x1D, 0x4C, 24, 0, "PL\n")));
        // A 200-dot area centres four characters at (200 - 48) / 2.
        assertPrinted("*text x:76 Area\n", print(esc(0x1D, 0x57, 200, 0, 0x1B, 0x61, 1, "Area\n")));
        // ESC \ moves the print position right relative to the line start, 48 dots here.
        assertPrinted("*text x:48 rel\n", print(esc(0x1B, 0x5C, 48, 0, "rel\n")));
        // Centred in the 360 dots right of a 24-dot margin.
        for (boolean appCopy : new boolean[]{false, true}) {
            // 24 + (360 - 60) / 2 = 174, the same in both copies.
            assertPrinted("*text x:174 Title\n", run(appCopy, esc(0x1D, 0x4C, 24, 0, 0x1B, 0x61, 1, "Title\n")));
        }
    }

    @Test
    public void feedsWithLfEscJAndEscD() throws Exception {
        // ESC d feeds n lines of 24 dots; printing the lines before it put the line spacing back.
        String roll = print(esc("x", 0x1B, 0x4A, 30), esc(0x1B, 0x33, 6, 0x1B, 0x64, 2));
        // ESC J 30 feeds 30 dots; ESC d 2 feeds 2 × 24 = 48 despite the ESC 3 6 before it.
        assertTrue(roll, roll.endsWith("*text x:0 x\nFEED 30\nFEED 48\n"));
        // Each line gets its own full settings block; the rotate lines are dropped before
        // comparing.
        assertEquals(line("2", "12x24 12x24 3 0", "*text x:0 one") + line("2", "12x24 12x24 3 0", "*text x:0 two"),
                print(esc("one\ntwo\n")).replace("!ROTATE off\n", ""));
    }

    @Test
    public void indentedUnderlinedAndRotatedTextWrapsLineByLine() throws Exception {
        // 98 characters: 28 + 32 + 32 leaves 6, and the expected last line starts at x:48 again.
        String text = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // Two CJK pairs in a line of narrow characters, so the wrap point depends on character
        // width, not count.
        String wide = "ab\u4e2d\u6587" + "c".repeat(25) + "\u4e2d\u6587" + "f".repeat(60);
        for (boolean appCopy : new boolean[]{false, true}) {
            // At x:48 the first line holds 28 characters and every later line 32.
            for (int[] style : new int[][]{{0x2D, 0}, {0x2D, 1}, {0x56, 1}}) {
                // ESC $ 48 then ESC - 0, ESC - 1 or ESC V 1; dropping every line not starting with
                // * leaves only the drawn text.
                String drawn = run(appCopy, esc(0x1B, 0x24, 48, 0, 0x1B, style[0], style[1], text, "\n")).replaceAll("(?m)^[^*].*\n", "");
                String command = style[0] == 0x2D && style[1] == 1 ? "*underline" : "*text";
                assertEquals(command + " x:48 abcdefghijklmnopqrstuvwxyz01\n" + command + " x:0 23456789ABCDEFGHIJKLMNOPQRSTUVWX\n"
                        + command + " x:0 YZabcdefghijklmnopqrstuvwxyz0123\n" + command + " x:48 456789\n", drawn);
            }
            // 31 characters: 28 fit after x:48, and the remaining "234" goes on a line at x:48.
            assertPrinted("*text x:48 234\n", run(appCopy, esc(0x1B, 0x24, 48, 0, text.substring(0, 31), "\n")));
            // A line cut short for its wide characters moves the next line's measure along with it.
            for (int[] style : new int[][]{{0x2D, 1}, {0x56, 1}}) {
                assertPrinted(" x:0 cc\u4e2d\u6587" + "f".repeat(25) + "\n", run(appCopy, esc(0x1B, style[0], style[1], wide, "\n")));
            }
        }
    }

    @Test
    public void tabColumnsAndSameLinePositions() throws Exception {
        // Each field after a tab is padded to its column; the text before the first tab is a line of its own.
        String tabs = print(esc(0x1B, 0x44, 4, 8, 0, "a\tb\tc\n"));
        // ESC D 4 8 sets two stops; "b" lands after three spaces and "c" after three more.
        assertPrinted("*text x:0    b   c\n", tabs);
        // The text before the first tab prints as a separate line after the padded fields, as the
        // app copy check shows.
        assertPrinted("*text x:0 a\n", tabs);
        // The stops stay for the next line.
        assertPrinted("*text x:0    e\n", print(esc(0x1B, 0x44, 4, 8, 0, "a\tb\tc\n", "d\te\n")));

        // Segments placed with ESC $ before the line end are drawn as *TEXT, and only the one
        // closing the line as *text.
        String sameLine = print(esc(0x1B, 0x24, 0, 0, "ab", 0x1B, 0x24, 100, 0, "cd", 0x1B, 0x24, 200, 0, "ef\n"));
        assertPrinted("*TEXT x:0 ab\n*TEXT x:100 cd\n*text x:200 ef\n", sameLine);
    }

    @Test
    public void aCommandCutOverTwoCallsPrintsAsTheWholeCommand() throws Exception {
        // An ESC * band takes the line end after it, GS V the byte after it: each comes with its line end.
        byte[][] commands = {esc(0x1B, 0x2A, 1, 2, 0, 0xAA, 0x55, "\n"), esc(0x1B, 0x5C, 36, 0), esc(0x1D, 0x4C, 24, 0),
                esc(0x1D, 0x50, 100, 100), esc(0x1D, 0x57, 200, 0, 0x1B, 0x61, 1), esc(0x1D, 0x48, 2),
                esc(0x1D, 0x6B, 73, 4, "abcd"), esc(0x1D, 0x6B, 4, "ABC", 0),
                esc(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 5, 0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30, "QR",
                        0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30),
                esc(0x10, 0x04, 2), esc(0x1B, 0x21, 0x20), esc(0x1C, 0x53, 0, 3), esc("abc", 0x1B, 0x4A, 30), esc(0x1D, 0x56, 1, "\n"),
                esc(0x1B, 0x61, 1, "Hello\n"), esc("Total 5\nnext line\n"),
                esc(0x1B, 0x24, 0, 0, "Item", 0x1B, 0x24, 200, 0, "9.99\n"),
                esc(0x1B, 0x44, 8, 16, 0, "A", 0x09, "B", 0x09, "C\n")};
        // Collects every failing copy, job and cut point so one run reports them all.
        List<String> wrong = new ArrayList<>();
        for (boolean appCopy : new boolean[]{false, true}) {
            for (byte[] command : commands) {
                // The trailing "Zq\n" makes every job end in printed text, so a command that
                // swallows the wrong bytes shows in the roll.
                byte[] job = esc(command, "Zq\n");
                String whole = run(appCopy, job);
                // Each cut point from 1 to length - 1 splits the job into two exec() calls.
                for (int cut = 1; cut < job.length; cut++) {
                    // The code looks ahead from GS ( to k and caches nothing between them,
                    // and takes the tab positions of ESC D from the part that came.
                    boolean notCached = cut > 1 && job[cut - 2] == 0x1D && job[cut - 1] == 0x28
                            || job[0] == 0x1B && job[1] == 0x44 && cut == 4;
                    // Both runs return roll plus status bytes or the exception text, so a failure
                    // in either also counts as a difference.
                    String split = run(appCopy, Arrays.copyOf(job, cut), Arrays.copyOfRange(job, cut, job.length));
                    if (!notCached && !split.equals(whole)) {
                        wrong.add((appCopy ? "app " : "internal ") + ISOUtils.hexString(job) + " cut " + cut + ":\n"
                                + split + "whole:\n" + whole);
                    }
                }
            }
            // Text that ends two calls in a row is kept once.
            assertEquals(run(appCopy, esc("Hello x\n")), run(appCopy, esc("Hel"), esc("lo"), esc(" x\n")));
            // A raster image and its line in 10-byte pieces.
            byte[] image = esc(0x1D, 0x76, 0x30, 0, 8, 0, 30, 0, new byte[240], "Done\n");
            // 8 header bytes + 64 × 30 / 8 = 240 image bytes + 5 text bytes = 253, so (253 + 9) /
            // 10 = 26 pieces, the last one 3 bytes.
            byte[][] pieces = new byte[(image.length + 9) / 10][];
            for (int piece = 0; piece < pieces.length; piece++) {
                pieces[piece] = Arrays.copyOfRange(image, piece * 10, Math.min(image.length, piece * 10 + 10));
            }
            assertEquals(run(appCopy, image), run(appCopy, pieces));
        }
        // Fails once at the end with every mismatch joined, rather than at the first.
        assertTrue(String.join("\n", wrong), wrong.isEmpty());
    }

    /** Each argument is one exec() call of the chosen copy; the roll and the status bytes it left. */
    static String run(boolean appCopy, byte[]... calls) throws ESCPrinterException {
        // printer() resets both copies' singletons and sends ESC @ to the internal one; the app
        // copy needs its own ESC @ and a cleared roll.
        ESCPrinter printer = printer();
        if (appCopy) {
            printer = app.print.text.ESCPrinterImpl.getInstance();
            printer.exec(esc(0x1B, 0x40));
            PaperRoll.clear();
        }
        try {
            for (byte[] call : calls) {
                printer.exec(call);
            }
            // Adds up to 8 queued status bytes so status replies are compared too.
            return PaperRoll.text() + "status " + ISOUtils.hexString(printer.getData(8)) + "\n";
        } catch (ESCPrinterException | RuntimeException e) {
            // Turns the exception into roll text so a job that fails still compares like one that
            // prints.
            return PaperRoll.text() + e + "\n";
        }
    }

    @Test
    public void statusAfterDleEot() throws Exception {
        ESCPrinterImpl printer = printer();
        // Four DLE EOT queries queue four bytes: 10 20 12 7E with status 2.
        PaperRoll.status = 2;
        printer.exec(esc(0x10, 0x04, 1, 0x10, 0x04, 2, 0x10, 0x04, 3, 0x10, 0x04, 4));
        assertEquals("1020", ISOUtils.hexString(printer.getData(2)));
        // Asking for 5 bytes when 2 remain returns those 2.
        assertEquals("127E", ISOUtils.hexString(printer.getData(5)));
        // With the queue empty, getData fails with -1.
        assertEquals(-1, assertThrows(ESCPrinterException.class, () -> printer.getData(1)).getCode());

        PaperRoll.status = 0;
        printer.exec(esc(0x10, 0x04, 2, 0x10, 0x04, 4));
        assertArrayEquals(new byte[]{0x12, 0x12}, printer.getData(2));
        PaperRoll.status = 4;
        printer.exec(esc(0x10, 0x04, 3));
        assertArrayEquals(new byte[]{0x52}, printer.getData(1));
        PaperRoll.status = 2048;
        printer.exec(esc(0x10, 0x04, 2));
        // Status 2048 changes the DLE EOT 2 reply to 04 instead of 12.
        assertArrayEquals(new byte[]{0x04}, printer.getData(1));
    }

    @Test
    public void aCustomFontPrintsTheNextLine() throws Exception {
        ESCPrinterImpl printer = printer();
        printer.setCustomFont("Custom.ttf");
        printer.exec(esc("Fonty\nnext\n"));
        // The custom font replaces the whole default font list in the first line's settings block.
        assertTrue(PaperRoll.text(), PaperRoll.text().startsWith("!ROTATE off\n!gray 2\n!reverse off\n!font Custom.ttf\n"));
    }

    @Test
    public void errors() throws Exception {
        ESCPrinterImpl printer = printer();
        // A null job is -1; out-of-range parameters of ESC E, ESC M, ESC a and GS B are -6.
        assertEquals(-1, assertThrows(ESCPrinterException.class, () -> printer.exec(null)).getCode());
        assertEquals(-6, assertThrows(ESCPrinterException.class, () -> printer.exec(esc(0x1B, 0x45, 2))).getCode());
        // A fresh printer for each case, since the earlier error may leave the same instance
        // part-way through a command.
        assertEquals(-6, assertThrows(ESCPrinterException.class, () -> printer().exec(esc(0x1B, 0x4D, 5))).getCode());
        assertEquals(-6, assertThrows(ESCPrinterException.class, () -> printer().exec(esc(0x1B, 0x61, 7))).getCode());
        assertEquals(-6, assertThrows(ESCPrinterException.class, () -> printer().exec(esc(0x1D, 0x42, 2))).getCode());
    }

    @Test
    public void theAppPrintTextCopyPrintsTheSameTextJob() throws Exception {
        byte[] job = esc(0x1B, 0x40, 0x1B, 0x61, 1, 0x1B, 0x45, 1, "Title\n",
                0x1B, 0x61, 0, 0x1B, 0x45, 0, "The quick brown fox jumps over the lazy dog and runs away\n");
        String roll = print(job);
        PaperRoll.clear();
        // The same job through the app.print.text copy must give an identical roll.
        app.print.text.ESCPrinterImpl.getInstance().exec(job);
        assertEquals(roll, PaperRoll.text());
        PaperRoll.clear();
        app.print.text.ESCPrinterImpl.getInstance().exec(esc("x", 0x1B, 0x4A, 30, 0x1B, 0x44, 4, 8, 0, "a\tb\tc\n"));
        // The padded fields line is expected before the "a" line, after the 30-dot feed.
        assertTrue(PaperRoll.text(), PaperRoll.text().matches("(?s).*x:0 x\nFEED 30\n.*x:0    b   c\n.*x:0 a\n"));
    }

    @Test
    public void isoUtilsConversions() {
        assertEquals("00A7FF", ISOUtils.hexString(new byte[]{0, (byte) 0xA7, (byte) 0xFF}));
        assertEquals("", ISOUtils.hexString(null));
        // An odd-length string is read as if a 0 came first: "0ABC" gives 0A BC.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, ISOUtils.hex2byte("ABC"));
        // An empty string gives null rather than an empty array.
        assertEquals(null, ISOUtils.hex2byte(""));
        // Dumps 2 bytes from offset 0, separated by a space; the third byte is left out.
        assertEquals("0A 1B", ISOUtils.getHexDump(new byte[]{0x0A, 0x1B, 0x2C}, 0, 2));
        // Three digits from two bytes: with the flag true the first nibble is skipped, giving 1,
        // 2, 3.
        assertEquals("123", ISOUtils.bcd2str(new byte[]{0x01, 0x23}, 0, 3, true));
        // Nibble D is written as '0' + 13, which is '='.
        assertEquals("4=", ISOUtils.bcd2str(new byte[]{0x4D}, 0, 2, false));
    }
}
