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
        // The library loads once, on first use of this class; if it is missing, that first use
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("nativeImpl");
    }

    /**
     * Native单例实现
     */
    public static JavaToNativeJNI getInstance(){
        if(instance == null){
            synchronized (JavaToNativeJNI.class){
                // Checked again under the lock so that two threads which both saw null create only
                // one instance.
                if(instance == null){
                    instance = new JavaToNativeJNI();
                }
            }
        }
        return instance;
    }

    /**
     * Each method returns a status int that callers compare with RFICErrorCode values, where OK
     * (0) means success. The int[] parameters exist because a Java int argument cannot carry a
     * value back to the caller. Here mode is the card type code already masked to 0..255 by
     * RFICCardReader, and timeout has been checked to be >= 0. The native side fills result.
     * RFICCardReader then reads only getUIDLen()/getATQALen() bytes from its buffers.
     */
    public native int active(int timeoutInMills,int mode, RFICActiveResult result);

    /**
     * RFICCardReader calls this only while an activation is pending and holds its lock while doing
     * so. A pending active() call is then expected to return RFICErrorCode.ON_CANCEL.
     */
    public native int cancel();

    public native int performRats(byte[] ats, int[] atsSize);

    /**
     * Called from RFICCardReader.deactive() without taking the reader's lock, so it is not
     * serialized against active() or cancel().
     */
    public native int deactive();

    public native int getCardInfo(int command, byte[] param, int[] paramSize);

    public native int NTAGRead(int blockAddress, byte[] data, int[] length);

    public native int NTAGFastRead(int from, int size, byte[] data, int[] length);

    public native int NTAGWrite(int pageAddress, byte[] data);

    public native int NTAGReadCNT(byte[] data, int[] length);

    public native int NTAGPWDAuth(byte[] password, byte[] pack, int[] length);

    public native int NTAGGetVersion(byte[] data, int[] length);

    public native int NTAGReadSign(byte[] data, int[] length);

    public native int MifareClassicAuthenticate(int blockAddress, byte[] key, byte[] uid,byte keyType );

    public native int MifareClassicReadBlockData(byte blockAddress , byte[] data, int[] length);

    public native int MifareClassicWriteBlockData(byte blockAddress , byte[] data);

    public native int MifareClassicIncrement(byte blockAddress , byte[] data);

    public native int MifareClassicDecrement(byte blockAddress , byte[] data);

    public native int MifareClassicRestore(byte blockAddress);

    public native int MifareClassicTransfer(byte blockAddress);

    public native int MifarePlusReadSign(byte[] data, int[] length);

    public native int MifarePlusGetVersion(byte[] cmacData, byte[] cmacVerifyDataAndTransHeader, byte[] proxCheckAndTransData, int[] proxCheckDataLength);

    public native int MifarePlusWritePerso(byte[] block, byte[] data);

    public native int MifarePlusCommitPerso(byte fileAccessRights);

    public native int MifarePlusFirstAuth(byte[] key, byte[] blocks);

    public native int MifarePlusFollowAuth(byte[] key, byte[] blocks);

    public native int MifarePlusVCSupportLastISOL3(final byte[] lastCommand, final byte[] selectResponse, byte[] response, int[] responseLength);

    public native int MifarePlusSetConfigSL1(byte blockNo);

    public native int MifarePlusPersonalizeUIDUsage(byte default0key);

    public native int MifarePlusAuthenticateSectorSwitch(byte[] extSectorKey, byte[] cmacData, int sectorAddress,
                                                         byte[] data, int userSectorAddress);

    public native int MifarePlusProximityCheck(byte[] proximityCheckResponse,byte[] data);

    public native int MifarePlusResetAuth();

    public native int MifarePlusModeRead(int sectorAddress, byte[]extSectorKey, int userSectorNo,
                              byte[] cmacData, int[] length);

    public native int MifarePlusModeWrite(int sectorAddress, byte[]cmacData, byte[]extSectorKey, int secLevel);

    public native int MifarePlusModeIncrement(int sectorAddress, byte[]cmacData, byte[]extSectorKey, int secLevel);

    public native int MifarePlusModeDecrement(int sectorAddress, byte[]cmacData, byte[]extSectorKey, int secLevel);

    public native int MifarePlusModeTransfer(int sector, byte[] authExtSectorKey);

    public native int MifarePlusModeIncrementTransfer(int sectorAddress, byte[] byte0, byte[] byte1,
                                                      byte[] data, int length);

    public native int MifarePlusModeDecrementTransfer(int sectorAddress, byte[] byte0, byte[] byte1, byte[] data,
                                                      int length);

    public native int MifarePlusModeRestore(int sectorAddress, byte[] authExtSectorKey);

    public native int MifareDESFireAuthAES(byte[] pdata, int keyNo, int kid, byte[] cmd, int[] outPtr);

    public native int MifareDESFireAuth(byte[] rawReq, int keyNo, int cmd, byte[] pRcvBuffer,
                                        int[] rcvBufferLength);

    public native int MifareDESFireFormat();

    public native int MifareDESFireFirstAuth(byte keyNo, byte[] key);

    public native int MifareDESFireFollowAuth(byte keyNoKey1, byte[] cmd);

    public native int MifareDESFireCreateApp(byte[] appId, byte[] bRporp, int key_num, byte[] key_ty,
                                             int appnumberisODD);

    public native int MifareDESFireSelectApp(byte[] argApps_id);

    public native int MifareDESFireDeleteApp(byte[] argApps_id);

    public native int MifareDESFireCreateFile(int flg, byte id, byte[] flg2, byte accessRights, byte[] cmd,
                                              byte[] fileSize, int fileSize0isFileSize);

    public native int MifareDESFireDeleteFile(byte fileNo);

    public native int MifareDESFireCredit(byte arg, int offset);

    public native int MifareDESFireDebit(byte arg, int offset);

    public native int MifareDESFireWriteData(byte id, int dataLen, int offset, byte[] content);

    public native int MifareDESFireReadData(byte id, int offset, int len, byte[] content,
                                            int[] lengthOfReadContent);

    public native int MifareDESFireWriteRecord(byte id, int dataLen, int offset, byte[] data);

    public native int MifareDESFireUpdateRecord(byte id, int number, int offset, int dataLen, byte[] data);

    public native int MifareDESFireReadRecords(byte id, int number, int offset, byte[] recordData,
                                               int[] recordIndex);

    public native int MifareDESFireCommitTransaction(byte byte0);

    public native int MifareDESFireGetValue(byte fileNo, byte[] value);

    public native int MifareUltraLightCRead(byte block, byte[] data, int[] length);

    public native int MifareUltraLightCWrite(byte block, byte[] block_data, int block_data_len);

    public native int MifareUltraLightCAuth(byte[] rkey);

}
