/*
 * Loads a native printing library once when the class loads, and exposes one shared object. Its
 * native methods print a byte script, optionally feeding a line after it, or report the printed
 * width and height of a string.
 */
package com.newland.esc.module.printer;

public class TTFPrint
{
    /**
     * 实例化单例对象
     */
    public static TTFPrint instance = null;

    /**
     * 加载库文件
     */
    static {
        System.loadLibrary("nlprintexesc");
    }

    /**
     * 获取实例化单例对象
     * @return TTFPrint
     */
    public static TTFPrint getInstance(){
        if(instance == null) {
            // Rechecking under the class lock stops two threads that both saw null from each
            // making an object.
            synchronized(TTFPrint.class)
            {
                if (instance == null)
                {
                    instance = new TTFPrint();
                }
            }
        }
        return instance;
    }

    /**
     * 【处理字符串并执行打印】
     * 对输入的字符串数据进行处理并打印
     * @param data 输入的字符串数据
     * @param length 字符串长度
     * @param lf 打印后是否换行
     */
    public native int PrintScipt(byte[] data,int length,int lf);

    /**
     * 获取字符串大小
     * @param from 字符串数据
     * @param fromSize 字符串长
     * @param width 宽
     * @param height 高
     */
    public native int GetStrPrnSize(byte[] from, int fromSize, int[] width, int[] height);

}
