/*
 * Exposes DESFire card commands as argument checks followed by calls on the JavaToNativeJNI
 * singleton. The commands cover formatting, DES and AES authentication, application and file
 * management, credit and debit, data and record I/O, value reads and commit. Failures throw
 * RFICCardException built from a message only; the native result code appears in the text rather
 * than as a separate error code. Methods that read give the native layer a preallocated buffer and
 * a one-element length array, then copy out the reported bytes. readData and readRecord split
 * trailing response bytes off as a MAC, which is logged under TAG and not returned to the caller.
 */
package com.newland.nsdk.rfic.card;

import android.util.Log;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICCardException;
import com.newland.nsdk.rfic.enums.FileType;
import com.newland.nsdk.rfic.utils.ByteUtils;

/**
 * DESFire卡片类。
 * <br/>
 * 该类提供 DESFire 卡的相关指令接口。
 */
public class MifareDESFireCard extends RFICCard {
    /**
     * Log tag used only when readData and readRecord print the trailing MAC bytes at debug level.
     */
    private static final String TAG = "MifareDESFire";

    public MifareDESFireCard() {
        super();
    }

    /**
     * 卡片格式化。
     *
     * @throws RFICCardException 初始化失败时会抛出该异常
     */
    public void format() throws RFICCardException {
        // Takes no arguments and makes no checks; a non-zero result is reported only inside the
        // exception message.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireFormat();
        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to perform format command, result code = %d", retVal));
        }
    }

    /**
     * DES加密的方式认证卡片。
     *
     * @param keyNum 密钥序号
     * @param key    密钥
     * @return 认证返回的数据
     * @throws RFICCardException 认证失败时会抛出该异常
     */
    public byte[] authenticate(int keyNum, byte[] key) throws RFICCardException {
        if (keyNum < 0) {
            throw new RFICCardException("Key number shall be >=0.");
        }

        // The key must be exactly 16 bytes, so the key.length passed to the native call is always
        // 16.
        if (key == null || key.length != 16) {
            throw new RFICCardException("DesFireKey shall not be null and its length shall be 16 bytes.");
        }

        // 4096-byte out-buffer plus a one-element length array filled by the native authentication
        // call.
        byte[] dataBuffer = new byte[4096];
        int[] realDataLen = new int[1];

        int retVal = JavaToNativeJNI.getInstance()
                                    .MifareDESFireAuth(key,
                                                       keyNum,
                                                       key.length,
                                                       dataBuffer,
                                                       realDataLen);

        if (retVal == 0) {
            // Stays null when the native layer reports zero bytes; otherwise it becomes a copy of
            // exactly the reported count.
            byte[] sessionKey = null;

            if (realDataLen[0] > 0) {
                sessionKey = new byte[realDataLen[0]];
                System.arraycopy(dataBuffer, 0, sessionKey, 0, realDataLen[0]);
            }

            return sessionKey;
        } else {
            throw new RFICCardException(
                    String.format("Failed to authenticate MifareDESFire by DES key, result code = %d", retVal));
        }
    }

    /**
     * AES加密的方式认证卡片。
     *
     * @param keyNum 密钥序号
     * @param key    密钥
     * @return 认证返回的数据
     * @throws RFICCardException 认证失败时会抛出该异常
     */
    public byte[] authenticateAES(int keyNum, byte[] key) throws RFICCardException {
        if (keyNum < 0) {
            throw new RFICCardException("Key number shall be >=0.");
        }

        if (key == null || key.length != 16) {
            throw new RFICCardException("DesFireKey shall not bu null.");
        }

        // The AES response buffer holds 8 * 32 = 256 bytes, far smaller than the 4096 bytes used
        // for DES authentication.
        byte[] dataBuffer = new byte[8 * 32];
        int[] dataLength = new int[1];

        int retVal = JavaToNativeJNI.getInstance()
                                    .MifareDESFireAuthAES(key,
                                                          keyNum,
                                                          key.length,
                                                          dataBuffer,
                                                          dataLength);

        if (retVal == 0) {
            byte[] realData = null;

            // As with DES authentication, null is returned for a zero-length response rather than
            // an empty array.
            if (dataLength[0] > 0) {
                realData = new byte[dataLength[0]];
                System.arraycopy(dataBuffer, 0, realData, 0, dataLength[0]);
            }

            return realData;
        } else {
            throw new RFICCardException(
                    String.format("Failed to authenticate MifareDesFire by AES key, result code = %d", retVal));
        }
    }

    /**
     * DES 第一次认证
     * 调用该方法可认证密钥为 16 个字节的 DES 密钥的应用或进行卡的认证。
     *
     * @param keyNum 密钥序号
     * @param key    解密密钥
     * @throws RFICCardException 认证失败时会抛出该异常
     */
    public void authenticateFirst(byte keyNum, byte[] key) throws RFICCardException {
        // keyNum is a signed byte, so values 0x80 to 0xFF read as negative and are rejected; only
        // key numbers 0 to 127 reach the native call.
        if (keyNum < 0) {
            throw new RFICCardException("Key number shall be >=0.");
        }

        if (key == null || key.length != 16) {
            throw new RFICCardException("Key shall be 16 bytes.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireFirstAuth(keyNum, key);

        if (retVal != 0) {
            throw new RFICCardException(
                    String.format("Failed to authenticate MifareDesFire First, result code = %d", retVal));
        }
    }

    /**
     * DES 后继认证
     * 需要在第一认证成功后调用本方法。
     *
     * @param keyNum 密钥序号
     * @param key    解密密钥
     * @throws RFICCardException 认证失败时会抛出该异常
     */
    public void authenticateFollow(byte keyNum, byte[] key) throws RFICCardException {
        // Same checks as authenticateFirst: a key number 0 to 127 and a key of exactly 16 bytes.
        if (keyNum < 0) {
            throw new RFICCardException("Key number shall be >=0.");
        }

        if (key == null || key.length != 16) {
            throw new RFICCardException("Key shall be 16 bytes.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireFollowAuth(keyNum, key);

        if (retVal != 0) {
            throw new RFICCardException(
                    String.format("Failed to authenticate MifareDesFire First, result code = %d", retVal));
        }
    }

    /**
     * 建立应用。
     *
     * @param aid       应用 AID
     * @param appKeySet 应用密钥
     * @param keySetVer 密钥组版本
     * @throws RFICCardException 建立应用失败时会抛出该异常
     */
    public void createApplication(byte[] aid, byte[] appKeySet, byte[] keySetVer) throws RFICCardException {
        // The AID must be exactly 3 bytes; the same rule is applied in selectApplication and
        // deleteApplication.
        if (aid == null || aid.length != 3) {
            throw new RFICCardException("Application ID shall be 3 bytes.");
        }

        if (appKeySet == null || appKeySet.length == 0) {
            throw new RFICCardException("Key set shall not be null");
        }

        // keySetVer is optional. When it is null, the null array is forwarded together with a
        // length of 0.
        int keyVerLen = 0;

        if (keySetVer != null) {
            keyVerLen = keySetVer.length;
        }

        int retVal = JavaToNativeJNI.getInstance()
                                    .MifareDESFireCreateApp(aid,
                                                            appKeySet,
                                                            appKeySet.length,
                                                            keySetVer,
                                                            keyVerLen);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to create application, result code = %d", retVal));
        }
    }

    /**
     * 选择应用。
     *
     * @param aid 应用 AID
     * @throws RFICCardException 选择应用失败时会抛出该异常
     */
    public void selectApplication(byte[] aid) throws RFICCardException {
        if (aid == null || aid.length != 3) {
            throw new RFICCardException("Application ID shall be 3 bytes.");
        }

        // The AID is forwarded as given once its 3-byte length is confirmed.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireSelectApp(aid);
        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to select application, result code = %d", retVal));
        }
    }

    /**
     * 删除应用
     * <br/>
     * 删除匹配 AID 的应用。
     *
     * @param aid 应用 AID
     * @throws RFICCardException 删除应用失败时会抛出该异常
     */
    public void deleteApplication(byte[] aid) throws RFICCardException {
        if (aid == null || aid.length != 3) {
            throw new RFICCardException("Application ID shall be 3 bytes.");
        }

        // Only the AID length is checked here before the native delete runs.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireDeleteApp(aid);
        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to delete application, result code = %d", retVal));
        }
    }

    /**
     * 建立文件。
     *
     * @param fileType     文件类型
     * @param fileNum      文件编号
     * @param fileID       文件 ID
     * @param accessRights 访问权限
     * @param data         文件配置数据
     * @param commType     通信模式
     * @throws RFICCardException 建立文件失败会抛出该异常
     */
    public void createFile(FileType fileType, byte fileNum, byte[] fileID, byte[] accessRights, byte[] data,
                           byte commType) throws RFICCardException {
        // The required configuration length depends on the file type: 3 bytes for standard or
        // backup data files and 13 for value files. Every other type falls to the 6-byte rule. For
        // example, a value file with 6 bytes of data is rejected.
        if (fileType == FileType.STD_DATA_FILE || fileType == FileType.BACKUP_DATA_FILE) {
            if (data == null || data.length != 3) {
                throw new RFICCardException(
                        "File configuration data shall be 3 bytes when file type is stdDataFile or BackupDataFile.");
            }
        } else if (fileType == FileType.VALUE_FILE) {
            if (data == null || data.length != 13) {
                throw new RFICCardException("File configuration data shall be 13 bytes when file type is ValueFile.");
            }
        } else {
            if (data == null || data.length != 6) {
                throw new RFICCardException(
                        "File configuration data shall be 6 bytes when file type is " +
                                "LineraRecordFile or CyclicRecordFile.");
            }
        }

        // Access rights must be exactly 2 bytes. fileID is not checked and is forwarded exactly as
        // given.
        if (accessRights == null || accessRights.length != 2) {
            throw new RFICCardException("Access rights shall not null and its length shall be 2 bytes.");
        }

        // The native argument order differs from this method's: commType is placed before
        // accessRights, and data.length is appended after data.
        int retVal = JavaToNativeJNI.getInstance()
                                    .MifareDESFireCreateFile(
                                            fileType.getCode(),
                                            fileNum,
                                            fileID,
                                            commType,
                                            accessRights,
                                            data,
                                            data.length);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to create file, result code = %d", retVal));
        }
    }

    /**
     * 删除文件。
     *
     * @param fileNum 文件编号
     * @throws RFICCardException 删除文件失败会抛出该异常
     */
    public void deleteFile(byte fileNum) throws RFICCardException {
        // fileNum is a signed byte, so file numbers 0x80 and above are negative and rejected here.
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireDeleteFile(fileNum);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to delete file, reult code = %d", retVal));
        }
    }

    /**
     * 充值
     * 向指定文件充值。
     *
     * @param fileNum    文件编号
     * @param creditData 充值值
     * @throws RFICCardException 充值失败时会抛出该异常
     */
    public void credit(byte fileNum, int creditData) throws RFICCardException {
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        // Zero is accepted as a credit value; only negative amounts are rejected before the native
        // call.
        if (creditData < 0) {
            throw new RFICCardException("Value shall be >=0.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireCredit(fileNum, creditData);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to credit MifareDesFire card, result code = %d", retVal));
        }
    }

    /**
     * 扣款
     * 向指定文件扣款。
     *
     * @param fileNum 文件编号
     * @param amount  扣款额
     * @throws RFICCardException 扣款失败时会抛出该异常
     */
    public void debit(byte fileNum, int amount) throws RFICCardException {
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        // As in credit, a zero amount passes and only negative values are refused.
        if (amount < 0) {
            throw new RFICCardException("Value shall be >=0.");
        }

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireDebit(fileNum, amount);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to debit MifareDesFire card, result code = %d", retVal));
        }
    }

    /**
     * 向文件（FILE）中写数据（StdDataFile ，BackupDataFile）
     *
     * @param fileNum 文件编号
     * @param offset  偏移量
     * @param data    数据
     * @throws RFICCardException 写数据失败会抛出该异常
     */
    public void writeData(byte fileNum, int offset, byte[] data) throws RFICCardException {
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        if (data == null || data.length == 0) {
            throw new RFICCardException("Written data shall not be null.");
        }

        if (offset < 0) {
            throw new RFICCardException("Offset shall be >= 0");
        }

        // The write length sent to the card is always the full length of data; there is no way to
        // write part of the array.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireWriteData(

                fileNum,
                offset,
                data.length,
                data);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to write data, result code = %d", retVal));
        }
    }

    /**
     * 读取文件（FILE）中的数据（StdDataFile ，BackupDataFile）
     *
     * @param fileNum 文件编号
     * @param offset  读文件数据的起始位置
     * @param length  读取的数据长度
     * @return 读出的文件数据
     * @throws RFICCardException 读文件失败时会抛出该异常
     */
    public byte[] readData(byte fileNum, int offset, int length) throws RFICCardException {
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        // A length of 0 passes this check, which leaves outputData empty below.
        if (offset < 0 || length < 0) {
            throw new RFICCardException("Read offset and written dataLen shall be >= 0");
        }

        // The response is read into a 2048-byte buffer. The first `length` bytes, or fewer if the
        // card answered fewer, are returned and any bytes after them are treated as a MAC.
        byte[] dataBuffer = new byte[2048];
        int[] realDataLen = new int[1];

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireReadData(

                fileNum,
                offset,
                length,
                dataBuffer,
                realDataLen);

        if (retVal == 0) {

            // 去除校验码
            byte[] outputData = new byte[Math.min(length, realDataLen[0])];

            // Computed after the copy from what is left of the reported response.
            int macLen;
            // When the card reports fewer bytes than requested, outputData shrinks to match. For
            // example, length 32 with 20 bytes reported returns 20 bytes and leaves a 0-byte MAC.
            if (realDataLen[0] > 0) {
                System.arraycopy(dataBuffer, 0, outputData, 0, outputData.length);
            }

            // The MAC length is what remains after the returned data. For example, length 32 with
            // 40 bytes reported gives an 8-byte MAC.
            macLen = realDataLen[0] - outputData.length;
            byte[] macValue = new byte[macLen];
            // The MAC is copied from the bytes that directly follow the returned data in the
            // buffer.
            System.arraycopy(dataBuffer, outputData.length, macValue, 0, macLen);

            // The MAC is only written to the debug log; the caller receives just outputData.
            Log.d(TAG, "readData MAC:" + ByteUtils.hexString(macValue));
            return outputData;

        } else {
            throw new RFICCardException(String.format("Failed to read data, result code = %d", retVal));
        }
    }

    /**
     * 将记录写入文件（FILE）（LinearRecordFile））
     * <br/>
     * @param fileNum    文件编号
     * @param offset   偏移量，写文件记录数据的起始地址
     * @param recordData 记录数据
     * @throws RFICCardException 写记录失败时会抛出该异常
     */
    public void writeRecord(byte fileNum, int offset, byte[] recordData) throws RFICCardException {
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        if (offset < 0) {
            throw new RFICCardException("Write offset shall be >=0.");
        }

        if (recordData == null || recordData.length == 0) {
            throw new RFICCardException("Data to be written shall not be null.");
        }

        // recordData.length is sent as the write length, so the whole array is always written
        // starting at offset.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireWriteRecord(
                fileNum,
                offset,
                recordData.length,
                recordData);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to write file record, result code = %d", retVal));
        }
    }

    /**
     * 修改记录
     * 对文件（FILE）（LinearRecordFile））记录数据进行修改。
     *
     * @param fileNum      文件编号
     * @param recordNum    记录编号（写记录数量）
     * @param writeOffset 写数据偏移量（写记录数据的起始地址）
     * @param recordData   修改的数据
     * @throws RFICCardException 修改记录失败时会抛出该异常
     */
    public void updateRecord(byte fileNum, int recordNum, int writeOffset, byte[] recordData)
            throws RFICCardException {
        if (fileNum < 0 || recordNum < 0) {
            throw new RFICCardException("File number and record number shall be >=0.");
        }

        if (writeOffset < 0) {
            throw new RFICCardException("Update offset shall be >=0.");
        }

        if (recordData == null || recordData.length == 0) {
            throw new RFICCardException("Data to be updated to record shall not be null.");
        }

        // The native argument order places the data length before writeOffset, the reverse of this
        // method's own parameter order.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireUpdateRecord(
                fileNum,
                recordNum,
                recordData.length,
                writeOffset,
                recordData);

        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to update record, result code = %d", retVal));
        }
    }

    /**
     * 读取记录
     * 对文件（FILE）（LinearRecordFile））记录数据进行读取。
     *
     * @param fileNum   文件编号
     * @param offset   读记录数据的起始位置（从哪条记录开始读）
     * @param recordCount 读取的数据长度（读记录数量）
     * @return 读出的文件数据
     * @throws RFICCardException 读记录失败时会抛出该异常
     */
    public byte[] readRecord(byte fileNum, int offset, int recordCount) throws RFICCardException {
        if (fileNum < 0 || offset < 0) {
            throw new RFICCardException("File number and record number shall be >=0.");
        }

        if (recordCount < 0) {
            throw new RFICCardException("Record count to be read shall be >=0.");
        }

        // 2048-byte out-buffer; realDataLen[0] receives the number of bytes the card returned,
        // including the MAC.
        byte[] dataBuffer = new byte[2048];
        int[] realDataLen = new int[1];

        int retVal = JavaToNativeJNI.getInstance().MifareDESFireReadRecords(

                fileNum,
                offset,
                recordCount,
                dataBuffer,
                realDataLen);

        if (retVal == 0) {

            // Stays null when fewer than 8 bytes come back, so callers must check for null.
            byte[] outputData = null;

            byte[] macValue;
            if (realDataLen[0] >= 8) {
                // The last 8 bytes of the response are taken as the MAC. For example, 24 reported
                // bytes return 16 bytes of record data; fewer than 8 return no data.
                outputData = new byte[realDataLen[0] - 8];
                System.arraycopy(dataBuffer, 0, outputData, 0, realDataLen[0] - 8);
            }

            // The MAC is the last min(8, n) bytes of the response. With 5 reported bytes, all 5
            // are logged as the MAC and null is returned. With exactly 8 bytes, an empty array is
            // returned.
            macValue = new byte[Math.min(8, realDataLen[0])];
            System.arraycopy(dataBuffer, realDataLen[0] - macValue.length, macValue, 0, macValue.length);

            Log.d(TAG, "readRecord MAC:" + ByteUtils.hexString(macValue));
            return outputData;

        } else {
            throw new RFICCardException(String.format("Failed to read records from file, result code = %d", retVal));
        }
    }

    /**
     * 事务提交
     * 对写和信息修改的操作同时提交。
     *
     * @param fileNum 文件编号
     * @throws RFICCardException 事务提交失败时会抛出该异常
     */
    public void commitTransaction(byte fileNum) throws RFICCardException {
        // Unlike the other file methods, fileNum is not range-checked before it is forwarded.
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireCommitTransaction(fileNum);
        if (retVal != 0) {
            throw new RFICCardException(String.format("Failed to commit transaction, result code = %d", retVal));
        }
    }

    /**
     * 获取值
     * 读取一个值文件中当前的价值。
     *
     * @param fileNum 文件编号
     * @return 当前的文件值的字节数组
     * @throws RFICCardException 获得值失败时会抛出该异常
     */
    public byte[] getValue(byte fileNum) throws RFICCardException {
        if (fileNum < 0) {
            throw new RFICCardException("File number shall be >=0.");
        }

        // The native call fills this fixed 4-byte buffer directly.
        byte[] dataBuffer = new byte[4];
        int retVal = JavaToNativeJNI.getInstance().MifareDESFireGetValue(fileNum, dataBuffer);

        if (retVal == 0) {
            // A fresh 4-byte copy is returned, so the result always has length 4 whatever the card
            // wrote.
            byte[] outputData = new byte[4];
            System.arraycopy(dataBuffer, 0, outputData, 0, 4);
            return outputData;
        } else {
            throw new RFICCardException(String.format("Failed to get value from file, result code = %d", retVal));
        }
    }

    /**
     * Only delegates to RFICCard.performRats and adds no behaviour of its own.
     */
    @Override
    public void performRats() throws RFICCardException {

        super.performRats();
    }


}
