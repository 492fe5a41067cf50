package a.a.a.a.b;

import com.newland.nsdk.rfic.RFICCardException;
import com.newland.nsdk.rfic.RFICErrorCode;

public class UidHelper {

    /**
     * Returns a 4 byte UID as is, or the last 4 bytes of a 7 byte UID.
     */
    public static byte[] normalizeUid(byte[] uid) throws RFICCardException {
        // A 7 byte UID keeps its last four bytes, e.g. {0,1,2,3,4,5,6} gives {3,4,5,6}; a 4 byte
        // UID returns the same array.
        byte[] uidShort = new byte[4];
        if(uid.length != 4 && uid.length != 7){
            throw new RFICCardException(RFICErrorCode.PARAM_ERROR,"UID length shall be 4 or 7." );
        }
        if(uid.length == 7){
            System.arraycopy(uid,3,uidShort,0,4);
        }else{
            uidShort = uid;
        }
        return uidShort;
    }
}
