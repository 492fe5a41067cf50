/*
 * Static helpers that convert between byte arrays and hex text, BCD digit strings and big-endian
 * ints. Hex output comes from per-byte lookup tables that the static initializer fills once;
 * hexString and getHexDump index them with the byte masked to 0-255. The parsers go from hex text
 * back to bytes. On bad input they return null or an empty string, or throw, depending on the
 * method.
 */
package com.newland.nsdk.rfic.utils;

import java.util.Arrays;

public class ByteUtils {
    /**
     * Two-character uppercase hex text for each byte value 0-255, built with Character.forDigit in
     * the static block.
     */
    public static final String[] hexStrings = new String[256];
    public static final byte[] hexHighChars;
    public static final byte[] hexLowChars;
    private static final byte[] HEX_DIGITS = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};

    static {
        // For byte value i, highChars gets the digit for the top nibble and lowChars the digit for
        // the bottom one; for example i = 0xA7 takes HEX_DIGITS[10] and HEX_DIGITS[7].
        byte[] highChars = new byte[256];
        byte[] lowChars = new byte[256];
        for (int i = 0; i < 256; i++) {
            highChars[i] = HEX_DIGITS[(i >>> 4) & 15];
            lowChars[i] = HEX_DIGITS[i & 15];
        }
        hexHighChars = highChars;
        hexLowChars = lowChars;
        for (int i = 0; i < 256; i++) {
            StringBuilder sb = new StringBuilder(2);
            sb.append(Character.toUpperCase(Character.forDigit((i >> 4) & 15, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(i & 15, 16)));
            hexStrings[i] = sb.toString();
        }
    }

    /**
     * Null or empty input gives "". The 0xff mask is needed because a negative byte would be a
     * negative index, so 0xFF maps to table slot 255.
     */
    public static String hexString(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        char[] chars = new char[(data.length * 2)];
        int pos = 0;
        for (byte b : data) {
            int value = b & 0xff;
            chars[pos++] = (char) hexHighChars[value];
            chars[pos++] = (char) hexLowChars[value];
        }
        return new String(chars);
    }

    /**
     * Reads one digit per nibble, high nibble first, and stops early at the end of the array. With
     * an odd length and padLeft, start is 1, which skips the first byte's high nibble. Example:
     * {0x01, 0x23} with length 3 gives "123" when padLeft is true and "012" when it is false.
     * Nibbles above 9 come out as uppercase hex letters.
     */
    public static String bcd2str(byte[] data, int offset, int length, boolean padLeft) {
        if (data == null || data.length == 0 || length <= 0 || offset >= data.length || offset < 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(length);
        // An odd digit count with left padding skips the leading half-byte
        int start = 1;
        if ((length & 1) != 1 || !padLeft) {
            start = 0;
        }
        int nibble = start;
        while (nibble < length + start) {
            int shift = (nibble & 1) == 1 ? 0 : 4;
            int index = offset + (nibble >> 1);
            if (index >= data.length) {
                break;
            }
            char digit = Character.forDigit((data[index] >> shift) & 15, 16);
            // The 'D' nibble is the track data field separator
            if (digit == 'd') {
                digit = '=';
            }
            sb.append(Character.toUpperCase(digit));
            nibble++;
        }
        return sb.toString();
    }

    /**
     * Space-separated pairs. Output stops after length bytes or at the end of the array, whichever
     * comes first; for example {0x0A, 0x1B, 0x2C} with offset 1 and length 5 gives "1B 2C".
     */
    public static String getHexDump(byte[] data, int offset, int length) {
        if (data == null || data.length == 0 || length <= 0 || offset >= data.length || offset < 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        int first = data[offset] & 0xff;
        stringBuffer.append((char) hexHighChars[first]);
        stringBuffer.append((char) hexLowChars[first]);
        for (int i = offset + 1; i < data.length && i - offset < length; i++) {
            stringBuffer.append(' ');
            int value = data[i] & 0xff;
            stringBuffer.append((char) hexHighChars[value]);
            stringBuffer.append((char) hexLowChars[value]);
        }
        return stringBuffer.toString();
    }

    /**
     * data must be non-null, because its length is read before the three-argument overload's null
     * check.
     */
    public static String getHexDump(byte[] data) {
        return getHexDump(data, 0, data.length);
    }

    /**
     * Null or empty gives null. Odd-length text gets a leading "0", so "ABC" becomes "0ABC" and
     * parses to {0x0A, 0xBC}.
     */
    public static byte[] hex2byte(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        if (str.length() % 2 == 0) {
            return hexCharsToBytes(str.getBytes(), 0, str.length() >> 1);
        }
        return hex2byte("0" + str);
    }

    /**
     * length counts output bytes, so 2 * length characters are read from offset. Even positions go
     * to the high nibble and odd ones to the low nibble, ORed into a zeroed array.
     */
    public static byte[] hexCharsToBytes(byte[] hexChars, int offset, int length) {
        byte[] result = new byte[length];
        for (int i = 0; i < length * 2; i++) {
            int index = i >> 1;
            result[index] = (byte) (result[index] | (Character.digit((char) hexChars[offset + i], 16) << (i % 2 == 1 ? 0 : 4)));
        }
        return result;
    }

    /**
     * Spaces are removed first, so "0A 1B" gives {0x0A, 0x1B}. An odd count after removal and null
     * input both throw IllegalArgumentException, and a non-hex pair throws NumberFormatException
     * from parseInt.
     */
    public static byte[] fromString(String str) {
        if (str != null) {
            String hex = str.replace(" ", "");
            if (hex.length() % 2 == 0) {
                byte[] result = new byte[hex.length() / 2];
                int i = 0;
                int pos = 0;
                while (i < hex.length()) {
                    result[pos] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
                    i += 2;
                    pos++;
                }
                return result;
            }
            throw new IllegalArgumentException("Hex binary needs to be even-length :" + str);
        }
        throw new IllegalArgumentException("Argument can't be null");
    }

    /**
     * Big-endian, most significant byte first: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] toByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int byteArrayToInt(byte[] byteArray) {
        if (byteArray != null) {
            return byteArrayToInt(byteArray, 0, byteArray.length);
        }
        throw new IllegalArgumentException("Parameter 'byteArray' cannot be null");
    }

    /**
     * Accepts 1 to 4 bytes read big-endian; {0x01, 0x02} gives 258. Four bytes whose first has its
     * top bit set give a negative int.
     */
    public static int byteArrayToInt(byte[] byteArray, int startPos, int length) {
        if (byteArray == null) {
            throw new IllegalArgumentException("Parameter 'byteArray' cannot be null");
        } else if (length <= 0 || length > 4) {
            throw new IllegalArgumentException("Length must be between 1 and 4. Length = " + length);
        } else if (startPos < 0 || byteArray.length < startPos + length) {
            throw new IllegalArgumentException("Length or startPos not valid");
        } else {
            int result = 0;
            for (int i = 0; i < length; i++) {
                result += (byteArray[startPos + i] & 0xff) << (((length - i) - 1) * 8);
            }
            return result;
        }
    }

    /**
     * Both arrays must be non-null; the result holds first's bytes followed by second's.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
