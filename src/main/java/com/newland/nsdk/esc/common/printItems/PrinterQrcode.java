/*
 * Builds the text command for printing one QR code. The constructor fills the fields from a clone
 * of the shared `ESCPrinterConfigs` instance, and callers may overwrite them afterwards.
 * `format()` then turns those fields into a `!yspace` line, a `!QRCODE` line and a `*QRCODE` line
 * that carries the data.
 */
package com.newland.nsdk.esc.common.printItems;

import android.util.Log;

import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.utils.ISOUtils;

/**
 * 函数名：PrinterQrcode
 * 功能描述：打印二维码
 */

public class PrinterQrcode extends PrinterItem {

    public ESCPrinterConfigs configs;
    /**
     * 模块尺寸大小
     */
    public int moduleSize;
    /**
     * 容错极限
     */
    public int errorLevel;
    /**
     * 二维码数据
     */
    public byte[] qrData;

    /**
     * 对齐方式
     */
    public int alignment;

    /**
     * 行间距
     */
    public int lineSpacing;

    public PrinterQrcode() {
        this.configs = ESCPrinterConfigs.getInstance().clone();
        this.moduleSize = configs.getPaperFeedLines();
        this.errorLevel = configs.getPaperFeed();
        this.qrData = configs.getCustomFontData();
        this.alignment = configs.getAlignment();
        this.lineSpacing = configs.getPrintSpeed();
    }

    @Override
    public String format() throws ESCPrinterException {
        // Null data is the only failure case and raises error code -1. The fourth `!QRCODE` number
        // is always 3. The data bytes are decoded with the platform default charset.
        if (qrData != null) {
            Log.d("printQrcode", ISOUtils.hexString(qrData));
            String rtn = String.format("!yspace %d\n!QRCODE %d %d %d\n*QRCODE %s %s\n", lineSpacing, moduleSize, errorLevel,
                    3, alignmentCode(alignment), new String(qrData));
            Log.d("PrintQrcode", rtn);
            return rtn;
        } else {
            throw new ESCPrinterException(-1, "Qrcode data is null, please check whether put barcode data to memory.");
        }
    }

    /**
     * Any value other than the three known alignment constants falls back to "l", the same code as
     * left.
     */
    public final String alignmentCode(int align) {
        if (align == ESCPrinterConfigs.ALIGN_LEFT)
            return "l";
        if (align == ESCPrinterConfigs.ALIGN_CENTER)
            return "c";
        if (align == ESCPrinterConfigs.ALIGN_RIGHT)
            return "r";
        return "l";
    }
}
