/*
 * Maps a manufacturer code byte to a constant; get scans values() in order and falls back to
 * UNKNOWN when no code matches.
 */
package com.newland.nsdk.rfic.enums;

public enum Manufacture {
    NXP((byte) 1),
    FM((byte) 2),
    UNKNOWN((byte) -1);
    
    public byte code;

    private Manufacture(byte code) {
        this.code = code;
    }

    public static Manufacture get(byte code) {
        for (Manufacture manufacture : values()) {
            if (manufacture.getCode() == code) {
                return manufacture;
            }
        }
        return UNKNOWN;
    }

    public byte getCode() {
        return this.code;
    }
}
