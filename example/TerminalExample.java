/*
 * Runs one card-then-receipt flow as a single JUnit test: a card is placed on the simulated
 * reader, the callback-based activation is turned into a blocking wait, one page is written and
 * read back, and a receipt built as raw ESC/POS bytes goes to the printer in one exec call before
 * the printed roll text is echoed.
 */
import com.newland.nsdk.esc.internal.ESCPrinterImpl;
import com.newland.nsdk.rfic.RFICActiveCallback;
import com.newland.nsdk.rfic.RFICCardReader;
import com.newland.nsdk.rfic.card.NTAGCard;
import com.newland.nsdk.rfic.card.RFICCard;
import com.newland.nsdk.rfic.enums.RFICCardType;
import com.newland.nsdk.rfic.utils.ByteUtils;

import device.PaperRoll;
import device.ShadowJavaToNativeJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * What a terminal app does with the SDK: read and write a contactless card, then print a receipt.
 * Run under Robolectric with the stand-ins of stubs/ for the terminal's hardware:
 * mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalExample {

    @Test
    public void run() throws Exception {
        // The host's part: an NTAG 213 is held to the reader.
        ShadowJavaToNativeJNI.putCard(RFICCardType.NTAG_213, ByteUtils.hex2byte("04A1B2C3D4E5F6"));

        // Bridges the callback API to a blocking wait: success completes the future with the card,
        // while error, timeout and cancel each complete it exceptionally with a message naming the
        // cause.
        CompletableFuture<RFICCard> activated = new CompletableFuture<>();
        RFICCardReader.getInstance().active(5000, RFICCardType.NTAG_213, new RFICActiveCallback() {
            public void onError(int errorCode, String errorMessage) {
                activated.completeExceptionally(new IllegalStateException(errorCode + " " + errorMessage));
            }

            public void onTimeout() {
                activated.completeExceptionally(new IllegalStateException("no card"));
            }

            public void onCancel() {
                activated.completeExceptionally(new IllegalStateException("cancelled"));
            }

            public void onSuccess(RFICCard card) {
                activated.complete(card);
            }
        });
        // Blocks for at most 10 seconds; a failure callback surfaces here as an
        // ExecutionException. The cast holds only if activating with NTAG_213 yields an NTAGCard.
        NTAGCard card = (NTAGCard) activated.get(10, TimeUnit.SECONDS);
        System.out.println("Card UID: " + ByteUtils.hexString(card.getUID()));
        // Writes four bytes to page 4 and reads the same page straight back, so the printed value
        // shows whether the write took effect.
        card.write(4, ByteUtils.hex2byte("CAFE0001"));
        System.out.println("Page 4 read back: " + ByteUtils.hexString(card.read(4)));
        // Releases the card before printing starts, so the reader and the printer are never used
        // in the same stretch of the test.
        RFICCardReader.getInstance().deactive();

        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        // As the parser maps them: ESC @ resets its line and queue state, ESC a 1 passes 1 to
        // setMarginMode, and ESC E 1 turns double strike on.
        receipt.write(new byte[]{0x1B, 0x40, 0x1B, 0x61, 1, 0x1B, 0x45, 1});
        receipt.write("CORNER CAFE\n".getBytes(StandardCharsets.UTF_8));
        receipt.write("Coffee            3.50\n".getBytes(StandardCharsets.UTF_8));
        receipt.write("Total             3.50\n".getBytes(StandardCharsets.UTF_8));
        // GS H 2 sets the HRI position; GS k with m = 73 takes the next byte, 10, as the data
        // length, which matches the ten digits written on the next line.
        receipt.write(new byte[]{0x1D, 0x48, 2, 0x1D, 0x6B, 73, 10});
        receipt.write("0012345678".getBytes(StandardCharsets.UTF_8));
        // First GS ( k has fn 0x43 and size 4, which the parser turns into a QR width of 4 × 24 =
        // 96; the second has fn 0x50 and pL 15, pH 0, giving 15 + 0 × 256 − 3 = 12 data bytes,
        // exactly the length of the string that follows.
        receipt.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 4, 0x1D, 0x28, 0x6B, 15, 0, 0x31, 0x50, 0x30});
        receipt.write("RCPT-0012345".getBytes(StandardCharsets.UTF_8));
        // GS ( k with fn 0x51 queues the QR block and flushes it. GS V 0 is the last two bytes, so
        // the parser consumes only the 0 and takes the model-dependent feed or cut branch.
        receipt.write(new byte[]{0x1B, 0x61, 1, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30, 0x1D, 0x56, 0});
        // The whole receipt goes in one call, so no command is split across calls and nothing is
        // left in the printer's carry-over buffer.
        ESCPrinterImpl.getInstance().exec(receipt.toByteArray());
        System.out.println("Receipt roll:\n" + PaperRoll.text());
    }
}
