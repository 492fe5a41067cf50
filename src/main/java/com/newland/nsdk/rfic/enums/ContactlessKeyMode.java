package com.newland.nsdk.rfic.enums;

public enum ContactlessKeyMode {
    /**
     * The MIFARE Classic authentication command codes: 0x60 with key A, 0x61 with key B.
     */
    KEY_A((byte) 0x60),
    KEY_B((byte) 0x61);

    public byte code;

    private ContactlessKeyMode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }
}
