package com.newland.nsdk.rfic;

import com.newland.nsdk.rfic.card.RFICCard;

/**
 * 激活卡回调，需要知道如何使用
 */
public interface RFICActiveCallback {
    /**
     * Activation error callback
     * @param errorCode error, @See {@link RFICErrorCode}
     * @param errorMessage error message, in English.
     */
    void onError(int errorCode, String errorMessage);

    /**
     * Activation timeout callback
     */
    void onTimeout();

    /**
     * Cancel card searching callback
     */
    void onCancel();

    /**
     * Card activated success.
     * @param card card instance, you can read/write/XXX via this instance.
     */
    void onSuccess(RFICCard card);
}
