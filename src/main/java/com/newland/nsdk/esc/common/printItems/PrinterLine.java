/*
 * Turns one line of text and its style settings into a text script of printer commands such as
 * !ROTATE, !FONTSIZE and *text. The constructor fills every field from a copy of the
 * ESCPrinterConfigs singleton, and callers may change the public fields before calling format().
 * format() fills in default zoom values, picks a branch from sameLine, rawMode, indent, underline,
 * rotate and reverse, and then splits the text by character count. It emits one command block for
 * each piece, and an x offset for each block comes from the alignment helpers. All the helpers
 * read the same fields, so fields changed after format() starts would change later blocks.
 */
package com.newland.nsdk.esc.common.printItems;

import android.os.Build;
import android.util.Log;

import com.newland.nsdk.esc.common.ESCPrinterException;

import java.util.List;

/**
 * A print item holding one line of text plus its layout fields; format() returns the command
 * script, built only from these fields and the device model.
 */
public class PrinterLine extends PrinterItem {
    /**
     * Raw bytes of the text; format() decodes them with the platform default charset.
     */
    public byte[] data;
    /**
     * Dots added to the x of the first block; any nonzero value also switches format() to the
     * first-line-shorter wrapping branches and forces marginMode to 0.
     */
    public int indent;
    /**
     * Only tested against zero; nonzero selects *underline commands unless rotate or reverse is
     * set.
     */
    public int underline;
    public boolean reverse;
    public int lineSpacing;
    /**
     * Compared with ESCPrinterConfigs.SIZE_SMALL to choose between the 9x17 and 12x24 fonts and
     * their dot widths.
     */
    public int fontType;
    public String font;
    public int characterSpacing;
    public int grayLevel;
    /**
     * Degrees; only 90, 180 and 270 produce a rotate command, and any nonzero value also turns
     * underline into plain text.
     */
    public int rotate;
    /**
     * Printable width in dots; any value other than 384 overrides the 384 or CPOS default in every
     * width calculation.
     */
    public int lineWidth;
    public int xFontZoom;// 默认为1，2为放大两倍
    /**
     * Vertical scale paired with xFontZoom in getPrintMode(); 0 is treated as 1 by format().
     */
    public int yFontZoom;
    /**
     * When true and textParts is not empty, format() prints the parts and this line's text in one
     * block.
     */
    public boolean sameLine;
    /**
     * When true, format() prints the undecorated data bytes in a single block with no wrapping,
     * spacing or character replacement.
     */
    public boolean rawMode;

    /**
     * Pre-built command fragments appended as they are, before this line's own *text, in the
     * sameLine branch.
     */
    public List<String> textParts;
    /**
     * Dots reserved on the left; used as the x of full wrapped lines and subtracted from the
     * usable width in getLineOffset().
     */
    public int marginLeft;
    public int marginRight;
    /**
     * Alignment code compared with the ESCPrinterConfigs ALIGN_ constants; any other value gives
     * an x offset of 0.
     */
    public int marginMode;

    /**
     * Settings snapshot from which the constructor reads every default; format() also reads it for
     * its log line.
     */
    public ESCPrinterConfigs configs;

    /**
     * Each field takes the value of the config getter shown on its line, so a new line starts from
     * the current global settings.
     */
    public PrinterLine() {
        configs = ESCPrinterConfigs.getInstance().clone();

        data = configs.getLogoData();
        indent = configs.getCharSpacing();
        underline = configs.getFontWidth();
        reverse = configs.isInverseEnabled();
        lineSpacing = configs.getPrintSpeed();
        fontType = configs.getLineSpacing();
        grayLevel = configs.getLineFeedMode();
        font = configs.getFontFiles();
        characterSpacing = configs.getPrintDensity();

        xFontZoom = configs.getColumnOffset();
        yFontZoom = configs.getCutMode();
        textParts = configs.getExtraFontNames();
        sameLine = configs.isNonAsciiEnabled();

        marginLeft = configs.getHorizontalOffset();
        marginRight = configs.getPaperWidth();
        marginMode = configs.getAlignment();

        lineWidth = configs.getPrintWidthDots();
        rawMode = configs.isChineseEnabled();
        rotate = configs.getPrintOffsetY();
    }

    /**
     * Chooses one of several block layouts and returns the concatenated command text. The common
     * block repeats rotate, gray, reverse, font, line spacing and font size before each *text or
     * *underline, so every wrapped piece carries its full style. A text too short to fill the
     * first line gets a first piece of its own length.
     */
    @Override
    public String format() throws ESCPrinterException {
        StringBuilder printBuilder = new StringBuilder();
        String commands = "";
        Log.d("PrintLine", "indent:" + indent + "  marginLeft:" + marginLeft + "  marginMode:" + configs.getAlignment() + "offset:" + configs.getCharSpacing());
        // A zoom of 0 is raised to 1 so that getCharWidth() gives a real width and getPrintMode()
        // maps to a defined mode.
        if (xFontZoom == 0) {
            xFontZoom = 1;
        }
        if (yFontZoom == 0) {
            yFontZoom = 1;
        }
        // An indented line ignores the configured alignment; the value 0 is used instead.
        if (indent != 0) {
            marginMode = 0;
        }

        // Character spacing is applied before lines are counted, so the inserted spaces count
        // toward wrapping.
        String dataString = new String(data);
        dataString = addCharacterSpacing(dataString);
        // Full-width parentheses and comma become ASCII ones; each replacement is one char for one
        // char, so lengths stay the same.
        dataString = dataString.replaceAll("（","(").replaceAll("）",")").replaceAll("，",",");
        // The x used for every full wrapped line; it equals marginLeft, or 0 when no margin is
        // set.
        int currentLineOffset = getLeftMarginOffset();
        // Counted with the full line width; the indented branches count again below, with the
        // shorter first line.
        int totalLines = countLines(dataString);
        int currentLine;
        // Example: width 384, font 12x24, zoom 1, indent 24 gives floor(360 / 12) = 30 chars on
        // the first line.
        int reduceLength = getFirstLineLength();
        Log.d("PrintLine", "totalLines:" + totalLines);
        Log.d("PrintLine", "textLength:" + dataString.length());

        // Capping keeps substring(0, reduceLength) from throwing when the whole text is shorter
        // than the first line.
        if (dataString.length() < reduceLength) {
            reduceLength = dataString.length();
        }
        if (indent != 0) {
            totalLines = countLines(dataString.substring(reduceLength)) + 1;
        }
        //同行打印
        if (sameLine && textParts.size() > 0) {
            Log.d("PrintLine", "enter sameLine branch");
            // One style header is written, then all textParts, then this line's text at its
            // aligned x, so every piece prints under the same font settings.
            StringBuilder sameLineBuilder = new StringBuilder();
            sameLineBuilder.append(String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n",
                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode()));
            for (int i = 0; i < textParts.size(); i++) {
                sameLineBuilder.append(textParts.get(i));
            }
            sameLineBuilder.append(String.format("*text x:%d %s\n", getLineOffset(dataString), dataString));
            commands = sameLineBuilder.toString();
            Log.d("PrintLine", commands);
            printBuilder.append(commands);
            // Empties the list held by the shared singleton, so later lines that copy the config
            // do not repeat these parts.
            ESCPrinterConfigs.getInstance().getExtraFontNames().clear();

        } else if (rawMode) {
            // The data bytes are decoded again here, so addCharacterSpacing and the full-width
            // replacement above have no effect in raw mode.
            commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(), getLineOffset(new String(data)), new String(data));
            Log.d("PrintLine", commands);
            printBuilder.append(commands);
        } else {
            currentLine = 0;

            if (indent != 0) {
               if (underline == 0) {
                   Log.d("PrintLine", "enter indent != 0 underline == 0");

                   commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                           getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(),
                           getPrintMode(), currentLineOffset + indent, dataString.substring(0, reduceLength));
                   Log.d("PrintLine", commands);
                   printBuilder.append(commands);

                   // The first and last blocks are written outside the loop, so the loop covers
                   // totalLines - 2 full middle lines.
                   if (totalLines - 2 > 0) {
                       // The counter is advanced inside the end index of substring; Java evaluates
                       // arguments left to right, so the start still uses the old value.
                       for (; currentLine < totalLines - 2; ) {
                           commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                   getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                   currentLineOffset, dataString.substring(reduceLength + currentLine * getEachLineLength(), reduceLength + (++currentLine) * getEachLineLength()));
                           Log.d("PrintLine", commands);
                           printBuilder.append(commands);
                       }

                       Log.d("PrintLine", String.valueOf(currentLine));
                       // The remainder after the last full line is aligned as its own text, so a
                       // short tail can be centred or right aligned.
                       commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                               getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                               getLineOffset(dataString.substring(reduceLength + currentLine * getEachLineLength())), dataString.substring(reduceLength + currentLine * getEachLineLength()));
                       Log.d("PrintLine", commands);
                       printBuilder.append(commands);
                   } else if (totalLines - 2 == 0) {
                       commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                               getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                               getLineOffset(dataString.substring(reduceLength)), dataString.substring(reduceLength));
                       Log.d("PrintLine", commands);
                       printBuilder.append(commands);
                   }

               } else {
                   // With rotation or reverse set, the underline request is printed as plain
                   // *text; *underline is used only when both are off.
                   if (rotate != 0 || reverse) {
                       Log.d("PrintLine", "enter indent != 0 underline != 0 rotate != 0 or indent != 0 underline != 0 rotate != 0 isReverse = true");
                       commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                               getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(),
                               getPrintMode(), currentLineOffset + indent, dataString.substring(0, reduceLength));
                       Log.d("PrintLine", commands);
                       printBuilder.append(commands);

                       if (totalLines - 2 > 0) {
                           for (; currentLine < totalLines - 2; ) {
                               commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                       getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                       currentLineOffset, dataString.substring(reduceLength + currentLine * getEachLineLength(), reduceLength + (++currentLine) * getEachLineLength()));
                               Log.d("PrintLine", commands);
                               printBuilder.append(commands);
                           }
                           commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                   getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                   getLineOffset(dataString.substring(reduceLength + currentLine * getEachLineLength())), dataString.substring(reduceLength + currentLine * getEachLineLength()));
                           Log.d("PrintLine", commands);
                           printBuilder.append(commands);
                       } else if (totalLines - 2 == 0) {
                           commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                   getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                   getLineOffset(dataString.substring(reduceLength)), dataString.substring(reduceLength));
                           Log.d("PrintLine", commands);
                           printBuilder.append(commands);
                       }

                   } else {
                       Log.d("PrintLine", "enter indent != 0 underline != 0 rotate = 0 ");
                       // Same three-part layout as above, but every block uses *underline instead
                       // of *text.
                       commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                               getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                               currentLineOffset + indent, dataString.substring(0, reduceLength));
                       Log.d("PrintLine", commands);
                       printBuilder.append(commands);

                       if (totalLines - 2 > 0) {
                           for (; currentLine < totalLines - 2; ) {
                               commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                                       getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                       currentLineOffset, dataString.substring(reduceLength + currentLine * getEachLineLength(), reduceLength + (++currentLine) * getEachLineLength()));
                               Log.d("PrintLine", commands);
                               printBuilder.append(commands);
                           }
                           commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                                   getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                   getLineOffset(dataString.substring(reduceLength + currentLine * getEachLineLength())), dataString.substring(reduceLength + currentLine * getEachLineLength()));
                           Log.d("PrintLine", commands);
                           printBuilder.append(commands);
                       } else if (totalLines - 2 == 0) {
                           commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                                   getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                   getLineOffset(dataString.substring(reduceLength)), dataString.substring(reduceLength));
                           Log.d("PrintLine", commands);
                           printBuilder.append(commands);
                       }
                   }
               }
            } else {

                // Without an indent, every full line holds getEachLineLength() chars starting at
                // index 0, and only the last block is aligned.
                if (underline != 0) {
                    // As in the indented branch, rotation or reverse turns the underline request
                    // into plain *text blocks.
                    if (rotate != 0 || reverse) {
                        Log.d("PrintLine", "enter indent = 0 underline != 0 rotate != 0 or  indent = 0 underline != 0 isReverse = true");
                        // totalLines - 1 full lines at the left margin, then the tail. Example: 70
                        // chars at 32 per line: 0-32, 32-64 at marginLeft, then 6 chars aligned.
                        if (totalLines > 1) {
                            for (; currentLine < totalLines - 1; ) {
                                commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                        getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                        currentLineOffset, dataString.substring(currentLine * getEachLineLength(), (++currentLine) * getEachLineLength()));
                                Log.d("PrintLine", commands);
                                printBuilder.append(commands);
                            }
                            commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                    getLineOffset(dataString.substring(currentLine * getEachLineLength())), dataString.substring(currentLine * getEachLineLength()));
                            Log.d("PrintLine", commands);
                            printBuilder.append(commands);
                        } else {
                            commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                    getLineOffset(dataString), dataString);
                            Log.d("PrintLine", commands);
                            printBuilder.append(commands);
                        }
                    } else {
                        Log.d("PrintLine", "enter indent = 0 underline != 0 rotate = 0");

                        if (totalLines > 1) {
                            for (; currentLine < totalLines - 1; ) {
                                commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                                        getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                        currentLineOffset, dataString.substring(currentLine * getEachLineLength(), (++currentLine) * getEachLineLength()));
                                Log.d("PrintLine", commands);
                                printBuilder.append(commands);
                            }
                            commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                    getLineOffset(dataString.substring(currentLine * getEachLineLength())), dataString.substring(currentLine * getEachLineLength()));
                            Log.d("PrintLine", commands);
                            printBuilder.append(commands);

                        } else {
                            commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*underline x:%d %s\n",
                                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                    getLineOffset(dataString), dataString);
                            Log.d("PrintLine", commands);
                            printBuilder.append(commands);
                        }
                    }
                } else {
                    // Plain text: the full lines and the single-line case end their FONTSIZE with
                    // 0, while the last piece of a multi-line text ends with 1.
                    if (totalLines > 1) {
                        Log.d("PrintLine", "enter indent = 0 underline = 0");
                        for (; currentLine < totalLines - 1; ) {
                            commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 0\n*text x:%d %s\n",
                                    getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                    currentLineOffset, dataString.substring(currentLine * getEachLineLength(), (++currentLine) * getEachLineLength()));
                            Log.d("PrintLine", commands);
                            printBuilder.append(commands);
                        }
                        commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 1\n*text x:%d %s\n",
                                getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                getLineOffset(dataString.substring(currentLine * getEachLineLength())), dataString.substring(currentLine * getEachLineLength()));
                        Log.d("PrintLine", commands);
                        printBuilder.append(commands);

                    } else {
                        commands = String.format("!ROTATE %s\n!gray %d\n!reverse %s\n!font %s\n!yspace %d\n!FONTSIZE %s %s %d 0\n*text x:%d %s\n",
                                getRotateText(), grayLevel, getReverseText(), font, lineSpacing, getFontName(), getFontName(), getPrintMode(),
                                getLineOffset(dataString), dataString);
                        Log.d("PrintLine", commands);
                        printBuilder.append(commands);
                    }
                }
            }
        }
        // printBuilder holds every block appended above, while commands holds only the last one,
        // so the builder's text is returned whenever anything was appended.
        if (!printBuilder.toString().isEmpty()) {
            commands = printBuilder.toString();
        }
        return commands;
    }


    /**
     * Maps the zoom pair to a font size mode: (2,2)=0, (2,1)=1, (1,2)=2, (1,1)=3, (3,3)=4,
     * (3,1)=5, (1,3)=6; any other pair, such as (2,3), falls back to 3.
     */
    public int getPrintMode() {
        Log.d("getPrnMode", "xFontzoom:" + xFontZoom + "  yFontZoom:" + yFontZoom);
        if (xFontZoom == 2 && yFontZoom == 2) {
            return 0;
        } else if (xFontZoom == 2 && yFontZoom == 1) {
            return 1;
        } else if (xFontZoom == 1 && yFontZoom == 2) {
            return 2;
        } else if (xFontZoom == 1 && yFontZoom == 1) {
            return 3;
        } else if (xFontZoom == 3 && yFontZoom == 3) {
            return 4;
        } else if (xFontZoom == 3 && yFontZoom == 1) {
            return 5;
        } else if (xFontZoom == 1 && yFontZoom == 3) {
            return 6;
        }
        return 3;
    }


    public final String getReverseText() {
        if (reverse) {
            return "on";
        } else {
            return "off";
        }
    }


    /**
     * Font name used twice in each !FONTSIZE command; any fontType other than SIZE_SMALL uses the
     * larger font.
     */
    public final String getFontName() {
        return fontType == ESCPrinterConfigs.SIZE_SMALL ? "9x17" : "12x24";
    }

    /**
     * Dot width of one character after horizontal zoom: 9 per unit for the small font and 12
     * otherwise, e.g. 12x24 at zoom 2 is 24 dots.
     */
    public final int getCharWidth() {
        return fontType == ESCPrinterConfigs.SIZE_SMALL ? 1 * 9 * xFontZoom : 12 * xFontZoom;
    }

    /**
     * Chars that fit on the first line after the indent is taken off; the CPOS default width here
     * is 574, while the other helpers use 576.
     */
    public final int getFirstLineLength() {

        int charWidth = getCharWidth();
        int lineMaxLen =  384;
        if (isCposModel()) {
            lineMaxLen = 574;
        }
        // Any explicit lineWidth other than 384 replaces the default, even on CPOS devices.
        if (this.lineWidth != 384) {
            lineMaxLen = this.lineWidth;
        }
        //有缩进
        int reduceLength = (int) Math.floor((double) (lineMaxLen - indent) / ((double) (charWidth * 1)));

        Log.d("PrintLine", "reduceLength:" + reduceLength);
        return reduceLength;
    }

    /**
     * Chars per full line: floor(width / char width), e.g. 576 / 9 = 64 for the small font on
     * CPOS.
     */
    public final int getEachLineLength() {
        int lineMaxLen = 384;
        if (isCposModel()) {
            lineMaxLen = 576;
        }
        if (lineWidth != 384) {
            lineMaxLen = lineWidth;
        }
        int reduceLength = (int) Math.floor((double) lineMaxLen / ((double) (getCharWidth() * 1)));

        Log.d("PrintLine", "EachLineTextLength:" + reduceLength);
        return reduceLength;
    }

    /**
     * Number of full-width lines the text needs; the first-line indent is not taken into account.
     */
    public final int countLines(String text) {
        int charWidth = getCharWidth();
        int lineMaxLen = 384;
        if (isCposModel()) {
            lineMaxLen = 576;
        }
        if (this.lineWidth != 384) {
            lineMaxLen = this.lineWidth;
        }
        Log.d("PrintLine", "times:" + charWidth + "   lineMaxLen:" + lineMaxLen);
        int textLen = (int) Math.floor((double) lineMaxLen / ((double) (charWidth * 1)));
        // Rounds up, so 70 chars at 32 per line gives 3; an empty text gives 0 lines.
        return (int) Math.ceil((double) text.length() / ((double) (textLen * 1)));
    }

    /**
     * X in dots for a block of text, found from the alignment, the margin and the text's width,
     * which is capped at one full line.
     */
    public final int getLineOffset(String printText) {
        int offset = 0;
        int textLength = printText.length();
        int eachTextLineLength = getEachLineLength();
        Log.d("PrintLine", "getCurrentLienOffset textLength:" + textLength);
        int lineWidth =  384;
        if (isCposModel()) {
            lineWidth = 576;
        }
        if (this.lineWidth != 384) {
            lineWidth = this.lineWidth;
        }
        // A left margin narrows the width used by the centre and right alignments.
        if (marginLeft != 0) {
            lineWidth = lineWidth - marginLeft;
        }
        // Text longer than one line is measured as one full line, so the offset of long text is as
        // if it filled the line.
        if (textLength <= eachTextLineLength) {
            eachTextLineLength = textLength;
        }
        if (marginMode == ESCPrinterConfigs.ALIGN_LEFT) {
            offset = marginLeft + indent;
        } else if (marginMode == ESCPrinterConfigs.ALIGN_CENTER) {
            // Example: width 384, 10 chars of 12 dots: indent + (384 - 120) / 2 = indent + 132; a
            // margin centres in the width right of it.
            offset = marginLeft + indent + (lineWidth - eachTextLineLength * getCharWidth()) / 2;
        } else if (marginMode == ESCPrinterConfigs.ALIGN_RIGHT) {
            // Right alignment ignores indent and margin: 384 - 120 = 264 for the same 10 chars.
            offset = lineWidth - eachTextLineLength * getCharWidth();
        }

        Log.d("PrintLine", "current lineoffset:" + offset);
        return offset;
    }

    /**
     * Imitates extra character spacing by padding each char with whole spaces. Example: spacing 5
     * with 12-dot chars gives ceil(5 / 12) = 1, so "ab" becomes "a b ", and the trailing space
     * also counts.
     */
    public final String addCharacterSpacing(String printString) {
        Log.d("PrintLine", "characterRightSpacing:" + characterSpacing);
        if (characterSpacing == 0) {
            return printString;
        }
        int charWidth = getCharWidth();
        int spaceTimes = (int) Math.ceil((double) characterSpacing / (double) (charWidth * 1));
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < printString.length(); i++) {
            buffer.append(printString.substring(i, i + 1));
            for (int j = 0; j < spaceTimes; j++) {
                buffer.append(" ");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns marginLeft, which is 0 when no margin is set.
     */
    public final int getLeftMarginOffset() {
        int left = 0;
        if (this.marginLeft != 0) {
            left = left + this.marginLeft;
        }
        return left;
    }

    /**
     * Only 90, 180 and 270 turn rotation on; 0 and any other angle give "off".
     */
    public final String getRotateText() {
        switch (rotate) {
            case 90:
                return "on 90";
            case 270:
                return "on 270";
            case 180:
                return "on 180";
        }
        return "off";
    }

    // CPOS devices use the wider print head
    public final boolean isCposModel() {
        // Plain substring match on the Android Build.MODEL string, and it is case sensitive.
        return Build.MODEL.contains("CPOS");
    }

}
