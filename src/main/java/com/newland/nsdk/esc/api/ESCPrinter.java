/*
 * ESC/POS printer contract: run command bytes, read back reply bytes, and set a custom font.
 */
package com.newland.nsdk.esc.api;

import com.newland.nsdk.esc.common.ESCPrinterException;

/**
 * ESC/POS打印机接口
 */
public interface ESCPrinter {

    void exec(byte[] command) throws ESCPrinterException;

    byte[] getData(int size) throws ESCPrinterException;

    void setCustomFont(String customFont) throws ESCPrinterException;
}
