/*
 * Turns an Android bitmap into an ESC/POS column-image byte stream. `convertToData` drives the
 * whole path: it narrows the image to the paper width, paints it over white, and picks a threshold
 * with Otsu's method plus 50. `toRasterData` then packs the image into 24-dot bands, using
 * `pixelBit` and `grayscale` to choose each dot. `trimToLastNewline` cuts the buffer back to the
 * bytes that were actually written.
 */
package com.newland.nsdk.esc.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.newland.nsdk.esc.common.ESCPrinterException;

/**
 * 函数名：BitmapConvertUtils
 * 功能描述：图片转码处理类
 */

public class BitmapConvertUtils {

    public static byte[] convertToData(Bitmap bitmap) throws ESCPrinterException {

        if (bitmap != null) {
            int optw = bitmap.getWidth();
            String model = Build.MODEL;
            Log.d("111", "model: " + model);
            // Only the width is capped, to 576 dots on models whose name contains "CPOS" and to
            // 384 otherwise; the height is kept. For example, an 800x600 image on a non-CPOS model
            // is squeezed to 384x600.
            if (model.contains("CPOS") && optw > 576) {
                optw = 576;
            } else if (!model.contains("CPOS") && optw > 384) {
                optw = 384;
            }
            Bitmap paintBmp = Bitmap.createBitmap(optw, bitmap.getHeight(), bitmap.getConfig());
            Canvas c2 = new Canvas(paintBmp);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            c2.drawBitmap(bitmap, null, new Rect(0, 0, optw, bitmap.getHeight()), paint);
            // Flattening first means transparent pixels print as white. Otherwise they would be
            // read by their raw RGB, which may be black.
            Bitmap whiteBmp = flattenOnWhite(paintBmp);

            // The Otsu value is worked out on the limited-range luma scale, but `pixelBit`
            // compares it against the full-range weighted gray from `grayscale`.
            int threshold = otsuThreshold(whiteBmp) + 50;
            return toRasterData(whiteBmp, threshold);
        } else {
            throw new ESCPrinterException(-6, "Bitmap shall not be null.");
        }
    }

    public static Bitmap flattenOnWhite(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawColor(Color.WHITE);
        // Drawing over an opaque white fill blends any alpha away, so the result is always fully
        // opaque.
        c.drawBitmap(src, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);
        return out;
    }

    /**
     * 功能描述：OTSU优化阈值算法 获取最佳阈值
     *
     * @param bitmap 位图
     * @return 最佳阈值
     */
    public static int otsuThreshold(Bitmap bitmap) {
        int wide = bitmap.getWidth();
        int height = bitmap.getHeight();
        final int GRAY_LEVEL = 256;
        int[] histogram = new int[GRAY_LEVEL];
        float[] p = new float[GRAY_LEVEL];

        int pixelSum = wide * height;
        int[] pixels = new int[pixelSum];
        bitmap.getPixels(pixels, 0, wide, 0, 0, wide, height);

        //灰度图片：
        final int gray[] = new int[pixelSum * 3];
        int g;
        int idx_gra = 0;
        // Gray values are stored column by column. The histogram loop reads them with a row-major
        // index, but it still reads each of the `pixelSum` entries exactly once, so the counts are
        // the same. The formula maps white to (220*255+128)>>8 = 219, +16 = 235, and black to 16.
        for (int i = 0; i < wide; i++) {
            for (int j = 0; j < height; j++) {
                final int pixel = bitmap.getPixel(i, j);
                final int R = (pixel & 0x00FF0000) >> 16;
                final int G = (pixel & 0x0000FF00) >> 8;
                final int B = (pixel & 0x000000FF);
                g = (((R * 66) + (G * 129) + (B * 25) + 128) >> 8) + 16;
                //限制色彩范围
                if (g >= 255) g = 255;
                if (g <= 0) g = 0;
                gray[idx_gra] = g;
                idx_gra++;
            }
        }

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < wide; j++) {
                int tmp = gray[i * wide + j];
                histogram[tmp] = histogram[tmp] + 1;
            }
        }

        float w0 = 0, w1 = 0, u0tmp = 0, u1tmp = 0, u0 = 0, u1 = 0, deltaTmp = 0,
                deltaMax = 0;

        int threshold = 0;
        for (int i = 0; i < histogram.length; i++) {
            p[i] = (float) histogram[i] / pixelSum;
        }
        for (int i = 0; i < 256; i++) {
            u0 = 0;
            u1 = 0;
            u0tmp = 0;
            u1tmp = 0;
            w0 = 0;
            w1 = 0;
            // Every candidate `i` splits the histogram into levels up to `i` and levels above it.
            // The split that maximises between-class variance, w0*w1*(u0-u1)^2, wins. Where one
            // side has zero weight, the division yields NaN, which never passes `deltaTmp >
            // deltaMax`. An image with a single gray level therefore returns 0.
            for (int j = 0; j < 256; j++) {
                if (j <= i) {   //背景部分
                    w0 += p[j];
                    u0tmp += j * p[j];
                } else {    //前景部分
                    w1 += p[j];
                    u1tmp += j * p[j];
                }
            }
            u0 = u0tmp / w0;
            u1 = u1tmp / w1;

            deltaTmp = w0 * w1 * (u0 - u1) * (u0 - u1);

            if (deltaTmp > deltaMax) {
                deltaMax = deltaTmp;
                threshold = i;
            }

        }
        return threshold;
    }

    /**
     * Cuts the buffer just before its last '\n'. This drops the band terminator of the final band
     * and the unused zero tail left by the oversized buffer. If there is no '\n', `last` stays 0
     * and the result is empty.
     */
    public static byte[] trimToLastNewline(byte[] buf) {
        int i, last = 0;
        for (i = 0; i < buf.length; ++i) {
            if (buf[i] == '\n') last = i;
        }

        // 截取到最后一个换行符之前（按字节计算，避免字符解码改变长度）
        byte[] processedBitmapData = new byte[last];
        System.arraycopy(buf, 0, processedBitmapData, 0, processedBitmapData.length);
        Log.d("processedBitmapData", "processed data:" + ISOUtils.hexString(processedBitmapData));

        return processedBitmapData;
    }

    /**
     * 功能描述：生成ESC位图打印数据
     *
     * @param src          位图
     * @param thresholdVal 黑白判断阈值
     * @return 打印数据
     */
    public static byte[] toRasterData(Bitmap src, int thresholdVal) {
        int INTRO = 3000;
        // Each band needs 5 + 3*width + 1 bytes. For a 384x100 image that is 5 bands of 1158
        // bytes, or 5790 bytes, which fits in the 7800 allocated.
        int maxpos = src.getWidth() * src.getHeight() / 8 + INTRO;
        Log.d("111", "size:" + maxpos);
        int iwidth = src.getWidth();
        int height = src.getHeight();

        int idx = 0;
        byte[] bwbuf = new byte[maxpos];

        // ESC 3 0 sets the line spacing to zero so that consecutive 24-dot bands touch.
        bwbuf[idx++] = 0x1b;
        bwbuf[idx++] = (byte) 0x33;
        bwbuf[idx++] = 0;
        int im_mode = 33;

        // Each band is ESC * 33 (24-dot double density) followed by the width as low byte then
        // high byte. After that come 3 bytes per column, top 8 dots first, and a '\n' ends the
        // band. Rows past the bottom edge read as white through the bounds check in `pixelBit`.
        for (int i = 0; i < height; i += 24) {
            bwbuf[idx++] = 0x1b;
            bwbuf[idx++] = 0x2a;
            bwbuf[idx++] = (byte) im_mode;

            bwbuf[idx++] = (byte) (iwidth % 256);
            bwbuf[idx++] = (byte) (iwidth / 256);

            for (int x = 0; x < iwidth; x++) {
                for (int k = 0; k < 3; k++) {
                    for (int j = 0; j < 8; j++) {
                        byte tmp = pixelBit(x, i + k * 8 + j, src, thresholdVal);
                        // Adding the byte to itself plus the bit shifts the byte left and appends
                        // the bit, so the first dot lands in the most significant bit. For
                        // example, the bits 1,0,1 give 1, then 2, then 5.
                        bwbuf[idx] += bwbuf[idx] + tmp;
                    }
                    idx++;
                }
            }
            bwbuf[idx++] = '\n';
        }

        return trimToLastNewline(bwbuf);
    }

    /**
     * 功能描述：判断是 黑或 白。
     *
     * @param x            点的 X坐标
     * @param y            点的 Y坐标
     * @param bitmap       位图
     * @param thresholdVal 阀值（以上）
     * @return 黑色返回1，否则返回0
     */
    public static byte pixelBit(int x, int y, Bitmap bitmap, int thresholdVal) {
        byte b = 0;
        // Coordinates at or past the right or bottom edge count as white. This is how the last
        // band pads an image whose height is not a multiple of 24.
        if (x >= bitmap.getWidth() || y >= bitmap.getHeight()) return b;
        int pixel = bitmap.getPixel(x, y);
        int R = (pixel & 0x00FF0000) >> 16;
        int G = (pixel & 0x0000FF00) >> 8;
        int B = pixel & 0x000000FF;

        return (grayscale(R, G, B) < thresholdVal) ? (byte) 1 : 0;//黑色点打印
    }

    /**
     * 功能描述：RGB转成灰度数据
     *
     * @param r R
     * @param g G
     * @param b B
     * @return 灰度值
     */
    public static int grayscale(int r, int g, int b) {
        return (int) (r * .299 + g * .587 + b * .114);
    }

}
