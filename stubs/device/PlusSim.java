/*
 * Stand-in, not the product: a simulated MIFARE Plus (4K) in the field of the reader stand-in
 * ShadowJavaToNativeJNI (the terminal's RF reader library). It starts in security level 0, where
 * personal data (keys by 2-byte number, least significant byte first) is written and committed;
 * in level 3 a sector's blocks open to the AES key 0x4000 + 2 * sector (key A) or the next (key B).
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlusSim extends BlockCardSim {
    static final int CARD_MASTER_KEY = 0x9000;
    static final int PROXIMITY_KEY = 0xA001;
    public final Map<Integer, byte[]> personalData = new HashMap<>();
    public int securityLevel;
    int authenticatedKey = -1;
    byte sl1Config;
    byte uidUsage;

    PlusSim(RFICCardType type, byte[] uid) {
        super(type, uid, 256);
    }

    static int number(byte[] twoBytes) {
        return le(twoBytes, 0, 2);
    }

    @Override
    byte sak() {
        return (byte) (securityLevel == 1 ? 0x18 : 0x20);
    }

    @Override
    byte memSize() {
        return 24;
    }

    @Override
    byte secLevel() {
        return (byte) (securityLevel == 0 ? -1 : securityLevel);
    }

    @Override
    byte[] version() {
        return hardware();
    }

    byte[] hardware() {
        return new byte[]{0x04, 0x02, 0x01, 0x11, 0x00, 0x18, 0x05};
    }

    byte[] software() {
        return new byte[]{0x04, 0x02, 0x01, 0x01, 0x00, 0x18, 0x05};
    }

    /** Production data: the UID, then a batch number taken from it. */
    byte[] production() {
        return concat(Arrays.copyOf(uid, 7), Arrays.copyOf(digest(uid), 7));
    }

    @Override
    byte[] ats() {
        return new byte[]{0x0C, 0x75, 0x77, (byte) 0x80, 0x02, (byte) 0xC1, 0x05, 0x2F, 0x2F, 0x01, (byte) 0xBC, (byte) 0xD6};
    }

    @Override
    void halt() {
        authenticatedKey = -1;
        transferBuffer = null;
    }

    /** An unwritten key reads as sixteen 0xFF bytes. */
    byte[] key(int number) {
        byte[] key = personalData.get(number);
        return key != null ? key : filled(16, (byte) 0xFF);
    }

    static byte[] filled(int length, byte b) {
        byte[] out = new byte[length];
        Arrays.fill(out, b);
        return out;
    }

    int writePerso(byte[] number, byte[] data) {
        if (securityLevel != 0) {
            return NAK;
        }
        int n = number(number);
        if (n < blocks.length) {
            blocks[n] = data.clone();
        } else {
            personalData.put(n, data.clone());
        }
        return OK;
    }

    /** Level 1 for flag 1, otherwise level 3; refused before the card master key is written. */
    int commitPerso(byte flag) {
        if (securityLevel != 0 || !personalData.containsKey(CARD_MASTER_KEY)) {
            return NAK;
        }
        securityLevel = flag == 1 ? 1 : 3;
        return OK;
    }

    int authenticate(byte[] number, byte[] key, boolean following) {
        if (securityLevel == 0 || (following && authenticatedKey < 0)) {
            return NAK;
        }
        int n = number(number);
        authenticatedKey = Arrays.equals(key, key(n)) ? n : -1;
        transferBuffer = null;
        return authenticatedKey >= 0 ? OK : NAK;
    }

    static int sector(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }

    @Override
    boolean open(int block) {
        return securityLevel == 3 && block >= 0 && block < blocks.length && authenticatedKey >= 0x4000
                && authenticatedKey < 0x4000 + 80 && (authenticatedKey - 0x4000) / 2 == sector(block);
    }

    byte[] read(int block, int count) {
        byte[] out = new byte[count * 16];
        for (int i = 0; i < count; i++) {
            if (!open(block + i)) {
                return null;
            }
            System.arraycopy(blocks[block + i], 0, out, i * 16, 16);
        }
        return out;
    }

    int write(int block, byte[] data, int length) {
        if (length % 16 != 0) {
            return NAK;
        }
        for (int i = 0; i < length / 16; i++) {
            if (!open(block + i)) {
                return NAK;
            }
        }
        for (int i = 0; i < length / 16; i++) {
            blocks[block + i] = Arrays.copyOfRange(data, i * 16, i * 16 + 16);
        }
        return OK;
    }

    /** Increment-transfer (sign 1) or decrement-transfer (-1) from one block into another. */
    int loadAndTransfer(int source, int destination, int sign, byte[] operand) {
        int loaded = load(source, sign, operand);
        return loaded == OK ? transfer(destination) : loaded;
    }

    int setConfigSL1(byte config) {
        if (securityLevel != 1) {
            return NAK;
        }
        sl1Config = config;
        return OK;
    }

    int personalizeUidUsage(byte usage) {
        if (securityLevel != 3 || authenticatedKey < 0) {
            return NAK;
        }
        uidUsage = usage;
        return OK;
    }

    /** Sector switch: the key of the given number must match. */
    int sectorSwitch(byte[] number, byte[] key) {
        return securityLevel != 0 && Arrays.equals(key, key(number(number))) ? OK : NAK;
    }

    /** Proximity check: the PC key must be the proximity check key. */
    int proximityCheck(byte[] pcKey) {
        return securityLevel != 0 && Arrays.equals(pcKey, key(PROXIMITY_KEY)) ? OK : NAK;
    }

    int resetAuth() {
        if (securityLevel == 0) {
            return NAK;
        }
        halt();
        return OK;
    }

    /** Virtual card support: answers with a MAC over the last IID, in security level 3 only. */
    byte[] virtualCardSupport(byte[] lastIid, byte[] capability) {
        return securityLevel == 3 ? Arrays.copyOf(digest(key(CARD_MASTER_KEY), lastIid, capability), 8) : null;
    }
}
