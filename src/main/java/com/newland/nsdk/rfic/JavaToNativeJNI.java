/*
 * Declares the native entry points into the "nativeImpl" library and provides one shared instance
 * through which they are called. Every method returns an int status that callers compare with the
 * RFICErrorCode constants, where OK is 0. The reader calls active(), cancel() and deactive()
 * directly. The other methods cover NTAG, MIFARE Classic, Plus, DESFire and UltraLight C
 * operations. Array parameters carry data in both directions, and an int[] parameter lets a length
 * pass by reference, since Java has no out parameters.
 */
package com.newland.nsdk.rfic;

/**
 * Java->Native JNI wrapper
 */
public class JavaToNativeJNI {
    /**
     * singleton
     */
    public static JavaToNativeJNI instance;

    static {
        // Runs once, when the class is first initialized, so the library is bound before any
        // native method can be called. If the library cannot be found, initializing the class
        // fails with an UnsatisfiedLinkError.
        System.loadLibrary("nativeImpl");
    }

    /**
     * Native单例实现
     */
    public static JavaToNativeJNI getInstance(){
        // The first null check lets calls after creation skip the lock. The second check, made
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if(instance == null){
            synchronized (JavaToNativeJNI.class){
                if(instance == null){
                    instance = new JavaToNativeJNI();
                }
            }
        }
        return instance;
    }

    /**
     * RFICCardReader calls this on a background task with a fresh RFICActiveResult, then reads the
     * UID, ATQA, SAK and card type from that object. The mode is the card type code masked to
     * 0..255. The reader treats the return values TIMEOUT, ON_CANCEL, any other non-OK value and
     * OK as four separate outcomes.
     */
    public native int active(int timeoutInMills,int mode, RFICActiveResult result);

    /**
     * The reader calls this only while an activation is pending and while holding its lock, and
     * throws RFICCardException if the result is not OK.
     */
    public native int cancel();

    public native int performRats(byte[] ats, int[] atsSize);

    /**
     * The reader turns any result other than OK into an RFICCardException that carries this code.
     */
    public native int deactive();

    public native int getCardInfo(int command, byte[] param, int[] paramSize);

    /**
     * NTAG operations: read, fast read over a page range, write, counter read, password
     * authentication, version read and signature read.
     */
    public native int NTAGRead(int blockAddress, byte[] data, int[] length);

    public native int NTAGFastRead(int startPage, int endPage, byte[] data, int[] length);

    public native int NTAGWrite(int pageAddress, byte[] data);

    public native int NTAGReadCNT(byte[] data, int[] length);

    public native int NTAGPWDAuth(byte[] password, byte[] pack, int[] length);

    public native int NTAGGetVersion(byte[] data, int[] length);

    public native int NTAGReadSign(byte[] data, int[] length);

    /**
     * MIFARE Classic operations. The UID passed to authenticate is a byte array, and the value
     * commands increment, decrement, restore and transfer each take a single block address.
     */
    public native int MifareClassicAuthenticate(int keyMode, byte[] uid, byte[] key, byte blockAddress);

    public native int MifareClassicReadBlockData(byte blockAddress , byte[] data, int[] length);

    public native int MifareClassicWriteBlockData(byte blockAddress , byte[] data);

    public native int MifareClassicIncrement(byte blockAddress , byte[] data);

    public native int MifareClassicDecrement(byte blockAddress , byte[] data);

    public native int MifareClassicRestore(byte blockAddress);

    public native int MifareClassicTransfer(byte blockAddress);

    /**
     * MIFARE Plus operations: personalization, first and following authentication, security-level
     * configuration, proximity check, and block read, write and value commands that take a mode
     * selector.
     */
    public native int MifarePlusReadSign(byte[] data, int[] length);

    public native int MifarePlusGetVersion(byte[] hardwareInfo, byte[] softwareInfo, byte[] productionInfo, int[] productionLength);

    public native int MifarePlusWritePerso(byte[] keyNumber, byte[] data);

    public native int MifarePlusCommitPerso(byte fileAccessRights);

    public native int MifarePlusFirstAuth(byte[] keyNumber, byte[] key);

    public native int MifarePlusFollowAuth(byte[] keyNumber, byte[] key);

    public native int MifarePlusVCSupportLastISOL3(final byte[] lastCommand, final byte[] selectResponse, byte[] response, int[] responseLength);

    public native int MifarePlusSetConfigSL1(byte config);

    public native int MifarePlusPersonalizeUIDUsage(byte personalizedUID);

    public native int MifarePlusAuthenticateSectorSwitch(byte[] authSectorNumber, byte[] authKey, int keyListLen,
                                                         byte[] keyList, int sectorNumberLen);

    public native int MifarePlusProximityCheck(byte[] proximityCheckResponse,byte[] data);

    public native int MifarePlusResetAuth();

    public native int MifarePlusModeRead(int mode, byte[] startBlockNumber, int numberOfBlock,
                              byte[] data, int[] length);

    public native int MifarePlusModeWrite(int mode, byte[] startBlockNumber, byte[] data, int length);

    public native int MifarePlusModeIncrement(int mode, byte[] startBlockNumber, byte[] data, int length);

    public native int MifarePlusModeDecrement(int mode, byte[] startBlockNumber, byte[] data, int length);

    public native int MifarePlusModeTransfer(int mode, byte[] blockNumber);

    public native int MifarePlusModeIncrementTransfer(int mode, byte[] startBlockNumber, byte[] transferBlockNumber,
                                                      byte[] data, int length);

    public native int MifarePlusModeDecrementTransfer(int mode, byte[] startBlockNumber, byte[] transferBlockNumber, byte[] data,
                                                      int length);

    public native int MifarePlusModeRestore(int mode, byte[] blockNumber);

    /**
     * DESFire operations: authentication, format, application and file management, value and
     * record access, and transaction commit.
     */
    public native int MifareDESFireAuthAES(byte[] key, int keyNo, int keyLength, byte[] data, int[] length);

    public native int MifareDESFireAuth(byte[] key, int keyNo, int keyLength, byte[] data,
                                        int[] length);

    public native int MifareDESFireFormat();

    public native int MifareDESFireFirstAuth(byte keyNo, byte[] key);

    public native int MifareDESFireFollowAuth(byte keyNo, byte[] key);

    public native int MifareDESFireCreateApp(byte[] appId, byte[] appKeySet, int appKeySetLength, byte[] keySetVersion,
                                             int keySetVersionLength);

    public native int MifareDESFireSelectApp(byte[] appId);

    public native int MifareDESFireDeleteApp(byte[] appId);

    public native int MifareDESFireCreateFile(int fileType, byte fileNo, byte[] fileId, byte commType, byte[] accessRights,
                                              byte[] data, int dataLen);

    public native int MifareDESFireDeleteFile(byte fileNo);

    public native int MifareDESFireCredit(byte fileNo, int amount);

    public native int MifareDESFireDebit(byte fileNo, int amount);

    public native int MifareDESFireWriteData(byte fileNo, int offset, int dataLen, byte[] data);

    public native int MifareDESFireReadData(byte fileNo, int offset, int length, byte[] data,
                                            int[] readLength);

    public native int MifareDESFireWriteRecord(byte fileNo, int offset, int dataLen, byte[] data);

    public native int MifareDESFireUpdateRecord(byte fileNo, int recordNo, int dataLen, int offset, byte[] data);

    public native int MifareDESFireReadRecords(byte fileNo, int offset, int recordCount, byte[] recordData,
                                               int[] length);

    public native int MifareDESFireCommitTransaction(byte fileNo);

    public native int MifareDESFireGetValue(byte fileNo, byte[] value);

    /**
     * UltraLight C operations: block read, block write with an explicit length, and key
     * authentication.
     */
    public native int MifareUltraLightCRead(byte block, byte[] data, int[] length);

    public native int MifareUltraLightCWrite(byte block, byte[] data, int length);

    public native int MifareUltraLightCAuth(byte[] key);

}
