/*
 * Base for print items: format turns an item's settings into a script string or throws
 * ESCPrinterException.
 */
package com.newland.nsdk.esc.common.printItems;

import com.newland.nsdk.esc.common.ESCPrinterException;

/**
 * 打印item,用于生成打印的内容
 *
 */
public abstract class PrinterItem {

    public abstract String format() throws ESCPrinterException;
}
