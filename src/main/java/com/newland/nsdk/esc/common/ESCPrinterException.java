/*
 * Exception that carries a numeric code next to its message; the one constructor sets both,
 * replacing the field defaults.
 */
package com.newland.nsdk.esc.common;

import androidx.annotation.Nullable;

/**
 * esc指令异常
 *
 */
public class ESCPrinterException extends  Exception{

    private String message = "NSDK ESCPriner Exception";
    private int code = -1;

    public ESCPrinterException(int code, String message) {
        super(message);
        this.message = message;
        this.code = code;
    }

    @Nullable
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Barcode formatting raises this with code -6 when the barcode system is unknown.
     */
    public int getCode() {
        return code;
    }
}
