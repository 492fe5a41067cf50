package com.newland.nsdk.rfic.card;

import android.util.Log;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICCardException;
import com.newland.nsdk.rfic.enums.MifarePlusMode;
import com.newland.nsdk.rfic.utils.ByteUtils;

/**
 * Wraps the MifarePlus calls of JavaToNativeJNI. A non-zero native result always becomes an
 * RFICCardException, so a normal return means the card command succeeded. Argument checks run
 * before the native call, so a rejected argument never reaches the card.
 */
public class MifarePlusCard extends RFICCard {
    /**
     * Read the MifarePlus card sign.
     * @return Mifare plus card sign, or null if no sign was returned
     * @throws RFICCardException
     */
    public byte[] readSign() throws RFICCardException{
        // Stays null when the card reports zero bytes, so callers must handle a null signature
        // even on success.
        byte[] sign = null;
        // One-element array used as an out-parameter; after the call rData[0] is read as the
        // number of valid bytes in bSign.
        int rData[] = new int[1];
        byte bSign[] = new byte[256];
        int ret = JavaToNativeJNI.getInstance().MifarePlusReadSign(bSign, rData);
        if(ret == 0){
            if(rData[0]>0){
                sign = new byte[rData[0]];
                // Trims the 256-byte buffer to the reported length, e.g. a reported length of 56
                // yields a 56-byte array.
                System.arraycopy(bSign, 0, sign, 0, rData[0]);
            }
        }else{
            // This path keeps the native result code in the exception. The other methods in this
            // class only embed it in the message text.
            throw new RFICCardException(ret,"Failed to read sign.");
        }
        return sign;
    }

    /**
     * Get MifarePlus card information.
     * @return MifarePlus card information
     * @throws RFICCardException
     */
    public NXPCardVersionInfos getVersion()throws RFICCardException{
        // Hardware and software info are fixed 7-byte buffers handed to the result as they are.
        // Only production info has a variable length, reported through productionLen.
        byte[] hardwareInfo = new byte[7];
        byte[] softwareInfo = new byte[7];
        byte[] productionInfoTemp = new byte[14];
        byte[] productionInfo;
        int productionLen[] = new int[1];
        int ret = JavaToNativeJNI.getInstance().MifarePlusGetVersion(hardwareInfo, softwareInfo,
                productionInfoTemp, productionLen);
        NXPCardVersionInfos versionInfos;
        if(ret == 0){
            // Allocated before the length check. With a zero length this empty array is discarded
            // and productionInfo is set to null instead.
            productionInfo = new byte[productionLen[0]];
            versionInfos = new NXPCardVersionInfos();
            // Both branches set hardware and software info the same way. They differ only in
            // whether productionInfo is a trimmed copy or null.
            if(productionLen[0] > 0) {
                System.arraycopy(productionInfoTemp, 0, productionInfo, 0, productionInfo.length);
                versionInfos.setHardwareInfo(hardwareInfo);
                versionInfos.setSoftwareInfo(softwareInfo);
                versionInfos.setProductionInfo(productionInfo);
            }else{
                versionInfos.setHardwareInfo(hardwareInfo);
                versionInfos.setSoftwareInfo(softwareInfo);
                versionInfos.setProductionInfo(null);
            }
            return versionInfos;
        }else{
            throw new RFICCardException(String.format("Failed to get MifarePlus card version info, rfesult code = %d", ret));
        }
    }

    /**
     * Set Personal Data(Key).
     * @param number Personal data number(2 bytes)
     * @param data Personal data to be written(16 bytes)
     * @throws RFICCardException
     */
    public void writePersonal(byte[] number, byte[] data) throws RFICCardException{
        // Exact sizes are enforced: a 2-byte key number and 16 bytes of data. Null is rejected the
        // same way as a wrong length.
        if(number == null || number.length != 2){
            throw new RFICCardException("Personal data(key) number length shall be 2.");
        }
        if(data == null || data.length != 16){
            throw new RFICCardException("Personal data(key) length shall be 16.");
        }
        int ret = JavaToNativeJNI.getInstance().MifarePlusWritePerso(number, data);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to write personal data(key), result code = %d", ret));
        }
    }

    /**
     * Commit Personal Data.
     * @param flag Commit flag(1 byte)
     * @throws RFICCardException
     */
    public void commitPersonal(byte flag) throws RFICCardException{
        // The flag byte is passed through unchecked, so any value reaches the native layer.
        int ret = JavaToNativeJNI.getInstance().MifarePlusCommitPerso(flag);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to commit personal data, result code = %d", ret));
        }
    }

    /**
     * First authentication of the Mifare Plus card.
     * @param number Personal data number(2 bytes)
     * @param key Key(16 bytes)
     * @throws RFICCardException
     */
    public void authenticateFirst(byte[] number, byte[] key) throws RFICCardException{
        // Same 2-byte number and 16-byte key rules as authenticateFollow; only the native call
        // differs.
        if (number == null || number.length != 2) {
            throw new RFICCardException("Personal data(key) number length shall be 2.");
        }
        if (key == null || key.length != 16) {
            throw new RFICCardException("Key length shall be 16.");
        }
        int ret = JavaToNativeJNI.getInstance().MifarePlusFirstAuth(number, key);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to authenticate part1|part2, result code = %d", ret));
        }
    }

    /**
     * Following authentication of the Mifare Plus card.
     * @param number Personal data number(2 bytes)
     * @param key Key(16 bytes)
     * @throws RFICCardException
     */
    public void authenticateFollow(byte[] number, byte[] key) throws RFICCardException{
        if (number == null || number.length != 2) {
            throw new RFICCardException("Personal data(key) number length shall be 2.");
        }
        if (key == null || key.length != 16) {
            throw new RFICCardException("Key length shall be 16.");
        }
        int ret = JavaToNativeJNI.getInstance().MifarePlusFollowAuth(number, key);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to authenticate part1, result code = %d", ret));
        }
    }

    /**
     * Perform VCSupportLastISOL3; the card response is only logged.
     * @param last_IID Last IID(16 bytes)
     * @param capability capability vector of the PCD(4 bytes)
     * @throws RFICCardException
     */
    public void VCSupportLastISOL3(byte[] last_IID, byte[] capability) throws RFICCardException{
        // Both lengths are exact: a 16-byte last IID and a 4-byte PCD capability vector.
        if (last_IID == null || last_IID.length != 16) {
            throw new RFICCardException("The last iid length shall be 16.");
        }
        if (capability == null || capability.length != 4) {
            throw new RFICCardException("Capability vector of the PCD shall be 4 bytes.");
        }
        // The response is copied out only to be logged at debug level. The method returns nothing,
        // so callers cannot read it.
        int rData[] = new int[1];
        byte REC[] = new byte[256];
        byte[] rec;
        int ret = JavaToNativeJNI.getInstance().MifarePlusVCSupportLastISOL3(last_IID, capability, REC, rData);
        if(ret == 0){
            if( rData[0] >0){
                rec = new byte[rData[0]];
                System.arraycopy(REC, 0, rec, 0, rec.length);
                Log.d("MifarePlus", String.format("VCSupportLastISOL3 REC = %s", ByteUtils.hexString(rec)));
            }
            return;
        }else{
            throw new RFICCardException(String.format("Failed to perform VCSupportLastISOL3, result code = %d", ret));
        }
    }

    /**
     * Set SL1 configuration.
     * @param config Config byte(1 byte)
     * @throws RFICCardException
     */
    public void setConfigSL1(byte config) throws RFICCardException{
        // config is passed through without a range check.
        int ret = JavaToNativeJNI.getInstance().MifarePlusSetConfigSL1(config);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to setConfigSL1, result code = %d", ret));
        }
    }

    /**
     * Personalize UID usage.
     * @param personalizedUID Personalized uid value(>=0)
     * @throws RFICCardException
     */
    public void personalizeUIDUsage(byte personalizedUID) throws RFICCardException{
        // Java bytes are signed, so only 0 to 127 pass. Values 0x80 to 0xFF arrive negative and
        // are rejected.
        if(personalizedUID < 0){
            throw new RFICCardException("Personalized uid shall be >=0.");
        }
        int ret = JavaToNativeJNI.getInstance().MifarePlusPersonalizeUIDUsage(personalizedUID);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to personalize uid, result code = %d", ret));
        }
    }

    /**
     * Pass the authentication from one sector to another.
     * @param authSectorNumber Sector 2 bytes number to be authenticated now
     * @param authKey  Authentication keys
     * @param keyListLen Count passed to the native call(>=0)
     * @param keyList List of key block number and version number for following authentication
     * @throws RFICCardException RFICCardException
     */
    public void authenticateSectorSwitch(byte[] authSectorNumber, byte[] authKey, int keyListLen, byte[] keyList) throws RFICCardException{
        if (authSectorNumber == null || authSectorNumber.length != 2) {
            throw new RFICCardException("Authenticate sector number length shall be 2.");
        }
        // authKey and keyList only need to be non-empty. Their lengths are not compared with
        // keyListLen.
        if (authKey == null || authKey.length == 0) {
            throw new RFICCardException("Key value shall not be null.");
        }
        // Zero passes this check; only negative counts are rejected.
        if (keyListLen < 0) {
            throw new RFICCardException("Sector count shall be >0 and details refers to guidance.");
        }
        if (keyList == null || keyList.length == 0) {
            throw new RFICCardException("Key block number for authenticationSwitch shall not be null.");
        }
        // The native call gets two sizes: keyListLen as the caller gave it, and the real byte
        // length of keyList. For example, keyListLen 2 with a 6-byte keyList passes 2 and 6.
        int sectorNumberLen = keyList.length;
        int ret = JavaToNativeJNI.getInstance().MifarePlusAuthenticateSectorSwitch(authSectorNumber,authKey, keyListLen, keyList,  sectorNumberLen);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to switch authenticated sector, result code = %d", ret));
        }
    }

    /**
     * Perform the proximity check.
     * @param authPCDKey PCD auth-key
     * @param authPCKey  PC key for proximity check
     * @throws RFICCardException RFICCardException
     */
    public void checkProximity(byte[] authPCDKey, byte[] authPCKey) throws RFICCardException{
        // A null or empty value for either key fails this single check. No length beyond non-empty
        // is enforced.
        if(authPCDKey == null || authPCKey == null || authPCKey.length == 0 || authPCDKey.length == 0){
            throw new RFICCardException("Proximity key and PC key shall not be null.");
        }
        int ret = JavaToNativeJNI.getInstance().MifarePlusProximityCheck(authPCDKey, authPCKey);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to check proximity, result code = %d", ret));
        }
    }

    /**
     * Reset authentication
     * @throws RFICCardException
     */
    public void resetAuth() throws RFICCardException{
        int ret = JavaToNativeJNI.getInstance().MifarePlusResetAuth();
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to reset authentication, result code = %d", ret));
        }
    }

    /**
     * This function allows to read one or multiple blocks of data from the Mifare Plus card.
     * @param readMode Read operation mode(code 48..55)
     * @param startBlockNumber Start block number to read(2 bytes)
     * @param numberOfBlock Number of block to be read
     * @return Data from block(s) of card
     * @throws RFICCardException RFICCardException
     */
    public byte[] read(MifarePlusMode readMode, byte[] startBlockNumber, int numberOfBlock) throws RFICCardException{
        // The block number is checked before the mode, so a bad block number is reported even when
        // the mode is also wrong.
        if(startBlockNumber == null || startBlockNumber.length != 2){
            throw new RFICCardException("The number of block to be read shall be 2 bytes.");
        }
        // Only mode codes 48 to 55 count as read modes. Any other MifarePlusMode is rejected
        // without calling the card.
        if(48 <= readMode.getCode() && readMode.getCode() <= 55){
            // The block count has no upper bound here; the reply is received into the 4096-byte
            // buffer below.
            if(numberOfBlock <= 0){
                throw new RFICCardException("The number of blocks to be read shall be >0.");
            }
            byte[] data = null;
            int rData[] = new int[1];
            byte bSign[] = new byte[4096];
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeRead(readMode.getCode(), startBlockNumber, numberOfBlock, bSign, rData);
            if(ret == 0){
                if(rData[0]>0){
                    data = new byte[rData[0]];
                    System.arraycopy(bSign, 0, data, 0, rData[0]);
                }
                // Returns null, not an empty array, when the card reports zero bytes.
                return data;
            }else{
                throw new RFICCardException(String.format("Failed to read data from block, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }

    }

    /**
     * This function allows to write data to a block of the Mifare Plus card.
     * @param writeMode Write operation mode(code 160..163)
     * @param startBlockNumber Start block number to write(2 bytes)
     * @param data Data to be written
     * @throws RFICCardException RFICCardException
     */
    public void write(MifarePlusMode writeMode, byte[] startBlockNumber, byte[] data) throws RFICCardException{
        if(startBlockNumber == null || startBlockNumber.length != 2){
            throw new RFICCardException("The number of block to be written shall be 2 bytes.");
        }
        // Checks run in a fixed order: block number, then mode code 160 to 163, then data. The
        // first rule that fails decides the message.
        if(writeMode.getCode() < 160 || writeMode.getCode() > 163){
            throw new RFICCardException("MifarePlus card mode error.");
        }
        // Any non-empty length is accepted; the length is passed to the native call as its own
        // argument.
        if(data==null || data.length == 0){
            throw new RFICCardException("Data to be written to block shall not be null.");
        }
        int ret = JavaToNativeJNI.getInstance().MifarePlusModeWrite(writeMode.getCode(), startBlockNumber, data, data.length);
        if(ret == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to write data to block, result code =%d", ret));
        }
    }

    /**
     * This function allows to increment a value stored on the Mifare Plus card.
     * @param incrementMode Increment operation mode
     * @param startBlockNumber Start block number to write(2 bytes)
     * @param data Data to be written(4 bytes)
     * @throws RFICCardException
     */
    public void increment(MifarePlusMode incrementMode, byte[] startBlockNumber, byte[] data) throws RFICCardException {
        // Only the two increment modes are accepted. The mode is checked before the arguments,
        // unlike in read and write.
        if(MifarePlusMode.INCREMENT_MAC_ENCRYPT_MAC.equals(incrementMode) || MifarePlusMode.INCREMENT_MAC_ENCRYPT_NOMAC.equals(incrementMode)){
            if(startBlockNumber == null || startBlockNumber.length != 2){
                throw new RFICCardException("The number of block to be incremented shall be 2 bytes.");
            }
            // Value operations take exactly 4 bytes of data.
            if(data==null || data.length != 4){
                throw new RFICCardException("Data to be increment shall be 4 bytes.");
            }
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeIncrement(incrementMode.getCode(),startBlockNumber, data, data.length);
            if(ret == 0){
                return;
            }else{
                throw new RFICCardException(String.format("Failed to increment block data, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }
    }

    /**
     * This function allows to decrement a value stored on the Mifare Plus card.
     * @param decrementMode Decrement operation mode
     * @param startBlockNumber Start block number to write(2 bytes)
     * @param data Data to be written(4 bytes)
     * @throws RFICCardException
     */
    public void decrement(MifarePlusMode decrementMode, byte[] startBlockNumber, byte[] data) throws RFICCardException {
        // Same rules as increment: one of the two decrement modes, a 2-byte block number and 4
        // bytes of data.
        if(MifarePlusMode.DECREMENT_MAC_ENCRYPT_MAC.equals(decrementMode) || MifarePlusMode.DECREMENT_MAC_ENCRYPT_NOMAC.equals(decrementMode)){
            if(startBlockNumber == null || startBlockNumber.length != 2){
                throw new RFICCardException("The number of block to be decremented shall be 2 bytes.");
            }
            if(data==null || data.length != 4){
                throw new RFICCardException("Data to be decrement shall be 4 bytes.");
            }
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeDecrement(decrementMode.getCode(),startBlockNumber, data, data.length);
            if(ret == 0){
                return;
            }else{
                throw new RFICCardException(String.format("Failed to decrement block data, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }
    }

    /**
     * Transfer the value of the referenced block.
     * @param transferMode Transfer operation mode
     * @param startBlockNumber Block number(2 bytes)
     * @throws RFICCardException
     */
    public void transfer(MifarePlusMode transferMode, byte[] startBlockNumber) throws RFICCardException {
        // Transfer carries no data; only the mode and a 2-byte block number are checked.
        if(MifarePlusMode.TRANSFER_MAC_NOMAC.equals(transferMode) || MifarePlusMode.TRANSFER_MAC_MAC.equals(transferMode)){
            if(startBlockNumber == null || startBlockNumber.length != 2){
                throw new RFICCardException("The number of block to be transferred shall be 2 bytes.");
            }
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeTransfer(transferMode.getCode(), startBlockNumber);
            if(ret == 0){
                return;
            }else{
                throw new RFICCardException(String.format("Failed to transfer block data, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }
    }

    /**
     * This function allows to increment a value and store it to another block on
     * the Mifare Plus card.
     * @param incrementTransferMode Increase and transfer operation mode
     * @param startBlockNumber Source block number(2 bytes)
     * @param transferBlockNumber Destination block number(2 bytes)
     * @param data Data to be written(4 bytes)
     * @throws RFICCardException
     */
    public void incrementTransfer(MifarePlusMode incrementTransferMode, byte[] startBlockNumber, byte[] transferBlockNumber, byte[] data) throws RFICCardException {
        // Source and destination block numbers must each be 2 bytes. Nothing here compares them,
        // so they may be equal.
        if(MifarePlusMode.INCREMENT_TRANSFER_MAC_ENCRYPT_NOMAC.equals(incrementTransferMode) || MifarePlusMode.INCREMENT_TRANSFER_MAC_ENCRYPT_MAC.equals(incrementTransferMode)){
            if(startBlockNumber == null || startBlockNumber.length != 2){
                throw new RFICCardException("The number of source block to be increment-transferred shall be 2 bytes.");
            }
            if(transferBlockNumber == null || transferBlockNumber.length != 2){
                throw new RFICCardException("The number of destination block to be increment-transferred shall be 2 bytes.");
            }
            if(data==null || data.length != 4){
                throw new RFICCardException("Data to be increment-transferred shall be 4 bytes.");
            }
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeIncrementTransfer(incrementTransferMode.getCode(),startBlockNumber, transferBlockNumber, data, data.length);
            if(ret == 0){
                return;
            }else{
                throw new RFICCardException(String.format("Failed to increment-transfer block data, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }
    }

    /**
     * This function allows to decrement a value and store it to another block on
     * the Mifare Plus card.
     * @param decrementTransferMode Decrease and transfer operation mode
     * @param startBlockNumber Source block number(2 bytes)
     * @param transferBlockNumber Destination block number(2 bytes)
     * @param data Data to be written(4 bytes)
     * @throws RFICCardException
     */
    public void decrementTransfer(MifarePlusMode decrementTransferMode, byte[] startBlockNumber, byte[] transferBlockNumber, byte[] data) throws RFICCardException {
        // Same checks as incrementTransfer, applied to the two decrement-transfer modes.
        if(MifarePlusMode.DECREMENT_TRANSFER_MAC_ENCRYPT_NOMAC.equals(decrementTransferMode) || MifarePlusMode.DECREMENT_TRANSFER_MAC_ENCRYPT_MAC.equals(decrementTransferMode)){
            if(startBlockNumber == null || startBlockNumber.length != 2){
                throw new RFICCardException("The number of source block to be decrement-transferred shall be 2 bytes.");
            }
            if(transferBlockNumber == null ||transferBlockNumber.length != 2){
                throw new RFICCardException("The number of destination block to be decrement-transferred shall be 2 bytes.");
            }
            if(data==null || data.length != 4){
                throw new RFICCardException("Data to be decrement-transferred shall be 4 bytes.");
            }
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeDecrementTransfer(decrementTransferMode.getCode(),startBlockNumber, transferBlockNumber, data, data.length);
            if(ret == 0){
                return;
            }else{
                throw new RFICCardException(String.format("Failed to decrement-transfer block data, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }
    }

    /**
     * Restore the value of a defined block of the Mifare Plus card.
     * @param restoreMode Restore operation mode
     * @param restoreBlockNumber Block number to be restored(2 bytes)
     * @throws RFICCardException
     */
    public void restore(MifarePlusMode restoreMode, byte[] restoreBlockNumber) throws RFICCardException {
        // Restore takes only a mode and a 2-byte block number.
        if(MifarePlusMode.RESTORE_MAC_ENCRYPT_NOMAC.equals(restoreMode) || MifarePlusMode.RESTORE_MAC_ENCRYPT_MAC.equals(restoreMode)){
            if(restoreBlockNumber == null || restoreBlockNumber.length != 2){
                throw new RFICCardException("The number of source block to be restored shall be 2 bytes.");
            }
            int ret = JavaToNativeJNI.getInstance().MifarePlusModeRestore(restoreMode.getCode(),restoreBlockNumber);
            if(ret == 0){
                return;
            }else{
                throw new RFICCardException(String.format("Failed to restore block data, result code = %d", ret));
            }
        }else{
            throw new RFICCardException("MifarePlus card mode error.");
        }
    }

    /**
     * Overrides only to delegate, so the behaviour is that of RFICCard.performRats.
     */
    @Override
    public void performRats() throws RFICCardException {
        super.performRats();
    }
}
