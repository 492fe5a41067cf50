/*
 * Maps a memory-size code byte to a constant, with SIZE_UNKNOWN as the fallback in get.
 */
package com.newland.nsdk.rfic.enums;

public enum RFICCardMemSize {
    SIZE_180B((byte) 15),
    SIZE_196B((byte) 196),
    SIZE_256B((byte) 16),
    SIZE_540B((byte) 17),
    SIZE_924B((byte) 19),
    SIZE_512B((byte) 18),
    SIZE_1K((byte) 20),
    SIZE_2K((byte) 22),
    SIZE_4K((byte) 24),
    SIZE_8K((byte) 26),
    SIZE_16K((byte) 28),
    SIZE_32K((byte) 30),
    SIZE_UNKNOWN((byte) -1);
    
    public byte code;

    private RFICCardMemSize(byte code) {
        this.code = code;
    }

    public static RFICCardMemSize get(byte code) {
        for (RFICCardMemSize size : values()) {
            if (size.getCode() == code) {
                return size;
            }
        }
        return SIZE_UNKNOWN;
    }

    /**
     * Widening sign-extends, so SIZE_196B, cast from 196, returns -60. get still finds it because
     * its byte argument widens the same way.
     */
    public int getCode() {
        return this.code;
    }
}
