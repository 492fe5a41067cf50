/*
 * Stand-in, not the product: a simulated NTAG 213/215/216 in the field of the reader stand-in
 * ShadowJavaToNativeJNI (the terminal's RF reader library). 4-byte pages; the last four pages hold
 * the configuration (AUTH0, ACCESS), the password and its acknowledge (PACK).
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

import java.util.Arrays;

public class NtagSim extends CardSim {
    public final byte[] memory;
    final int pages;
    final int configPage;
    final byte size;
    boolean authenticated;
    boolean readSinceActivation;
    int counter;

    NtagSim(RFICCardType type, byte[] uid) {
        super(type, uid.length == 7 ? uid : Arrays.copyOf(uid, 7));
        size = type == RFICCardType.NTAG_215 ? (byte) 0x11 : type == RFICCardType.NTAG_216 ? (byte) 0x13 : (byte) 0x0F;
        pages = size == 0x11 ? 135 : size == 0x13 ? 231 : 45;
        configPage = pages - 4;
        memory = new byte[pages * 4];
        byte[] id = this.uid;
        memory[0] = id[0];
        memory[1] = id[1];
        memory[2] = id[2];
        memory[3] = (byte) (0x88 ^ id[0] ^ id[1] ^ id[2]);
        System.arraycopy(id, 3, memory, 4, 4);
        memory[8] = (byte) (id[3] ^ id[4] ^ id[5] ^ id[6]);
        memory[9] = 0x48;
        memory[12] = (byte) 0xE1;
        memory[13] = 0x10;
        memory[14] = (byte) ((pages - 9) * 4 / 8);
        memory[configPage * 4 + 3] = (byte) 0xFF;
        Arrays.fill(memory, (configPage + 2) * 4, (configPage + 3) * 4, (byte) 0xFF);
    }

    @Override
    byte memSize() {
        return size;
    }

    @Override
    byte[] version() {
        return new byte[]{0x00, 0x04, 0x04, 0x02, 0x01, 0x00, size, 0x03};
    }

    @Override
    void halt() {
        authenticated = false;
        readSinceActivation = false;
    }

    int auth0() {
        return memory[configPage * 4 + 3] & 0xff;
    }

    int access() {
        return memory[(configPage + 1) * 4] & 0xff;
    }

    boolean readable(int page) {
        return page < pages && (authenticated || (access() & 0x80) == 0 || page < auth0());
    }

    /** Reads count pages from page on; the password and PACK pages read as zeros. */
    byte[] pages(int page, int count) {
        if ((access() & 0x10) != 0 && !readSinceActivation) {
            counter++;
        }
        readSinceActivation = true;
        byte[] out = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            int p = (page + i) % pages;
            if (p < configPage + 2) {
                System.arraycopy(memory, p * 4, out, i * 4, 4);
            }
        }
        return out;
    }

    byte[] read(int page) {
        return page >= 0 && readable(page) ? pages(page, 4) : null;
    }

    byte[] fastRead(int from, int to) {
        return from >= 0 && from <= to && to < pages && readable(to) && readable(from) ? pages(from, to - from + 1) : null;
    }

    int write(int page, byte[] data) {
        if (data.length != 4 || page < 3 || page >= pages || (!authenticated && page >= auth0())) {
            return NAK;
        }
        if (page == 3) {
            for (int i = 0; i < 4; i++) {
                memory[12 + i] |= data[i];
            }
        } else {
            System.arraycopy(data, 0, memory, page * 4, 4);
        }
        return OK;
    }

    /** The 24-bit NFC counter, little endian, when the ACCESS byte enables it. */
    byte[] readCounter() {
        return (access() & 0x10) == 0 ? null : Arrays.copyOf(le4(counter), 3);
    }

    /** PWD_AUTH: the PACK when the password matches. */
    byte[] pwdAuth(byte[] pwd) {
        int pwdAt = (configPage + 2) * 4;
        authenticated = pwd.length == 4 && Arrays.equals(pwd, Arrays.copyOfRange(memory, pwdAt, pwdAt + 4));
        return authenticated ? Arrays.copyOfRange(memory, pwdAt + 4, pwdAt + 6) : null;
    }
}
