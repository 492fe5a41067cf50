/*
 * Stand-in, not the product: a simulated contactless card for the reader stand-in
 * ShadowJavaToNativeJNI, which stands in for the terminal's RF reader library (nativeImpl). Each
 * family keeps its memory here and answers the reader's commands on it.
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class CardSim {
    /** Result codes of the reader: 0 done, -1 the card refused or did not answer. */
    public static final int OK = 0;
    public static final int NAK = -1;

    public final RFICCardType type;
    public final byte[] uid;

    CardSim(RFICCardType type, byte[] uid) {
        this.type = type;
        this.uid = uid.clone();
    }

    /** The card of the family that the type names, or a plain card that answers no command. */
    static CardSim create(RFICCardType type, byte[] uid) {
        String name = type.name();
        if (name.contains("NTAG")) {
            return new NtagSim(type, uid);
        } else if (name.contains("MIFARE_CLASSIC")) {
            return new ClassicSim(type, uid);
        } else if (name.contains("MIFARE_UltraLight")) {
            return new UltralightSim(type, uid);
        } else if (name.contains("MIFARE_DESFire")) {
            return new DesfireSim(type, uid);
        } else if (name.contains("MIFARE_Plus")) {
            return new PlusSim(type, uid);
        }
        return new CardSim(type, uid);
    }

    byte[] atqa() {
        return new byte[]{0x00, (byte) (uid.length == 7 ? 0x44 : 0x04)};
    }

    byte sak() {
        return 0x00;
    }

    /** The storage size byte of GET_VERSION, which RFICCardMemSize decodes. */
    byte memSize() {
        return (byte) 0xFF;
    }

    byte secLevel() {
        return 1;
    }

    /** GET_VERSION, or null for a card without it. */
    byte[] version() {
        return null;
    }

    /** The ATS of an ISO 14443-4 card, or null. */
    byte[] ats() {
        return null;
    }

    /** HLTA: the card forgets its authentication. */
    void halt() {
    }

    byte[] digest(byte[]... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                sha.update(part);
            }
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A signature over the UID, standing in for the chip maker's originality signature. */
    byte[] signature(int length) {
        byte[] first = digest("originality".getBytes(), uid);
        return Arrays.copyOf(concat(first, digest(first)), length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static int le(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    static byte[] le4(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** The value of a MIFARE value block (value, inverted value, value, address bytes), or null. */
    static Integer value(byte[] block) {
        int v = le(block, 0, 4);
        boolean valid = le(block, 4, 4) == ~v && le(block, 8, 4) == v
                && block[12] == block[14] && block[13] == (byte) ~block[12] && block[15] == block[13];
        return valid ? v : null;
    }

    static byte[] valueBlock(int v, byte address) {
        byte[] block = new byte[16];
        System.arraycopy(le4(v), 0, block, 0, 4);
        System.arraycopy(le4(~v), 0, block, 4, 4);
        System.arraycopy(le4(v), 0, block, 8, 4);
        block[12] = address;
        block[13] = (byte) ~address;
        block[14] = address;
        block[15] = (byte) ~address;
        return block;
    }
}
