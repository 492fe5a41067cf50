/*
 * Maps each DESFire file type to the single byte it is sent as, numbered 0 to 4 in declaration
 * order.
 */
package com.newland.nsdk.rfic.enums;

public enum FileType {
    /**
     * The DESFire file type codes.
     */
    STD_DATA_FILE((byte) 0),
    BACKUP_DATA_FILE((byte) 1),
    VALUE_FILE((byte) 2),
    LINEAR_RECORD_FILE((byte) 3),
    CYCLIC_RECORD_FILE((byte) 4);

    public byte code;

    private FileType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return this.code;
    }
}
