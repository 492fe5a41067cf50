/*
 * Wraps MIFARE Classic contactless commands (authentication, block read and write, value increment
 * and decrement, restore and transfer) as Java argument checks in front of calls on the
 * JavaToNativeJNI singleton. Each method first validates its arguments and throws
 * RFICCardException with RFICErrorCode.PARAM_ERROR on bad input. It then forwards the block number
 * as the caller's original signed byte. Any non-zero native result becomes an RFICCardException
 * carrying that result code, so callers can inspect the native status. The class keeps no state of
 * its own beyond what RFICCard provides.
 */
package com.newland.nsdk.rfic.card;

import a.a.a.a.b.UidHelper;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICCardException;
import com.newland.nsdk.rfic.RFICErrorCode;
import com.newland.nsdk.rfic.enums.ContactlessKeyMode;

/**
 * M1卡类。
 */
public class MifareClassicCard extends RFICCard {

    public MifareClassicCard() {
        super();
    }

    /**
     * 非接认证命令。
     *
     * @param keyMode 密钥类型
     * @param uid     认证ID
     * @param blkNum  认证的块号
     * @param key     密钥
     * @throws RFICCardException 参数错误、认证失败时会抛出该异常
     */
    public void authenticate(ContactlessKeyMode keyMode, byte[] uid, byte blkNum, byte[] key)
            throws RFICCardException {
        if (keyMode == null || uid == null || key == null ||
                uid.length == 0 || key.length == 0) {
            throw new RFICCardException(
                    RFICErrorCode.PARAM_ERROR, "KeyMode, uid, key shall not be null.");
        }

        // Masking with 0xFF reads the signed byte as an unsigned block index. For example, (byte)
        // 0x80, which is -128, becomes 128. The native call below still receives the raw byte
        // blkNum, not blkId.
        int blkId = blkNum & 0xFF;
        if (blkId < 0 || blkId > 255) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR,
                                        "Block number shall be range from 0 to 255.");
        }

        // The caller's uid is passed through UidHelper.normalizeUid, and only the returned array
        // reaches the native call. This happens before the key length check, so normalization runs
        // even when the key is then rejected.
        byte[] uidData = UidHelper.normalizeUid(uid);
        // Empty keys were already rejected above, so this catches every other wrong length. For
        // example, a 16-byte key fails here.
        if (key.length != 6) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Key length shall be 6.");
        }

        // keyMode.getCode() supplies the key-type code. A result of 0 is success, and any other
        // value is used as the exception's error code.
        int retVal = JavaToNativeJNI.getInstance().MifareClassicAuthenticate(keyMode.getCode(), uidData, key, blkNum);
        if (retVal != 0) {
            throw new RFICCardException(retVal,
                    String.format("Failed to authentic MifareClassic card, result code = %d", retVal));
        }
    }

    /**
     * 读取M1块数据<br/>
     * 提供块号和缓存区，返回已读到的块数据。
     *
     * @param blkNum 块号
     * @return 块数据
     * @throws RFICCardException 读取块数据失败会抛出该异常
     */
    public byte[] readBlockData(byte blkNum) throws RFICCardException {
        // blockNumber only feeds the check below; the native read is given the original byte
        // blkNum.
        int blockNumber = blkNum & 0xFF;
        if (blockNumber < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Block number shall be >=0.");
        }

        // The 4096-byte buffer and the one-element int array are out-parameters: the native read
        // fills the buffer and stores the byte count in realDataLen[0].
        byte[] dataBuffer = new byte[4096];
        int[] realDataLen = new int[1];

        int retVal = JavaToNativeJNI.getInstance()
                                    .MifareClassicReadBlockData(blkNum, dataBuffer, realDataLen);

        if (retVal == 0) {
            // When the reported length is 0, null is returned rather than an empty array, so
            // callers must handle null. For example, a reported length of 16 returns a 16-byte
            // copy of the buffer's start.
            byte[] outputData = null;
            if (realDataLen[0] > 0) {
                outputData = new byte[realDataLen[0]];
                System.arraycopy(dataBuffer, 0, outputData, 0, realDataLen[0]);
            }

            return outputData;
        } else {
            throw new RFICCardException(retVal,
                    String.format("Failed to read block data, result code = %d", retVal));
        }
    }

    /**
     * 写M1块数据<br/>
     * 提供块号和数据，写块数据。
     *
     * @param blkNum 块号
     * @param data   写数据
     * @throws RFICCardException 写块数据失败会抛出该异常
     */
    public void writeBlockData(byte blkNum, byte[] data) throws RFICCardException {
        int blkNumber = blkNum & 0xFF;
        if (blkNumber < 0) {
            throw new RFICCardException(
                    RFICErrorCode.PARAM_ERROR, "Block number shall be >=0.");
        }

        // Only null and empty arrays are rejected; any other length is forwarded unchanged to the
        // native write.
        if (data == null || data.length == 0) {
            throw new RFICCardException(
                    RFICErrorCode.PARAM_ERROR, "Block data shall not be null.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareClassicWriteBlockData(blkNum, data);

        if (retVal != 0) {
            throw new RFICCardException(retVal,
                    String.format("Faild to write block data, result code = %d", retVal));
        }
    }

    /**
     * 增值
     *
     * @param blkNum 块号
     * @param value  增值
     * @throws RFICCardException 增值失败时会抛出该异常
     */
    public void increment(byte blkNum, byte[] value) throws RFICCardException {
        int blkNumber = blkNum & 0xFF;
        if (blkNumber < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Block numbwe shall be >=0.");
        }

        if (value == null) {
            throw new RFICCardException(
                    RFICErrorCode.PARAM_ERROR, "Block data shall not be null.");
        }

        // The value must be at least 4 bytes; longer arrays are forwarded whole. For example, a
        // 6-byte array passes this check and all 6 bytes go to the native call.
        if (value.length < 4) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR,
                                        "Block data length shall be not less than 4.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareClassicIncrement(blkNum, value);

        if (retVal != 0) {
            throw new RFICCardException(retVal,
                    String.format("Failed to increment block, result code = %d", retVal));
        }
    }

    /**
     * 减值
     *
     * @param blkNum 块号
     * @param value  减值
     * @throws RFICCardException 减值失败时会抛出该异常
     */
    public void decrement(byte blkNum, byte[] value) throws RFICCardException {
        int blkNumber = blkNum & 0xFF;
        if (blkNumber < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Block number shall be >=0.");
        }

        if (value == null) {
            throw new RFICCardException(
                    RFICErrorCode.PARAM_ERROR, "Block data shall not be null.");
        }

        // Same 4-byte minimum as increment; a 3-byte value is rejected before any native call.
        if (value.length < 4) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR,
                                        "Block data length shall be not less than 4.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareClassicDecrement(blkNum, value);

        if (retVal != 0) {
            throw new RFICCardException(retVal,
                    String.format("Failed to decrement block, result code = %d", retVal));
        }
    }

    /**
     * 将块中的数据传送到一个内部缓存器
     *
     * @param blkNum 块号
     * @throws RFICCardException 传送失败时会抛出该异常
     */
    public void restore(byte blkNum) throws RFICCardException {
        int blkNumber = blkNum & 0xFF;
        if (blkNumber < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Block number shall be >=0.");
        }

        // Only the block number is checked before this call; a non-zero result is raised with that
        // code.
        int retVal = JavaToNativeJNI.getInstance().MifareClassicRestore(blkNum);

        if (retVal != 0) {
            throw new RFICCardException(retVal,
                    String.format("Failed to restore block data, result code = %d", retVal));
        }
    }

    /**
     * 传送
     *
     * @param blkNum 块号
     * @throws RFICCardException 传送失败时会抛出该异常
     */
    public void transfer(byte blkNum) throws RFICCardException {
        int blkNumber = blkNum & 0xFF;
        if (blkNumber < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Block number shall be >=0.");
        }

        // Mirrors restore: the raw byte is forwarded, and a non-zero result becomes the
        // exception's error code.
        int retVal = JavaToNativeJNI.getInstance().MifareClassicTransfer(blkNum);

        if (retVal != 0) {
            throw new RFICCardException(retVal,
                    String.format("Failed to transfer block data, result code = %d", retVal));
        }
    }
}
