/*
 * Converts between bytes and text. hexString and getHexDump render bytes as upper-case hex pairs,
 * with the dump separating pairs by spaces. bcd2str unpacks nibbles into digit characters, and
 * hex2byte packs a hex string back into bytes. The static block fills the three 256-entry lookup
 * tables when the class loads, and the encoders index them by the unsigned byte value.
 */
package com.newland.nsdk.esc.common.utils;

public class ISOUtils {
    /**
     * Indexed by unsigned byte value; each entry holds the ASCII code of that byte's upper hex
     * digit, e.g. index 0xA7 holds 'A'.
     */
    private static final byte[] highDigits = new byte[256];
    /**
     * Same indexing for the lower hex digit, e.g. index 0xA7 holds '7'.
     */
    private static final byte[] lowDigits = new byte[256];
    /**
     * One two-character upper-case string per byte value, e.g. index 255 holds "FF"; hexString
     * reads from it.
     */
    public static final String[] hexStrings = new String[256];

    public static String hexString(byte[] b) {
        // Null and zero-length input both give an empty string.
        if (b != null && b.length != 0) {
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (byte aB : b) {
                // Masking with 255 turns a signed byte such as -1 into index 255, which gives
                // "FF".
                sb.append(hexStrings[aB & 255]);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static String bcd2str(byte[] b, int offset, int length, boolean pad) {
        if (b != null && b.length != 0 && length > 0) {
            // An offset outside the array gives an empty string rather than an exception.
            if (offset < b.length && offset >= 0) {
                StringBuilder sb = new StringBuilder(length);
                // With an odd digit count and pad set, the first high nibble is skipped; e.g.
                // length=3 reads the low nibble of byte 0, then both nibbles of byte 1.
                int start = ((length & 1) == 1 && pad ? 1 : 0);

                for(int i = start; i < length + start; ++i) {
                    // Even digit positions take the high nibble and odd positions take the low
                    // one, both from byte offset + i/2.
                    int shift = ((i & 1) == 1 ? 0 : 4);
                    // Running past the array stops early, so the result can be shorter than
                    // length digits.
                    if (offset + (i >> 1) >= b.length) {
                        break;
                    }

                    char digit;
                    // A nibble of 13 becomes '=' instead of 'D', and other letters are
                    // upper-cased, e.g. bytes 0x12 0xD3 give "12=3".
                    if ((digit = Character.forDigit(b[offset + (i >> 1)] >> shift & 15, 16)) == 'd') {
                        digit = '=';
                    }

                    sb.append(Character.toUpperCase(digit));
                }

                return sb.toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String getHexDump(byte[] b, int offset, int count) {
        if (b != null && b.length != 0 && count > 0) {
            if (offset < b.length && offset >= 0) {
                StringBuffer sb = new StringBuffer();
                // The first byte is written without a leading space so pairs are joined by single
                // spaces, e.g. {0x0A, 0xFF} gives "0A FF".
                int index = b[offset] & 255;
                sb.append((char)highDigits[index]);
                sb.append((char)lowDigits[index]);

                // Stops at count bytes or at the end of the array, whichever comes first.
                for(int i = offset + 1; i < b.length && i - offset < count; ++i) {
                    sb.append(' ');
                    index = b[i] & 255;
                    sb.append((char)highDigits[index]);
                    sb.append((char)lowDigits[index]);
                }

                return sb.toString();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String getHexDump(byte[] b) {
        return getHexDump(b, 0, b.length);
    }

    public static byte[] hex2byte(String hex) {
        if (hex != null && !hex.isEmpty()) {
            // An odd-length string is left-padded with '0', e.g. "ABC" becomes "0ABC" and decodes
            // to {0x0A, 0xBC}; half the character count is the byte count.
            return hex.length() % 2 == 0 ? hex2byte(hex.getBytes(), 0, hex.length() >> 1) : hex2byte("0" + hex);
        } else {
            return null;
        }
    }

    /**
     * Reads len*2 characters from offset; the result array starts zeroed, so ORing in each
     * even-index character as the high nibble and the next one as the low nibble builds each byte.
     */
    private static byte[] hex2byte(byte[] b, int offset, int len) {
        byte[] result = new byte[len];

        for(int i = 0; i < len * 2; ++i) {
            int shift = i % 2 == 1 ? 0 : 4;
            result[i >> 1] = (byte)(result[i >> 1] | Character.digit((char)b[offset + i], 16) << shift);
        }

        return result;
    }

    static {
        byte[] hexDigits = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        // lookup tables for the high and low hex digit of every byte value
        for(int i = 0; i < 256; ++i) {
            highDigits[i] = hexDigits[i >>> 4];
            lowDigits[i] = hexDigits[i & 15];
        }

        // Built separately with Character.forDigit, giving the same digits as the byte tables but
        // as ready-made strings.
        for(int i = 0; i < 256; ++i) {
            StringBuilder sb = new StringBuilder(2);
            sb.append(Character.toUpperCase(Character.forDigit((byte)i >> 4 & 15, 16)));
            sb.append(Character.toUpperCase(Character.forDigit((byte)i & 15, 16)));
            hexStrings[i] = sb.toString();
        }

    }
}
