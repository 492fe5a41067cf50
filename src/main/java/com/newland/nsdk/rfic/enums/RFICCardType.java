/*
 * Maps a card-type code byte to a constant, and get returns RFIC_UNKNOWN when nothing matches. In
 * hex the high nibble groups the families and the low nibble numbers their members: 17 is 0x11 for
 * DESFire EV1, 33 is 0x21 for Plus S and 81 is 0x51 for NTAG 213.
 */
package com.newland.nsdk.rfic.enums;

public enum RFICCardType {
    MIFARE_DESFire_EV1((byte) 17),
    MIFARE_DESFire_EV2((byte) 18),
    MIFARE_DESFire_EV3((byte) 19),
    MIFARE_DESFire_Light((byte) 20),
    MIFARE_Plus_S((byte) 33),
    MIFARE_Plus_X((byte) 34),
    MIFARE_Plus_EV1((byte) 35),
    MIFARE_Plus_EV2((byte) 36),
    MIFARE_Plus_SE((byte) 37),
    MIFARE_UltraLight_C((byte) 49),
    MIFARE_UltraLight_EV1((byte) 50),
    MIFARE_UltraLight_Nano((byte) 51),
    MIFARE_CLASSIC((byte) 65),
    MIFARE_SMARTMX((byte) 66),
    MF_Mini((byte) 67),
    NTAG_213((byte) 81),
    NTAG_215((byte) 82),
    NTAG_216((byte) 83),
    NTAG_424_DNA((byte) 97),
    NTAG_424_DNA_TagTamper((byte) 98),
    TAT_NPlay((byte) 113),
    RFIC_UNKNOWN((byte) -1);
    
    public byte code;

    private RFICCardType(byte code) {
        this.code = code;
    }

    public static RFICCardType get(byte code) {
        for (RFICCardType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return RFIC_UNKNOWN;
    }

    public byte getCode() {
        return this.code;
    }
}
