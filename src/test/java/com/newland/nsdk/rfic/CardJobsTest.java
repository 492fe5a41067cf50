/*
 * Runs the commands of each card family against cards placed in the field through
 * CardReaderTest.activated, which returns the card object handed out by a successful activation. A
 * card keeps its state from one call to the next: written pages, authentication, personalisation
 * and pending transactions all carry over. Within a test, order is part of what is checked: many
 * asserts expect a refusal only because of an earlier step, or only because that step has not run
 * yet. FF6, KEY16 and ZERO16 are the keys the tests pass, and hex turns spaced hex literals into
 * bytes.
 */
package com.newland.nsdk.rfic;

import static com.newland.nsdk.rfic.CardReaderTest.activated;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.newland.nsdk.rfic.card.MifareClassicCard;
import com.newland.nsdk.rfic.card.MifareDESFireCard;
import com.newland.nsdk.rfic.card.MifarePlusCard;
import com.newland.nsdk.rfic.card.MifareUltraLightCard;
import com.newland.nsdk.rfic.card.NTAGCard;
import com.newland.nsdk.rfic.card.NXPCardVersionInfos;
import com.newland.nsdk.rfic.enums.ContactlessKeyMode;
import com.newland.nsdk.rfic.enums.FileType;
import com.newland.nsdk.rfic.enums.MifarePlusMode;
import com.newland.nsdk.rfic.enums.RFICCardType;
import com.newland.nsdk.rfic.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of each card family, run through the card objects that activation hands out. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * FF6 has the six bytes that Mifare Classic authenticate requires ("Key length shall be 6.").
     * KEY16 and ZERO16 have the 16 bytes that the Ultralight C, Mifare Plus and DESFire key checks
     * require.
     */
    static final byte[] FF6 = ByteUtils.hex2byte("FFFFFFFFFFFF");
    static final byte[] KEY16 = ByteUtils.hex2byte("00112233445566778899AABBCCDDEEFF");
    static final byte[] ZERO16 = new byte[16];

    /**
     * ByteUtils.fromString accepts spaces between byte pairs, as in "12 34", and throws
     * IllegalArgumentException on an odd digit count. Grouped literals such as "64000000 9BFFFFFF"
     * therefore become one contiguous byte array.
     */
    static byte[] hex(String hex) {
        return ByteUtils.fromString(hex);
    }

    @Test
    public void ntagWriteReadFastReadCounterPasswordVersionSignature() throws Exception {
        NTAGCard card = activated(RFICCardType.NTAG_213, "04A1B2C3D4E5F6");
        card.write(4, hex("11223344"));
        card.write(5, hex("55667788"));
        // read(4) returns 16 bytes, which is four pages, so its first 16 hex digits are pages 4
        // and 5. fastRead(4, 5) includes both ends and returns only those 8 bytes.
        assertEquals("1122334455667788", ByteUtils.hexString(card.read(4)).substring(0, 16));
        assertEquals(16, card.read(4).length);
        assertEquals("1122334455667788", ByteUtils.hexString(card.fastRead(4, 5)));
        assertEquals("0004040201000F03", ByteUtils.hexString(card.getVersion()));
        assertEquals(32, card.readSign().length);

        // Counter on (ACCESS NFC_CNT_EN), password AB CD EF 01 with PACK 12 34, pages from 4 protected.
        card.write(0x2A, hex("10000000"));
        card.write(0x2B, hex("ABCDEF01"));
        card.write(0x2C, hex("12340000"));
        card.write(0x29, hex("04000004"));
        // The card is halted and then activated again with the configuration pages above still in
        // place. activatedNtag puts no new card in the field, so the page-4 write that worked
        // earlier is now refused with ERROR.
        RFICCardReader.getInstance().deactive();
        NTAGCard again = activatedNtag();
        assertEquals(RFICErrorCode.ERROR, assertThrows(RFICCardException.class, () -> again.write(4, hex("00000000"))).getCode());
        // Reads still pass while writes are refused. After these two reads in the new activation,
        // readCNT returns 01 00 00.
        again.read(4);
        again.read(5);
        assertEquals("010000", ByteUtils.hexString(again.readCNT()));
        // A wrong password throws. The right one returns the two PACK bytes written to page 0x2C
        // and lets the page-4 write through in this activation.
        assertThrows(RFICCardException.class, () -> again.pwdAuth(hex("00000000")));
        assertEquals("1234", ByteUtils.hexString(again.pwdAuth(hex("ABCDEF01"))));
        again.write(4, hex("CAFEBABE"));
        assertEquals("CAFEBABE", ByteUtils.hexString(again.fastRead(4, 4)));
    }

    /** Activates the card already in the field, as the stand-in left it. */
    static NTAGCard activatedNtag() throws Exception {
        // Unlike activated, this checks no result event, and Recorder.card is set only in
        // onSuccess. A failed activation therefore returns null here instead of failing at once.
        return (NTAGCard) CardReaderTest.activate(1000, RFICCardType.NTAG_213).card;
    }

    @Test
    public void ntagArgumentChecks() throws Exception {
        NTAGCard card = activated(RFICCardType.NTAG_213, "04A1B2C3D4E5F6");
        // Code -6 is compared as a literal. A negative page and a null password are refused before
        // the card is asked.
        assertEquals(-6, assertThrows(RFICCardException.class, () -> card.read(-1)).getCode());
        assertEquals("End page number shall be bigger than start page number.",
                assertThrows(RFICCardException.class, () -> card.fastRead(5, 4)).getMessage());
        assertEquals("No data to write.", assertThrows(RFICCardException.class, () -> card.write(4, new byte[0])).getMessage());
        assertEquals(-6, assertThrows(RFICCardException.class, () -> card.pwdAuth(null)).getCode());
        // The card takes 4-byte pages only, and the counter is off: the card's refusals carry its code.
        RFICCardException shortWrite = assertThrows(RFICCardException.class, () -> card.write(4, hex("01")));
        // The message carries the card's result code, -1, while the exception code stays ERROR, as
        // with readCNT below.
        assertEquals("Failed to write data, result code = -1.", shortWrite.getMessage());
        assertEquals(RFICErrorCode.ERROR, assertThrows(RFICCardException.class, card::readCNT).getCode());
    }

    @Test
    public void mifareClassicAuthenticateWriteReadAndValueOperations() throws Exception {
        // A single authentication, given the UID from getUID and block 4, lets the reads and
        // writes of blocks 4, 5 and 6 below go through without authenticating again.
        MifareClassicCard card = activated(RFICCardType.MIFARE_CLASSIC, "DEADBEEF");
        byte[] uid = card.getUID();
        card.authenticate(ContactlessKeyMode.KEY_A, uid, (byte) 4, FF6);
        card.writeBlockData((byte) 4, hex("000102030405060708090A0B0C0D0E0F"));
        assertEquals("000102030405060708090A0B0C0D0E0F", ByteUtils.hexString(card.readBlockData((byte) 4)));

        // Value block 100 at block 5, then +25, -5, restored into block 6.
        card.writeBlockData((byte) 5, hex("64000000 9BFFFFFF 64000000 05FA05FA"));
        // Trace: block 5 holds 0x64 = 100, least significant byte first. Incrementing by 0x19 = 25
        // and transferring gives 125. Decrementing by 5 and transferring gives 120 = 0x78, so the
        // block reads 78 00 00 00.
        card.increment((byte) 5, ByteUtils.hex2byte("19000000"));
        card.transfer((byte) 5);
        card.decrement((byte) 5, ByteUtils.hex2byte("05000000"));
        card.transfer((byte) 5);
        assertEquals("78000000", ByteUtils.hexString(card.readBlockData((byte) 5)).substring(0, 8));
        // restore loads block 5's value of 120, and transfer(6) writes it into block 6. Block 6
        // then reads the same 78 00 00 00.
        card.restore((byte) 5);
        card.transfer((byte) 6);
        assertEquals("78000000", ByteUtils.hexString(card.readBlockData((byte) 6)).substring(0, 8));

        // Key B opens the sector too; another sector stays closed.
        card.authenticate(ContactlessKeyMode.KEY_B, uid, (byte) 7, FF6);
        // Key B on block 7 reopens block 4. Block 8 lies outside what that authentication opened
        // and is refused.
        assertEquals(16, card.readBlockData((byte) 4).length);
        assertThrows(RFICCardException.class, () -> card.readBlockData((byte) 8));
    }

    @Test
    public void mifareClassicRefusals() throws Exception {
        MifareClassicCard card = activated(RFICCardType.MIFARE_CLASSIC, "DEADBEEF");
        // A wrong key fails with ERROR and leaves no authentication in force, so the next block
        // read is refused too.
        RFICCardException wrongKey = assertThrows(RFICCardException.class,
                () -> card.authenticate(ContactlessKeyMode.KEY_A, card.getUID(), (byte) 4, hex("A0A1A2A3A4A5")));
        assertEquals(RFICErrorCode.ERROR, wrongKey.getCode());
        assertThrows(RFICCardException.class, () -> card.readBlockData((byte) 4));
        // A four-byte UID that differs from the card's own is refused. A five-byte UID fails the
        // length check with -6 before the card is asked.
        assertThrows(RFICCardException.class,
                () -> card.authenticate(ContactlessKeyMode.KEY_A, hex("01020304"), (byte) 4, FF6));
        assertEquals("Key length shall be 6.", assertThrows(RFICCardException.class,
                () -> card.authenticate(ContactlessKeyMode.KEY_A, card.getUID(), (byte) 4, hex("FFFF"))).getMessage());
        assertEquals(-6, assertThrows(RFICCardException.class,
                () -> card.authenticate(null, card.getUID(), (byte) 4, FF6)).getCode());
        assertEquals(-6, assertThrows(RFICCardException.class,
                () -> card.authenticate(ContactlessKeyMode.KEY_A, new byte[5], (byte) 4, FF6)).getCode());
        // Authenticating first means the refusals that follow come from argument checks or from
        // block content, not from missing authentication.
        card.authenticate(ContactlessKeyMode.KEY_A, card.getUID(), (byte) 4, FF6);
        assertEquals("Block data length shall be not less than 4.",
                assertThrows(RFICCardException.class, () -> card.increment((byte) 4, new byte[2])).getMessage());
        assertEquals(-6, assertThrows(RFICCardException.class, () -> card.writeBlockData((byte) 4, null)).getCode());
        // Block 4 holds no value, and nothing was loaded for a transfer.
        assertThrows(RFICCardException.class, () -> card.decrement((byte) 4, new byte[4]));
        assertThrows(RFICCardException.class, () -> card.transfer((byte) 4));
    }

    @Test
    public void ultralightCAuthenticateWriteRead() throws Exception {
        // Ultralight C write takes one page (4 bytes) or four pages (16 bytes). The 16 bytes at
        // page 5 fill pages 5 to 8, so read(4) returns pages 4 to 7: 01020304 followed by the
        // first 12 bytes written at page 5.
        MifareUltraLightCard card = activated(RFICCardType.MIFARE_UltraLight_C, "04112233445566");
        card.write((byte) 4, hex("01020304"));
        card.write((byte) 5, hex("05060708090A0B0C0D0E0F1011121314"));
        assertEquals("0102030405060708090A0B0C0D0E0F10", ByteUtils.hexString(card.read((byte) 4)));

        // A new key, then pages from 0x10 on locked for writing.
        card.write((byte) 0x2C, KEY16);
        card.write((byte) 0x2B, hex("01000000"));
        card.write((byte) 0x2A, hex("10000000"));
        // Once page 0x10 is locked, writing it is refused, and so is authenticating with a key
        // other than KEY16. After authenticate(KEY16), the same write passes.
        assertThrows(RFICCardException.class, () -> card.write((byte) 0x10, hex("AABBCCDD")));
        assertThrows(RFICCardException.class, () -> card.authenticate("BREAKMEIFYOUCAN!".getBytes()));
        card.authenticate(KEY16);
        card.write((byte) 0x10, hex("AABBCCDD"));
        assertEquals("AABBCCDD", ByteUtils.hexString(card.read((byte) 0x10)).substring(0, 8));
        // The key page stays unreadable even after a successful authentication.
        assertThrows(RFICCardException.class, () -> card.read((byte) 0x2C));

        assertEquals("The length of data to be written shall be 4 or 16.",
                assertThrows(RFICCardException.class, () -> card.write((byte) 4, new byte[8])).getMessage());
        // An empty array gets the same message as a null one.
        assertEquals("Data to be written shall not be null.",
                assertThrows(RFICCardException.class, () -> card.write((byte) 4, new byte[0])).getMessage());
        assertThrows(RFICCardException.class, () -> card.read((byte) -1));
        // An 8-byte key fails the 16-byte key check.
        assertThrows(RFICCardException.class, () -> card.authenticate(new byte[8]));
    }

    @Test
    public void mifarePlusPersonaliseAuthenticateReadWriteValuesVersionSignature() throws Exception {
        MifarePlusCard card = activated(RFICCardType.MIFARE_Plus_EV1, "04334455667788");
        byte[] sector1KeyA = hex("0240");
        // Personalisation writes build up until commitPersonal. The commit is refused while only
        // the key at 0240 is written, and passes once 0090 is written too. After the commit,
        // writePersonal is refused.
        card.writePersonal(sector1KeyA, KEY16);
        assertThrows(RFICCardException.class, () -> card.commitPersonal((byte) 3));
        card.writePersonal(hex("0090"), ZERO16);
        card.commitPersonal((byte) 3);
        assertThrows(RFICCardException.class, () -> card.writePersonal(sector1KeyA, ZERO16));

        // authenticateFollow needs an earlier authenticateFirst, and authenticateFirst with ZERO16
        // fails because the personalised key is KEY16.
        assertThrows(RFICCardException.class, () -> card.authenticateFollow(sector1KeyA, KEY16));
        assertThrows(RFICCardException.class, () -> card.authenticateFirst(sector1KeyA, ZERO16));
        card.authenticateFirst(sector1KeyA, KEY16);
        card.authenticateFollow(sector1KeyA, KEY16);
        byte[] block4 = hex("0400");
        // 32 bytes written at block 4 fill two blocks, and a read of 2 blocks from block 4 returns
        // them in order.
        card.write(MifarePlusMode.WRITE_MAC_PLAIN_NOMAC, block4, hex("00112233445566778899AABBCCDDEEFF 0102030405060708090A0B0C0D0E0F10"));
        assertEquals("00112233445566778899AABBCCDDEEFF0102030405060708090A0B0C0D0E0F10",
                ByteUtils.hexString(card.read(MifarePlusMode.READ_MAC_PLAIN_MAC, block4, 2)));
        // Block address 0000 was not covered by the authentication on 0240 and is refused.
        assertThrows(RFICCardException.class, () -> card.read(MifarePlusMode.READ_MAC_PLAIN_MAC, hex("0000"), 1));

        byte[] block6 = hex("0600");
        byte[] block7 = hex("0700");
        // Trace: block 6 starts at 0x0A = 10. Adding 5 and transferring gives 15. Taking 3 and
        // transferring gives 12. incrementTransfer adds 1 and writes the 13 = 0x0D into block 7.
        card.write(MifarePlusMode.WRITE_MAC_ENCRYPT_MAC, block6, hex("0A000000 F5FFFFFF 0A000000 06F906F9"));
        card.increment(MifarePlusMode.INCREMENT_MAC_ENCRYPT_MAC, block6, hex("05000000"));
        card.transfer(MifarePlusMode.TRANSFER_MAC_MAC, block6);
        card.decrement(MifarePlusMode.DECREMENT_MAC_ENCRYPT_NOMAC, block6, hex("03000000"));
        card.transfer(MifarePlusMode.TRANSFER_MAC_NOMAC, block6);
        card.incrementTransfer(MifarePlusMode.INCREMENT_TRANSFER_MAC_ENCRYPT_MAC, block6, block7, hex("01000000"));
        assertEquals("0D000000", ByteUtils.hexString(card.read(MifarePlusMode.READ_NOMAC_PLAIN_NOMAC, block7, 1)).substring(0, 8));
        // decrementTransfer takes 12 - 2 = 10 from block 6 into block 7. restore then loads block
        // 7's 10, and transfer writes it back to block 6, which reads 0A 00 00 00.
        card.decrementTransfer(MifarePlusMode.DECREMENT_TRANSFER_MAC_ENCRYPT_NOMAC, block6, block7, hex("02000000"));
        card.restore(MifarePlusMode.RESTORE_MAC_ENCRYPT_MAC, block7);
        card.transfer(MifarePlusMode.TRANSFER_MAC_MAC, block6);
        assertEquals("0A000000", ByteUtils.hexString(card.read(MifarePlusMode.READ_MAC_ENCRYPT_MAC, block6, 1)).substring(0, 8));

        // The hardware info equals what CardReaderTest reads as CARD_VERSION through getCardInfo.
        // The production info begins with the seven UID bytes.
        NXPCardVersionInfos version = card.getVersion();
        assertEquals("04020111001805", ByteUtils.hexString(version.getHardwareInfo()));
        assertEquals("04334455667788", ByteUtils.hexString(version.getProductionInfo()).substring(0, 14));
        assertEquals(56, card.readSign().length);
    }

    @Test
    public void mifarePlusOtherCommandsFollowTheCardsState() throws Exception {
        // This card starts at the security level where only personalisation is accepted, so
        // resetAuth and checkProximity are refused until the commit and setConfigSL1 below.
        MifarePlusCard card = activated(RFICCardType.MIFARE_Plus_S, "04334455667788");
        // Security level 0: nothing but personalisation.
        assertThrows(RFICCardException.class, card::resetAuth);
        assertThrows(RFICCardException.class, () -> card.checkProximity(KEY16, KEY16));
        card.writePersonal(hex("0090"), KEY16);
        card.writePersonal(hex("01A0"), ZERO16);
        card.commitPersonal((byte) 1);
        card.setConfigSL1((byte) 1);
        // After commitPersonal(1) and setConfigSL1, the proximity check passes with KEY16 and
        // ZERO16, matching the two personalised keys.
        card.checkProximity(KEY16, ZERO16);
        // The sector switch passes with KEY16, the key written at 0090, and is refused with
        // ZERO16.
        card.authenticateSectorSwitch(hex("0090"), KEY16, 1, hex("0090"));
        assertThrows(RFICCardException.class, () -> card.authenticateSectorSwitch(hex("0090"), ZERO16, 1, hex("0090")));
        assertThrows(RFICCardException.class, () -> card.personalizeUIDUsage((byte) 0));
        assertThrows(RFICCardException.class, () -> card.VCSupportLastISOL3(ZERO16, new byte[4]));
        // personalizeUIDUsage and VCSupportLastISOL3 are refused in this state, while resetAuth
        // now passes.
        card.resetAuth();

        // The mode must belong to the operation called, so read modes for write and decrement
        // modes for increment get "MifarePlus card mode error.". These, the count, key-length,
        // data-length and UID-usage checks all run before any card command.
        assertEquals("MifarePlus card mode error.", assertThrows(RFICCardException.class,
                () -> card.write(MifarePlusMode.READ_MAC_PLAIN_MAC, hex("0400"), ZERO16)).getMessage());
        assertEquals("MifarePlus card mode error.", assertThrows(RFICCardException.class,
                () -> card.read(MifarePlusMode.WRITE_MAC_PLAIN_MAC, hex("0400"), 1)).getMessage());
        assertEquals("MifarePlus card mode error.", assertThrows(RFICCardException.class,
                () -> card.increment(MifarePlusMode.DECREMENT_MAC_ENCRYPT_MAC, hex("0400"), new byte[4])).getMessage());
        assertEquals("The number of blocks to be read shall be >0.", assertThrows(RFICCardException.class,
                () -> card.read(MifarePlusMode.READ_MAC_PLAIN_MAC, hex("0400"), 0)).getMessage());
        assertEquals("Key length shall be 16.", assertThrows(RFICCardException.class,
                () -> card.authenticateFirst(hex("0040"), new byte[6])).getMessage());
        assertEquals("Data to be increment shall be 4 bytes.", assertThrows(RFICCardException.class,
                () -> card.increment(MifarePlusMode.INCREMENT_MAC_ENCRYPT_MAC, hex("0400"), new byte[3])).getMessage());
        assertEquals("Personalized uid shall be >=0.", assertThrows(RFICCardException.class,
                () -> card.personalizeUIDUsage((byte) -1)).getMessage());
    }

    @Test
    public void desfireApplicationsFilesValuesRecordsAndCommit() throws Exception {
        MifareDESFireCard card = activated(RFICCardType.MIFARE_DESFire_EV1, "04223344556677");
        byte[] picc = hex("000000");
        byte[] aid = hex("010203");
        // On a new card the application is created with no authentication, but format is refused
        // until the PICC (AID 000000) is selected and key 0 is authenticated. That authentication
        // returns 16 bytes. Format removes the application, so selecting it fails.
        card.createApplication(aid, hex("0F 02"), null);
        assertThrows(RFICCardException.class, card::format);
        card.selectApplication(picc);
        assertEquals(16, card.authenticate(0, ZERO16).length);
        card.format();
        assertThrows(RFICCardException.class, () -> card.selectApplication(aid));

        // An AES application with two keys; only key 1 may write (access: read E, write 1, rw F, car 0).
        card.createApplication(aid, hex("0B 82"), null);
        card.selectApplication(aid);
        // In this application the plain authenticate is refused and authenticateAES with key 0
        // passes.
        assertThrows(RFICCardException.class, () -> card.authenticate(0, ZERO16));
        card.authenticateAES(0, ZERO16);
        // Files 2 to 4 get access bytes 00 00 and are used with key 0 below. Only file 1 has the
        // split rights described above.
        card.createFile(FileType.STD_DATA_FILE, (byte) 1, null, hex("F0 E1"), hex("200000"), (byte) 0);
        card.createFile(FileType.VALUE_FILE, (byte) 2, null, hex("00 00"), hex("00000000 E8030000 64000000 00"), (byte) 0);
        card.createFile(FileType.LINEAR_RECORD_FILE, (byte) 3, null, hex("00 00"), hex("040000 030000"), (byte) 0);
        card.createFile(FileType.BACKUP_DATA_FILE, (byte) 4, null, hex("00 00"), hex("080000"), (byte) 0);
        // The key 0 authentication does not allow writing file 1. After authenticateFirst and
        // authenticateFollow with key 1, it does.
        assertThrows(RFICCardException.class, () -> card.writeData((byte) 1, 0, hex("0102")));
        card.authenticateFirst((byte) 1, ZERO16);
        card.authenticateFollow((byte) 1, ZERO16);
        // Writing three bytes at offset 2 leaves bytes 0 and 1 zero, so reading 5 bytes from
        // offset 0 gives 00 00 AA BB CC.
        card.writeData((byte) 1, 2, hex("AABBCC"));
        assertArrayEquals(hex("0000AABBCC"), card.readData((byte) 1, 0, 5));

        card.authenticateAES(0, ZERO16);
        // credit and debit wait for commitTransaction, so the value still reads 100. After the
        // commit it reads 100 + 50 - 30 = 120. getValue returns the least significant byte first,
        // hence reverse before byteArrayToInt.
        card.credit((byte) 2, 50);
        card.debit((byte) 2, 30);
        assertEquals(100, ByteUtils.byteArrayToInt(reverse(card.getValue((byte) 2))));
        // Each writeRecord adds a record, placing the data at the given byte offset. The second
        // record is therefore 00 22 22 00.
        card.writeRecord((byte) 3, 0, hex("11111111"));
        card.writeRecord((byte) 3, 1, hex("2222"));
        // Writes to the backup file also wait for the commit: the read returns eight zero bytes
        // before it and the written bytes after it.
        card.writeData((byte) 4, 0, hex("0102030405060708"));
        assertArrayEquals(new byte[8], card.readData((byte) 4, 0, 8));
        card.commitTransaction((byte) 0);
        assertEquals(120, ByteUtils.byteArrayToInt(reverse(card.getValue((byte) 2))));
        assertArrayEquals(hex("0102030405060708"), card.readData((byte) 4, 0, 8));
        // Record 0 counts from the newest record, so this changes byte 2 of 00 22 22 00 to 33.
        // readRecord(3, 0, 2) lists the oldest record first, and readRecord(3, 1, 1) returns the
        // older record alone.
        card.updateRecord((byte) 3, 0, 2, hex("33"));
        card.commitTransaction((byte) 0);
        assertArrayEquals(hex("11111111 00223300"), card.readRecord((byte) 3, 0, 2));
        assertArrayEquals(hex("11111111"), card.readRecord((byte) 3, 1, 1));

        // A deleted file or application can no longer be read or selected.
        card.deleteFile((byte) 4);
        assertThrows(RFICCardException.class, () -> card.readData((byte) 4, 0, 1));
        card.deleteApplication(aid);
        assertThrows(RFICCardException.class, () -> card.selectApplication(aid));
    }

    /**
     * Returns a new array in the opposite byte order and leaves the input as it was. An empty
     * input gives an empty result.
     */
    static byte[] reverse(byte[] littleEndian) {
        byte[] out = new byte[littleEndian.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = littleEndian[out.length - 1 - i];
        }
        return out;
    }

    @Test
    public void desfireRefusalsAndArgumentChecks() throws Exception {
        MifareDESFireCard card = activated(RFICCardType.MIFARE_DESFire_EV1, "04223344556677");
        byte[] aid = hex("0A0B0C");
        card.createApplication(aid, hex("0F 01"), null);
        // Creating the same AID twice fails, and the card's result code 222 is carried in the
        // message.
        assertEquals("Failed to create application, result code = 222",
                assertThrows(RFICCardException.class, () -> card.createApplication(aid, hex("0F 01"), null)).getMessage());
        card.selectApplication(aid);
        // authenticateFollow without authenticateFirst is refused, and so is authenticateAES in
        // this application created with 0F 01.
        assertThrows(RFICCardException.class, () -> card.authenticateFollow((byte) 0, ZERO16));
        assertThrows(RFICCardException.class, () -> card.authenticateAES(0, ZERO16));
        card.createFile(FileType.VALUE_FILE, (byte) 1, null, hex("EE EE"), hex("00000000 0A000000 05000000 00"), (byte) 0);
        card.createFile(FileType.STD_DATA_FILE, (byte) 2, null, hex("EE EE"), hex("040000"), (byte) 0);
        assertThrows(RFICCardException.class, () -> card.createFile(FileType.STD_DATA_FILE, (byte) 2, null, hex("EE EE"), hex("040000"), (byte) 0));
        // These files are used without any authentication. A credit of 5 passes, and a further
        // credit of 1 is refused with result code 190 in the message.
        card.credit((byte) 1, 5);
        assertEquals("Failed to credit MifareDesFire card, result code = 190",
                assertThrows(RFICCardException.class, () -> card.credit((byte) 1, 1)).getMessage());
        // Writing three bytes from offset 2 into the 4-byte data file created above is refused by
        // the card.
        assertThrows(RFICCardException.class, () -> card.writeData((byte) 2, 2, hex("010203")));

        // Configuration and access-right lengths are checked before the card is asked. A value
        // file needs 13 bytes, a record file 6, and access rights 2.
        assertEquals("File configuration data shall be 13 bytes when file type is ValueFile.", assertThrows(RFICCardException.class,
                () -> card.createFile(FileType.VALUE_FILE, (byte) 3, null, hex("EEEE"), new byte[3], (byte) 0)).getMessage());
        assertEquals("File configuration data shall be 6 bytes when file type is LineraRecordFile or CyclicRecordFile.",
                assertThrows(RFICCardException.class,
                        () -> card.createFile(FileType.CYCLIC_RECORD_FILE, (byte) 3, null, hex("EEEE"), new byte[3], (byte) 0)).getMessage());
        assertEquals("Access rights shall not null and its length shall be 2 bytes.", assertThrows(RFICCardException.class,
                () -> card.createFile(FileType.STD_DATA_FILE, (byte) 3, null, new byte[1], new byte[3], (byte) 0)).getMessage());
        assertEquals("Application ID shall be 3 bytes.",
                assertThrows(RFICCardException.class, () -> card.selectApplication(new byte[2])).getMessage());
        assertEquals("DesFireKey shall not be null and its length shall be 16 bytes.",
                assertThrows(RFICCardException.class, () -> card.authenticate(0, new byte[8])).getMessage());
        assertEquals("Value shall be >=0.", assertThrows(RFICCardException.class, () -> card.debit((byte) 1, -1)).getMessage());
        assertEquals("File number shall be >=0.", assertThrows(RFICCardException.class, () -> card.getValue((byte) -1)).getMessage());
    }
}
