package com.newland.esc.module.printer;

public class TTFPrint {

    /**
     * The shared instance is created lazily; the second null check inside the lock keeps two
     * threads from each creating one.
     */
    public static TTFPrint getInstance() {
        if (instance == null) {
            synchronized (TTFPrint.class) {
                if (instance == null) {
                    instance = new TTFPrint();
                }
            }
        }
        return instance;
    }


    public native int PrintScipt(byte[] data,int strlen,int pitch);

    public native int GetStrPrnSize(byte[] AscFontFile, int ScptLen, int[] width, int[] high);

    public static TTFPrint instance;

    static {
        // The native library loads when the class is first used, before PrintScipt or
        // GetStrPrnSize can be called on any instance.
        System.loadLibrary("nlprintexesc");
    }
}
