/*
 * Maps a security-level code byte to a constant; get scans values() and returns SECLEVEL_INI for
 * any unmatched byte, and getCode widens the byte to int.
 */
package com.newland.nsdk.rfic.enums;

public enum RFICCardSecLevel {
    SECLEVEL_1((byte) 1),
    SECLEVEL_2((byte) 2),
    SECLEVEL_3((byte) 3),
    SECLEVEL_INI((byte) -1);
    
    public byte code;

    private RFICCardSecLevel(byte code) {
        this.code = code;
    }

    public static RFICCardSecLevel get(byte code) {
        for (RFICCardSecLevel level : values()) {
            if (level.getCode() == code) {
                return level;
            }
        }
        return SECLEVEL_INI;
    }

    public int getCode() {
        return this.code;
    }
}
