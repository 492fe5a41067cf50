/*
 * Wraps the NTAG commands of the native RF layer for a card that extends RFICCard. Each method
 * follows the same steps: it checks its arguments, calls the JavaToNativeJNI singleton with a
 * fixed-size byte buffer and a one-element int array that receives the reply length, and then
 * copies that many bytes into an exactly sized array. A native result of zero is success, and any
 * other value becomes an RFICCardException carrying that code. Argument errors are thrown with
 * RFICErrorCode.PARAM_ERROR before any native call is made, so callers can tell them apart from
 * native result codes.
 */
package com.newland.nsdk.rfic.card;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICCardException;
import com.newland.nsdk.rfic.RFICErrorCode;

public class NTAGCard extends RFICCard {

    /**
     * Read data
     * @param startPage Start page
     * @return Data of up to 16 bytes
     * @throws RFICCardException Exception
     */
    public byte[] read(int startPage)throws RFICCardException {
        // A negative page never reaches the native layer; zero is accepted as the first valid
        // page.
        if (startPage < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Page number shall be >=0.");
        }
        byte[] data = null;
        int rData[] = new int[1];
        // The reply is read into this 16-byte buffer, and only the first rData[0] bytes are kept.
        byte buffer[] = new byte[16];
        int ret = JavaToNativeJNI.getInstance().NTAGRead(startPage, buffer, rData);
        if(ret == 0){
            // A zero reply length gives null, not an empty array; for example, rData[0] = 4
            // returns a 4-byte array holding buffer[0..3].
            if(rData[0]>0){
                data = new byte[rData[0]];
                System.arraycopy(buffer, 0, data, 0, rData[0]);
            }
            return data;
        }else{
            // The native result code is passed as the exception code, so it is kept for the
            // caller.
            throw new RFICCardException(ret,"Failed to read data.");
        }
    }

    /**
     * Fast read data
     * @param startPage Start page
     * @param endPage End page
     * @return Data
     * @throws RFICCardException Exception
     */
    public byte[] fastRead(int startPage,int endPage)throws RFICCardException{
        if (startPage < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Page number shall be >=0.");
        }
        if (endPage < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Page number shall be >=0.");
        }
        // Equal pages pass this check, so startPage 3 with endPage 3 is a valid single-page range;
        // only an end before the start is rejected.
        if (endPage < startPage) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "End page number shall be bigger than start page number.");
        }
        byte[] data = null;
        int rData[] = new int[1];
        // The fast-read reply for the whole page range lands in this 256-byte buffer before it is
        // trimmed to rData[0] bytes.
        byte buffer[] = new byte[256];
        int ret = JavaToNativeJNI.getInstance().NTAGFastRead(startPage, endPage, buffer, rData);
        if (ret == 0) {
            if(rData[0]>0){
                data = new byte[rData[0]];
                System.arraycopy(buffer, 0, data, 0, rData[0]);
            }
            return data;
        }else{
            throw new RFICCardException(ret,"Failed to read data.");
        }
    }

    /**
     * Write data
     * @param startPage Start page
     * @param data Data
     * @throws RFICCardException Exception
     */
    public void write(int startPage, byte[] data)throws RFICCardException{
        if (startPage < 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "Page number shall be >=0.");
        }
        // Null and empty data are both rejected; no other length rule is applied here, and the
        // array is passed to the native call as given.
        if (data == null || data.length == 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "No data to write.");
        }
        int ret = JavaToNativeJNI.getInstance().NTAGWrite(startPage, data);
        if(ret == 0){
            return;
        }else{
            // Unlike the read methods, the message here also includes the result code, and the
            // code is set on the exception as well.
            throw new RFICCardException(ret, String.format("Failed to write data, result code = %d.", ret));
        }
    }

    /**
     * Read CNT field
     * @return CNT field
     * @throws RFICCardException Exception
     */
    public byte[] readCNT()throws RFICCardException{
        // This takes no arguments, so there is nothing to validate before the native call.
        byte[] CNT = null;
        int rData[] = new int[1];
        byte buffer[] = new byte[128];
        int ret = JavaToNativeJNI.getInstance().NTAGReadCNT(buffer, rData);
        if(ret == 0){
            if(rData[0]>0){
                CNT = new byte[rData[0]];
                System.arraycopy(buffer, 0, CNT, 0, rData[0]);
            }
            return CNT;
        }else{
            throw new RFICCardException(ret,"Failed to read data.");
        }
    }

    /**
     * Auth password
     * @param pwd Password
     * @return Response data of the authentication
     * @throws RFICCardException Exception
     */
    public byte[] pwdAuth(byte[] pwd)throws RFICCardException{
        // Any non-empty password is accepted; its length is not checked here.
        if (pwd == null || pwd.length == 0) {
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR, "PWD is empty.");
        }
        byte[] data = null;
        int rData[] = new int[1];
        byte buffer[] = new byte[512];
        int ret = JavaToNativeJNI.getInstance().NTAGPWDAuth(pwd, buffer, rData);
        if(ret == 0){
            if(rData[0]>0){
                data = new byte[rData[0]];
                System.arraycopy(buffer, 0, data, 0, rData[0]);
            }
            return data;
        }else{
            throw new RFICCardException(ret,"Failed to auth PWD.");
        }
    }

    /**
     * Get card information
     * @return Card information
     * @throws RFICCardException Exception
     */
    public byte[] getVersion()throws RFICCardException{
        byte[] data = null;
        int rData[] = new int[1];
        byte buffer[] = new byte[50];
        int ret = JavaToNativeJNI.getInstance().NTAGGetVersion(buffer, rData);
        if (ret == 0) {
            if (rData[0] > 0) {
                data = new byte[rData[0]];
                System.arraycopy(buffer, 0, data, 0, rData[0]);
            }
            return data;
        }else {
            throw new RFICCardException(ret,"Failed to get version.");
        }
    }

    /**
     * Read sign data
     * @return sign data
     * @throws RFICCardException Exception
     */
    public byte[] readSign()throws RFICCardException{
        // This follows the same trim pattern as getVersion, but the return sits after the if/else,
        // so a zero length still returns null.
        byte[] sign = null;
        int rData[] = new int[1];
        byte buffer[] = new byte[50];
        int ret = JavaToNativeJNI.getInstance().NTAGReadSign(buffer, rData);
        if(ret == 0){
            if(rData[0]>0){
                sign = new byte[rData[0]];
                System.arraycopy(buffer, 0, sign, 0, rData[0]);
            }
        }else{
            throw new RFICCardException(ret,"Failed to read sign.");
        }
        return sign;
    }
}
