/*
 * Holds the values that native activation writes about a detected card: the UID and ATQA buffers
 * with their valid lengths, the SAK and a numeric card type that the reader maps to RFICCardType.
 */
package com.newland.nsdk.rfic;

public class RFICActiveResult {
    private byte[] uid;

    private int uidLen;

    private byte[] atqa;

    private int atqaLen;

    private byte sak;

    private int cardType;

    /**
     * Both buffers start at 50 bytes. The reader copies only the first getUIDLen()/getATQALen()
     * bytes, so the lengths, not the array sizes, tell how much is valid. Both lengths stay 0
     * until a setter changes them.
     */
    public RFICActiveResult(){
        setUID(new byte[50]);
        setATQA(new byte[50]);
    }

    public byte[] getUID() {
        return uid;
    }

    public void setUID(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getATQA() {
        return atqa;
    }

    public void setATQA(byte[] atqa) {
        this.atqa = atqa;
    }

    public byte getSAK() {
        return sak;
    }

    public void setSAK(byte sak) {
        this.sak = sak;
    }

    public void setUIDLen(int uidLen) {
        this.uidLen = uidLen;
    }

    public void setATAQLen(int atqaLen) {
        this.atqaLen = atqaLen;
    }

    public int getUIDLen() {
        return uidLen;
    }

    public int getATQALen() {
        return atqaLen;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
