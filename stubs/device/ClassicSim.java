/*
 * Stand-in, not the product: a simulated MIFARE Classic 1K in the field of the reader stand-in
 * ShadowJavaToNativeJNI (the terminal's RF reader library). 16 sectors of four 16-byte blocks; the
 * last block of each sector is its trailer with key A, access bits and key B (factory keys FF..FF).
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

import java.util.Arrays;

public class ClassicSim extends BlockCardSim {
    int authenticatedSector = -1;

    ClassicSim(RFICCardType type, byte[] uid) {
        super(type, uid, 64);
        byte[] id = shortUid();
        System.arraycopy(id, 0, blocks[0], 0, 4);
        blocks[0][4] = (byte) (id[0] ^ id[1] ^ id[2] ^ id[3]);
        blocks[0][5] = sak();
        blocks[0][6] = atqa()[1];
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = blocks[sector * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            trailer[7] = 0x07;
            trailer[8] = (byte) 0x80;
            trailer[9] = 0x69;
        }
    }

    /** The four UID bytes that authentication uses: the last four of a 7-byte UID. */
    byte[] shortUid() {
        return Arrays.copyOfRange(uid, uid.length - 4, uid.length);
    }

    @Override
    byte sak() {
        return 0x08;
    }

    @Override
    byte memSize() {
        return 20;
    }

    @Override
    void halt() {
        authenticatedSector = -1;
        transferBuffer = null;
    }

    /** keyCommand 0x60 checks key A of the block's sector, 0x61 key B. */
    int authenticate(int keyCommand, byte[] uid4, byte[] key, int block) {
        authenticatedSector = -1;
        if (block >= 64 || (keyCommand != 0x60 && keyCommand != 0x61) || !Arrays.equals(uid4, shortUid())) {
            return NAK;
        }
        byte[] trailer = blocks[block / 4 * 4 + 3];
        int at = keyCommand == 0x60 ? 0 : 10;
        if (!Arrays.equals(key, Arrays.copyOfRange(trailer, at, at + 6))) {
            return NAK;
        }
        authenticatedSector = block / 4;
        return OK;
    }

    @Override
    boolean open(int block) {
        return block < 64 && block / 4 == authenticatedSector;
    }

    /** A trailer reads with key A hidden. */
    byte[] read(int block) {
        if (!open(block)) {
            return null;
        }
        byte[] data = blocks[block].clone();
        if (block % 4 == 3) {
            Arrays.fill(data, 0, 6, (byte) 0);
        }
        return data;
    }

    int write(int block, byte[] data) {
        if (!open(block) || block == 0 || data.length != 16) {
            return NAK;
        }
        blocks[block] = data.clone();
        return OK;
    }

    @Override
    boolean writable(int block) {
        return open(block) && block % 4 != 3 && block != 0;
    }
}
