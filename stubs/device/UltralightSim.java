/*
 * Stand-in, not the product: a simulated MIFARE Ultralight C in the field of the reader stand-in
 * ShadowJavaToNativeJNI (the terminal's RF reader library). 48 pages of 4 bytes; AUTH0 (page 0x2A)
 * and AUTH1 (0x2B) set what needs authentication, and pages 0x2C..0x2F hold the 16-byte key, which
 * reads back as nothing.
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class UltralightSim extends CardSim {
    static final int KEY_PAGE = 0x2C;
    public final byte[] memory = new byte[48 * 4];
    boolean authenticated;

    UltralightSim(RFICCardType type, byte[] uid) {
        super(type, uid.length == 7 ? uid : Arrays.copyOf(uid, 7));
        System.arraycopy(this.uid, 0, memory, 0, 3);
        memory[3] = (byte) (0x88 ^ this.uid[0] ^ this.uid[1] ^ this.uid[2]);
        System.arraycopy(this.uid, 3, memory, 4, 4);
        memory[8] = (byte) (this.uid[3] ^ this.uid[4] ^ this.uid[5] ^ this.uid[6]);
        memory[0x2A * 4] = 0x30;
        byte[] factoryKey = "BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(factoryKey, 0, memory, KEY_PAGE * 4, 16);
    }

    @Override
    byte memSize() {
        return (byte) 196;
    }

    @Override
    void halt() {
        authenticated = false;
    }

    boolean locked(int page, boolean forWrite) {
        int auth0 = memory[0x2A * 4] & 0xff;
        boolean writeOnly = (memory[0x2B * 4] & 0x01) != 0;
        return !authenticated && page >= auth0 && (forWrite || !writeOnly);
    }

    /** Four pages from page on, rolling over after the last readable page 0x2B. */
    byte[] read(int page) {
        if (page >= KEY_PAGE || locked(page, false)) {
            return null;
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 4; i++) {
            System.arraycopy(memory, (page + i) % KEY_PAGE * 4, out, i * 4, 4);
        }
        return out;
    }

    /** 4 bytes write one page, 16 bytes the four pages from page on. */
    int write(int page, byte[] data, int length) {
        if ((length != 4 && length != 16) || page < 3 || page + length / 4 > 48) {
            return NAK;
        }
        for (int p = page; p < page + length / 4; p++) {
            if (locked(p, true)) {
                return NAK;
            }
        }
        System.arraycopy(data, 0, memory, page * 4, length);
        return OK;
    }

    int authenticate(byte[] key) {
        authenticated = Arrays.equals(key, Arrays.copyOfRange(memory, KEY_PAGE * 4, KEY_PAGE * 4 + 16));
        return authenticated ? OK : NAK;
    }
}
