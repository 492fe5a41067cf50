/*
 * Prints a bitmap and an image straight through native calls, using settings snapshotted from a
 * clone of the shared configuration. format returns an empty script because all output happens
 * during the call.
 */
package com.newland.nsdk.esc.common.printItems;

import android.os.Build;
import android.util.Log;

import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.internal.jni.ESCJNI;

/**
 * 打印图片
 */
public class PrinterBitmap extends PrinterItem {

    public ESCPrinterConfigs configs;

    public int bitmapDensity;
    public int bitmapWidthBytes;
    public int bitmapX;
    public byte[] bitmapData;
    public int imageWidth;
    public int imageHeight;
    public int bitmapMode;
    public byte[] imageData;
    public int alignment;

    public PrinterBitmap(){
        configs = ESCPrinterConfigs.getInstance().clone();
        bitmapDensity = configs.getBitmapDensity();
        bitmapWidthBytes = configs.getBitmapWidthBytes();
        bitmapX = configs.getBitmapX();
        bitmapData = configs.getBitmapData();
        imageWidth = configs.getImageWidth();
        imageHeight = configs.getImageHeight();
        bitmapMode = configs.getBitmapMode();
        imageData = configs.getImageData();
        alignment = configs.getAlignment();
    }

    @Override
    public String format() throws ESCPrinterException {
        // The two steps are independent, so either, both or neither runs, depending on which data
        // arrays are non-null.
        if(bitmapData!=null){
            sendBitmapMode();
        }
        if(imageData!=null){
            printImage();
        }
        return "";
    }

    public final void sendBitmapMode() {
        boolean isCpos = Build.MODEL.contains("CPOS");
        Log.d("printBitmap", "111");
        // The last argument is 1 on models whose name contains CPOS and 0 otherwise.
        ESCJNI.getInstance().setBitmapMode(bitmapX, bitmapDensity, bitmapWidthBytes, bitmapData ,isCpos? 1:0);
    }

    public final void printImage() {
        // Modes 0–3 map to native modes 3, 1, 2 and 0; any other mode makes no mode call.
        switch (bitmapMode)
        {
            case 0:
                ESCJNI.getInstance().NDK_PrnSetMode(3, 0);
                break;
            case 1:
                ESCJNI.getInstance().NDK_PrnSetMode(1, 0);
                break;
            case 2:
                ESCJNI.getInstance().NDK_PrnSetMode(2, 0);
                break;
            case 3:
                ESCJNI.getInstance().NDK_PrnSetMode(0, 0);
        }
        int multiple  = 1;
        // Modes 1 and 3 are treated as printing at double width, so the offset maths uses twice
        // the image width.
        if ((bitmapMode == 1) || (bitmapMode == 3)) {
            multiple  = 2;
        }
        if(alignment==ESCPrinterConfigs.ALIGN_CENTER){
            // Centres on a 384-dot line: a 100-wide image in mode 1 starts at (384-200)/2 = 92.
            ESCJNI.getInstance().NDK_PrnImage(imageWidth, imageHeight, (384-imageWidth*multiple)/2, imageData);
        }else if(alignment==ESCPrinterConfigs.ALIGN_RIGHT){
            ESCJNI.getInstance().NDK_PrnImage(imageWidth, imageHeight, 384-imageWidth*multiple, imageData);
        }else{
            ESCJNI.getInstance().NDK_PrnImage(imageWidth, imageHeight, 0, imageData);
        }
        ESCJNI.getInstance().NDK_PrnInit(1);
    }
}
