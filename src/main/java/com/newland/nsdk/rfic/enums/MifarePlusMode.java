package com.newland.nsdk.rfic.enums;

public enum MifarePlusMode {
    /**
     * The MIFARE Plus command codes. Each name reads: command, MAC on the command, encrypted or
     * plain data, MAC on the response (MAC or NOMAC).
     */
    READ_MAC_ENCRYPT_NOMAC(0x30),
    READ_MAC_ENCRYPT_MAC(0x31),
    READ_MAC_PLAIN_NOMAC(0x32),
    READ_MAC_PLAIN_MAC(0x33),
    READ_NOMAC_ENCRYPT_NOMAC(0x34),
    READ_NOMAC_ENCRYPT_MAC(0x35),
    READ_NOMAC_PLAIN_NOMAC(0x36),
    READ_NOMAC_PLAIN_MAC(0x37),
    WRITE_MAC_ENCRYPT_NOMAC(0xA0),
    WRITE_MAC_ENCRYPT_MAC(0xA1),
    WRITE_MAC_PLAIN_NOMAC(0xA2),
    WRITE_MAC_PLAIN_MAC(0xA3),
    INCREMENT_MAC_ENCRYPT_NOMAC(0xB0),
    INCREMENT_MAC_ENCRYPT_MAC(0xB1),
    DECREMENT_MAC_ENCRYPT_NOMAC(0xB2),
    DECREMENT_MAC_ENCRYPT_MAC(0xB3),
    INCREMENT_TRANSFER_MAC_ENCRYPT_NOMAC(0xB4),
    INCREMENT_TRANSFER_MAC_ENCRYPT_MAC(0xB5),
    DECREMENT_TRANSFER_MAC_ENCRYPT_NOMAC(0xB6),
    DECREMENT_TRANSFER_MAC_ENCRYPT_MAC(0xB7),
    TRANSFER_MAC_NOMAC(0xB8),
    TRANSFER_MAC_MAC(0xB9),
    RESTORE_MAC_ENCRYPT_NOMAC(0xC2),
    RESTORE_MAC_ENCRYPT_MAC(0xC3);

    public int code;

    private MifarePlusMode(int code) {
        this.code = code;
    }

    /**
     * An int, so the write codes 0xA0..0xA3 compare as 160..163.
     */
    public int getCode() {
        return this.code;
    }
}
