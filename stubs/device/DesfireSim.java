/*
 * Stand-in, not the product: a simulated MIFARE DESFire EV1 in the field of the reader stand-in
 * ShadowJavaToNativeJNI (the terminal's RF reader library). Applications by 3-byte AID hold up to
 * 14 keys (16 bytes, zeros when made) and up to 32 files. Backup, value and record files change
 * only on commit. Answers carry DESFire status codes; a read answer ends with an 8-byte MAC.
 */
package device;

import com.newland.nsdk.rfic.enums.RFICCardType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simulates a DESFire card's applications and files: apps maps each 3-byte AID to its keys and
 * files, and AID 0 is the card level, which holds a single zero key. Selecting an application,
 * authenticating or halting resets the shared selected, authenticatedKey and sessionKey state.
 * Every file command checks that state through file() and the access nibbles. Writes to backup,
 * value and record files go into pending copies. commit() makes those copies current, and
 * selecting the application again drops them.
 */
public class DesfireSim extends CardSim {
    public static final int PERMISSION_DENIED = 0x9D;
    public static final int AUTHENTICATION_ERROR = 0xAE;
    public static final int BOUNDARY_ERROR = 0xBE;
    public static final int DUPLICATE_ERROR = 0xDE;
    public static final int FILE_NOT_FOUND = 0xF0;
    public static final int APPLICATION_NOT_FOUND = 0xA0;
    public static final int PARAMETER_ERROR = 0x9E;
    public static final int NO_SUCH_KEY = 0x40;
    static final int PICC = 0;

    static class App {
        byte keySettings;
        boolean aes;
        byte[][] keys;
        Map<Integer, DFile> files = new HashMap<>();
    }

    static class DFile {
        int type;
        int access;
        byte[] data;
        byte[] pendingData;
        int value;
        Integer pendingValue;
        int lower;
        int upper;
        int recordSize;
        int maxRecords;
        List<byte[]> records = new ArrayList<>();
        List<byte[]> pendingRecords;
    }

    public final Map<Integer, App> apps = new HashMap<>();
    int selected = PICC;
    int authenticatedKey = -1;
    byte[] sessionKey = new byte[0];
    final SecureRandom random = new SecureRandom();

    DesfireSim(RFICCardType type, byte[] uid) {
        super(type, uid);
        App picc = new App();
        picc.keySettings = 0x0F;
        picc.keys = new byte[1][16];
        apps.put(PICC, picc);
    }

    @Override
    byte[] atqa() {
        return new byte[]{0x03, 0x44};
    }

    @Override
    byte sak() {
        return 0x20;
    }

    @Override
    byte memSize() {
        return 24;
    }

    @Override
    byte secLevel() {
        return 3;
    }

    @Override
    byte[] version() {
        return new byte[]{0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05};
    }

    @Override
    byte[] ats() {
        return new byte[]{0x06, 0x75, 0x77, (byte) 0x81, 0x02, (byte) 0x80};
    }

    @Override
    void halt() {
        select(PICC);
    }

    static int aid(byte[] aid) {
        return le(aid, 0, 3);
    }

    App app() {
        return apps.get(selected);
    }

    void select(int aid) {
        selected = aid;
        authenticatedKey = -1;
        sessionKey = new byte[0];
        for (DFile file : app().files.values()) {
            file.pendingData = null;
            file.pendingValue = null;
            file.pendingRecords = null;
        }
    }

    int selectApplication(byte[] aid) {
        if (!apps.containsKey(aid(aid))) {
            return APPLICATION_NOT_FOUND;
        }
        select(aid(aid));
        return OK;
    }

    /**
     * DES or AES authentication with key keyNo of the selected application. The answer is the
     * session key made of the two parties' random numbers; mutual is false for the EV2 first and
     * following authentications, which check the key alone.
     */
    byte[] authenticate(int keyNo, byte[] key, boolean aes, boolean mutual) {
        App app = app();
        authenticatedKey = -1;
        sessionKey = new byte[0];
        // The given key is compared byte for byte with the stored one and only answers with the
        // session key, unlike a real card, which proves the key through an enciphered exchange of
        // the two random numbers.
        if (keyNo >= app.keys.length || (mutual && aes != app.aes) || !Arrays.equals(key, app.keys[keyNo])) {
            return null;
        }
        byte[] rndA = new byte[aes ? 16 : 8];
        byte[] rndB = new byte[rndA.length];
        random.nextBytes(rndA);
        random.nextBytes(rndB);
        int tail = rndA.length - 4;
        sessionKey = concat(concat(Arrays.copyOf(rndA, 4), Arrays.copyOf(rndB, 4)),
                concat(Arrays.copyOfRange(rndA, tail, tail + 4), Arrays.copyOfRange(rndB, tail, tail + 4)));
        authenticatedKey = keyNo;
        return sessionKey;
    }

    int format() {
        if (selected != PICC || authenticatedKey != 0) {
            return AUTHENTICATION_ERROR;
        }
        apps.keySet().removeIf(aid -> aid != PICC);
        return OK;
    }

    /** keySet[0] is the key settings; keySet[1], when given, holds the key count and 0x80 for AES. */
    int createApplication(byte[] aid, byte[] keySet) {
        int keys = keySet.length > 1 ? keySet[1] & 0x0F : 1;
        if (selected != PICC) {
            return PERMISSION_DENIED;
        }
        if (aid(aid) == PICC || keys == 0 || keys > 14) {
            return PARAMETER_ERROR;
        }
        if (apps.containsKey(aid(aid))) {
            return DUPLICATE_ERROR;
        }
        App app = new App();
        app.keySettings = keySet[0];
        app.aes = keySet.length > 1 && (keySet[1] & 0xC0) == 0x80;
        app.keys = new byte[keys][16];
        apps.put(aid(aid), app);
        return OK;
    }

    int deleteApplication(byte[] aid) {
        int id = aid(aid);
        if (!apps.containsKey(id) || id == PICC) {
            return APPLICATION_NOT_FOUND;
        }
        if (authenticatedKey != 0 || (selected != PICC && selected != id)) {
            return PERMISSION_DENIED;
        }
        apps.remove(id);
        if (selected == id) {
            select(PICC);
        }
        return OK;
    }

    /** Files are made and deleted freely when the key settings allow it, else after key 0. */
    boolean mayManageFiles() {
        return selected != PICC && ((app().keySettings & 0x04) != 0 || authenticatedKey == 0);
    }

    int createFile(int type, int fileNo, byte[] accessRights, byte[] settings) {
        if (!mayManageFiles()) {
            return PERMISSION_DENIED;
        }
        if (fileNo < 0 || fileNo > 31 || type > 4) {
            return PARAMETER_ERROR;
        }
        if (app().files.containsKey(fileNo)) {
            return DUPLICATE_ERROR;
        }
        DFile file = new DFile();
        file.type = type;
        file.access = le(accessRights, 0, 2);
        if (type <= 1) {
            file.data = new byte[le(settings, 0, 3)];
        } else if (type == 2) {
            file.lower = le(settings, 0, 4);
            file.upper = le(settings, 4, 4);
            file.value = le(settings, 8, 4);
            if (file.lower > file.upper || file.value < file.lower || file.value > file.upper) {
                return PARAMETER_ERROR;
            }
        } else {
            file.recordSize = le(settings, 0, 3);
            file.maxRecords = le(settings, 3, 3);
            if (file.recordSize == 0 || file.maxRecords == 0) {
                return PARAMETER_ERROR;
            }
        }
        app().files.put(fileNo, file);
        return OK;
    }

    int deleteFile(int fileNo) {
        if (!mayManageFiles()) {
            return PERMISSION_DENIED;
        }
        return app().files.remove(fileNo) != null ? OK : FILE_NOT_FOUND;
    }

    /** The file when it exists, has one of the types and grants the key in one of the nibbles. */
    DFile file(int fileNo, int firstType, int lastType, int... nibbleShifts) {
        DFile file = selected == PICC ? null : app().files.get(fileNo);
        if (file == null || file.type < firstType || file.type > lastType) {
            return null;
        }
        for (int shift : nibbleShifts) {
            int key = (file.access >> shift) & 0x0F;
            if (key == 0x0E || key == authenticatedKey) {
                return file;
            }
        }
        return null;
    }

    /** Why file() gave null. */
    int fileError(int fileNo) {
        return selected != PICC && app().files.containsKey(fileNo) ? PERMISSION_DENIED : FILE_NOT_FOUND;
    }

    static final int READ = 12;
    static final int WRITE = 8;
    static final int READ_WRITE = 4;

    int writeData(int fileNo, int offset, byte[] data, int length) {
        DFile file = file(fileNo, 0, 1, WRITE, READ_WRITE);
        if (file == null) {
            return fileError(fileNo);
        }
        if (offset + length > file.data.length) {
            return BOUNDARY_ERROR;
        }
        byte[] target = file.data;
        if (file.type == 1) {
            if (file.pendingData == null) {
                file.pendingData = file.data.clone();
            }
            target = file.pendingData;
        }
        System.arraycopy(data, 0, target, offset, length);
        return OK;
    }

    /** Length 0 reads to the end of the file. */
    byte[] readData(int fileNo, int offset, int length) {
        DFile file = file(fileNo, 0, 1, READ, READ_WRITE);
        if (file == null || offset + length > file.data.length) {
            return null;
        }
        int end = length == 0 ? file.data.length : offset + length;
        return withMac(Arrays.copyOfRange(file.data, offset, end));
    }

    byte[] withMac(byte[] data) {
        // The MAC is the first 8 bytes of a SHA-256 digest over the session key and data, unlike a
        // real card, which computes a DES or AES based MAC. It is added to every read answer,
        // whereas on a real card the file's communication setting chooses plain, MACed or
        // enciphered data; createFile here takes no such setting.
        return concat(data, Arrays.copyOf(digest(sessionKey, data), 8));
    }

    /** Credit (sign 1) needs the read-write key, debit (-1) any of read, write or read-write. */
    int changeValue(int fileNo, int amount, int sign) {
        DFile file = sign > 0 ? file(fileNo, 2, 2, READ_WRITE) : file(fileNo, 2, 2, READ, WRITE, READ_WRITE);
        if (file == null) {
            return fileError(fileNo);
        }
        long next = (long) (file.pendingValue != null ? file.pendingValue : file.value) + (long) sign * amount;
        if (next < file.lower || next > file.upper) {
            return BOUNDARY_ERROR;
        }
        file.pendingValue = (int) next;
        return OK;
    }

    byte[] getValue(int fileNo) {
        DFile file = file(fileNo, 2, 2, READ, WRITE, READ_WRITE);
        return file == null ? null : le4(file.value);
    }

    List<byte[]> workingRecords(DFile file) {
        if (file.pendingRecords == null) {
            file.pendingRecords = new ArrayList<>();
            for (byte[] record : file.records) {
                file.pendingRecords.add(record.clone());
            }
        }
        return file.pendingRecords;
    }

    /** Adds a record, written at offset; a full cyclic file drops its oldest record. */
    int writeRecord(int fileNo, int offset, byte[] data, int length) {
        DFile file = file(fileNo, 3, 4, WRITE, READ_WRITE);
        if (file == null) {
            return fileError(fileNo);
        }
        List<byte[]> records = workingRecords(file);
        if (offset + length > file.recordSize || (file.type == 3 && records.size() >= file.maxRecords)) {
            return BOUNDARY_ERROR;
        }
        byte[] record = new byte[file.recordSize];
        System.arraycopy(data, 0, record, offset, length);
        records.add(record);
        if (records.size() > file.maxRecords) {
            records.remove(0);
        }
        return OK;
    }

    /** Record number 0 is the newest record. */
    int updateRecord(int fileNo, int recordNo, int offset, byte[] data, int length) {
        DFile file = file(fileNo, 3, 4, WRITE, READ_WRITE);
        if (file == null) {
            return fileError(fileNo);
        }
        List<byte[]> records = workingRecords(file);
        if (recordNo >= records.size() || offset + length > file.recordSize) {
            return BOUNDARY_ERROR;
        }
        System.arraycopy(data, 0, records.get(records.size() - 1 - recordNo), offset, length);
        return OK;
    }

    /** count records from record recordNo (0 the newest) back, oldest first; count 0 reads all. */
    byte[] readRecords(int fileNo, int recordNo, int count) {
        DFile file = file(fileNo, 3, 4, READ, READ_WRITE);
        int size = file == null ? 0 : file.records.size();
        int n = count == 0 ? size - recordNo : count;
        if (file == null || recordNo >= size || n <= 0 || recordNo + n > size) {
            return null;
        }
        byte[] out = new byte[0];
        for (int i = size - recordNo - n; i < size - recordNo; i++) {
            out = concat(out, file.records.get(i));
        }
        return withMac(out);
    }

    int commit() {
        if (selected == PICC) {
            return PERMISSION_DENIED;
        }
        for (DFile file : app().files.values()) {
            if (file.pendingData != null) {
                file.data = file.pendingData;
            }
            if (file.pendingValue != null) {
                file.value = file.pendingValue;
            }
            if (file.pendingRecords != null) {
                file.records = file.pendingRecords;
            }
            file.pendingData = null;
            file.pendingValue = null;
            file.pendingRecords = null;
        }
        return OK;
    }
}
