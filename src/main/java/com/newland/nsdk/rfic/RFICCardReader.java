/*
 * Runs card activation as a singleton. active() checks its arguments and the busy flag under a
 * lock, then hands the blocking native call to AsyncRunner. The task maps the status and the card
 * type onto the callback. On success it builds the card object that matches the type and copies
 * the SAK, ATQA and UID into it. cancelActivation() works only while that flag is set. deactive()
 * releases the card.
 */
package com.newland.nsdk.rfic;

import a.a.a.a.AsyncRunner;

import android.util.Log;

import com.newland.nsdk.rfic.card.MifareClassicCard;
import com.newland.nsdk.rfic.card.MifareDESFireCard;
import com.newland.nsdk.rfic.card.MifarePlusCard;
import com.newland.nsdk.rfic.card.MifareUltraLightCard;
import com.newland.nsdk.rfic.card.NTAGCard;
import com.newland.nsdk.rfic.card.RFICCard;
import com.newland.nsdk.rfic.enums.RFICCardType;

public class RFICCardReader {

    /**
     * volatile makes the double-checked creation in getInstance() publish a fully built object to
     * other threads.
     */
    public volatile static RFICCardReader instance;

    public Object lock = new Object();

    /**
     * Set under the lock before the task starts, and cleared by the task once native activation
     * returns. It stops a second activation from overlapping the first.
     */
    public volatile boolean activating = false;

    /**
     * Get an instance
     * @return instance of RFICCardReader
     */
    public static RFICCardReader getInstance(){
        if(instance == null){
            synchronized (RFICCardReader.class){
                if(instance == null){
                    instance = new RFICCardReader();
                }
            }
        }
        return instance;
    }

    /**
     * 卡激活
     * @param timeout 激活超时
     * @param cardType 卡类型
     * @param callback 回调
     */
    public void active(final int timeout, final RFICCardType cardType, final RFICActiveCallback callback){
        Log.d(" NSDK-RFIC Version", String.format("Current NSDK-RFIC version is %s ","1.1.0"));
        synchronized (lock) {
            // A null callback raises an exception on the caller's thread before the busy check,
            // because no callback exists that could receive the error.
            if (callback == null) {
                throw new IllegalArgumentException("Callback shall not be null.");
            }

            if (activating) {
                // While busy, the error is delivered at once on the caller's thread, with the lock
                // still held, and no task is started.
                callback.onError(RFICErrorCode.ERROR, "Activation busy!");
            } else {
                // Only negative timeouts are rejected, so a timeout of 0 is passed to native code
                // unchanged.
                if (timeout < 0) {
                    callback.onError(RFICErrorCode.PARAM_ERROR, "Timeout shall be >=0");
                    return;
                }
                // This is set while the lock is still held, and before the task starts so that the
                // task's own reset cannot come first, so a concurrent active() call that takes the
                // lock next sees the reader as busy.
                activating = true;
                AsyncRunner.run(() ->{
                    int cardTypeByte;
                    if (cardType == null) {
                        // The mask keeps the low 8 bits, so a byte code of (byte)0x80 becomes 128
                        // rather than -128.
                        cardTypeByte = RFICCardType.RFIC_UNKNOWN.getCode() & 0xff;
                    } else {
                        cardTypeByte = (cardType.getCode() & 0xff);
                    }

                    RFICActiveResult activeResult = new RFICActiveResult();
                    int activeAccept = JavaToNativeJNI.getInstance().active(timeout,cardTypeByte,activeResult);

                    // Every branch clears the busy flag before it invokes the callback, so the
                    // callback can start a new activation straight away.
                    if (activeAccept == RFICErrorCode.TIMEOUT) {
                        activating = false;
                        callback.onTimeout();
                    }else if (activeAccept == RFICErrorCode.ON_CANCEL) {
                        activating = false;
                        callback.onCancel();
                    }else if(activeAccept != RFICErrorCode.OK){
                        activating = false;
                        callback.onError(activeAccept,"Failed to active card.");
                    }else {
                        activating = false;
                        // The native card type is narrowed to a byte for the lookup, and an
                        // unmatched value leads to the "Unknown card type" error.
                        RFICCardType activeType = RFICCardType.get((byte)activeResult.getCardType());
                        if (activeType != null) {
                            RFICCard card = null;
                            // The card family is chosen by a substring of the enum constant name.
                            // The branches are tested in order and the first match wins.
                            if (activeType.name().contains("NTAG")){
                                card = new NTAGCard();
                            }else if (activeType.name().contains("MIFARE_CLASSIC")){
                                card = new MifareClassicCard();
                            }else if (activeType.name().contains("MIFARE_UltraLight")){
                                card = new MifareUltraLightCard();
                            }else if (activeType.name().contains("MIFARE_DESFire")){
                                card = new MifareDESFireCard();
                            }else if (activeType.name().contains("MIFARE_Plus")){
                                card = new MifarePlusCard();
                            }else {
                                // A type that is known to the enum but fits no branch is reported
                                // here. The busy flag was already cleared.
                                callback.onError(RFICErrorCode.ERROR, String.format("Unknown card[%d]: %s", activeResult.getCardType(), activeType));
                                return;
                            }
                            //获取SAK
                            byte sak = activeResult.getSAK();
                            card.setSAK(sak);
                            byte[] atqa = null;
                            byte[] uid = null;
                            // Only the valid prefix is copied. For example, an ATQA length of 2
                            // gives a 2-byte array. A length of 0 leaves the ATQA unset on the
                            // card, and the UID check below works the same way.
                            if (activeResult.getATQALen() > 0) {
                                atqa = new byte[activeResult.getATQALen()];
                                System.arraycopy(activeResult.getATQA(), 0, atqa, 0, activeResult.getATQALen());
                                card.setATQA(atqa);
                            }

                            if (activeResult.getUIDLen() > 0) {
                                uid = new byte[activeResult.getUIDLen()];
                                System.arraycopy(activeResult.getUID(), 0, uid, 0, activeResult.getUIDLen());
                                card.setUID(uid);
                            }
                            callback.onSuccess(card);
                        }else {
                            callback.onError(RFICErrorCode.ERROR, "Unknown card type.");
                        }
                    }
                });
            }
        }
    }

    /**
     * 取消激活卡片
     */
    public void cancelActivation() throws RFICCardException {
        synchronized (lock){
            if(activating){
                // If no activation is pending, the method does nothing and returns without error.
                int cancelAccept = JavaToNativeJNI.getInstance().cancel();
                if (cancelAccept != RFICErrorCode.OK) {
                    throw new RFICCardException(String.format("Failed to cancel activation, result code = %d",cancelAccept));
                }
            }
        }
    }


    /**
     * 去激活卡
     */
    public void deactive() throws RFICCardException {
        // Takes no lock and ignores the busy flag, so it calls native code directly.
        int deactiveAccept = JavaToNativeJNI.getInstance().deactive();
        if (deactiveAccept != RFICErrorCode.OK) {
            throw new RFICCardException(deactiveAccept,"Failed to deactive card.");
        }
    }

}
