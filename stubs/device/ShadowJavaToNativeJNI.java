/*
 * Stand-in, not the product: a Robolectric shadow of JavaToNativeJNI standing in for the
 * terminal's RF reader library (native library nativeImpl), which is hardware and not rebuilt. It
 * is a plain reader with one simulated card (CardSim and its families) that a test or the example
 * puts in its field. Each method follows the argument order in which the project's classes call it.
 */
package device;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICActiveResult;
import com.newland.nsdk.rfic.RFICErrorCode;
import com.newland.nsdk.rfic.enums.RFICCardType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = JavaToNativeJNI.class, isInAndroidSdk = false)
public class ShadowJavaToNativeJNI {
    private static final Object FIELD = new Object();
    private static CardSim inField;
    private static CardSim active;
    private static boolean cancelled;

    /** Puts a card of the given type in the field, replacing any card there. */
    public static CardSim putCard(RFICCardType type, byte[] uid) {
        synchronized (FIELD) {
            inField = CardSim.create(type, uid);
            active = null;
            FIELD.notifyAll();
            return inField;
        }
    }

    public static void removeCard() {
        synchronized (FIELD) {
            inField = null;
            active = null;
        }
    }

    @Resetter
    public static void reset() {
        removeCard();
        cancelled = false;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Waits up to timeout ms for a card whose type is mode (255: any type), or for cancel(). */
    @Implementation
    protected int active(int timeout, int mode, RFICActiveResult result) throws InterruptedException {
        // Only a card that putCard has stored in the static field counts as present, and the wait
        // below wakes only on putCard or cancel, whereas the native library drives a real RF
        // reader and finds whatever card is at its antenna.
        long end = System.currentTimeMillis() + timeout;
        synchronized (FIELD) {
            try {
                while (true) {
                    if (cancelled) {
                        return RFICErrorCode.ON_CANCEL;
                    }
                    CardSim card = inField;
                    if (card != null && (mode == 255 || mode == (card.type.getCode() & 0xff))) {
                        card.halt();
                        active = card;
                        System.arraycopy(card.uid, 0, result.getUID(), 0, card.uid.length);
                        result.setUIDLen(card.uid.length);
                        System.arraycopy(card.atqa(), 0, result.getATQA(), 0, 2);
                        result.setATAQLen(2);
                        result.setSAK(card.sak());
                        result.setCardType(card.type.getCode());
                        return RFICErrorCode.OK;
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return RFICErrorCode.TIMEOUT;
                    }
                    FIELD.wait(left);
                }
            } finally {
                cancelled = false;
            }
        }
    }

    @Implementation
    protected int cancel() {
        synchronized (FIELD) {
            cancelled = true;
            FIELD.notifyAll();
        }
        return RFICErrorCode.OK;
    }

    /** HLTA; refused when no card is active. */
    @Implementation
    protected int deactive() {
        synchronized (FIELD) {
            if (active == null) {
                return RFICErrorCode.ERROR;
            }
            active.halt();
            active = null;
            return RFICErrorCode.OK;
        }
    }

    private static <T extends CardSim> T card(Class<T> family) {
        CardSim card = active;
        return family.isInstance(card) ? family.cast(card) : null;
    }

    /** Copies an answer out; null is the card's refusal. */
    private static int answer(byte[] response, byte[] buffer, int[] length) {
        if (response == null) {
            return CardSim.NAK;
        }
        System.arraycopy(response, 0, buffer, 0, response.length);
        length[0] = response.length;
        return CardSim.OK;
    }

    private static int answer(byte[] response, byte[] buffer) {
        return answer(response, buffer, new int[1]);
    }

    @Implementation
    protected int getCardInfo(int command, byte[] param, int[] paramSize) {
        CardSim card = card(CardSim.class);
        if (card == null) {
            return CardSim.NAK;
        }
        switch (command) {
            case 0:
                return answer(new byte[]{1}, param, paramSize);
            case 1:
                return answer(new byte[]{card.type.getCode()}, param, paramSize);
            case 2:
                return answer(new byte[]{card.secLevel()}, param, paramSize);
            case 3:
                return answer(new byte[]{card.memSize()}, param, paramSize);
            case 4:
                return answer(card.version(), param, paramSize);
            default:
                return RFICErrorCode.PARAM_ERROR;
        }
    }

    @Implementation
    protected int performRats(byte[] ats, int[] atsSize) {
        CardSim card = card(CardSim.class);
        return answer(card == null ? null : card.ats(), ats, atsSize);
    }

    // NTAG

    @Implementation
    protected int NTAGRead(int page, byte[] data, int[] length) {
        NtagSim card = card(NtagSim.class);
        return answer(card == null ? null : card.read(page), data, length);
    }

    @Implementation
    protected int NTAGFastRead(int from, int to, byte[] data, int[] length) {
        NtagSim card = card(NtagSim.class);
        return answer(card == null ? null : card.fastRead(from, to), data, length);
    }

    @Implementation
    protected int NTAGWrite(int page, byte[] data) {
        NtagSim card = card(NtagSim.class);
        return card == null ? CardSim.NAK : card.write(page, data);
    }

    @Implementation
    protected int NTAGReadCNT(byte[] data, int[] length) {
        NtagSim card = card(NtagSim.class);
        return answer(card == null ? null : card.readCounter(), data, length);
    }

    @Implementation
    protected int NTAGPWDAuth(byte[] password, byte[] pack, int[] length) {
        NtagSim card = card(NtagSim.class);
        return answer(card == null ? null : card.pwdAuth(password), pack, length);
    }

    @Implementation
    protected int NTAGGetVersion(byte[] data, int[] length) {
        NtagSim card = card(NtagSim.class);
        return answer(card == null ? null : card.version(), data, length);
    }

    @Implementation
    protected int NTAGReadSign(byte[] data, int[] length) {
        NtagSim card = card(NtagSim.class);
        return answer(card == null ? null : card.signature(32), data, length);
    }

    // MIFARE Classic: MifareClassicCard passes key mode, UID, key, block.

    @Implementation
    protected int MifareClassicAuthenticate(int keyMode, byte[] uid, byte[] key, byte block) {
        ClassicSim card = card(ClassicSim.class);
        return card == null ? CardSim.NAK : card.authenticate(keyMode & 0xff, uid, key, block & 0xff);
    }

    @Implementation
    protected int MifareClassicReadBlockData(byte block, byte[] data, int[] length) {
        ClassicSim card = card(ClassicSim.class);
        return answer(card == null ? null : card.read(block & 0xff), data, length);
    }

    @Implementation
    protected int MifareClassicWriteBlockData(byte block, byte[] data) {
        ClassicSim card = card(ClassicSim.class);
        return card == null ? CardSim.NAK : card.write(block & 0xff, data);
    }

    @Implementation
    protected int MifareClassicIncrement(byte block, byte[] data) {
        ClassicSim card = card(ClassicSim.class);
        return card == null ? CardSim.NAK : card.load(block & 0xff, 1, data);
    }

    @Implementation
    protected int MifareClassicDecrement(byte block, byte[] data) {
        ClassicSim card = card(ClassicSim.class);
        return card == null ? CardSim.NAK : card.load(block & 0xff, -1, data);
    }

    @Implementation
    protected int MifareClassicRestore(byte block) {
        ClassicSim card = card(ClassicSim.class);
        return card == null ? CardSim.NAK : card.load(block & 0xff, 0, null);
    }

    @Implementation
    protected int MifareClassicTransfer(byte block) {
        ClassicSim card = card(ClassicSim.class);
        return card == null ? CardSim.NAK : card.transfer(block & 0xff);
    }

    // MIFARE Ultralight C

    @Implementation
    protected int MifareUltraLightCRead(byte page, byte[] data, int[] length) {
        UltralightSim card = card(UltralightSim.class);
        return answer(card == null ? null : card.read(page), data, length);
    }

    @Implementation
    protected int MifareUltraLightCWrite(byte page, byte[] data, int length) {
        UltralightSim card = card(UltralightSim.class);
        return card == null ? CardSim.NAK : card.write(page, data, length);
    }

    @Implementation
    protected int MifareUltraLightCAuth(byte[] key) {
        UltralightSim card = card(UltralightSim.class);
        return card == null ? CardSim.NAK : card.authenticate(key);
    }

    // MIFARE Plus: block and key numbers are 2 bytes, least significant first.

    @Implementation
    protected int MifarePlusReadSign(byte[] data, int[] length) {
        PlusSim card = card(PlusSim.class);
        return answer(card == null ? null : card.signature(56), data, length);
    }

    @Implementation
    protected int MifarePlusGetVersion(byte[] hardware, byte[] software, byte[] production, int[] productionLength) {
        PlusSim card = card(PlusSim.class);
        if (card == null) {
            return CardSim.NAK;
        }
        answer(card.hardware(), hardware);
        answer(card.software(), software);
        return answer(card.production(), production, productionLength);
    }

    @Implementation
    protected int MifarePlusWritePerso(byte[] number, byte[] data) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.writePerso(number, data);
    }

    @Implementation
    protected int MifarePlusCommitPerso(byte flag) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.commitPerso(flag);
    }

    @Implementation
    protected int MifarePlusFirstAuth(byte[] number, byte[] key) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.authenticate(number, key, false);
    }

    @Implementation
    protected int MifarePlusFollowAuth(byte[] number, byte[] key) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.authenticate(number, key, true);
    }

    @Implementation
    protected int MifarePlusVCSupportLastISOL3(byte[] lastIid, byte[] capability, byte[] response, int[] length) {
        PlusSim card = card(PlusSim.class);
        return answer(card == null ? null : card.virtualCardSupport(lastIid, capability), response, length);
    }

    @Implementation
    protected int MifarePlusSetConfigSL1(byte config) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.setConfigSL1(config);
    }

    @Implementation
    protected int MifarePlusPersonalizeUIDUsage(byte usage) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.personalizeUidUsage(usage);
    }

    @Implementation
    protected int MifarePlusAuthenticateSectorSwitch(byte[] number, byte[] key, int keyCount, byte[] keyList, int keyListLength) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.sectorSwitch(number, key);
    }

    @Implementation
    protected int MifarePlusProximityCheck(byte[] pcdKey, byte[] pcKey) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.proximityCheck(pcKey);
    }

    @Implementation
    protected int MifarePlusResetAuth() {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.resetAuth();
    }

    @Implementation
    protected int MifarePlusModeRead(int mode, byte[] block, int count, byte[] data, int[] length) {
        PlusSim card = card(PlusSim.class);
        return answer(card == null ? null : card.read(PlusSim.number(block), count), data, length);
    }

    @Implementation
    protected int MifarePlusModeWrite(int mode, byte[] block, byte[] data, int length) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.write(PlusSim.number(block), data, length);
    }

    @Implementation
    protected int MifarePlusModeIncrement(int mode, byte[] block, byte[] data, int length) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.load(PlusSim.number(block), 1, data);
    }

    @Implementation
    protected int MifarePlusModeDecrement(int mode, byte[] block, byte[] data, int length) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.load(PlusSim.number(block), -1, data);
    }

    @Implementation
    protected int MifarePlusModeTransfer(int mode, byte[] block) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.transfer(PlusSim.number(block));
    }

    @Implementation
    protected int MifarePlusModeIncrementTransfer(int mode, byte[] source, byte[] destination, byte[] data, int length) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.loadAndTransfer(PlusSim.number(source), PlusSim.number(destination), 1, data);
    }

    @Implementation
    protected int MifarePlusModeDecrementTransfer(int mode, byte[] source, byte[] destination, byte[] data, int length) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.loadAndTransfer(PlusSim.number(source), PlusSim.number(destination), -1, data);
    }

    @Implementation
    protected int MifarePlusModeRestore(int mode, byte[] block) {
        PlusSim card = card(PlusSim.class);
        return card == null ? CardSim.NAK : card.load(PlusSim.number(block), 0, null);
    }

    // MIFARE DESFire: answers carry DESFire status codes.

    private static int desfire(byte[] response, byte[] buffer, int[] length, int refusal) {
        return response == null ? refusal : answer(response, buffer, length);
    }

    @Implementation
    protected int MifareDESFireAuth(byte[] key, int keyNo, int keyLength, byte[] response, int[] length) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK
                : desfire(card.authenticate(keyNo, key, false, true), response, length, DesfireSim.AUTHENTICATION_ERROR);
    }

    @Implementation
    protected int MifareDESFireAuthAES(byte[] key, int keyNo, int keyLength, byte[] response, int[] length) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK
                : desfire(card.authenticate(keyNo, key, true, true), response, length, DesfireSim.AUTHENTICATION_ERROR);
    }

    @Implementation
    protected int MifareDESFireFirstAuth(byte keyNo, byte[] key) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK
                : card.authenticate(keyNo, key, false, false) != null ? CardSim.OK : DesfireSim.AUTHENTICATION_ERROR;
    }

    @Implementation
    protected int MifareDESFireFollowAuth(byte keyNo, byte[] key) {
        DesfireSim card = card(DesfireSim.class);
        if (card == null) {
            return CardSim.NAK;
        }
        if (card.authenticatedKey < 0) {
            return DesfireSim.PERMISSION_DENIED;
        }
        return card.authenticate(keyNo, key, false, false) != null ? CardSim.OK : DesfireSim.AUTHENTICATION_ERROR;
    }

    @Implementation
    protected int MifareDESFireFormat() {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.format();
    }

    @Implementation
    protected int MifareDESFireCreateApp(byte[] aid, byte[] keySet, int keySetLength, byte[] keySetVersion, int versionLength) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.createApplication(aid, keySet);
    }

    @Implementation
    protected int MifareDESFireSelectApp(byte[] aid) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.selectApplication(aid);
    }

    @Implementation
    protected int MifareDESFireDeleteApp(byte[] aid) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.deleteApplication(aid);
    }

    @Implementation
    protected int MifareDESFireCreateFile(int type, byte fileNo, byte[] fileId, byte commType, byte[] accessRights,
                                          byte[] settings, int settingsLength) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.createFile(type, fileNo, accessRights, settings);
    }

    @Implementation
    protected int MifareDESFireDeleteFile(byte fileNo) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.deleteFile(fileNo);
    }

    @Implementation
    protected int MifareDESFireCredit(byte fileNo, int amount) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.changeValue(fileNo, amount, 1);
    }

    @Implementation
    protected int MifareDESFireDebit(byte fileNo, int amount) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.changeValue(fileNo, amount, -1);
    }

    @Implementation
    protected int MifareDESFireGetValue(byte fileNo, byte[] value) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : desfire(card.getValue(fileNo), value, new int[1], card.fileError(fileNo));
    }

    /** MifareDESFireCard passes file, offset, length, data. */
    @Implementation
    protected int MifareDESFireWriteData(byte fileNo, int offset, int length, byte[] data) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.writeData(fileNo, offset, data, length);
    }

    @Implementation
    protected int MifareDESFireReadData(byte fileNo, int offset, int length, byte[] data, int[] readLength) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK
                : desfire(card.readData(fileNo, offset, length), data, readLength, DesfireSim.BOUNDARY_ERROR);
    }

    /** MifareDESFireCard passes file, offset, length, data. */
    @Implementation
    protected int MifareDESFireWriteRecord(byte fileNo, int offset, int length, byte[] data) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.writeRecord(fileNo, offset, data, length);
    }

    /** MifareDESFireCard passes file, record number, length, offset, data. */
    @Implementation
    protected int MifareDESFireUpdateRecord(byte fileNo, int recordNo, int length, int offset, byte[] data) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.updateRecord(fileNo, recordNo, offset, data, length);
    }

    @Implementation
    protected int MifareDESFireReadRecords(byte fileNo, int recordNo, int count, byte[] data, int[] length) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK
                : desfire(card.readRecords(fileNo, recordNo, count), data, length, DesfireSim.BOUNDARY_ERROR);
    }

    @Implementation
    protected int MifareDESFireCommitTransaction(byte option) {
        DesfireSim card = card(DesfireSim.class);
        return card == null ? CardSim.NAK : card.commit();
    }
}
