/*
 * Base type for a contactless card that keeps its UID, ATQA and SAK in public fields and sends
 * queries to the native RFIC layer through the shared JavaToNativeJNI instance. Both native calls
 * fill a fixed Java buffer and a one-element length array, and only the bytes up to that length
 * are copied out.
 */
package com.newland.nsdk.rfic.card;

import android.util.Log;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICCardException;
import com.newland.nsdk.rfic.enums.RFICCardInfoKey;
import com.newland.nsdk.rfic.utils.ByteUtils;

public abstract class RFICCard {

    public byte[] uid;
    public byte[] atqa;
    public byte sak;

    public byte[] getUID() {
        return this.uid;
    }

    public void setUID(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getATQA() {
        return this.atqa;
    }

    public void setATQA(byte[] atqa) {
        this.atqa = atqa;
    }

    public byte getSAK() {
        return this.sak;
    }

    public void setSAK(byte sak) {
        this.sak = sak;
    }

    /**
     * A zero return with zero length yields null rather than an empty array, and any nonzero code
     * is thrown in RFICCardException. The 0xff mask sends UNKNOWN's code -1 as 255.
     */
    public byte[] getCardInfo(RFICCardInfoKey key) throws RFICCardException {
        byte[] buffer = new byte[128];
        int[] outLength = new int[1];
        int ret = JavaToNativeJNI.getInstance().getCardInfo(key.getCode() & 0xff, buffer, outLength);
        byte[] info = null;
        if (ret == 0) {
            int length = outLength[0];
            if (length > 0) {
                info = new byte[length];
                System.arraycopy(buffer, 0, info, 0, length);
            }
            return info;
        }
        throw new RFICCardException(ret, "Failed to get card info.");
    }

    /**
     * The ATS is logged as hex before the result code is checked, so whatever the native side
     * wrote is logged even on failure. It is not returned.
     */
    public void performRats() throws RFICCardException {
        byte[] buffer = new byte[256];
        int[] outLength = new int[1];
        int ret = JavaToNativeJNI.getInstance().performRats(buffer, outLength);
        int length = outLength[0];
        byte[] ats = null;
        if (length > 0) {
            ats = new byte[length];
            System.arraycopy(buffer, 0, ats, 0, length);
        }
        Log.d("PerformRats", ByteUtils.hexString(ats));
        if (ret != 0) {
            throw new RFICCardException(String.format("Failed to perform RFIC rats, result code =%d", ret));
        }
    }
}
