package com.newland.nsdk.rfic.card;

import com.newland.nsdk.rfic.JavaToNativeJNI;
import com.newland.nsdk.rfic.RFICCardException;

/**
 * Wraps the Ultralight C native calls. Argument errors and non-zero native results both surface as
 * RFICCardException.
 */
public class MifareUltraLightCard extends RFICCard {
    /**
     * Read data from mifare ultralight card.
     * @param page The page to read from(>=0)
     * @return Data read, or null if none was returned
     * @throws RFICCardException
     */
    public byte[] read(byte page) throws RFICCardException {
        // Java bytes are signed, so only pages 0 to 127 pass. A page given as 0x80 or above
        // arrives negative and is rejected.
        if (page < 0) {
            throw new RFICCardException("Page number shall be >=0.");
        }
        byte[] data = null;
        byte bTemp[] = new byte[1024*4];
        int iReadLen[] = new int[1];
        int res = JavaToNativeJNI.getInstance().MifareUltraLightCRead(page, bTemp, iReadLen);
        if(res == 0){
            // Returns null rather than an empty array when the native call reports zero bytes.
            if(iReadLen[0]>0){
                data = new byte[iReadLen[0]];
                System.arraycopy(bTemp, 0, data, 0, data.length);
            }
        }else{
            throw new RFICCardException(String.format("Failed to read MifareUltraLightC card, result code = %d", res));
        }
        return data;
    }

    /**
     * Write data to mifare ultralight card.
     * @param page	Page to be wrote to
     * @param data 	Data to be wrote(4/16 bytes)
     * @throws RFICCardException
     */
    public void write(byte page, byte[] data) throws RFICCardException {
        if (page < 0) {
            throw new RFICCardException("Page number shall be >=0.");
        }
        if (data == null || data.length == 0) {
            throw new RFICCardException("Data to be written shall not be null.");
        }
        // Only 4- or 16-byte writes pass. The null and empty check above runs first, so empty data
        // gets its own message.
        if (data.length != 4  && data.length != 16) {
            throw new RFICCardException("The length of data to be written shall be 4 or 16.");
        }
        int res = JavaToNativeJNI.getInstance().MifareUltraLightCWrite(page, data, data.length);
        if(res == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to write MifareUltraLightC card, result code = %d", res));
        }
    }

    /**
     * Authenticate mifare ultralight card.
     * @param key Key for authentication(16 bytes)
     * @throws RFICCardException
     */
    public void authenticate(byte[] key)throws RFICCardException{
        // The key must be exactly 16 bytes; null is rejected the same way.
        if (key == null || key.length != 16) {
            throw new RFICCardException("Key for authentication shall be 16 bytes.");
        }
        int res = JavaToNativeJNI.getInstance().MifareUltraLightCAuth(key);
        if(res == 0){
            return;
        }else{
            throw new RFICCardException(String.format("Failed to authenticate MifareUltraLightC card, result code = %d", res));
        }
    }
}
