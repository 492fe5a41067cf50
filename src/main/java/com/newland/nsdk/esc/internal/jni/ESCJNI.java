package com.newland.nsdk.esc.internal.jni;

/**
 * ESC打印机接口定义
 */

public class ESCJNI {
    public static ESCJNI instance = null;

    /**
     * Lazily creates one shared instance. The lock is taken only while none exists yet.
     */
    public static ESCJNI getInstance() {
        if (instance == null) {
            synchronized (ESCJNI.class) {
                // This is re-checked under the lock so that threads which both saw null before
                // locking still create just one instance.
                if (instance == null) {
                    instance = new ESCJNI();
                }
            }
        }
        return instance;
    }

    static {
        // This runs once when the class loads, so the library is bound before any native method
        // here can be called. If it cannot be found, loading the class fails.
        System.loadLibrary("escprinter");
    }

    /**
     * 打印机初始化
     */
    public native int NDK_PrnModuleInit();

    /**
     * 打印机初始化
     *
     * @param type 类型
     */
    public native int NDK_PrnInit(int type);

    /**
     * 切刀初始化
     */
    public native int NDK_PrnCutterInit();

    /**
     * 打印机走纸
     *
     * @param pixel 走纸像素行
     */
    public native int NDK_PrnFeedByPixel(int pixel);

    /**
     * @param width    打印宽度
     * @param height    打印高度
     * @param x    横向起点（点）
     * @param bmp    图片数据
     */
    public native int NDK_PrnImage(int width, int height, int x, byte[] bmp);
    /**
     * 设置打印机参数
     *
     * @param param  参数
     * @param value 值
     */
    public native int NDK_PrnSetMode(int param, int value);
    /**
     * 切纸函数
     *
     * @param mode 模式
     */
    public native int NDK_PrnCutterPerformance(int mode);
    /**
     * 获取打印机状态
     *
     * @param state 状态返回
     */
    public native int NDK_PrnGetStaus(int state[]);

    public native void addText(byte[] cmd);

    public native void addPrint();

    public native void addQrcode(int height, int level, byte[] cmd);

    public native void setBitmapMode(int mode, int width, int dotHeight, byte[] bmp, int isCpos);

    public native void vtoh8(int height, int width, byte[] bmpArr, byte[] sendBuf);

    public native void vtoh24(int height, int width, byte[] bmpArr, byte[] sendBuf);

    public native void enlargeBitmapDoubleY(int originWidth, byte[] h, byte[] bmpArr, int j, int bytesPerLine);
}
