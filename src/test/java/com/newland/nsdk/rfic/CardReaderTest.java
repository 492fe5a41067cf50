/*
 * Drives RFICCardReader from the outside: cards are placed in the field with
 * ShadowJavaToNativeJNI.putCard, and asynchronous activation results are collected through a
 * latch-backed callback. activate and activated are shared with CardJobsTest, which gets its card
 * objects through them. The tests cover the class handed out for each family, timeout, busy,
 * cancel and error results, deactivation, card information with RATS, and the ByteUtils and
 * UidHelper conversions.
 */
package com.newland.nsdk.rfic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.newland.nsdk.rfic.card.MifareClassicCard;
import com.newland.nsdk.rfic.card.MifareDESFireCard;
import com.newland.nsdk.rfic.card.MifarePlusCard;
import com.newland.nsdk.rfic.card.MifareUltraLightCard;
import com.newland.nsdk.rfic.card.NTAGCard;
import com.newland.nsdk.rfic.card.RFICCard;
import com.newland.nsdk.rfic.enums.Manufacture;
import com.newland.nsdk.rfic.enums.RFICCardInfoKey;
import com.newland.nsdk.rfic.enums.RFICCardMemSize;
import com.newland.nsdk.rfic.enums.RFICCardSecLevel;
import com.newland.nsdk.rfic.enums.RFICCardType;
import com.newland.nsdk.rfic.utils.ByteUtils;

import device.ShadowJavaToNativeJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Activation, deactivation, card information and RATS through RFICCardReader. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    /**
     * The latch counts down once, so await returns at the first callback and ignores later ones.
     * event holds "success", "timeout", "cancel" or "error " plus the message; code is set only by
     * onError and card only by onSuccess.
     */
    static class Recorder implements RFICActiveCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String event;
        RFICCard card;
        int code;

        public void onError(int errorCode, String errorMessage) {
            code = errorCode;
            finish("error " + errorMessage);
        }

        public void onTimeout() {
            finish("timeout");
        }

        public void onCancel() {
            finish("cancel");
        }

        public void onSuccess(RFICCard card) {
            this.card = card;
            finish("success");
        }

        void finish(String what) {
            event = what;
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            // The test fails if no callback arrives within 5 seconds. The recorder is returned so
            // callers can read its fields in the same expression.
            assertTrue("no callback", done.await(5, TimeUnit.SECONDS));
            return this;
        }
    }

    static Recorder activate(int timeout, RFICCardType type) throws InterruptedException {
        Recorder recorder = new Recorder();
        // active reports through the callback, not by its return, so this blocks until the
        // recorder hears back.
        RFICCardReader.getInstance().active(timeout, type, recorder);
        return recorder.await();
    }

    /** Puts a card in the field and activates it as an app does. */
    public static <T extends RFICCard> T activated(RFICCardType type, String uid) throws InterruptedException {
        ShadowJavaToNativeJNI.putCard(type, ByteUtils.hex2byte(uid));
        Recorder recorder = activate(1000, type);
        assertEquals("success", recorder.event);
        @SuppressWarnings("unchecked")
        T card = (T) recorder.card;
        return card;
    }

    @Test
    public void activationGivesTheCardClassOfEachFamilyWithWhatTheReaderRead() throws Exception {
        NTAGCard ntag = activated(RFICCardType.NTAG_213, "04A1B2C3D4E5F6");
        // Each family reports its own ATQA and SAK: 0044/0 for NTAG, 0004/0x08 for Classic and
        // 0344/0x20 for DESFire.
        assertEquals("04A1B2C3D4E5F6", ByteUtils.hexString(ntag.getUID()));
        assertEquals("0044", ByteUtils.hexString(ntag.getATQA()));
        assertEquals(0, ntag.getSAK());

        MifareClassicCard classic = activated(RFICCardType.MIFARE_CLASSIC, "DEADBEEF");
        assertEquals("0004", ByteUtils.hexString(classic.getATQA()));
        assertEquals(0x08, classic.getSAK());

        assertTrue(activated(RFICCardType.MIFARE_UltraLight_C, "04112233445566") instanceof MifareUltraLightCard);
        MifareDESFireCard desfire = activated(RFICCardType.MIFARE_DESFire_EV1, "04223344556677");
        assertEquals("0344", ByteUtils.hexString(desfire.getATQA()));
        assertEquals(0x20, desfire.getSAK());
        assertTrue(activated(RFICCardType.MIFARE_Plus_EV1, "04334455667788") instanceof MifarePlusCard);

        // A null type asks for any card.
        ShadowJavaToNativeJNI.putCard(RFICCardType.NTAG_216, ByteUtils.hex2byte("04010203040506"));
        assertTrue(activate(1000, null).card instanceof NTAGCard);
    }

    @Test
    public void activationWithoutACardTimesOutAndACancelledOneIsCancelled() throws Exception {
        // With no card in the field, a 50 ms activation ends in onTimeout.
        assertEquals("timeout", activate(50, RFICCardType.NTAG_213).event);

        // A card of another type than the one asked for is not taken.
        ShadowJavaToNativeJNI.putCard(RFICCardType.MIFARE_CLASSIC, ByteUtils.hex2byte("01020304"));
        Recorder pending = new Recorder();
        RFICCardReader.getInstance().active(5000, RFICCardType.NTAG_213, pending);
        // The pending NTAG activation keeps waiting because the card in the field is a Classic. A
        // second activation is answered at once with "Activation busy!" and ERROR, and the first
        // one stays pending.
        Recorder second = activate(1000, RFICCardType.NTAG_213);
        assertEquals("error Activation busy!", second.event);
        assertEquals(RFICErrorCode.ERROR, second.code);
        // Cancelling sends onCancel to the pending recorder, whose await then returns.
        RFICCardReader.getInstance().cancelActivation();
        assertEquals("cancel", pending.await().event);
        // Nothing pending: cancelling does nothing.
        RFICCardReader.getInstance().cancelActivation();
    }

    @Test
    public void activationErrors() throws Exception {
        // A negative timeout is reported through onError with PARAM_ERROR, not thrown.
        Recorder negative = activate(-1, RFICCardType.NTAG_213);
        assertEquals(RFICErrorCode.PARAM_ERROR, negative.code);
        assertEquals("error Timeout shall be >=0", negative.event);

        ShadowJavaToNativeJNI.putCard(RFICCardType.MIFARE_SMARTMX, ByteUtils.hex2byte("01020304"));
        // A type with no card class in the reader ends in onError, naming the type.
        Recorder unknown = activate(1000, RFICCardType.MIFARE_SMARTMX);
        assertEquals("error Unknown card[66]: MIFARE_SMARTMX", unknown.event);

        // With no callback to report to, a null one is rejected by a thrown
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> RFICCardReader.getInstance().active(10, RFICCardType.NTAG_213, null));
    }

    @Test
    public void deactivationHaltsTheCardAndIsRefusedWithoutOne() throws Exception {
        NTAGCard card = activated(RFICCardType.NTAG_213, "04A1B2C3D4E5F6");
        RFICCardReader.getInstance().deactive();
        // After deactivation the card object still exists but its commands fail. With no card
        // active, deactive itself fails with ERROR.
        assertThrows(RFICCardException.class, () -> card.read(4));
        RFICCardException refused = assertThrows(RFICCardException.class, () -> RFICCardReader.getInstance().deactive());
        assertEquals(RFICErrorCode.ERROR, refused.getCode());
        assertEquals("Failed to deactive card.", refused.getMessage());
    }

    @Test
    public void cardInformationAndRats() throws Exception {
        MifarePlusCard plus = activated(RFICCardType.MIFARE_Plus_EV1, "04334455667788");
        // getCardInfo returns raw bytes, and each enum's get maps the first byte back to a value.
        assertEquals(Manufacture.NXP, Manufacture.get(plus.getCardInfo(RFICCardInfoKey.MANUFACTURE)[0]));
        assertEquals(RFICCardType.MIFARE_Plus_EV1, RFICCardType.get(plus.getCardInfo(RFICCardInfoKey.CARD_TYPE)[0]));
        assertEquals(RFICCardSecLevel.SECLEVEL_INI, RFICCardSecLevel.get(plus.getCardInfo(RFICCardInfoKey.SEC_LEVEL)[0]));
        assertEquals(RFICCardMemSize.SIZE_4K, RFICCardMemSize.get(plus.getCardInfo(RFICCardInfoKey.MEM_SIZE)[0]));
        // This is the same hardware-info value that getVersion returns in CardJobsTest.
        assertEquals("04020111001805", ByteUtils.hexString(plus.getCardInfo(RFICCardInfoKey.CARD_VERSION)));
        plus.performRats();

        NTAGCard ntag = activated(RFICCardType.NTAG_215, "04A1B2C3D4E5F6");
        assertEquals(RFICCardMemSize.SIZE_540B, RFICCardMemSize.get(ntag.getCardInfo(RFICCardInfoKey.MEM_SIZE)[0]));
        // The UNKNOWN key is refused with PARAM_ERROR.
        RFICCardException unknownKey = assertThrows(RFICCardException.class, () -> ntag.getCardInfo(RFICCardInfoKey.UNKNOWN));
        assertEquals(RFICErrorCode.PARAM_ERROR, unknownKey.getCode());
        // NTAG is no ISO 14443-4 card: RATS is refused, the code only in the message.
        RFICCardException rats = assertThrows(RFICCardException.class, ntag::performRats);
        assertEquals(RFICErrorCode.ERROR, rats.getCode());
        assertEquals("Failed to perform RFIC rats, result code =-1", rats.getMessage());

        MifareClassicCard classic = activated(RFICCardType.MIFARE_CLASSIC, "DEADBEEF");
        // A Classic card has no CARD_VERSION entry and is refused.
        assertThrows(RFICCardException.class, () -> classic.getCardInfo(RFICCardInfoKey.CARD_VERSION));
    }

    @Test
    public void byteUtilsAndUidHelperConversions() throws Exception {
        // hexString writes uppercase digits with no separators, while getHexDump puts a space
        // between bytes.
        assertEquals("00A7FF", ByteUtils.hexString(new byte[]{0, (byte) 0xA7, (byte) 0xFF}));
        // An odd-length string gets a leading zero nibble, so "ABC" becomes 0A BC. fromString
        // instead rejects "123".
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, ByteUtils.hex2byte("ABC"));
        assertArrayEquals(new byte[]{0x12, 0x34}, ByteUtils.fromString("12 34"));
        assertEquals("12 34", ByteUtils.getHexDump(new byte[]{0x12, 0x34}));
        // With true, the 3 digits are read right-aligned from 01 23, dropping the leading zero
        // nibble. Nibble D is rendered as '='.
        assertEquals("123", ByteUtils.bcd2str(new byte[]{0x01, 0x23}, 0, 3, true));
        assertEquals("4=", ByteUtils.bcd2str(new byte[]{0x4D}, 0, 2, false));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtils.toByteArray(0x01020304));
        // byteArrayToInt reads big-endian, so 01 00 is 256, and it rejects more than 4 bytes.
        // toByteArray writes the same byte order.
        assertEquals(256, ByteUtils.byteArrayToInt(new byte[]{1, 0}));
        assertArrayEquals(new byte[]{1, 2, 3}, ByteUtils.concat(new byte[]{1}, new byte[]{2, 3}));
        assertThrows(IllegalArgumentException.class, () -> ByteUtils.fromString("123"));
        assertThrows(IllegalArgumentException.class, () -> ByteUtils.byteArrayToInt(new byte[5]));

        // A seven-byte UID is cut to its last four bytes. A five-byte UID is refused with
        // PARAM_ERROR.
        assertArrayEquals(new byte[]{3, 4, 5, 6}, a.a.a.a.b.UidHelper.normalizeUid(new byte[]{0, 1, 2, 3, 4, 5, 6}));
        RFICCardException length = assertThrows(RFICCardException.class,
                () -> a.a.a.a.b.UidHelper.normalizeUid(new byte[5]));
        assertEquals(RFICErrorCode.PARAM_ERROR, length.getCode());
    }
}
