/*
 * Turns the shared barcode settings into a text script for a one-dimensional barcode. The
 * constructor snapshots the settings from a clone of the shared configuration. format maps the
 * barcode system to a header code, strips control markers or end bytes from the data, and builds a
 * header line plus a placement line. The placement line uses either an alignment letter or a
 * computed x. For two of the four variants, format also sends the data as a line of text straight
 * to the native printer before it returns.
 */
package com.newland.nsdk.esc.common.printItems;

import android.os.Build;
import android.util.Log;

import com.newland.esc.module.printer.TTFPrint;
import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.utils.ISOUtils;

import java.nio.charset.StandardCharsets;

/**
 * 一维条码
 */
public class PrinterBarcode extends PrinterItem {

    /**
     * Private snapshot; the public fields below are copied from it once and then used by format.
     */
    public ESCPrinterConfigs configs;

    public int moduleWidth;
    public int barcodeHeight;
    public int barcodeType;
    public int textPosition;
    public int barcodeSystem;
    public byte[] barcodeData;
    public int alignment;
    public int horizontalOffset;
    public int barcodeWidth;

    public PrinterBarcode(){
        configs = ESCPrinterConfigs.getInstance().clone();
        moduleWidth = configs.getBarcodeModuleWidth();
        // The barcode height is written as the header's second number.
        barcodeHeight = configs.getBarcodeHeight();
        barcodeType = configs.getBarcodeType();
        textPosition = configs.getBarcodeTextPosition();
        barcodeSystem = configs.getBarcodeSystem();
        barcodeData = configs.getBarcodeData();
        alignment = configs.getAlignment();
        horizontalOffset = configs.getHorizontalOffset();
        barcodeWidth = configs.getPaperWidth();
    }

    @Override
    public String format() throws ESCPrinterException {
        String script = "";
        int barcodeCode = getBarcodeCode();
        if (barcodeCode == -1) {
            throw new ESCPrinterException(-6, "BarcodeMode error.");
        }
        // Only system 73 changes the data here; for any other system the original array comes
        // back.
        byte[] newData = stripBarcodeMarkers(barcodeData);
        Log.d("barcode", ISOUtils.hexString(newData));
        // For code 1 (systems 4 and 69), the first and last bytes are dropped, so five bytes
        // become the middle three. This replaces newData outright, which for these systems is
        // still the untouched input.
        if(barcodeCode==1 && barcodeData.length >= 2){
            int length = barcodeData.length - 2;
            byte[] startStop = new byte[length];
            System.arraycopy(barcodeData, 1, startStop, 0, length);
            newData = startStop;
        }
        // With no width or offset, the placement line carries the letter l, c or r. Otherwise it
        // carries x: and a dot position from getXPosition.
        if(barcodeWidth==0&&horizontalOffset==0){
            // Types 0/48 and 1/49 write 0 as the header's third number, and types 2/50 and 3/51
            // write 1. Any other type leaves the script empty.
            switch (barcodeType) {
                case 0:
                case 48:
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE %s %s\n",
                            moduleWidth, barcodeHeight, 0, barcodeCode, 30, alignCode(alignment), new String(newData));
                    Log.d("printbarcode", script);
                    break;
                case 1:
                case 49:
                    // This prints immediately through the native call, so the text reaches the
                    // printer during format, before whatever later prints the returned script.
                    printText(newData);
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE %s %s\n",
                            moduleWidth, barcodeHeight, 0, barcodeCode, 30, alignCode(alignment), new String(newData));
                    Log.d("printbarcode", script);
                    break;
                case 2:
                case 50:
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE %s %s\n",
                            moduleWidth, barcodeHeight, 1, barcodeCode, 30, alignCode(alignment), new String(newData));
                    Log.d("printbarcode", script);
                    break;
                case 3:
                case 51:
                    printText(newData);
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE %s %s\n",
                            moduleWidth, barcodeHeight, 1, barcodeCode, 30, alignCode(alignment), new String(newData));
                    Log.d("printbarcode", script);
                    break;
            }
        }else{
            switch (barcodeType) {
                case 0:
                case 48:
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE x:%d %s\n",
                            moduleWidth, barcodeHeight, 0, barcodeCode, 30, getXPosition(), new String(newData));
                    Log.d("printbarcode", script);
                    break;
                case 1:
                case 49:
                    printText(newData);
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE x:%d %s\n",
                            moduleWidth, barcodeHeight, 0, barcodeCode, 30, getXPosition(), new String(newData));
                    Log.d("printbarcode", script);
                    break;
                case 2:
                case 50:
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE x:%d %s\n",
                            moduleWidth, barcodeHeight, 1, barcodeCode, 30, getXPosition(), new String(newData));
                    Log.d("printbarcode", script);
                    break;
                case 3:
                case 51:
                    printText(newData);
                    script = String.format("!BARCODE %d %d %d %d %d\n*BARCODE x:%d %s\n",
                            moduleWidth, barcodeHeight, 1, barcodeCode, 30, getXPosition(), new String(newData));
                    Log.d("printbarcode", script);
                    break;
            }
        }
        return script;
    }

    /**
     * Maps alignment to l, c or r; unknown values give l.
     */
    public final String alignCode(int alignment){
        String align = "l";
        if(alignment == ESCPrinterConfigs.ALIGN_LEFT){
            align = "l";
        }else if(alignment == ESCPrinterConfigs.ALIGN_CENTER){
            align = "c";
        }else if(alignment == ESCPrinterConfigs.ALIGN_RIGHT){
            align = "r";
        }
        return align;
    }

    /**
     * Removes two-byte markers from system-73 data, where a marker is a 123 byte followed by a
     * second byte that isBarcodeCommand accepts. The marker indexes are collected, the data length
     * is added as an end sentinel, and each run between markers is copied into a shorter array.
     * The first copy starts at offset 2, so the first marker must sit at index 0. Example: for
     * 123,66,p,q,123,67,r,s the markers are at 0 and 4 and the sentinel is 8, giving p,q,r,s.
     */
    public final byte[] stripBarcodeMarkers(byte[] barcodeData) {
        int j = 0;
        if (barcodeSystem != 73) {
            return barcodeData;
        }
        // There is at most one marker per two bytes, so half the length plus one slots always
        // suffice.
        int[] startStopIndexes = new int[barcodeData.length / 2 + 1];
        for (int i = 0; i + 1 < barcodeData.length; i++) {
            if (((barcodeData[i] & 0xFF) == 123) &&
                    (isBarcodeCommand(new byte[] { barcodeData[i], barcodeData[(i + 1)] })))
            {
                startStopIndexes[j] = i;
                j++;
                // skip the marker's second byte
                i++;
            }
        }
        Log.d("barcode", "j:"+j);
        if (j == 0) {
            return barcodeData;
        }
        int[] indexes = new int[j + 1];
        System.arraycopy(startStopIndexes, 0, indexes, 0, j);
        indexes[j] = barcodeData.length;
        // Each marker removes exactly two bytes from the output length.
        byte[] newData = new byte[barcodeData.length - j * 2];
        for(int i=0; i<indexes.length; i++){
            Log.d("barcode data process", String.valueOf(indexes[i]));
        }
        System.arraycopy(barcodeData, 2, newData, 0, indexes[1] - indexes[0] - 2);
        for (int val = 1; val < j; val++) {
            System.arraycopy(barcodeData, indexes[val] + 2,
                    newData, indexes[val] - indexes[0] - 2 * val,
                    indexes[(val + 1)] - indexes[val] - 2);
        }
        return newData;
    }


    /**
     * Accepts 123 followed by one of nine second bytes, including 123 itself, so a doubled 123
     * also counts as a marker and is removed.
     */
    public final boolean isBarcodeCommand(byte[] data)
    {
        if (data[0] == 123)
        {
            return (data[1] == 83) || (data[1] == 65) || (data[1] == 66) || (data[1] == 67) || (data[1] == 49) || (data[1] == 50) || (data[1] == 51) || (data[1] == 52) || (data[1] == 123);
        }
        return false;
    }

    /**
     * 获取条码类型
     */
    public final int getBarcodeCode() {
        switch (barcodeSystem) {
            case 0:
            case 65:
                return 6;
            case 1:
            case 66:
                return 7;
            case 2:
            case 67:
            case 3:
            case 68:
                return 4;
            case 4:
            case 69:
                return 1;
            case 5:
            case 70:
                return 5;
            case 6:
            case 71:
                return 0;
            case 72:
                return 2;
            case 73:
                return 3;
        }
        return -1;
    }

    public final void printText(byte[] data){
        // Uses the same size letter for both font lines and sends the UTF-8 bytes with lf set to
        // 1; the native return value is ignored.
        String script = String.format("!hz %s\n!asc %s\n*text %s %s\n", getFontSizeCode(), getFontSizeCode(), alignCode(alignment), new String(data));
        TTFPrint.getInstance().PrintScipt(script.getBytes(StandardCharsets.UTF_8), script
                .getBytes(StandardCharsets.UTF_8).length, 1);
    }

    /**
     * textPosition picks s for SIZE_SMALL and n otherwise.
     */
    public final String getFontSizeCode() {
        String code = "n";
        if (textPosition == ESCPrinterConfigs.SIZE_SMALL) {
            code = "s";
        } else if (textPosition == ESCPrinterConfigs.SIZE_NORMAL) {
            code = "n";
        }
        return code;
    }

    /**
     * Works in dots across a 384-dot line, or a 576-dot line on CPOS models. Left alignment uses
     * the offset. Centre halves the space left after the width, the offset and one module width,
     * and right also subtracts 48 module widths. Example: width 200, offset 0 and module 3 on 384
     * dots give centre (384-200-3)/2 = 90 and right 384-200-144 = 40. Results can be negative.
     */
    public final int getXPosition() {
        int x = 0;
        int paperDot = 384;
        if(isCpos()){
            paperDot = 576;
        }
        if(alignment==ESCPrinterConfigs.ALIGN_LEFT){
            x = horizontalOffset;
        }else if(alignment==ESCPrinterConfigs.ALIGN_CENTER){
            x = (paperDot -barcodeWidth - horizontalOffset - moduleWidth) / 2;
        }else if(alignment==ESCPrinterConfigs.ALIGN_RIGHT){
            x = paperDot -barcodeWidth - horizontalOffset - moduleWidth * 48;
        }
        return x;
    }

    public final boolean isCpos(){
        return Build.MODEL.contains("CPOS");
    }
}
