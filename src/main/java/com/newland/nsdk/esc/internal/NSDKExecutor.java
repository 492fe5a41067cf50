/*
 * Turns ESC/POS style commands into settings on the shared ESCPrinterConfigs instance, and into
 * paper feeds and status reads through ESCJNI native calls. Most methods map a command parameter
 * onto one or a few config setters, often accepting both a binary value and its ASCII digit, such
 * as 0 and 0x30. Horizontal tabs carry state across calls. addHorTabs appends stop bytes to
 * tabStream after a leading zero and copies them into horTabs, setTempTabs can arm a one-shot
 * width, and setHorTab pads text with spaces in textBuffer until a call with end 0 hands the text
 * to the config. initializePrinter restores defaults and also resets tabStream.
 */
package com.newland.nsdk.esc.internal;

import android.os.Build;
import android.util.Log;

import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.printItems.ESCPrinterConfigs;
import com.newland.nsdk.esc.common.utils.ISOUtils;
import com.newland.nsdk.esc.internal.jni.ESCJNI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NSDKExecutor {

    /**
     * Obtained once from ESCPrinterConfigs.getInstance() in the constructor; every setting below
     * is written to this object.
     */
    public ESCPrinterConfigs printer ;

    /**
     * Tab stop bytes: index 0 is the leading zero from tabStream and later entries are the values
     * appended by addHorTabs; setHorTab uses differences between neighbours as gap widths.
     */
    public byte[] horTabs; //设置跳格位置

    public int horTabCount;//每次跳格宽度

    /**
     * Gap last computed by setHorTab; it is multiplied by 8 and divided by the character width fw
     * to get a count of padding spaces.
     */
    public int horTabWidth;

    public int tabIndex;//跳格游标

    /**
     * Accumulates tab stop bytes and is kept starting with a zero byte, written by addHorTabs when
     * empty and after each reset in setHorTab and initializePrinter.
     */
    public ByteArrayOutputStream tabStream;//跳格数据流

    /**
     * Length of horTabs once addHorTabs runs; it starts at 1, so setHorTab's format range check
     * accepts no format until stops are added.
     */
    public int horTabLength;//跳格长度

    /**
     * Formatted entries collected by setSameLineText; the whole list is passed to the config again
     * on each addition.
     */
    public List<String> sameLineTexts;//同行文本

    /**
     * Set by setTempTabs and consumed once by the next setHorTab call.
     */
    public boolean tempTabsPending; //挂起设置临时横向跳格

    /**
     * Width used instead of horTabWidth when tempTabsPending is set.
     */
    public int tempTabWidth;//临时横向跳格宽



    /**
     * Starts horTabs from whatever logo data the shared config holds at construction, with an
     * empty tabStream and an empty textBuffer.
     */
    public NSDKExecutor() {
        printer = ESCPrinterConfigs.getInstance();
        horTabs = printer.getLogoData();
        horTabCount = 0;
        horTabWidth = 0;
        tabIndex = 0;
        tabStream = new ByteArrayOutputStream();
        horTabLength = 1;
        textBuffer = new StringBuffer();
        sameLineTexts = new ArrayList<>();
    }

    /**
     * Holds space-padded text across setHorTab calls until a call with end 0 flushes it.
     */
    public StringBuffer textBuffer;


    /*
     * @param data 字符型跳格数据字节集
     */
    public void setHorTab(byte[] data, int format, int end) throws ESCPrinterException {

        int defWidth = printer.getPrintWidthDots();
        // An empty horTabs means no stops exist yet, which is reported as error -1.
        if (horTabs.length == 0) {
            throw new ESCPrinterException(-1,"Haven't set horTabs yet.");
        }

        // A valid format (1 to horTabLength-1) picks the gap before that stop. Otherwise the
        // gap between the last two stops is used, which needs at least two bytes in horTabs.
        if (format > 0 && format < horTabLength){
             horTabWidth = horTabs[format] - horTabs[format - 1];
             // When a stop times 12 exceeds getPrintWidthDots, the gap is forced to 1.
             if (horTabs[format]*12 > defWidth){
                 horTabWidth = 1;
             }
        }else {
            // Example: horTabs {0, 8, 20} with an out-of-range format and horTabLength 3 takes 20
            // - 8 = 12, as long as 20*12 = 240 does not exceed the print width.
            horTabWidth = horTabs[horTabLength-1] - horTabs[horTabLength-2];
            if (horTabs[horTabLength-1]*12 > defWidth){
                horTabWidth = 1;
            }
        }

        // Character width in dots: 12 normally, 9 when line spacing is SIZE_SMALL, as set by
        // setFont(1) or setPrnMode(1).
        int fw = 12;
        if (printer.getLineSpacing() == ESCPrinterConfigs.SIZE_SMALL){
            fw = 9;
        }

        int needSpace;//前空格数量

        // The space count rounds up; e.g. a gap of 12 with fw 12 gives ceil(96/12) = 8 spaces, and
        // with fw 9 it gives ceil(10.67) = 11. A pending temporary width replaces it and clears
        // the flag.
        needSpace = (int)Math.ceil((horTabWidth*8)/(1.0*fw));
        if (tempTabsPending){
            needSpace = (int) Math.ceil((tempTabWidth*8)/(1.0*fw));
            tempTabsPending = false;
        }

        for (int i=0;i<needSpace;i++)
            textBuffer.append(" ");

        // new String(data) decodes with the platform default charset, while the flush below
        // encodes UTF-8.
        textBuffer.append(new String(data));
        Log.d("horTab","data:"+ISOUtils.hexString(data)+"  processed:"+textBuffer.toString());


        // A nonzero end keeps accumulating text for further tabs. End 0 sends the buffer to the
        // config, left-aligns, enables Chinese, clears the buffer and resets tabStream to a single
        // zero byte, while horTabs keeps its stops until the next addHorTabs.
        if (end == 0) {
            printer.setLogoData(textBuffer.toString().
                    getBytes(StandardCharsets.UTF_8));
            printer.setAlignment(ESCPrinterConfigs.ALIGN_LEFT);
            printer.setChineseEnabled(true);
            textBuffer = new StringBuffer();
            tabStream.reset();
            tabStream.write(0);
        }
    }


    /**
     * @param spacing 字符右间距单位点
     */
    public void setCharacterRightSpacing(int spacing) throws ESCPrinterException {
        // A negative value is taken as its magnitude before it is stored as print density.
        spacing = Math.abs(spacing);
        printer.setPrintDensity(spacing);
    }


    public void setPrnMode(int mode) throws ESCPrinterException {
        Log.d("prnMode", "mode :" + mode);
        // Only the listed values act; a combined value other than 184 or 185 falls to default and
        // changes nothing. Mode 0 resets seven settings, and 184 and 185 differ only in line
        // spacing.
        switch (Math.abs(mode)) {
            case 0:
                printer.setLineSpacing(ESCPrinterConfigs.SIZE_NORMAL);
                printer.setLineFeedMode(0x02);
                printer.setDoubleHeightEnabled(false);
                printer.setColumnOffset(1);
                printer.setFontWidth(0);
                printer.setDoubleWidthEnabled(false);
                printer.setCutMode(1);
                break;
            case 1:
                printer.setLineSpacing(ESCPrinterConfigs.SIZE_SMALL);
                break;
            case 8:
                printer.setLineFeedMode(0x0a);
                break;
            case 16:
                printer.setDoubleHeightEnabled(true);
                printer.setCutMode(2);
                break;
            case 32:
                printer.setDoubleWidthEnabled(true);
                printer.setColumnOffset(2);
                break;
            case 128:
                printer.setFontWidth(1);
                break;
            case 184:
                printer.setFontWidth(1);
                printer.setLineFeedMode(0x0a);
                printer.setColumnOffset(2);
                printer.setCutMode(2);
                printer.setLineSpacing(ESCPrinterConfigs.SIZE_NORMAL);
                break;
            case 185:
                printer.setFontWidth(1);
                printer.setLineFeedMode(0x0a);
                printer.setColumnOffset(2);
                printer.setCutMode(2);
                printer.setLineSpacing(ESCPrinterConfigs.SIZE_SMALL);
                break;
            default:
                break;
        }

    }

    /**
     * @param nL 绝对打印位置 低字节
     * @param nH 绝对打印位置 高字节
     */
    public void setAbsolutePosition(int nL, int nH) throws ESCPrinterException {

        // Combines two little-endian bytes, e.g. nL=0x40 and nH=0x01 give 320.
        int position = nL + nH * 256;
        // The limit is 384 dots, or 576 when Build.MODEL contains the marker checked below; a
        // larger position falls back to 0.
        int width = 384;
        if (Build.MODEL.contains("CPOS"))
            width = 576;

        if (position > width) position = 0;

        Log.d("setIndent", "indent:" + position);
        printer.setCharSpacing(position);
    }

    /**
     * @param mode      位图模式 m
     * @param width     位图宽度（点）
     * @param dotHeight 位图点高 8 或 24
     * @param data      图形数据
     */
    public void setBitmapMode(int mode, int width, int dotHeight, byte[] data) throws ESCPrinterException {
        // Only stores the values in the config; nothing is printed here.
        printer.setBitmapX(mode);
        printer.setBitmapDensity(width);
        printer.setBitmapWidthBytes(dotHeight);
        printer.setBitmapData(data);
    }

    /**
     * @param nL 下划线开关和 配置ESC -0x2D
     */
    public void setUnderlineMode(int nL) throws ESCPrinterException {
        // Values other than the six listed are ignored without error, unlike setFont, which throws
        // -6.
        switch (nL) {
            case 0x00:
            case 0x30:
                printer.setFontWidth(0);
                printer.setFontHeight(0);
                break;
            case 0x01:
            case 0x31:
                printer.setFontWidth(1);
                printer.setFontHeight(1);
                break;
            case 0x02:
            case 0x32:
                printer.setFontWidth(1);
                printer.setFontHeight(2);
                break;
        }
    }

    /**
     * 默认行间距
     */
    public void setDefaultLineSpacing() throws ESCPrinterException {

        // Line spacing is kept in printSpeed; 0 is the default that printAndFeedLines adds to 24.
        printer.setPrintSpeed(0);
    }


    /**
     * 设置行间距
     * @param n
     */
    public void setLineSpacing(int n)throws ESCPrinterException {
        // Scaled by charWidth; e.g. n=30 with charWidth 1 stores 30, and a later
        // printAndFeedLines(1) then feeds 54.
        n = n*printer.getCharWidth();
        printer.setPrintSpeed(n);
    }

    /*****************************************************************************************/
    /**
     * 初始化打印机 ESC @
     *
     */
    public void initializePrinter() throws ESCPrinterException {

        // The keyBuffer is set to null here, but this class's horTabs and horTabLength keep their
        // old values.
        printer.setInverseEnabled(false);
        printer.setAlignment(ESCPrinterConfigs.ALIGN_LEFT);
        printer.setPrintSpeed(0);
        // paperWidth 0 lets setAbsolutePrnPosition's guard pass until something sets it again.
        printer.setPaperWidth(0);
        printer.setBarcodeType(0);
        printer.setBarcodeTextPosition(ESCPrinterConfigs.SIZE_NORMAL);
        printer.setHorizontalOffset(0);
        printer.setCharSpacing(0);
        printer.setFontFiles("NotoSerif-Regular.ttf,DroidSans.ttf,DroidSansFallback.ttf");
        // Print width returns to 384 dots, which setHorTab compares tab stops against.
        printer.setPrintWidthDots(384);
        printer.setChineseEnabled(false);
        printer.setKeyBuffer(null);
        printer.setPrintOffsetY(0);
        printer.setColumnOffset(1);
        printer.setCutMode(1);
        printer.setNonAsciiEnabled(false);
        printer.setExtraFontNames(new ArrayList<String>());
        // setChineseCharacterMode(0) runs last and sets column offset and cut mode (the zoom) to 0, overriding
        // the 1 set just above and by setPrnMode(0).
        setPrnMode(0x00);
        setChineseCharacterMode(0x00);
        // tabStream restarts with its leading zero, so the next addHorTabs appends after it.
        tabStream.reset();
        tabStream.write(0);
    }


    /**
     * 双倍打印数据  1B 47 /1B 48
     */
    public void setDoubleStrike(boolean enable) throws ESCPrinterException {
        // Shares lineFeedMode with setPrnMode: 0x0a when enabled and 0x02 when disabled, the same
        // values modes 8 and 0 use.
        if (enable) {
            printer.setLineFeedMode(0x0a);
        } else {
            printer.setLineFeedMode(0x02);
        }
    }




    //将缓冲内容填充到打印机并打印
    public void setPrnAndFeedPaper(int height)throws ESCPrinterException{
        // Feeds at once through the native call; heights above 1024 are capped, and smaller values
        // pass through unchanged.
        if (height > 1024) height = 1024;
        ESCJNI.getInstance().NDK_PrnFeedByPixel(height);
    }

    /**
     * 选择字符字体
     *
     * @param n
     */
    public void setFont(int n) throws ESCPrinterException {

        // Accepts 0/0x30 and 1/0x31, and any other value throws -6. The chosen size also decides
        // fw (12 or 9) in setHorTab.
        switch (n) {
            case 0:
            case 0x30:
                printer.setLineSpacing(ESCPrinterConfigs.SIZE_NORMAL);
                break;
            case 1:
            case 0x31:
                printer.setLineSpacing(ESCPrinterConfigs.SIZE_SMALL);
                break;
            default:
                throw new ESCPrinterException(-6,"ESC/POS command parameters error.");
        }
    }

    /**
     * 恢复默认字符字体，同 ESC M 0
     */
    public void resetFont() throws ESCPrinterException {
        setFont(0);
    }

    /**
     * 字符旋转打印命令
     *
     * @param n
     */
    public void setRotate(int n) throws ESCPrinterException{
        // 1 or 0x31 stores 270 in printOffsetY and 0 or 0x30 stores 0; other values are ignored.
        switch (n) {
            case 0:
            case 0x30:
                printer.setPrintOffsetY(0);
                break;
            case 1:
            case 0x31:
                printer.setPrintOffsetY(270);
                break;
        }
    }



    /**
     * 相对打印位置
     *
     * @param nL
     * @param nH
     */
    public void setAbsolutePrnPosition(int nL, int nH) throws ESCPrinterException {
        // The call is ignored when paperWidth times charWidth exceeds 384. The position itself is
        // not scaled by charWidth.
        if (printer.getPaperWidth() * printer.getCharWidth() > 384) {
            return;
        }
        // Combined little-endian, e.g. nL=0x10 and nH=0x01 give 272.
        printer.setCharSpacing(nL + nH * 256);
    }


    /**
     * 同步左页边距
     * @param n 0-左对齐 1-居中 2-右对齐
     * @throws ESCPrinterException
     */
    public void setMarginMode(int n) throws ESCPrinterException {
        Log.d("setMaginMode", "n:" + n);
        // Both binary and ASCII digits are accepted; anything else throws -6.
        switch (n) {
            case 0:
            case 0x30:
                printer.setAlignment(ESCPrinterConfigs.ALIGN_LEFT);
                break;
            case 2:
            case 0x32:
                printer.setAlignment(ESCPrinterConfigs.ALIGN_RIGHT);
                break;
            case 1:
            case 0x31:
                printer.setAlignment(ESCPrinterConfigs.ALIGN_CENTER);
                break;
            default:
                throw new ESCPrinterException(-6,"ESC/POS command parameter error.");
        }

    }

    /**
     * NUL行
     *
     * @param n
     */
    public void printAndFeedLines(int n) throws ESCPrinterException {
        Log.d("printAndFeed", "n:" + n);
        // The feed height per line is printSpeed+24; e.g. n=2 with level 6 gives 60, capped at 1024.
        int height = n * (printer.getPrintSpeed() + 24);
        if (height > 1024) {
            height = 1024;
        }
        // Paper moves right away, unlike most methods here, which only change the config.
        ESCJNI.getInstance().NDK_PrnFeedByPixel(height);
        // After feeding, paperWidth and horizontalOffset return to 0.
        printer.setPaperWidth(0);
        printer.setHorizontalOffset(0);
    }

    /**
     * 字符宽度、高度
     *
     * @param n
     */
    public void setCharacterSize(int n) throws ESCPrinterException {
        n = Math.abs(n);
        // After taking the magnitude, 0 resets columnOffset and cutMode to 1, 17 sets both to 2
        // and 34 sets both to 3. Values 2 to 7 set columnOffset 3, 16 sets columnOffset 2, 1 sets
        // cutMode 2, and 32 and 48 to 112 in steps of 16 set cutMode 3. Any other value leaves the
        // config as it is.
        switch (n) {
            case 0:
                printer.setCutMode(1);
                printer.setColumnOffset(1);
                break;
            case 1:
                printer.setCutMode(2);
                break;
            case 32:
                printer.setCutMode(3);
                break;
            case 34:
                printer.setColumnOffset(3);
                printer.setCutMode(3);
                break;
            case 17:
                printer.setColumnOffset(2);
                printer.setCutMode(2);
                break;
            case 2:
                printer.setColumnOffset(3);
                break;
            case 3:
                printer.setColumnOffset(3);
                break;
            case 4:
                printer.setColumnOffset(3);
                break;
            case 5:
                printer.setColumnOffset(3);
                break;
            case 6:
                printer.setColumnOffset(3);
                break;
            case 7:
                printer.setColumnOffset(3);
                break;
            case 16:
                printer.setColumnOffset(2);
                break;
            case 48:
                printer.setCutMode(3);
                break;
            case 64:
                printer.setCutMode(3);
                break;
            case 80:
                printer.setCutMode(3);
                break;
            case 96:
                printer.setCutMode(3);
                break;
            case 112:
                printer.setCutMode(3);
                break;
        }
    }

    /**
     * This method and the two after it only pass their arguments to the config setters shown; none
     * of them prints anything.
     */
    public void addQrWidth(int width) throws ESCPrinterException {
        printer.setPaperFeedLines(width);
    }

    public void addQrLevel(int level) throws ESCPrinterException {
        printer.setPaperFeed(level);
    }

    public void addQrcodeData(byte[] data) throws ESCPrinterException {
        printer.setCustomFontData(data);
    }

    /**
     * 设置反显模式
     *
     * @param n
     */
    public void setReversedMode(int n) throws ESCPrinterException {
        // Only 0 and 1 are accepted; unlike the neighbouring commands, the ASCII digits 0x30 and
        // 0x31 throw -6 here.
        switch (n) {
            case 0:
                printer.setInverseEnabled(false);
                break;
            case 1:
                printer.setInverseEnabled(true);
                break;
            default:
                throw new ESCPrinterException(-6,"ESC/POS command parameter error.");
        }
    }

    /**
     * 设置打印HRI字符的位置
     *
     * @param n
     */
    public void setHRICharacterPosition(int n) throws ESCPrinterException {
        // The raw value goes unchecked into setBarcodeType, which initializePrinter resets to 0.
        printer.setBarcodeType(n);
    }


    public void setMarginLeft(int nL, int nH) throws ESCPrinterException {
        // Resets the config and tab stream to defaults first, so earlier alignment, font and
        // spacing settings are lost; charWidth is not among the values reset, so it still scales
        // the margin.
        initializePrinter();
        // The margin is scaled by charWidth; e.g. nL=10, nH=0, charWidth 2 gives 20.
        int margin = (nL + nH * 256) * printer.getCharWidth();
        printer.setHorizontalOffset(margin);
    }

    /**
     * 设置相对单位长度
     *
     * @param y
     * @param x
     */
    public void setVerAndHorMotionUint(int y, int x) throws ESCPrinterException {
        // Zero means the default of 200, which gives a value of 1 below; e.g. y=100 gives
        // charWidth 2 through integer division.
        if (y == 0) {
            y = 200;
        }
        if (x == 0) {
            x = 200;
        }
        // x feeds setCharHeight and y feeds setCharWidth.
        printer.setCharHeight(200 / x);
        printer.setCharWidth(200 / y);
    }

    /**
     * 设置打印宽度
     *
     * @param width
     */
    public void setPrintingAreaWidth(int width) throws ESCPrinterException {
        // The width is scaled by charWidth, capped at 384, then made non-negative.
        width = width * printer.getCharWidth();
        // Example: 200 with charWidth 2 gives 400, which is capped to 384.
        if (width > 384) width = 384;
        printer.setPrintWidthDots(Math.abs(width));

    }


    public void setHriCharacterFont(int n) throws ESCPrinterException{
        // Both binary and ASCII digits are accepted; anything else throws -6.
        switch (n){
            case 0x00:
            case 0x30:
                printer.setBarcodeTextPosition(ESCPrinterConfigs.SIZE_NORMAL);
                break;
            case 0x01:
            case 0x31:
                printer.setBarcodeTextPosition(ESCPrinterConfigs.SIZE_SMALL);
                break;
            default:
                throw new ESCPrinterException(-6,"ESC/POS command parameter error.");
        }
    }

    /**
     * 设置条码高度
     * @param height 条码高度
     * @throws ESCPrinterException
     */
    public void setBarcodeHeight(int height)throws ESCPrinterException{
        printer.setBarcodeHeight(height);
    }


    /**
     * 设置位图信息并打印
     * @param mode 位图模式 m
     * @param width 位图宽度（点）
     * @param height 位图高度
     * @param data
     */
    public void setBitmapParameters(int mode,int width,int height,byte[] data)throws ESCPrinterException{
        // Stores mode, size and data in the config; the values are not checked against each other
        // here.
        printer.setBitmapMode(mode);
        printer.setImageWidth(width);
        printer.setImageHeight(height);
        printer.setImageData(data);
        // After the bitmap data is set, setCutPaperEnabled(true) is applied.
        printer.setCutPaperEnabled(true);
    }

    /**
     * 设置条码宽度
     * @param width 条码宽度
     * @throws ESCPrinterException
     */
    public void setBarcodeWidth(int width)throws ESCPrinterException{
        printer.setBarcodeModuleWidth(width);
    }


    /**
     * 设置条码系统和数据并打印
     * @param system 条码系统 m
     * @param data 条码数据
     * @throws ESCPrinterException
     */
    public void setBarcodeDataAndPrint(int system,byte[] data)throws ESCPrinterException{
        // System and data are stored, then the cut-paper flag is set as in setBitmapParameters; no
        // native call is made here.
        printer.setBarcodeSystem(system);
        printer.setBarcodeData(data);
        printer.setCutPaperEnabled(true);
    }


    /**
     * 设置汉字模式
     * @param n
     * @throws ESCPrinterException
     */
    public void setChineseCharacterMode(int n)throws ESCPrinterException{
        // 0 clears double width and height and sets columnOffset, cutMode and fontWidth to 0. 0x8c
        // applies the offset, cut mode and font width of 0x04, 0x08 and 0x80 together but leaves
        // both double flags unchanged. Other values, including combinations such as 0x0c, are
        // ignored.
        switch (Math.abs(n)){
            case 0x00:
                printer.setDoubleWidthEnabled(false);
                printer.setDoubleHeightEnabled(false);
                printer.setColumnOffset(0);
                printer.setCutMode(0);
                printer.setFontWidth(0);
                break;
            case 0x04:
                printer.setDoubleWidthEnabled(true);
                printer.setColumnOffset(2);
                break;
            case 0x08:
                printer.setDoubleHeightEnabled(true);
                printer.setCutMode(2);
                break;
            case 0x80:
                printer.setFontWidth(1);
                break;
            case 0x8c :
                printer.setColumnOffset(2);
                printer.setCutMode(2);
                printer.setFontWidth(1);
                break;
        }
    }


    /**
     * 设置汉字下划线模式
     * @param n
     * @throws ESCPrinterException
     */
    public void setChineseCharacterUnderline(int n)throws ESCPrinterException{
        // Underline values 1 and 2 both map to fontWidth 1; unknown values are ignored.
        switch (n){
            case 0x00 :
            case 0x30 :
                printer.setFontWidth(0);
                break;
            case 0x01 :
            case 0x31 :
            case 0x02 :
            case 0x32 :
                printer.setFontWidth(1);
                break;
        }
    }
    /**
     * 取消所选字符模式
     * 取消以上所有模式，回到默认状态
     * @throws ESCPrinterException
     */
    public void setChineseCharacterUnSelected()throws ESCPrinterException{
        // Only the bold flag is cleared; the modes set by setChineseCharacterMode stay as they
        // are.
        printer.setBoldEnabled(false);
    }

    /**
     * 设置汉字间距
     * @param left 0-255
     * @param right 0-255
     */
    public void setChineseCharacterMargin(int left,int right)throws ESCPrinterException{
        // Values outside 0 to 255 throw -6. right sets both the page count and printDensity.
        if (left < 0 || right < 0 || left > 255 || right > 255) throw new ESCPrinterException(-6,"ESC/POS command parameter error.");
        // Each value is scaled by charWidth, e.g. left=4 and right=6 with charWidth 2 store 8 and
        // 12.
        printer.setLastOffset(left*printer.getCharWidth());
        printer.setPageCount(right*printer.getCharWidth());
        printer.setPrintDensity(right*printer.getCharWidth());
    }


    /**
     * 设置汉字宽、高
     * @param n 0 1
     */
    public void setChineseCharacterDoubleWidthOrHeight(int n)throws ESCPrinterException{
        // 0 sets columnOffset and cutMode to 1 and 1 sets both to 2; other values are ignored.
        switch (n){
            case 0 :
                printer.setColumnOffset(0x01);
                printer.setCutMode(0x01);
                break;
            case 1:
                printer.setColumnOffset(0x02);
                printer.setCutMode(0x02);
                break;
        }
    }
    /**
     * 读取打印机状态，该命令是非实时命令
     */
    public int getPrinterStatus()throws ESCPrinterException {
        // The status comes back in the single array slot, which starts at 0 before the native call
        // writes to it.
        int []value = new int[1];
        ESCJNI.getInstance().NDK_PrnGetStaus(value);
        return value[0];
    }


    /**
     * 添加文本
     * @param data 文本内容
     * @throws ESCPrinterException 操作异常
     */
    public void addText(byte[] data)throws ESCPrinterException{

        Log.d("addTExt","textData.length:"+data.length);
        // The bytes go into the same config slot that setHorTab writes when it flushes.
        printer.setLogoData(data);

    }


    /**
     * 设置字符集
     * @param n
     * @throws ESCPrinterException
     */
    public void  setInternationalCharset(int n) throws ESCPrinterException{
        // Codes 0x08, 0x0d and 0x0f pick the list containing NotoSansCJK, 0x10 a list starting
        // with NotoSerif, and 0x11 and 0x16 a list starting with NotoNaskhArabic. Every other
        // code, listed or not, gets DroidSans.ttf alone.
        switch (n){
            case 0x00:
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
                printer.setFontFiles("DroidSans.ttf");
                break;
            case 0x08:
            case 0x0d:
                printer.setFontFiles("DroidSansFallback.ttf,NotoSansCJK-Regular.ttc");
                break;
            case 0x09:
            case 0x0a:
            case 0x0b:
            case 0x0c:
            case 0x0e:
                printer.setFontFiles("DroidSans.ttf");
                break;
            case 0x0f:
                printer.setFontFiles("DroidSansFallback.ttf,NotoSansCJK-Regular.ttc");
                break;
            case 0x10:
                printer.setFontFiles("NotoSerif-Regular.ttf,DroidSans.ttf");
                break;
            case 0x11:
                printer.setFontFiles("NotoNaskhArabic-Regular.ttf,DroidSans.ttf");
                break;
            case 0x16:
                printer.setFontFiles("NotoNaskhArabic-Regular.ttf,DroidSans.ttf");
                break;
            default:
                printer.setFontFiles("DroidSans.ttf");
                break;
        }
    }


    /**
     * 设置跳格数据
     * @param horDataArray 字符型跳格数据字节集
     * @throws ESCPrinterException
     */
    public void addHorTabs(byte[] horDataArray)throws ESCPrinterException{
        // The leading zero makes horTabs[0] a base of 0, so the first stop's gap in setHorTab is
        // its own value; e.g. appending {8, 20} gives {0, 8, 20} and horTabLength 3.
        if (tabStream.size() == 0) {
            tabStream.write(0x00);
        }
        // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, so the call needs
        // a handler even though the in-memory stream does not fail this way.
        try {
            tabStream.write(horDataArray);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // horTabs is rebuilt from the whole stream, so repeated calls append stops rather than
        // replace them.
        horTabs = new byte[tabStream.toByteArray().length];
        System.arraycopy(tabStream.toByteArray(),0,horTabs,0,tabStream.size());
        Log.d("setHorTabs",ISOUtils.hexString(horTabs));
        horTabLength = horTabs.length;
        printer.setKeyBuffer(horTabs);
    }

    /**
     * 设置临时绝对跳格
     * @param tabWidth 绝对跳格的长度
     * @param print 是否打印同行文字（临时跳格后才能打印同行文字）
     */
    public void setTempTabs(int tabWidth,boolean print){
        // Only stores the values; when print is true, the next setHorTab uses tempTabWidth in
        // place of the stop gap.
        tempTabWidth = tabWidth;
        tempTabsPending = print;
    }

    /**
     * 打印同行模式
     * @param enable 是否打印同行
     * @throws ESCPrinterException
     */
    public void setSameLine(boolean enable)throws ESCPrinterException{
        // The flag goes to setNonAsciiEnabled, which initializePrinter resets to false.
        printer.setNonAsciiEnabled(enable);
    }


    /**
     * 同行以后需要打印的文本
     * @param cardinals 文本横坐标基数
     * @param data 文本数据
     * @throws ESCPrinterException
     */
    public void setSameLineText(int cardinals,byte[] data)throws ESCPrinterException{
        Log.d("samlineText","textdata:"+new String(data));
        // Each entry is a line such as "*TEXT x:120 ABC\n" for cardinals 120 and data "ABC",
        // decoded with the default charset. initializePrinter replaces the config's list, but
        // sameLineTexts keeps its entries and sends them all again here.
        String line = String.format("*TEXT x:%d %s\n",cardinals,new String(data));
        Log.d("same",line);
        sameLineTexts.add(line);
        printer.setExtraFontNames(sameLineTexts);
    }
}
