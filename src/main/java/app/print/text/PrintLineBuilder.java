/*
 * Builds a printer script for one text item, using settings copied out of a clone of the
 * ESCPrinterConfigs singleton when the object is constructed. format() prepares the text with
 * character spacing and ASCII punctuation. It then counts lines from a character width of 9 or 12
 * pixels times the x zoom, and chooses a branch from sameLine, isReverse, indent, underlineStyle,
 * rotation and the reverse flag. Multi-line branches emit line segments whose ends are trimmed by
 * getFitOffset, which measures the rendered width through TTFPrint, and they place the last
 * segment with getLineOffset. segmentStart and currentOffset form the cursor that these branches
 * move forward. Each segment repeats the full block of "!" settings before its "*" command.
 */
package app.print.text;

import android.os.Build;
import android.util.Log;

import com.newland.esc.module.printer.TTFPrint;
import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.printItems.ESCPrinterConfigs;
import com.newland.nsdk.esc.common.printItems.PrinterItem;
import com.newland.nsdk.esc.common.utils.ISOUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns one text item from a clone of the shared ESCPrinterConfigs into a script. The script is a run of
 * "!" setting lines followed by "*text" or "*underline" commands. The text is wrapped into lines
 * by character count, and each wrapped line is trimmed by a width measured through TTFPrint.
 */
public class PrintLineBuilder extends PrinterItem {
    /**
     * Clone taken in the constructor; every other field below is read from it once, there, and
     * format only reads the fields.
     */
    public ESCPrinterConfigs settings;
    /**
     * Raw text of the item; format decodes it with the platform default charset.
     */
    public byte[] textBytes;
    /**
     * Pixel indent of the first line: it is subtracted from the line width in getFirstLineLength
     * and added to that line's x position.
     */
    public int indent;
    /**
     * Compared with ESCPrinterConfigs.SIZE_SMALL to choose the 9x17 or 12x24 font and the base
     * character width.
     */
    public int fontType;
    /**
     * Drives the "!reverse" setting through getReverseState; when true it also sends underlined
     * text down the plain "*text" paths.
     */
    public boolean underline;
    /**
     * Written out as the "!yspace" value of every settings block.
     */
    public int lineSpacing;
    public int gray;
    public String fontName;
    /**
     * Any nonzero value selects the underline branches of format; zero selects plain text.
     */
    public int underlineStyle;
    /**
     * Horizontal zoom; besides choosing the font mode it multiplies the character width, so it
     * changes every character count.
     */
    public int xFontZoom;
    public int yFontZoom;
    /**
     * Left margin in pixels: the x position of middle segments, and subtracted from the usable
     * width in getLineOffset.
     */
    public int marginLeft;
    public int rightMargin;
    /**
     * Alignment, compared with the ESCPrinterConfigs.ALIGN_* constants in getLineOffset; format
     * overwrites it with 0 whenever indent is nonzero.
     */
    public int marginMode;
    /**
     * Extra pixel gap after each character, which applyCharacterSpacing turns into spaces.
     */
    public int characterRightSpacing;
    /**
     * Printable width in dots; the value 384 stands for the device default, which is larger on
     * CPOS models.
     */
    public int lineMaxLength;
    /**
     * When true, format ignores wrapping and prints the raw text as one line.
     */
    public boolean isReverse;
    /**
     * Rotation in degrees; only 90, 180 and 270 turn rotation on.
     */
    public int rotation;
    public boolean sameLine;
    /**
     * Script fragments printed ahead of the text when sameLine is true.
     */
    public List<String> sameLineParts;
    /**
     * Start index, in the prepared text, of the segment being emitted.
     */
    public int segmentStart;
    /**
     * End index of the last emitted segment; each following segment starts here.
     */
    public int currentOffset;

    /**
     * Both cursor fields start at 0 here and nothing else resets them, so format continues from
     * whatever values they hold.
     */
    public PrintLineBuilder() {
        settings = ESCPrinterConfigs.getInstance().clone();
        textBytes = settings.getLogoData();
        indent = settings.getCharSpacing();
        fontType = settings.getLineSpacing();
        underline = settings.isInverseEnabled();
        lineSpacing = settings.getPrintSpeed();
        gray = settings.getLineFeedMode();
        fontName = settings.getFontFiles();
        underlineStyle = settings.getFontWidth();
        xFontZoom = settings.getColumnOffset();
        yFontZoom = settings.getCutMode();
        marginLeft = settings.getHorizontalOffset();
        rightMargin = settings.getPaperWidth();
        marginMode = settings.getAlignment();
        characterRightSpacing = settings.getPrintDensity();
        lineMaxLength = settings.getPrintWidthDots();
        isReverse = settings.isChineseEnabled();
        rotation = settings.getPrintOffsetY();
        sameLine = settings.isNonAsciiEnabled();
        sameLineParts = settings.getExtraFontNames();
        segmentStart = 0;
        currentOffset = 0;
    }

    @Override
    public String format() throws ESCPrinterException {
        StringBuilder cmd = new StringBuilder();

        Log.d("PrintLine2", "indent:" + indent + "  marginLeft:" + marginLeft + "  marginMode:" + settings.getAlignment() + "offset:" + settings.getCharSpacing());

        // A zoom of 0 is treated as 1, so getCharWidth never gets a zero multiplier and
        // getFontMode maps the pair like a 1x zoom.
        if (xFontZoom == 0) {
            xFontZoom = 1;
        }
        if (yFontZoom == 0) {
            yFontZoom = 1;
        }
        // The indented layout sets its own x positions, so alignment is forced to mode 0 for the
        // final segment placed by getLineOffset.
        if (indent != 0) {
            marginMode = 0;
        }
        // Spacing is added before the fullwidth replacements; each replacement swaps one char for
        // one char, so the spaced length is the length that gets counted.
        String textStr = new String(textBytes);
        textStr = applyCharacterSpacing(textStr);
        // replaceAll takes a regex, but these three fullwidth characters are not regex
        // metacharacters and match literally.
        textStr = textStr.replaceAll("（","(").replaceAll("）",")").replaceAll("，",",");
        // baseOffset always equals marginLeft: it is the x of every middle segment and, with
        // indent added, of the indented first line.
        int baseOffset = getMarginOffset();
        String matrixBin = "";

        // Lines are counted on the spaced, replaced text. firstLineEnd is the smaller capacity of
        // the indented first line, which the count takes in below.
        int lines = countLines(textStr);
        int firstLineEnd = getFirstLineLength();
        Log.d("PrintLine2", "totalLines:" + lines);
        Log.d("PrintLine2", "textLength:" + textStr.length());
        // The cap keeps substring(0, firstLineEnd) in range. Example: 10 chars against a capacity
        // of 28 gives 10, which leaves an empty remainder.
        if (textStr.length() < firstLineEnd) {
            firstLineEnd = textStr.length();
        }
        // Indented text has the shorter first line, then full lines.
        if (indent != 0) {
            // Example: 70 chars, first-line capacity 28, 32 per full line: countLines of the 42
            // left is 2, plus 1 gives 3. An empty remainder gives 0 + 1 = 1.
            lines = countLines(textStr.substring(firstLineEnd)) + 1;
        }
        // Taken only when parts are queued; with sameLine true and an empty list, the normal
        // branches run.
        if (sameLine && sameLineParts.size() > 0) {
            Log.d("PrintLine2", "enter sameLine branch");
            StringBuilder sb = new StringBuilder();
            // The settings block is written once, then the parts are appended exactly as stored,
            // with no separator between them or before the "*text" line.
            sb.append(String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode()));
            for (int i = 0; i < sameLineParts.size(); i++) {
                sb.append(sameLineParts.get(i));
            }
            // The whole text goes out as one unwrapped command; getLineOffset caps its length at
            // one line when it works out the x position.
            sb.append(String.format("*text x:%d %s\n", getLineOffset(textStr), textStr));
            String temp = sb.toString();
            Log.d("PrintLine2", temp);
            cmd.append(temp);
            // Clears the list held by the shared ESCPrinterConfigs instance, so the queued parts are not
            // sent again by a later builder.
            ESCPrinterConfigs.getInstance().getExtraFontNames().clear();
        } else {
            if (isReverse) {
                // Rebuilt from the raw bytes, so this branch prints without the character spacing
                // and punctuation replacements and ignores the computed line count.
                textStr = new String(textBytes);
                String temp = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr), textStr);
                Log.d("PrintLine2", temp);
                cmd.append(temp);
            } else {
                if (indent != 0) {
                    if (underlineStyle == 0) {
                        Log.d("PrintLine2", "enter indent != 0 underline == 0");
                        // The first segment is placed at baseOffset + indent directly, not through
                        // getLineOffset, and its end is not measured by getFitOffset.
                        String temp = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset + indent, textStr.substring(0, firstLineEnd));
                        currentOffset = firstLineEnd;
                        Log.d("PrintLine2", temp);
                        cmd.append(temp);
                        // lines - 2 counts only the middle segments. With lines of 2, the rest
                        // goes out as one final segment. With lines of 1 the text fits the first
                        // segment, which is all that is emitted.
                        int remainingLines = lines - 2;
                        if (remainingLines > 0) {
                            for (int j = 0; j < remainingLines; j++) {
                                segmentStart = currentOffset;// 当前画行的起始位置
                                // The measured slice is the full line from where this segment starts.
                                String str1 = textStr.substring(segmentStart, segmentStart + getLineCharCount());
                                int alignOffset = getFitOffset(str1, getLineCharCount());
                                // A positive fit offset drops that many chars from the segment
                                // end. -999, when measuring fails, leaves currentOffset unchanged,
                                // so that pass emits an empty segment.
                                if (alignOffset > 0) {
                                    currentOffset = segmentStart + getLineCharCount() - alignOffset;
                                } else if (alignOffset == 0) {
                                    currentOffset = segmentStart + getLineCharCount();
                                }
                                // Middle segments always start at the left margin, whatever the
                                // alignment mode.
                                String temp1 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset, textStr.substring(segmentStart, currentOffset));
                                Log.d("PrintLine2", temp1);
                                cmd.append(temp1);

                            }
                            Log.d("PrintLine2", String.valueOf(remainingLines));
                            // Because trimmed chars roll forward into later segments, this
                            // remainder can hold more than one line's count; getLineOffset then
                            // positions it as a full line.
                            String temp2 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(currentOffset)), textStr.substring(currentOffset));
                            Log.d("PrintLine2", temp2);
                            cmd.append(temp2);
                        } else if (remainingLines == 0) {
                            // With exactly two lines, everything after the first segment is sent
                            // unmeasured as the last line.
                            String temp3 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(firstLineEnd)), textStr.substring(firstLineEnd));
                            Log.d("PrintLine2", temp3);
                            cmd.append(temp3);
                        }
                    } else {
                        // Underline commands are used only when the text is not rotated and the
                        // reverse flag is off; otherwise the same segmenting uses "*text" below.
                        if (rotation == 0 && underline == false) {
                            Log.d("PrintLine2", "enter indent != 0 underline != 0 rotate = 0 ");
                            // Same layout as the indented text branch, with "*underline" in place
                            // of "*text".
                            String temp = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset + indent, textStr.substring(0, firstLineEnd));
                            currentOffset = firstLineEnd;
                            Log.d("PrintLine2", temp);
                            cmd.append(temp);
                            int remainingLines = lines - 2;
                            if (remainingLines > 0) {
                                for (int j = 0; j < remainingLines; j++) {
                                    segmentStart = currentOffset;// 当前画行的起始位置
                                    // Same fit step as the text branch: measure a full line from
                                    // the cursor and step back by the fit offset.
                                    String str1 = textStr.substring(segmentStart, segmentStart + getLineCharCount());
                                    int alignOffset = getFitOffset(str1, getLineCharCount());
                                    if (alignOffset > 0) {
                                        currentOffset = segmentStart + getLineCharCount() - alignOffset;
                                    } else if (alignOffset == 0) {
                                        currentOffset = segmentStart + getLineCharCount();
                                    }
                                    String temp1 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset, textStr.substring(segmentStart, currentOffset));
                                    Log.d("PrintLine2", temp1);
                                    cmd.append(temp1);

                                }
                                String temp2 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(currentOffset)), textStr.substring(currentOffset));
                                Log.d("PrintLine2", temp2);
                                cmd.append(temp2);
                            } else if (remainingLines == 0) {
                                String temp3 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(firstLineEnd)), textStr.substring(firstLineEnd));
                                Log.d("PrintLine2", temp3);
                                cmd.append(temp3);
                            }
                        } else {
                            Log.d("PrintLine2", "enter indent != 0 underline != 0 rotate != 0 or indent != 0 underline != 0 rotate != 0 isReverse = true");
                            // Identical to the indented text branch: rotation or reverse turns
                            // underlining off even though underlineStyle is set.
                            String temp = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset + indent, textStr.substring(0, firstLineEnd));
                            currentOffset = firstLineEnd;
                            Log.d("PrintLine2", temp);
                            cmd.append(temp);
                            int remainingLines = lines - 2;
                            if (remainingLines > 0) {
                                for (int j = 0; j < remainingLines; j++) {
                                    segmentStart = currentOffset;// 当前画行的起始位置
                                    String str1 = textStr.substring(segmentStart, segmentStart + getLineCharCount());
                                    int alignOffset = getFitOffset(str1, getLineCharCount());
                                    if (alignOffset > 0) {
                                        currentOffset = segmentStart + getLineCharCount() - alignOffset;
                                    } else if (alignOffset == 0) {
                                        currentOffset = segmentStart + getLineCharCount();
                                    }
                                    String temp1 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset, textStr.substring(segmentStart, currentOffset));
                                    Log.d("PrintLine2", temp1);
                                    cmd.append(temp1);

                                }
                                String temp2 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(currentOffset)), textStr.substring(currentOffset));
                                Log.d("PrintLine2", temp2);
                                cmd.append(temp2);
                            } else if (remainingLines == 0) {
                                String temp3 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(firstLineEnd)), textStr.substring(firstLineEnd));
                                Log.d("PrintLine2", temp3);
                                cmd.append(temp3);
                            }
                        }
                    }
                } else {
                    if (underlineStyle == 0) {
                        // Without indent the first line has the full capacity, so lines - 1 passes
                        // are measured and trimmed and the rest becomes the aligned last line.
                        if (lines > 1) {
                            Log.d("PrintLine2", "enter indent = 0 underline = 0");
                            for (int j = 0; j < lines - 1; j++) {
                                segmentStart = currentOffset;// 当前画行的起始位置
                                String partStr;
                                // While the cursor is still 0 the slice is the j-th fixed window;
                                // on the first pass it equals the cursor-based slice.
                                if (segmentStart == 0) {
                                    partStr = textStr.substring(j * getLineCharCount(), (j + 1) * getLineCharCount());
                                } else {
                                    partStr = textStr.substring(segmentStart, segmentStart + getLineCharCount());
                                }
                                Log.d("PrintLine2", "partStr:" + partStr);
                                // The result is applied exactly as in the indented branches:
                                // positive values step back, 0 takes the full line, and -999
                                // leaves the cursor in place.
                                int result = getFitOffset(partStr, getLineCharCount());

                                if (result > 0) {
                                    currentOffset = segmentStart + getLineCharCount() - result;
                                } else if (result == 0) {
                                    currentOffset = segmentStart + getLineCharCount();
                                }
                                Log.d("jdoe", "result:" + result);

                                // The middle segments here, and the single line at 259, end their
                                // FONTSIZE setting with 0, while the final segment at 254 ends it
                                // with 1.
                                String temp1 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 0\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset, textStr.substring(segmentStart, currentOffset));
                                Log.d("PrintLine2", temp1);

                                cmd.append(temp1);
                            }
                            String temp2 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(currentOffset)), textStr.substring(currentOffset));
                            Log.d("PrintLine2", temp2);

                            cmd.append(temp2);
                        } else {
                            // Text that fits one line is printed whole, aligned through
                            // getLineOffset.
                            String temp3 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 0\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr), textStr);
                            Log.d("PrintLine2", temp3);
                            cmd.append(temp3);
                        }
                    } else {

                        if (rotation == 0 && underline == false) {
                            Log.d("PrintLine2", "enter indent = 0 underline != 0 rotate = 0");
                            // Same loop structure as the text branch above, with each pass
                            // measured and "*underline" commands emitted.
                            if (lines > 1) {
                                for (int j = 0; j < lines - 1; j++) {
                                    segmentStart = currentOffset;// 当前画行的起始位置
                                    String str1 = textStr.substring(segmentStart, segmentStart + getLineCharCount());
                                    int alignOffset = getFitOffset(str1, getLineCharCount());

                                    if (alignOffset > 0) {
                                        currentOffset = segmentStart + getLineCharCount() - alignOffset;
                                    } else if (alignOffset == 0) {
                                        currentOffset = segmentStart + getLineCharCount();
                                    }
                                    String temp1 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset, textStr.substring(segmentStart, currentOffset));
                                    Log.d("PrintLine2", temp1);
                                    cmd.append(temp1);

                                }
                                String temp2 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(currentOffset)), textStr.substring(currentOffset));
                                Log.d("PrintLine2", temp2);
                                cmd.append(temp2);
                            } else {
                                String temp3 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr), textStr);
                                Log.d("PrintLine2", temp3);
                                cmd.append(temp3);
                            }
                        } else {
                            Log.d("PrintLine2", "enter indent = 0 underline != 0 rotate != 0 or  indent = 0 underline != 0 isReverse = true");
                            // Rotated or reversed text without indent follows the same segmenting,
                            // with "*text" commands.
                            if (lines > 1) {
                                for (int j = 0; j < lines - 1; j++) {
                                    segmentStart = currentOffset;// 当前画行的起始位置
                                    String str1 = textStr.substring(segmentStart, segmentStart + getLineCharCount());
                                    int alignOffset = getFitOffset(str1, getLineCharCount());

                                    if (alignOffset > 0) {
                                        currentOffset = segmentStart + getLineCharCount() - alignOffset;
                                    } else if (alignOffset == 0) {
                                        currentOffset = segmentStart + getLineCharCount();
                                    }
                                    String temp1 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), baseOffset, textStr.substring(segmentStart, currentOffset));
                                    Log.d("PrintLine2", temp1);
                                    cmd.append(temp1);

                                }
                                String temp2 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr.substring(currentOffset)), textStr.substring(currentOffset));
                                Log.d("PrintLine2", temp2);
                                cmd.append(temp2);
                            } else {
                                String temp3 = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n", getRotationValue(), gray, getReverseState(), fontName, lineSpacing, getFontSizeName(), getFontSizeName(), getFontMode(), getLineOffset(textStr), textStr);
                                Log.d("PrintLine2", temp3);
                                cmd.append(temp3);
                            }
                        }
                    }

                }
            }

        }
        // cmd holds at least one command after every branch above; the empty-string fallback is
        // only a default.
        if (!cmd.toString().isEmpty()) {
            matrixBin = cmd.toString();
        }
        return matrixBin;
    }

    /**
     * Maps the zoom pair to a mode number: 2x2 gives 0, 2x1 gives 1, 1x2 gives 2, 1x1 gives 3, 3x3
     * gives 4, 3x1 gives 5, 1x3 gives 6. Any other pair, such as 2x3, falls back to 3.
     */
    public int getFontMode() {
        Log.d("getPrnMode", "xFontzoom:" + xFontZoom + "  yFontZoom:" + yFontZoom);
        if (xFontZoom == 2 && yFontZoom == 2) {
            return 0;
        }
        if (xFontZoom == 2 && yFontZoom == 1) {
            return 1;
        }
        if (xFontZoom == 1 && yFontZoom == 2) {
            return 2;
        }
        if (xFontZoom == 1 && yFontZoom == 1) {
            return 3;
        }
        if (xFontZoom == 3 && yFontZoom == 3) {
            return 4;
        }
        if (xFontZoom == 3 && yFontZoom == 1) {
            return 5;
        }
        if (xFontZoom == 1 && yFontZoom == 3) {
            return 6;
        }
        return 3;
    }


    /**
     * "on" when the underline field is true; format also uses that flag to skip the "*underline"
     * commands.
     */
    public final String getReverseState() {
        return underline ? "on" : "off";
    }

    /**
     * The same name fills both size slots of every "!FONTSIZE" line.
     */
    public final String getFontSizeName() {
        return fontType == ESCPrinterConfigs.SIZE_SMALL ? "9x17" : "12x24";
    }

    /**
     * Pixel width of one character cell, scaled only by the x zoom. Example: the large font at
     * xFontZoom 2 gives 24.
     */
    public final int getCharWidth() {
        return fontType == ESCPrinterConfigs.SIZE_SMALL ? 9 * xFontZoom : 12 * xFontZoom;
    }

    /**
     * Counts whole cells left on the first line after the pixel indent. Example: width 384, indent
     * 48, 12 px cells: floor(336 / 12) = 28.
     */
    public final int getFirstLineLength() {
        int charWidth = getCharWidth();
        // The CPOS default here is 574, while getLineCharCount, countLines and getLineOffset use
        // 576.
        int maxLen = isCposDevice() ? 574 : 384;  // 根据设备类型，CPOS设备是574，其他是384
        // A configured 384 is read as "use the device default", so on a CPOS model it becomes 574
        // here and 576 elsewhere.
        int lineLen = lineMaxLength != 384 ? lineMaxLength : maxLen;  // 如果设置的最大长度不是384，用设置的长度，否则用默认的
        double ratio = 1.0;
        int reduceLength = (int) Math.floor((lineLen - indent) / (ratio * charWidth));  // 计算缩进后一行能容纳的字符数
        Log.d("PrintLine2", "reduceLength:" + reduceLength);
        return reduceLength;
    }

    /**
     * Whole cells in one full line. Example: 576 / 12 = 48 on a CPOS model; 384 / 24 = 16 with the
     * large font at double width.
     */
    public final int getLineCharCount() {
        int maxLen = isCposDevice() ? 576 : 384;
        int lineLen = lineMaxLength != 384 ? lineMaxLength : maxLen;
        int charWidth = getCharWidth();  // 单个字符的宽度
        double ratio = 1.0;
        int EachLineTextLength = (int) Math.floor(lineLen / (ratio * charWidth));
        Log.d("PrintLine2", "EachLineTextLength:" + EachLineTextLength);
        return EachLineTextLength;
    }

    /**
     * Rounds the length up to whole lines at getLineCharCount's capacity. Example: 70 chars at 32
     * per line gives ceil(2.19) = 3; an empty string gives 0.
     */
    public final int countLines(String textStr) {
        int charWidth = getCharWidth();  // 单个字符的宽度
        int maxLen = isCposDevice() ? 576 : 384;
        int lineMaxLen = lineMaxLength != 384 ? lineMaxLength : maxLen;
        Log.d("PrintLine2", "times:" + charWidth + "   lineMaxLen:" + lineMaxLen);
        double times = 1;
        int textBytesLineSize = (int) Math.floor(lineMaxLen / (charWidth * times));
        int lines = (int) Math.ceil(textStr.length() / (textBytesLineSize * 1.0));
        return lines;

    }

    /**
     * x position for a line of textStr, with the text length capped at one line. Left uses
     * marginLeft + indent. Centre and right use the width less marginLeft, and only centre adds
     * marginLeft and indent. Any other mode gives 0. Example: width 384, no margin, 10 chars of
     * 12 px, centred gives (384 - 120) / 2 = 132.
     */
    public final int getLineOffset(String textStr) {
        int textLength = textStr.length();  // 获取文本长度
        int eachLineTextLength = getLineCharCount();  // 获取每行能容纳的字符数
        Log.d("PrintLine2", "getCurrentLienOffset textLength:" + textLength);
        int maxLen = isCposDevice() ? 576 : 384;
        int LineMaxLen = lineMaxLength != 384 ? lineMaxLength : maxLen;
        //如果是按左侧偏移x像素的，需要减去偏移的像素
        if (marginLeft != 0) {
            // The margin shrinks the width used for centring and right alignment; left alignment
            // adds the margin back as its offset.
            LineMaxLen -= marginLeft;
        }
        // Longer text is positioned as if it were exactly one full line.
        if (textLength > eachLineTextLength) {
            textLength = eachLineTextLength;
        }
        int offset = 0;
        if (marginMode == ESCPrinterConfigs.ALIGN_LEFT) {
            offset = marginLeft + indent;//左对齐
        } else if (marginMode == ESCPrinterConfigs.ALIGN_CENTER) {
            offset = marginLeft + (LineMaxLen - textLength * getCharWidth()) / 2 + indent;//居中
        } else if (marginMode == ESCPrinterConfigs.ALIGN_RIGHT) {
            // Right alignment leaves out marginLeft and indent. Example: width 384, marginLeft 20,
            // 10 chars of 12 px: 364 - 120 = 244.
            offset = LineMaxLen - textLength * getCharWidth();//居右
        }
        Log.d("PrintLine2", "current lineoffset:" + offset);
        return offset;
    }

    /**
     * Appends the same number of spaces after every char, the last one included, so the text grows
     * and is wrapped by the spaced length.
     */
    public final String applyCharacterSpacing(String text) {
        Log.d("PrintLine2", "characterRightSpacing:" + characterRightSpacing);  // 打印字符间距
        if (characterRightSpacing == 0) {
            return text;
        }
        int times = getCharWidth();  // 单个字符的宽度
        // Rounds the gap up to whole cells. Example: a 5 px gap at 12 px cells gives 1 space, so
        // "AB" becomes "A B ". A negative gap gives 0 or less, and the text is rebuilt unchanged.
        int num = (int) Math.ceil(characterRightSpacing / (times * 1.0));  // 计算每个字符间添加的空格数
        StringBuffer sb = new StringBuffer();  // 创建StringBuffer用于拼接结果
        int i = 0;
        while (i < text.length()) {
            int start = i;
            String sub = text.substring(start, ++i);  // 提取子字符串
            sb.append(sub);  // 拼接子字符串
            for (int r = 0; r < num; r++) {
                sb.append(" ");  // 添加空格
            }
        }
        text = sb.toString();  // 更新文本
        return text;  // 返回更新后的文本
    }

    /**
     * Returns marginLeft in every case; the check only skips adding zero.
     */
    public final int getMarginOffset() {
        int offset = 0;
        if (marginLeft != 0) offset += marginLeft;
        return offset;
    }

    /**
     * Maps the three quarter turns to "on 90", "on 180" and "on 270"; 0 and any other angle give
     * "off".
     */
    public final String getRotationValue() {
        switch (rotation) {
            case 90:
                return "on 90";
            case 180:
                return "on 180";
            case 270:
                return "on 270";
            default:
                return "off";
        }
    }

    /**
     * Case-sensitive substring test on the device model string; it chooses the larger default
     * widths.
     */
    public final boolean isCposDevice() {
        return Build.MODEL.contains("CPOS");
    }

    /**
     * Returns how many chars to drop from textStr so it fits firstLineEnd cells, which callers
     * pass as the expected count. The measured width is rounded up to whole cells, r1. If r1
     * is at most the expected count the result is 0; otherwise it is r1 - firstLineEnd + 1. Example:
     * 250 px at 12 px cells gives r1 = 21, so expected 20 gives 2, and expected 21 or 22 gives 0.
     * A nonzero ret from GetStrPrnSize gives -999.
     */
    public final int getFitOffset(String textStr, int firstLineEnd) {
        // Sends the same "!FONTSIZE" line to TTFPrint before measuring, so the width is measured
        // after the size the segments use has been set.
        String command = String.format("!FONTSIZE %s %s %d 1\n", getFontSizeName(), getFontSizeName(), getFontMode());
        TTFPrint.getInstance().PrintScipt(command.getBytes(StandardCharsets.UTF_8), command.getBytes(StandardCharsets.UTF_8).length, 1);
        byte[] textData = textStr.getBytes(StandardCharsets.UTF_8);
        int textDataLen = textData.length;
        // One-element arrays receive the measured width and height from GetStrPrnSize.
        int[] width = new int[1];
        int[] height = new int[1];
        Log.d("PrintLine2", "textData:" + ISOUtils.hexString(textData) + "   textDataLen:" + textDataLen);
        int ret = TTFPrint.getInstance().GetStrPrnSize(textData, textDataLen, width, height);// 计算字符串的打印尺寸
        Log.d("jdoe", "width1:" + width[0]);
        // The pixel width is rounded up to whole character cells before it is compared with the
        // expected count.
        int r1 = (int) Math.ceil(width[0] / (1.0 * getCharWidth()));
        if (ret == 0) {
            if (firstLineEnd >= r1) {
                return 0;
            }
            int result = r1 - firstLineEnd + 1;
            return result;
        }

        return -999;

    }
}
