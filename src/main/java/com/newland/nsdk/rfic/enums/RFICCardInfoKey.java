/*
 * Selects which attribute RFICCard.getCardInfo asks the native layer for; get scans values() in
 * order and returns UNKNOWN for any byte that matches no constant.
 */
package com.newland.nsdk.rfic.enums;

public enum RFICCardInfoKey {
    MANUFACTURE((byte) 0),
    CARD_TYPE((byte) 1),
    SEC_LEVEL((byte) 2),
    MEM_SIZE((byte) 3),
    CARD_VERSION((byte) 4),
    UNKNOWN((byte) -1);
    
    public byte code;

    private RFICCardInfoKey(byte code) {
        this.code = code;
    }

    public static RFICCardInfoKey get(byte code) {
        for (RFICCardInfoKey key : values()) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return this.code;
    }
}
