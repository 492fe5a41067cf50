/*
 * Holds one shared set of printer settings that the print items read from. Callers adjust the
 * shared object returned by getInstance through its setters or public fields. Each item takes a
 * clone of it when the item is built, so later changes to plain values leave existing items alone.
 * The fields cover text layout, barcodes, bitmaps and images, paper handling and font choices.
 * Most are plain values with no range checks.
 */
package com.newland.nsdk.esc.common.printItems;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储esc指令配置参数
 *
 */
public class ESCPrinterConfigs {

    /**
     * Alignment values compared by the barcode and bitmap items. Any other value falls back to l
     * in alignCode and to an x of zero in their position maths.
     */
    public static int ALIGN_LEFT = 0;
    public static int ALIGN_CENTER = 1;
    public static int ALIGN_RIGHT = 2;

    /**
     * Text size values. The barcode item compares its text position with these to choose the s or
     * n font code, and anything else gives n.
     */
    public static int SIZE_NORMAL = 0;
    public static int SIZE_SMALL = 1;

    /**
     * The shared settings object. It is volatile so a thread reading it outside the lock sees a
     * fully built object.
     */
    public static volatile ESCPrinterConfigs instance = null;

    /**
     * Builds the object on the first call. The second null check inside the lock keeps two racing
     * threads from each creating one.
     */
    public static ESCPrinterConfigs getInstance(){
        if(instance == null) {
            synchronized(ESCPrinterConfigs.class)
            {
                if (instance == null)
                {
                    instance = new ESCPrinterConfigs();
                }
            }
        }
        return instance;
    }

    @Override
    public ESCPrinterConfigs clone() {
        ESCPrinterConfigs clone = new ESCPrinterConfigs();
        clone.horizontalOffset = horizontalOffset;
        clone.cutMode = cutMode;
        clone.logoData = logoData;
        clone.doubleWidthEnabled = doubleWidthEnabled;
        clone.doubleHeightEnabled = doubleHeightEnabled;
        clone.darkness = darkness;
        clone.lineHeight = lineHeight;
        clone.lineSpacing = lineSpacing;
        clone.paperWidth = paperWidth;
        clone.printDensity = printDensity;
        clone.bitmapWidthBytes = bitmapWidthBytes;
        clone.bitmapDensity = bitmapDensity;
        clone.bitmapX = bitmapX;
        clone.bitmapData = bitmapData;
        clone.imageData = imageData;
        clone.imageHeight = imageHeight;
        clone.imageWidth = imageWidth;
        clone.bitmapMode = bitmapMode;
        clone.fontWidth = fontWidth;
        clone.fontHeight = fontHeight;
        clone.printSpeed = printSpeed;
        clone.underlineEnabled = underlineEnabled;
        clone.printOffsetY = printOffsetY;
        clone.alignment = alignment;
        clone.boldEnabled = boldEnabled;
        clone.columnOffset = columnOffset;
        clone.paperFeed = paperFeed;
        clone.customFontData = customFontData;
        clone.paperFeedLines = paperFeedLines;
        clone.inverseEnabled = inverseEnabled;
        clone.barcodeType = barcodeType;
        clone.charHeight = charHeight;
        clone.charWidth = charWidth;
        clone.printWidthDots = printWidthDots;
        clone.barcodeTextPosition = barcodeTextPosition;
        clone.barcodeHeight = barcodeHeight;
        clone.barcodeModuleWidth = barcodeModuleWidth;
        clone.barcodeData = barcodeData;
        clone.barcodeSystem = barcodeSystem;
        clone.autoFeedEnabled = autoFeedEnabled;
        clone.autoCutEnabled = autoCutEnabled;
        clone.beepEnabled = beepEnabled;
        clone.cutPaperEnabled = cutPaperEnabled;
        clone.pageCount = pageCount;
        clone.lastOffset = lastOffset;
        clone.fontFiles = fontFiles;
        clone.keyBuffer = keyBuffer;
        clone.lineFeedMode = lineFeedMode;
        clone.charSpacing = charSpacing;
        clone.chineseEnabled = chineseEnabled;
        clone.nonAsciiEnabled = nonAsciiEnabled;
        clone.extraFontNames = extraFontNames;
        clone.rotation = rotation;
        clone.printIndent = printIndent;
        return clone;
    }


    /**
     * Returns the live list, not a copy, so the caller's additions change this object's list and
     * that of every clone sharing it.
     */
    public List<String> getExtraFontNames() {
        return extraFontNames;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setExtraFontNames(List<String> extraFontNames) {
        this.extraFontNames = extraFontNames;
    }

    public void setPrintDensity(int printDensity) {
        this.printDensity = printDensity;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    public void setBitmapX(int bitmapX) {
        this.bitmapX = bitmapX;
    }

    public void setBitmapDensity(int bitmapDensity) {
        this.bitmapDensity = bitmapDensity;
    }

    public void setBitmapWidthBytes(int bitmapWidthBytes) {
        this.bitmapWidthBytes = bitmapWidthBytes;
    }

    /**
     * Copies the array, so the caller's later edits don't reach the stored data; a null argument
     * throws NullPointerException when its length is read. Replacing the array leaves clones made
     * earlier holding the old one.
     */
    public void setBitmapData(byte[] bitmapData) {
        this.bitmapData = new byte[bitmapData.length];
        System.arraycopy(bitmapData, 0, this.bitmapData, 0, bitmapData.length);
    }

    public void setBitmapMode(int bitmapMode) {
        this.bitmapMode = bitmapMode;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Unlike setBitmapData, this keeps the caller's array, so changes made to it after this call
     * still reach the stored image.
     */
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setFontWidth(int fontWidth) {
        this.fontWidth = fontWidth;
    }

    public void setFontHeight(int fontHeight) {
        this.fontHeight = fontHeight;
    }

    public void setPrintSpeed(int printSpeed) {
        this.printSpeed = printSpeed;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setPrintOffsetY(int printOffsetY) {
        this.printOffsetY = printOffsetY;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setBoldEnabled(boolean boldEnabled) {
        this.boldEnabled = boldEnabled;
    }

    public void setColumnOffset(int columnOffset) {
        this.columnOffset = columnOffset;
    }

    public void setPaperFeed(int paperFeed) {
        this.paperFeed = paperFeed;
    }

    public void setPaperFeedLines(int paperFeedLines) {
        this.paperFeedLines = paperFeedLines;
    }

    /**
     * Takes a private copy like setBitmapData; a null argument throws NullPointerException.
     */
    public void setCustomFontData(byte[] customFontData) {
        this.customFontData = new byte[customFontData.length];
        System.arraycopy(customFontData, 0, this.customFontData, 0, customFontData.length);
    }

    public void setInverseEnabled(boolean inverseEnabled) {
        this.inverseEnabled = inverseEnabled;
    }

    public void setBarcodeType(int barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public void setCharHeight(int charHeight) {
        this.charHeight = charHeight;
    }

    public void setCharWidth(int charWidth) {
        this.charWidth = charWidth;
    }

    public void setPrintWidthDots(int printWidthDots) {
        this.printWidthDots = printWidthDots;
    }

    public void setBarcodeTextPosition(int barcodeTextPosition) {
        this.barcodeTextPosition = barcodeTextPosition;
    }

    public void setBarcodeHeight(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public void setBarcodeModuleWidth(int barcodeModuleWidth) {
        this.barcodeModuleWidth = barcodeModuleWidth;
    }

    /**
     * Stores the reference. The barcode item reads these bytes when it is built, and it strips
     * markers or end bytes into a new array rather than changing this one.
     */
    public void setBarcodeData(byte[] barcodeData) {
        this.barcodeData = barcodeData;
    }

    /**
     * The barcode item maps this to its header code. Values 0–6 and 65–73 are accepted, and
     * anything else makes format throw.
     */
    public void setBarcodeSystem(int barcodeSystem) {
        this.barcodeSystem = barcodeSystem;
    }

    public void setCutPaperEnabled(boolean cutPaperEnabled) {
        this.cutPaperEnabled = cutPaperEnabled;
    }

    public void setLastOffset(int lastOffset) {
        this.lastOffset = lastOffset;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Like every byte-array setter except the bitmap and custom font ones, this keeps the caller's
     * array rather than a copy.
     */
    public void setLogoData(byte[] logoData) {
        this.logoData = logoData;
    }

    public void setFontFiles(String fontFiles) {
        this.fontFiles = fontFiles;
    }

    public void setKeyBuffer(byte[] keyBuffer) {
        this.keyBuffer = keyBuffer;
    }

    public void setLineFeedMode(int lineFeedMode) {
        this.lineFeedMode = lineFeedMode;
    }

    public void setDoubleHeightEnabled(boolean doubleHeightEnabled) {
        this.doubleHeightEnabled = doubleHeightEnabled;
    }

    public void setDoubleWidthEnabled(boolean doubleWidthEnabled) {
        this.doubleWidthEnabled = doubleWidthEnabled;
    }

    public void setCutMode(int cutMode) {
        this.cutMode = cutMode;
    }

    public void setCharSpacing(int charSpacing) {
        this.charSpacing = charSpacing;
    }

    public void setNonAsciiEnabled(boolean nonAsciiEnabled) {
        this.nonAsciiEnabled = nonAsciiEnabled;
    }

    public void setChineseEnabled(boolean chineseEnabled) {
        this.chineseEnabled = chineseEnabled;
    }

    public int getPrintDensity() {
        return printDensity;
    }

    public int getPaperWidth() {
        return paperWidth;
    }

    public int getCharWidth()
    {
        return charWidth;
    }

    public int getCharHeight()
    {
        return charHeight;
    }

    public int getPrintSpeed() {
        return printSpeed;
    }

    public int getPaperFeedLines() {
        return paperFeedLines;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public byte[] getCustomFontData() {
        return customFontData;
    }

    public int getBitmapX() {
        return bitmapX;
    }

    public int getBitmapDensity() {
        return bitmapDensity;
    }

    public int getBitmapWidthBytes() {
        return bitmapWidthBytes;
    }

    /**
     * Returns the stored array itself, so changes to its bytes alter this object and any clone
     * sharing it.
     */
    public byte[] getBitmapData() {
        return bitmapData;
    }

    public int getBitmapMode() {
        return bitmapMode;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getBarcodeModuleWidth() {
        return barcodeModuleWidth;
    }


    public int getBarcodeHeight() {
        return barcodeHeight;
    }

    public int getBarcodeSystem() {
        return barcodeSystem;
    }

    public byte[] getBarcodeData() {
        return barcodeData;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public int getBarcodeTextPosition() {
        return barcodeTextPosition;
    }

    public byte[] getLogoData() {
        return logoData;
    }

    public String getFontFiles() {
        return fontFiles;
    }

    public byte[] getKeyBuffer() {
        return keyBuffer;
    }

    public boolean isInverseEnabled() {
        return inverseEnabled;
    }

    public int getLineSpacing()
    {
        return lineSpacing;
    }

    public int getFontWidth()
    {
        return fontWidth;
    }

    public int getLineFeedMode() {
        return lineFeedMode;
    }

    public int getHorizontalOffset() {
        return horizontalOffset;
    }

    public int getCutMode() {
        return cutMode;
    }

    public int getColumnOffset() {
        return columnOffset;
    }

    public int getCharSpacing() {
        return charSpacing;
    }

    public int getPrintWidthDots() {
        return printWidthDots;
    }

    public int getPrintOffsetY() {
        return printOffsetY;
    }

    public boolean isChineseEnabled() {
        return chineseEnabled;
    }

    public boolean isNonAsciiEnabled() {
        return nonAsciiEnabled;
    }

    /**
     * clone leaves this out, so every copy starts with 0 here.
     */
    public int printMode = 0;
    /**
     * 进纸相关参数
     */
    public int paperFeed = 0;
    public int paperFeedLines = 0;
    /**
     * 打印字符旋转参数
     */
    public int rotation = 0;
    /**
     * 行高
     */
    public int lineHeight = 0;
    /**
     * 字宽
     */
    public int charWidth = 1;
    /**
     * 字高
     */
    public int charHeight = 1;
    /**
     * 打印宽度
     */
    public int printWidthDots = 384;
    /**
     * 打印浓度
     */
    public int darkness = 7;
    /**
     * 行间隔
     */
    public int lineSpacing = 0;
    /**
     * 缩进
     */
    public int printIndent = 0;
    public int columnOffset = 1;
    /**
     * 剪切方式
     */
    public int cutMode = 1;
    /**
     * 换行方式
     */
    public int lineFeedMode = 2;

    public int fontWidth = 0;
    public int fontHeight = 0;
    public int printDensity = 0;
    /**
     * The barcode item reads this as its width. While this and horizontalOffset are both 0, the
     * barcode is placed by an alignment letter; otherwise it is placed by a computed x.
     */
    public int paperWidth = 0;
    public int printSpeed = 0;
    /**
     * 下划线
     */
    public boolean underlineEnabled = false;
    public int printOffsetY = 0;
    /**
     * 对齐方式
     */
    public int alignment = ALIGN_LEFT;
    /**
     * Left margin for a left-aligned barcode; for centre and right alignment it is subtracted from
     * the free width.
     */
    public int horizontalOffset = 0;
    /**
     * 是否加粗
     */
    public boolean boldEnabled = false;
    /**
     * 是否反白
     */
    public boolean inverseEnabled = false;
    /**
     * When bitmapData is set, the bitmap item passes this group unchanged to the native bitmap
     * call.
     */
    public int bitmapX = 0;
    public int bitmapDensity = 0;
    public int bitmapWidthBytes = 0;
    /**
     * Null means the bitmap item skips its bitmap step.
     */
    public byte[] bitmapData = null;
    /**
     * Image print mode 0–3. The bitmap item maps it to a native mode, and it treats modes 1 and 3
     * as doubling the image width when centring or right-aligning.
     */
    public int bitmapMode = 0;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Null means the bitmap item prints no image.
     */
    public byte[] imageData = null;
    public byte[] customFontData = null;

    /**
     * Chooses one of four barcode script variants, numbered 0–3 or 48–51. Variants 1 and 3 also
     * print the data as text first, and any other value gives an empty script.
     */
    public int barcodeType = 0;
    /**
     * Compared with SIZE_SMALL and SIZE_NORMAL to pick the font size of the text printed with a
     * barcode.
     */
    public int barcodeTextPosition = 0;
    /**
     * Written as the second number of the barcode header line.
     */
    public int barcodeHeight = 162;
    /**
     * First number of the barcode header, and also the unit used in the barcode's centre and right
     * x maths.
     */
    public int barcodeModuleWidth = 3;
    public int barcodeSystem = 0;
    /**
     * The barcode item reads these bytes without a null check, so they must be set before it
     * formats.
     */
    public byte[] barcodeData = null;
    /**
     * 是否切纸
     */
    public boolean cutPaperEnabled = false;
    /**
     * 是否自动进纸
     */
    public boolean autoFeedEnabled = false;
    /**
     * 是否自动切纸
     */
    public boolean autoCutEnabled = false;
    /**
     * 是否蜂鸣
     */
    public boolean beepEnabled = false;
    public int lastOffset = 0;

    /**
     * 打印页数
     */
    public int pageCount = 0;

    public byte[] logoData = null;
    /**
     * Comma-separated font file names, three by default.
     */
    public String fontFiles = "DroidSans.ttf,DroidSansFallback.ttf,NotoNaskhArabic-Regular.ttf";
    /**
     * Starts as a 32-byte array of zeros; its setter replaces it by reference.
     */
    public byte[] keyBuffer = new byte[32];

    /**
     * 是否为中文
     */
    public boolean chineseEnabled = false;

    public boolean doubleHeightEnabled = false;
    public boolean doubleWidthEnabled = false;
    /**
     * 字间距
     */
    public int charSpacing = 0;

    /**
     * 非ASCII字符打印
     */
    public boolean nonAsciiEnabled = false;
    /**
     * 字库文件名
     */
    public List<String> extraFontNames = new ArrayList<>();
}
