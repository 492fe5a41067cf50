package com.newland.nsdk.esc.common;

import androidx.annotation.Nullable;

public class ESCPrinterException extends Exception {

    private String message;

    private int code;

    /**
     * The stored message and code end up as the constructor arguments, and getMessage returns that
     * stored message.
     */
    public ESCPrinterException(int code, String message) {
        super(message);
        this.message = "NSDK ESCPriner Exception";

        this.code = -1;
        this.message = message;
        this.code = code;
    }

    @Override
    @Nullable
    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }
}
