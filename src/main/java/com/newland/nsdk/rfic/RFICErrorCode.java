package com.newland.nsdk.rfic;

/**
 * RFID错误码
 */
public class RFICErrorCode {
    /**
     * OK
     */
    public static final int OK = 0;

    /**
     * Generic error
     */
    public static final int ERROR = -1;

    /**
     * Cancelled by calling {@code RFICCardReader.cancelActivation()} method
     */
    public static final int ON_CANCEL = -2;

    /**
     * Timeout
     */
    public static final int TIMEOUT = -3;

    /**
     * Parameter error
     */
    public static final int PARAM_ERROR = -6;
}
