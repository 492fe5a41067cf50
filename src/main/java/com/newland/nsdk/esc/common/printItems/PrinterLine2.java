/*
 * Turns one line of text and a snapshot of printer settings into a script string, returned by
 * format(). The script holds "!" settings commands and "*text", "*underline" or "*line" drawing
 * commands. format() takes one of three routes: extra lines from the settings list, a wrapped
 * route for ordinary text, or a raw route that prints the bytes in one command. The wrapped route
 * cuts lines with getCharWidth, getCharsPerLine, getMaxCharsFirstLine and getLineCount, corrects
 * each cut with checkPrintWidth through the TTFPrint engine, and places the last line with
 * getLineOffset. Zoom, alignment and the lineStart/lineEnd cursors are fields that format()
 * changes, so a second format() call on one instance starts from the state the first call left.
 */
package com.newland.nsdk.esc.common.printItems;

import android.os.Build;
import android.util.Log;

import com.newland.esc.module.printer.TTFPrint;
import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.utils.ISOUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * All settings are public fields, so a caller can overwrite any default taken from the settings
 * snapshot after construction and before format().
 */
public class PrinterLine2 extends PrinterItem {

    /**
     * Snapshot from ESCPrinterConfigs.getInstance().clone(); the text-list route reads its
     * alignment here instead of from the alignment field.
     */
    public ESCPrinterConfigs printerConfigs;

    /**
     * Text to print; decoded as UTF-8 on the wrapped and text-list routes and with the platform
     * default charset on the raw route.
     */
    public byte[] textBytes;
    /**
     * Dots reserved before the first line; any nonzero value sends format() down the first-line
     * route and forces alignment to 0.
     */
    public int leftMargin;
    /**
     * Compared with ESCPrinterConfigs.SIZE_SMALL to choose the 9-dot "9x17" cell; any other value
     * means the 12-dot "12x24" cell.
     */
    public int fontType;
    /**
     * Written as "!reverse on" or "off"; when true, a nonzero textMode falls back to *text instead
     * of *underline.
     */
    public boolean reverse;

    /**
     * Written verbatim as the "!yspace" value of every command block.
     */
    public int lineSpacing;
    public int gray;
    public String fontName;
    /**
     * 0 selects plain *text output; any other value selects *underline, but only when rotation is
     * 0 and reverse is false.
     */
    public int textMode;
    /**
     * Horizontal multiplier of the character cell; format() turns 0 into 1, and together with
     * yZoom it picks the number from getFontMode().
     */
    public int xZoom;
    public int yZoom;
    /**
     * Dots of indent: the x of every middle line, added to leftMargin for left-aligned lines, and
     * taken off the usable width in getLineOffset.
     */
    public int indent;
    public int fontStyle;
    /**
     * Compared with the ESCPrinterConfigs ALIGN_ constants in getLineOffset; a value matching none
     * of them gives every positioned line an x of 0.
     */
    public int alignment;

    /**
     * Extra dots wanted between characters; addCharSpacing turns it into whole spaces after each
     * character before any wrapping is measured.
     */
    public int characterSpacing;
    /**
     * Printable width in dots; any value other than 384 replaces the model default in every width
     * calculation.
     */
    public int lineWidth;
    /**
     * When true, format() skips spacing, character replacement and wrapping and emits the bytes as
     * a single *text command.
     */
    public boolean isRaw;
    /**
     * 90, 180 and 270 become "!ROTATE on N"; any other value gives "off", and a nonzero rotation
     * keeps textMode from choosing underline.
     */
    public int rotation;
    /**
     * When true and textLines is not empty, the textLines entries are written before the text and
     * the wrapped route is skipped.
     */
    public boolean useTextList;
    /**
     * Entries copied into the script verbatim on the text-list route.
     */
    public List<String> textLines;

    /**
     * Character indices into the spaced text marking the segment being written; as fields they
     * keep their values after format() returns.
     */
    public int lineStart;
    public int lineEnd;

    public PrinterLine2() {
        // Every default below is read from this clone rather than from the shared instance.
        this.printerConfigs = ESCPrinterConfigs.getInstance().clone();

        this.textBytes = printerConfigs.getLogoData();
        this.leftMargin = printerConfigs.getCharSpacing();
        this.fontType = printerConfigs.getLineSpacing();
        this.reverse = printerConfigs.isInverseEnabled();
        this.lineSpacing = printerConfigs.getPrintSpeed();
        this.gray = printerConfigs.getLineFeedMode();
        this.fontName = printerConfigs.getFontFiles();
        this.textMode = printerConfigs.getFontWidth();
        this.xZoom = printerConfigs.getColumnOffset();
        this.yZoom = printerConfigs.getCutMode();
        this.indent = printerConfigs.getHorizontalOffset();
        this.fontStyle = printerConfigs.getPaperWidth();
        this.alignment = printerConfigs.getAlignment();

        this.characterSpacing = printerConfigs.getPrintDensity();
        this.lineWidth = printerConfigs.getPrintWidthDots();
        this.isRaw = printerConfigs.isChineseEnabled();
        this.rotation = printerConfigs.getPrintOffsetY();
        this.useTextList = printerConfigs.isNonAsciiEnabled();
        this.textLines = printerConfigs.getExtraFontNames();

        // The leftMargin 0 wrapping loop starts from lineEnd, so it depends on this 0; format()
        // never resets it.
        this.lineStart = 0;
        this.lineEnd = 0;
    }

    /**
     * Builds the whole script in one StringBuilder. Every route writes a full settings block
     * (rotation, gray, reverse, font, yspace, font size) before each drawing command, so each
     * printed line carries its own settings.
     */
    @Override
    public String format() throws ESCPrinterException {
        StringBuilder builder = new StringBuilder();
        String result = "";
        // Zoom 0 is treated as 1 before any width is computed, because getCharWidth multiplies by
        // xZoom and a 0 cell would make the per-line counts divide by zero.
        if (xZoom == 0) {
            xZoom = 1;
        }
        if (yZoom == 0) {
            yZoom = 1;
        }
        // With a left margin, alignment is forced to 0, which changes the x getLineOffset gives
        // the last line; the change stays in the field.
        if(leftMargin != 0){
            alignment = 0;
        }
        // Spacing is added before wrapping, so the padding spaces count toward every line length:
        // with characterSpacing 5 and a 12-dot cell, "ab" becomes "a b " and is counted as four
        // characters.
        String tempText = new String(textBytes, StandardCharsets.UTF_8);
        String text = addCharSpacing(tempText);

        // Full-width parentheses and comma are swapped for their ASCII forms before lengths are
        // used, so each counts as one narrow character when lines are cut.
        text = text.replaceAll("\uFF08", "(");
        text = text.replaceAll("\uFF09", ")");
        text = text.replaceAll("\uFF0C", ",");
        // indentOffset is just indent; lineCount divides the spaced length by getCharsPerLine,
        // while the first line holds getMaxCharsFirstLine characters, a count that shrinks as
        // leftMargin grows and that lineCount takes in below.
        int indentOffset = getIndentOffset();
        int lineCount = getLineCount(text);
        int currentLineStart = getMaxCharsFirstLine();
        // Clamped so text.substring(0, currentLineStart) on the first-line route never runs past
        // the end of a short text.
        if (text.length() < currentLineStart) {
            currentLineStart = text.length();
        }
        // With a left margin the first line is the shorter one, then full lines follow.
        if (leftMargin != 0) {
            lineCount = getLineCount(text.substring(currentLineStart)) + 1;
        }
        // Text-list route: one settings block, then every textLines entry, then the text itself as
        // one unwrapped command.
        if (useTextList && textLines.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("!ROTATE %s\n" +
                            "!gray %d\n" +
                            "!reverse %s\n" +
                            "!font %s\n" +
                            "!yspace %d\n" +
                            "!FONTSIZE %s %s %d 1\n",
                    getRotationValue(),
                    gray,
                    getReverseState(),
                    fontName,
                    lineSpacing,
                    getFontSizeName(),
                    getFontSizeName(),
                    getFontMode()
                    ));
            // Entries are appended with no separator, so each must end in its own newline to stay
            // a separate script command.
            for (int i = 0; i < textLines.size(); i++) {
                sb.append(textLines.get(i));
            }
            // Reads alignment from the snapshot, so the leftMargin override of the alignment field
            // does not apply here; right alignment uses the "r" form instead of a computed x.
            if(printerConfigs.getAlignment() == ESCPrinterConfigs.ALIGN_RIGHT)
                sb.append(String.format("*text r %s\n", text));
            else
                sb.append(String.format("*text x:%d %s\n", getLineOffset(text), text));

            builder.append(sb.toString());
            // Clears the list returned by the shared ESCPrinterConfigs instance once its entries
            // have been written.
            ESCPrinterConfigs.getInstance().getExtraFontNames().clear();
        } else if (!isRaw){
            // First-line route, used when leftMargin is nonzero. The first line is cut at
            // currentLineStart and drawn at indent plus leftMargin. The middle lines are drawn at
            // indentOffset, and the last piece is placed by getLineOffset.
            if (leftMargin != 0) {
            // textMode 0 draws with *text; the next two branches draw the same layout with
            // *underline (rotation 0, not reversed) or with *text.
            if (this.textMode == 0) {
                    builder.append(String.format("!ROTATE %s\n" +
                                    "!gray %d\n" +
                                    "!reverse %s\n" +
                                    "!font %s\n" +
                                    "!yspace %d\n" +
                                    "!FONTSIZE %s %s %d 1\n" +
                                    "*text x:%d %s\n",
                            getRotationValue(),
                            gray,
                            getReverseState(),
                            fontName,
                            lineSpacing,
                            getFontSizeName(),
                            getFontSizeName(),
                            getFontMode(),
                            indentOffset + leftMargin,
                            text.substring(0, currentLineStart)));

                    // lineEnd now marks the end of the first line; each middle line starts where
                    // the previous one ended.
                    this.lineEnd = currentLineStart;
                    //中间行
                    if (lineCount - 2 > 0) {
                        // Runs lineCount - 2 times, because the first line and the tail are
                        // written outside the loop.
                        for (int i = 0; i < lineCount - 2; i++) {
                            this.lineStart = this.lineEnd;
                            // The measured window is the next getCharsPerLine characters from
                            // lineStart, cut at the end of the text, compared against a full line.
                            int rightSpace = checkPrintWidth(text.substring(lineStart, Math.min(lineStart + getCharsPerLine(), text.length())), getCharsPerLine());
                            if (rightSpace != 0) {
                                // Any nonzero correction is taken off the step. Example:
                                // getCharsPerLine 32 and rightSpace 2 give a step of 30. A
                                // measuring error (-999) gives 1031, which the clamp below cuts
                                // back to the text length.
                                lineEnd += getCharsPerLine() - rightSpace;
                            } else {
                                lineEnd += getCharsPerLine();
                            }
                            // Keeps substring(lineStart, lineEnd) inside the text; once clamped,
                            // later passes produce an empty segment.
                            if (lineEnd > text.length()) {
                                lineEnd = text.length() ;
                            }
                            // A segment made only of '-' characters is drawn as a single *line
                            // command instead of text; an empty segment counts as such.
                            if(isDashLine(text.substring(lineStart, lineEnd))){
                                builder.append("*line\n");
                            }else {
                                builder.append(String.format("!ROTATE %s\n" +
                                                "!gray %d\n" +
                                                "!reverse %s\n" +
                                                "!font %s\n" +
                                                "!yspace %d\n" +
                                                "!FONTSIZE %s %s %d 1\n" +
                                                "*text x:%d %s\n",
                                        getRotationValue(),
                                        gray,
                                        getReverseState(),
                                        fontName,
                                        lineSpacing,
                                        getFontSizeName(),
                                        getFontSizeName(),
                                        getFontMode(),
                                        indentOffset,
                                        text.substring(lineStart, lineEnd)));                            }
                        }
                        // Whatever remains after the loop becomes one more line, placed by
                        // getLineOffset so that alignment applies to it.
                        if (lineEnd != text.length()) {
                            builder.append(String.format("!ROTATE %s\n" +
                                            "!gray %d\n" +
                                            "!reverse %s\n" +
                                            "!font %s\n" +
                                            "!yspace %d\n" +
                                            "!FONTSIZE %s %s %d 1\n" +
                                            "*text x:%d %s\n",
                                    getRotationValue(),
                                    gray,
                                    getReverseState(),
                                    fontName,
                                    lineSpacing,
                                    getFontSizeName(),
                                    getFontSizeName(),
                                    getFontMode(),
                                    getLineOffset(text.substring(lineEnd)),
                                    text.substring(lineEnd)));
                        }
                    } else if (lineCount - 2 == 0) {
                        // Exactly two lines: everything after the first line becomes the tail,
                        // with no measuring. With lineCount 1 the text fits the first line, the
                        // only one written.
                        builder.append(String.format("!ROTATE %s\n" +
                                        "!gray %d\n" +
                                        "!reverse %s\n" +
                                        "!font %s\n" +
                                        "!yspace %d\n" +
                                        "!FONTSIZE %s %s %d 1\n" +
                                        "*text x:%d %s\n",
                                getRotationValue(),
                                gray,
                                getReverseState(),
                                fontName,
                                lineSpacing,
                                getFontSizeName(),
                                getFontSizeName(),
                                getFontMode(),
                                getLineOffset(text.substring(currentLineStart)),
                                text.substring(currentLineStart)));
                    }
            } else if (rotation == 0 && !reverse) {
                    //underline
                    builder.append(String.format("!ROTATE %s\n" +
                                    "!gray %d\n" +
                                    "!reverse %s\n" +
                                    "!font %s\n" +
                                    "!yspace %d\n" +
                                    "!FONTSIZE %s %s %d 1\n" +
                                    "*underline x:%d %s\n",
                            getRotationValue(),
                            gray,
                            getReverseState(),
                            fontName,
                            lineSpacing,
                            getFontSizeName(),
                            getFontSizeName(),
                            getFontMode(),
                            indentOffset + leftMargin,
                            text.substring(0, currentLineStart)));

                    // Same first-line, middle-line and tail layout as the *text branch above, but
                    // every line is drawn with *underline.
                    this.lineEnd = currentLineStart;
                    //中间行
                    if (lineCount - 2 > 0) {
                        for (int i = 0; i < lineCount - 2; i++) {
                            this.lineStart = this.lineEnd;
                            int rightSpace = checkPrintWidth(text.substring(lineStart, Math.min(lineStart + getCharsPerLine(), text.length())), getCharsPerLine());
                            if (rightSpace != 0) {
                                lineEnd += getCharsPerLine() - rightSpace;
                            } else {
                                lineEnd += getCharsPerLine();
                            }
                            if (lineEnd > text.length()) {
                                lineEnd = text.length() ;
                            }
                            if(isDashLine(text.substring(lineStart, lineEnd))){
                                builder.append("*line\n");
                            }else {
                                builder.append(String.format("!ROTATE %s\n" +
                                                "!gray %d\n" +
                                                "!reverse %s\n" +
                                                "!font %s\n" +
                                                "!yspace %d\n" +
                                                "!FONTSIZE %s %s %d 1\n" +
                                                "*underline x:%d %s\n",
                                        getRotationValue(),
                                        gray,
                                        getReverseState(),
                                        fontName,
                                        lineSpacing,
                                        getFontSizeName(),
                                        getFontSizeName(),
                                        getFontMode(),
                                        indentOffset,
                                        text.substring(lineStart, lineEnd)));
                            }
                        }
                        if (lineEnd != text.length()) {
                            builder.append(String.format("!ROTATE %s\n" +
                                            "!gray %d\n" +
                                            "!reverse %s\n" +
                                            "!font %s\n" +
                                            "!yspace %d\n" +
                                            "!FONTSIZE %s %s %d 1\n" +
                                            "*underline x:%d %s\n",
                                    getRotationValue(),
                                    gray,
                                    getReverseState(),
                                    fontName,
                                    lineSpacing,
                                    getFontSizeName(),
                                    getFontSizeName(),
                                    getFontMode(),
                                    getLineOffset(text.substring(lineEnd)),
                                    text.substring(lineEnd)));
                        }
                    } else if (lineCount - 2 == 0) {
                        builder.append(String.format("!ROTATE %s\n" +
                                        "!gray %d\n" +
                                        "!reverse %s\n" +
                                        "!font %s\n" +
                                        "!yspace %d\n" +
                                        "!FONTSIZE %s %s %d 1\n" +
                                        "*underline x:%d %s\n",
                                getRotationValue(),
                                gray,
                                getReverseState(),
                                fontName,
                                lineSpacing,
                                getFontSizeName(),
                                getFontSizeName(),
                                getFontMode(),
                                getLineOffset(text.substring(currentLineStart)),
                                text.substring(currentLineStart)));
                    }

            } else {
                    // Reached when textMode is nonzero but rotation is set or reverse is on; same
                    // layout as the underline branch, drawn with *text.
                    builder.append(String.format("!ROTATE %s\n" +
                                    "!gray %d\n" +
                                    "!reverse %s\n" +
                                    "!font %s\n" +
                                    "!yspace %d\n" +
                                    "!FONTSIZE %s %s %d 1\n" +
                                    "*text x:%d %s\n",
                            getRotationValue(),
                            gray,
                            getReverseState(),
                            fontName,
                            lineSpacing,
                            getFontSizeName(),
                            getFontSizeName(),
                            getFontMode(),
                            indentOffset + leftMargin,
                            text.substring(0, currentLineStart)));
                    this.lineEnd = currentLineStart;
                    //中间行
                    if (lineCount - 2 > 0) {
                        for (int i = 0; i < lineCount - 2; i++) {
                            this.lineStart = this.lineEnd;
                            int rightSpace = checkPrintWidth(text.substring(lineStart, Math.min(lineStart + getCharsPerLine(), text.length())), getCharsPerLine());
                            if (rightSpace != 0) {
                                lineEnd += getCharsPerLine() - rightSpace;
                            } else {
                                lineEnd += getCharsPerLine();
                            }
                            if (lineEnd > text.length()) {
                                lineEnd = text.length() ;
                            }
                            if(isDashLine(text.substring(lineStart, lineEnd))){
                                builder.append("*line\n");
                            }else {
                                builder.append(String.format("!ROTATE %s\n" +
                                                "!gray %d\n" +
                                                "!reverse %s\n" +
                                                "!font %s\n" +
                                                "!yspace %d\n" +
                                                "!FONTSIZE %s %s %d 1\n" +
                                                "*text x:%d %s\n",
                                        getRotationValue(),
                                        gray,
                                        getReverseState(),
                                        fontName,
                                        lineSpacing,
                                        getFontSizeName(),
                                        getFontSizeName(),
                                        getFontMode(),
                                        indentOffset ,
                                        text.substring(lineStart, lineEnd)));
                            }
                        }
                        if (lineEnd != text.length()) {
                            builder.append(String.format("!ROTATE %s\n" +
                                            "!gray %d\n" +
                                            "!reverse %s\n" +
                                            "!font %s\n" +
                                            "!yspace %d\n" +
                                            "!FONTSIZE %s %s %d 1\n" +
                                            "*text x:%d %s\n",
                                    getRotationValue(),
                                    gray,
                                    getReverseState(),
                                    fontName,
                                    lineSpacing,
                                    getFontSizeName(),
                                    getFontSizeName(),
                                    getFontMode(),
                                    getLineOffset(text.substring(lineEnd)),
                                    text.substring(lineEnd)));
                        }
                    } else if (lineCount - 2 == 0) {
                        builder.append(String.format("!ROTATE %s\n" +
                                        "!gray %d\n" +
                                        "!reverse %s\n" +
                                        "!font %s\n" +
                                        "!yspace %d\n" +
                                        "!FONTSIZE %s %s %d 1\n" +
                                        "*text x:%d %s\n",
                                getRotationValue(),
                                gray,
                                getReverseState(),
                                fontName,
                                lineSpacing,
                                getFontSizeName(),
                                getFontSizeName(),
                                getFontMode(),
                                getLineOffset(text.substring(currentLineStart)),
                                text.substring(currentLineStart)));
                    }
            }
            } else {
                // Route for leftMargin 0: each line holds up to getCharsPerLine characters, the
                // loop writes every line but the last, and the last is placed by getLineOffset.
                if (this.textMode == 0) {
                        if (lineCount > 1) {
                            // Runs lineCount - 1 times, starting from the lineEnd left in the
                            // field.
                            for (int i = 0; i < lineCount - 1; i++) {
                                lineStart = lineEnd;
                                // While lineEnd is 0 the window is picked by i. After that, the
                                // window of getCharsPerLine characters starts at lineEnd and so
                                // follows the corrected cuts. Example: 32 per line and 33 measured
                                // cells make checkPrintWidth return 2, and the line ends at 30.
                                int rightSpace = checkPrintWidth((lineEnd == 0 ? text.substring(i * getCharsPerLine(), (i + 1) * getCharsPerLine()) : text.substring(lineEnd, Math.min(lineEnd + getCharsPerLine(), text.length())))
                                        , getCharsPerLine());
                                // Negative corrections lengthen the step: a window of 30 cells
                                // against 32 returns -1, so lineEnd advances 33.
                                if ( rightSpace!= 0) {
                                    lineEnd += getCharsPerLine() - rightSpace;
                                } else {
                                    lineEnd += getCharsPerLine();
                                }
                                if(lineEnd > text.length()) {
                                    lineEnd = text.length();
                                }
                                if(isDashLine(text.substring(lineStart, lineEnd))){
                                    builder.append("*line\n");
                                }else {
                                    // In this textMode 0 branch the middle lines and the
                                    // single-line case end the FONTSIZE command with 0, while the
                                    // tail ends it with 1 as every other route does.
                                    builder.append(String.format("!ROTATE %s\n" +
                                                    "!gray %d\n" +
                                                    "!reverse %s\n" +
                                                    "!font %s\n" +
                                                    "!yspace %d\n" +
                                                    "!FONTSIZE %s %s %d 0\n" +
                                                    "*text x:%d %s\n",
                                            getRotationValue(),
                                            gray,
                                            getReverseState(),
                                            fontName,
                                            lineSpacing,
                                            getFontSizeName(),
                                            getFontSizeName(),
                                            getFontMode(),
                                            indentOffset,
                                            text.substring(lineStart, lineEnd)));
                                }
                            }
                            // Tail after the loop, placed by getLineOffset.
                            if (lineEnd != text.length()) {
                                builder.append(String.format("!ROTATE %s\n" +
                                                "!gray %d\n" +
                                                "!reverse %s\n" +
                                                "!font %s\n" +
                                                "!yspace %d\n" +
                                                "!FONTSIZE %s %s %d 1\n" +
                                                "*text x:%d %s\n",
                                        getRotationValue(),
                                        gray,
                                        getReverseState(),
                                        fontName,
                                        lineSpacing,
                                        getFontSizeName(),
                                        getFontSizeName(),
                                        getFontMode(),
                                        getLineOffset(text.substring(lineEnd)),
                                        text.substring(lineEnd)));
                            }
                        } else {
                            // The text fits on one line or is empty, so it is written once at the
                            // getLineOffset position.
                            builder.append(String.format("!ROTATE %s\n" +
                                            "!gray %d\n" +
                                            "!reverse %s\n" +
                                            "!font %s\n" +
                                            "!yspace %d\n" +
                                            "!FONTSIZE %s %s %d 0\n" +
                                            "*text x:%d %s\n",
                                    getRotationValue(),
                                    gray,
                                    getReverseState(),
                                    fontName,
                                    lineSpacing,
                                    getFontSizeName(),
                                    getFontSizeName(),
                                    getFontMode(),
                                    getLineOffset(text),
                                    text));
                        }
                } else if (rotation == 0 && !reverse) {
                        // Underline variant for leftMargin 0, with the same loop, tail and
                        // single-line cases as the branch above.
                        if (lineCount > 1) {
                            for (int i = 0; i < lineCount - 1; i++) {
                                lineStart = lineEnd;
                                // As in the textMode 0 branch, the window follows the corrected cuts.
                                int rightSpace = checkPrintWidth(text.substring(lineStart, Math.min(lineStart + getCharsPerLine(), text.length())), getCharsPerLine());
                                if (rightSpace != 0) {
                                    lineEnd += getCharsPerLine() - rightSpace;
                                } else {
                                    lineEnd += getCharsPerLine();
                                }
                                if(lineEnd > text.length()) {
                                    lineEnd = text.length();
                                }
                                if(isDashLine(text.substring(lineStart, lineEnd))){
                                    builder.append("*line\n");
                                }else {
                                    builder.append(String.format("!ROTATE %s\n" +
                                                    "!gray %d\n" +
                                                    "!reverse %s\n" +
                                                    "!font %s\n" +
                                                    "!yspace %d\n" +
                                                    "!FONTSIZE %s %s %d 1\n" +
                                                    "*underline x:%d %s\n",
                                            getRotationValue(),
                                            gray,
                                            getReverseState(),
                                            fontName,
                                            lineSpacing,
                                            getFontSizeName(),
                                            getFontSizeName(),
                                            getFontMode(),
                                            indentOffset,
                                            text.substring(lineStart, lineEnd)));
                                }
                            }
                            if (lineEnd != text.length()) {
                                builder.append(String.format("!ROTATE %s\n" +
                                                "!gray %d\n" +
                                                "!reverse %s\n" +
                                                "!font %s\n" +
                                                "!yspace %d\n" +
                                                "!FONTSIZE %s %s %d 1\n" +
                                                "*underline x:%d %s\n",
                                        getRotationValue(),
                                        gray,
                                        getReverseState(),
                                        fontName,
                                        lineSpacing,
                                        getFontSizeName(),
                                        getFontSizeName(),
                                        getFontMode(),
                                        getLineOffset(text.substring(lineEnd)),
                                        text.substring(lineEnd)));
                            }
                        } else {
                            // Single-line underline case, placed by getLineOffset over the whole
                            // text.
                            builder.append(String.format("!ROTATE %s\n" +
                                            "!gray %d\n" +
                                            "!reverse %s\n" +
                                            "!font %s\n" +
                                            "!yspace %d\n" +
                                            "!FONTSIZE %s %s %d 1\n" +
                                            "*underline x:%d %s\n",
                                    getRotationValue(),
                                    gray,
                                    getReverseState(),
                                    fontName,
                                    lineSpacing,
                                    getFontSizeName(),
                                    getFontSizeName(),
                                    getFontMode(),
                                    getLineOffset(text),
                                    text));
                        }

                } else {
                        // Plain *text for a nonzero textMode with rotation or reverse set; the
                        // lines are cut the same way as in the underline branch.
                        if (lineCount > 1) {
                            for (int i = 0; i < lineCount - 1; i++) {
                                lineStart = lineEnd;
                                int rightSpace = checkPrintWidth(text.substring(lineStart, Math.min(lineStart + getCharsPerLine(), text.length())), getCharsPerLine());
                                if (rightSpace != 0) {
                                    lineEnd += getCharsPerLine() - rightSpace ;
                                } else {
                                    lineEnd += getCharsPerLine();
                                }
                                if(lineEnd>text.length()){
                                    lineEnd = text.length();
                                }
                                if(isDashLine(text.substring(lineStart, lineEnd))){
                                    builder.append("*line\n");
                                }else {
                                    builder.append(String.format("!ROTATE %s\n" +
                                                    "!gray %d\n" +
                                                    "!reverse %s\n" +
                                                    "!font %s\n" +
                                                    "!yspace %d\n" +
                                                    "!FONTSIZE %s %s %d 1\n" +
                                                    "*text x:%d %s\n",
                                            getRotationValue(),
                                            gray,
                                            getReverseState(),
                                            fontName,
                                            lineSpacing,
                                            getFontSizeName(),
                                            getFontSizeName(),
                                            getFontMode(),
                                            indentOffset,
                                            text.substring(lineStart, lineEnd)));
                                }
                            }
                            if (lineEnd != text.length()) {
                                builder.append(String.format("!ROTATE %s\n" +
                                                "!gray %d\n" +
                                                "!reverse %s\n" +
                                                "!font %s\n" +
                                                "!yspace %d\n" +
                                                "!FONTSIZE %s %s %d 1\n" +
                                                "*text x:%d %s\n",
                                        getRotationValue(),
                                        gray,
                                        getReverseState(),
                                        fontName,
                                        lineSpacing,
                                        getFontSizeName(),
                                        getFontSizeName(),
                                        getFontMode(),
                                        getLineOffset(text.substring(lineEnd)),
                                        text.substring(lineEnd)));
                            }
                        } else {
                            // Single-line case, placed by getLineOffset over the whole text.
                            builder.append(String.format("!ROTATE %s\n" +
                                            "!gray %d\n" +
                                            "!reverse %s\n" +
                                            "!font %s\n" +
                                            "!yspace %d\n" +
                                            "!FONTSIZE %s %s %d 1\n" +
                                            "*text x:%d %s\n",
                                    getRotationValue(),
                                    gray,
                                    getReverseState(),
                                    fontName,
                                    lineSpacing,
                                    getFontSizeName(),
                                    getFontSizeName(),
                                    getFontMode(),
                                    getLineOffset(text),
                                    text));
                        }

                }
            }
        }else {
            // Raw route: platform-default decoding, no character spacing, no full-width
            // replacement and no wrapping; getLineOffset on this string gives the x.
            String data = new String(textBytes);
            builder.append(String.format("!ROTATE %s\n" +
                            "!gray %d\n" +
                            "!reverse %s\n" +
                            "!font %s\n" +
                            "!yspace %d\n" +
                            "!FONTSIZE %s %s %d 1\n" +
                            "*text x:%d %s\n",
                    getRotationValue(),
                    gray,
                    getReverseState(),
                    fontName,
                    lineSpacing,
                    getFontSizeName(),
                    getFontSizeName(),
                    getFontMode(),
                    getLineOffset(data),
                    data));
        }


        // Every route appends at least one block, so the built script is returned; the empty
        // string is only a fallback.
        if (!builder.toString().isEmpty()) {
            result = builder.toString();
        }
        return result;
    }

    /**
     * Maps the (xZoom, yZoom) pair to the number in the third FONTSIZE slot: 2x2 gives 0, 2x1
     * gives 1, 1x2 gives 2, 1x1 gives 3, 3x3 gives 4, 3x1 gives 5, 1x3 gives 6. Any other pair,
     * such as 3x2, also gives 3, while getCharWidth still multiplies by the actual xZoom.
     */
    public int getFontMode() {
        Log.d("getPrnMode", "xFontzoom:" + xZoom + "  yFontZoom:" + yZoom);
        if (xZoom == 2 && yZoom == 2) {
            return 0;
        } else if (xZoom == 2 && yZoom == 1) {
            return 1;
        } else if (xZoom == 1 && yZoom == 2) {
            return 2;
        } else if (xZoom == 1 && yZoom == 1) {
            return 3;
        }else if (xZoom == 3 && yZoom == 3) {
            return 4;
        }else if (xZoom == 3 && yZoom == 1) {
            return 5;
        }else if (xZoom == 1 && yZoom == 3) {
            return 6;
        } else {
            return 3;
        }

    }

    public final String getReverseState() {
        return reverse ? "on" : "off";
    }

    /**
     * The same name fills both size slots of FONTSIZE: SIZE_SMALL gives "9x17", any other fontType
     * "12x24".
     */
    public final String getFontSizeName() {
        return (this.fontType == ESCPrinterConfigs.SIZE_SMALL ? "9x17" : "12x24");
    }

    /**
     * Cell width in dots behind all wrapping math: 9 * xZoom for the small font, else 12 * xZoom,
     * so the 12-dot font at xZoom 2 is 24 dots.
     */
    public final int getCharWidth() {
        return (this.fontType == ESCPrinterConfigs.SIZE_SMALL) ? 9 * xZoom : 12 * xZoom;
    }

    /**
     * 计算第一行可打印字符个数
     */
    public final int getMaxCharsFirstLine() {
        int charWidth = getCharWidth();
        // The default here is 574 dots when isCposModel() is true, while the other width methods
        // use 576.
        int lineMaxLen = isCposModel() ?  574: 384;
        // Any lineWidth other than 384 replaces the default, so a lineWidth of 384 on such a model
        // keeps the model default.
        if(lineWidth != 384)
            lineMaxLen = lineWidth;
        // Example: 384 dots, leftMargin 48 and a 12-dot cell give floor(336 / 12) = 28 characters;
        // a leftMargin wider than the line gives a negative count.
        int reduceLength = (int) Math.floor(((lineMaxLen - leftMargin) / (charWidth * 1.0)));
        Log.d("PrintLine2", "reduceLength:" + reduceLength);
        return reduceLength;
    }

    /**
     * 计算中间行每行打印字符个数
     */
    public final int getCharsPerLine() {
        // Same width choice as getMaxCharsFirstLine but with 576 for the model default and no
        // margin deducted.
        int lineMaxLen = isCposModel() ? 576 : 384;
        if(lineWidth != 384)
            lineMaxLen = lineWidth;
        // Example: 384 / 12 gives 32 characters per line, 576 / 24 gives 24.
        int EachLineTextLength = (int) Math.floor((lineMaxLen / (getCharWidth() * 1.0)));
        Log.d("PrintLine2", "EachLineTextLength:" + EachLineTextLength );
        return EachLineTextLength;
    }

    /**
     * 计算行数
     */
    public final int getLineCount(String text) {
        // Counts lines by character count, not measured width: ceil(length / floor(width / cell)).
        int textLength = text.length();
        int times = getCharWidth();
        int lineMaxLen = isCposModel() ? 576: 384;
        if(lineWidth != 384)
            lineMaxLen = lineWidth;
        Log.d("PrintLine2", "times:" + times + "   lineMaxLen:" + lineMaxLen);
        int EachLineTextLength = (int) Math.floor((lineMaxLen / (times * 1.0)));
        // Example: 70 characters at 32 per line give 3 lines; an empty text gives 0.
        return (int) Math.ceil(textLength / (EachLineTextLength * 1.0));
    }

    /**
     * 计算每行的偏移量
     *
     * @return 偏移量
     */
    public final int getLineOffset(String text) {
        // Computes the x in dots of one line. At most getCharsPerLine characters are counted, so
        // an overlong tail is centred or right-aligned as if it were exactly one full line.
        int textLength = text.length();
        int EachLineTextLength = getCharsPerLine();
        Log.d("PrintLine2", "getCurrentLienOffset textLength:" + textLength);
        int lineMaxLen = isCposModel() ? 576: 384;
        if(lineWidth != 384)
            lineMaxLen = lineWidth;
        // A nonzero indent narrows the width used for centre and right alignment; centre adds it
        // back, so the line is centred in the width right of the indent.
        if (indent != 0) {
            //文字向右移动
            lineMaxLen -= indent;
        }
        int lineoffset = 0;
        if (textLength <= EachLineTextLength) {
            EachLineTextLength = textLength;
        }
        // Example at 384 dots with no indent or margin, 10 characters of 12 dots: left gives 0,
        // centre gives (384 - 120) / 2 = 132, right gives 264; integer division drops an odd half
        // dot.
        if (alignment == ESCPrinterConfigs.ALIGN_LEFT) {
            lineoffset = indent + leftMargin;
        } else if (alignment == ESCPrinterConfigs.ALIGN_CENTER) {
            lineoffset = indent + leftMargin +(lineMaxLen - EachLineTextLength * getCharWidth()) / 2;
        } else if (alignment == ESCPrinterConfigs.ALIGN_RIGHT) {
            // Right alignment ignores leftMargin and uses the width already reduced by indent.
            lineoffset = lineMaxLen - EachLineTextLength * getCharWidth();
        }
        Log.d("PrintLine2", "current lineoffset:" + lineoffset);
        return lineoffset;
    }
    /**
     * Approximates characterSpacing by appending whole spaces after every UTF-16 char, including
     * the last one; the returned text is longer, and every later line count uses that length.
     */
    public final String addCharSpacing(String text) {
        Log.d("PrintLine2", "characterRightSpacing:" + characterSpacing);
        if (characterSpacing == 0) {
            return text;
        }
        int charWidth = getCharWidth();
        // Rounds up: spacing 5 with a 12-dot cell gives 1 space per character, spacing 13 gives 2.
        int times = (int) Math.ceil(characterSpacing / (charWidth * 1.0));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.substring(i, i + 1));
            for (int j = 0; j <times; j++) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }


    /**
     * Returns indent unchanged; 0 stays 0.
     */
    public final int getIndentOffset() {
        int offset = 0;
        if (indent != 0) {
            offset += indent;
        }
        return offset;
    }

    /**
     * Value for "!ROTATE"; only the exact angles 90, 180 and 270 turn rotation on.
     */
    public final String getRotationValue(){
        String value = "off";
        switch (rotation) {
            case 90:
                value = "on 90";
                break;
            case 180:
                value = "on 180";
                break;
            case 270:
                value = "on 270";
                break;
        }
        return value;
    }

    /**
     * True when Build.MODEL contains the marker checked here; this changes the default line width
     * in every width method.
     */
    public final boolean isCposModel(){
        return Build.MODEL.contains("CPOS");
    }

    /**
     * Measures how many character cells text really takes and turns that into a correction for the
     * wrapping loops. The return is 0 when the cells equal expectedWidth, a signed difference
     * otherwise, and -999 when the engine reports an error.
     */
    public final int checkPrintWidth(String text, int expectedWidth) {
        Log.d("PrintLine2", "text: " + text + ", expectedWidth: " + expectedWidth);
        // Sends the same FONTSIZE settings that format() writes to the engine before asking it for
        // a width.
        String setParam = String.format(Locale.US, "!FONTSIZE %s %s %d 1\n", getFontSizeName(), getFontSizeName(), getFontMode());
        Log.d("PrintLine2", "setParam script:" + setParam);
        TTFPrint.getInstance().PrintScipt(setParam.getBytes(StandardCharsets.UTF_8), setParam.getBytes(StandardCharsets.UTF_8).length, 1);
        byte[] textData = text.getBytes(StandardCharsets.UTF_8);
        int textDataLen = textData.length;
            int[] width = new int[1];
            int[] height = new int[1];
        Log.d("PrintLine2", "textData:" + ISOUtils.hexString(textData) + "   textDataLen:" + textDataLen);
            // Only width[0] is read, as dots, and divided by the cell width below; height is not
            // used.
            int ret = TTFPrint.getInstance().GetStrPrnSize(textData, textDataLen, width, height);
            Log.d("PrintLine2", "width1:" + width[0]);
            // Rounds up to whole cells: 390 dots with a 12-dot cell are 33 cells.
            int eachLineWidth = (int) Math.ceil(width[0] / (getCharWidth() * 1.0));
            Log.d("PrintLine2", "checkPrnSize, eachLineWidth: " + eachLineWidth);
            // A nonzero engine return gives -999, which callers treat like any other nonzero
            // correction and then clamp to the text length.
            if (ret != 0) {
                return -999;
            } else {
                if(expectedWidth == eachLineWidth)
                    return 0;
                // Cells minus expected plus 1: 33 against 32 gives 2, 30 against 32 gives -1, and
                // an exact match gives 0 rather than 1.
                return  eachLineWidth - expectedWidth + 1;
            }
    }
    /**
     * True when every char is '-'; an empty string also gives true, so an empty segment is printed
     * as *line.
     */
    public final boolean isDashLine(String text){
        char[] chars = text.toCharArray();
        for(int i = 0; i < text.length(); i++){
            if(chars[i] != '-')
                return false;
        }
        return true;
    }
}
