/*
 * Interprets a stream of ESC/POS bytes and turns it into settings and data on an NSDKExecutor,
 * plus a text script printed through TTFPrint. exec walks the bytes once: control sequences set
 * state on the executor, plain bytes collect in textBuffer (or in horTabBuffer while a
 * horizontal-tab run is open), and line feeds, paper feeds, barcodes, QR codes, bitmaps and cuts
 * queue PrinterItem blocks. printAll formats those blocks into script, and printScript sends the
 * script out. A command whose parameters are cut off at the end of one call is kept in
 * commandBuffer and prepended to the next call's data; DLE EOT replies wait in statusBuffer for
 * getData. All of this state lives in one shared object and its fields are used without locking.
 */
package app.print.text;

import android.os.Build;
import android.util.Log;

import com.newland.esc.module.printer.TTFPrint;
import com.newland.nsdk.esc.api.ESCPrinter;
import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.printItems.ESCPrinterConfigs;
import com.newland.nsdk.esc.common.printItems.PrinterBarcode;
import com.newland.nsdk.esc.common.printItems.PrinterBitmap;
import com.newland.nsdk.esc.common.printItems.PrinterItem;
import com.newland.nsdk.esc.common.printItems.PrinterQrcode;
import com.newland.nsdk.esc.common.utils.ISOUtils;
import com.newland.nsdk.esc.internal.NSDKExecutor;
import com.newland.nsdk.esc.internal.jni.ESCJNI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ESCPrinterImpl implements ESCPrinter {

    /**
     * Receives every parsed setting and data block; printAll calls its initializePrinter after
     * each flush, so settings made before a flush do not carry over past it.
     */
    public NSDKExecutor executor;
    /**
     * Carry-over for the next exec call: the trailing bytes of an incomplete command, or the
     * unfinished text of the last line. concat prepends it to the next call's data.
     */
    public ByteArrayOutputStream commandBuffer;
    /**
     * One reply byte per DLE EOT query, in arrival order; getData hands them out oldest first and
     * removes what it returns.
     */
    public ByteArrayOutputStream statusBuffer;
    /**
     * Blocks queued in order until printAll formats each one into script and then empties the
     * list.
     */
    public List<PrinterItem> scriptBlocks;
    public List<byte[]> pendingChunks;
    /**
     * Bytes of the current line not yet printed. Only the first textLength bytes are valid. exec
     * reallocates it on each call with room for the carried-over bytes plus the new data.
     */
    public ByteBuffer textBuffer = ByteBuffer.allocate(0);
    /**
     * Number of tab cells still to be filled in the current run. ESC D with n stops sets it to n −
     * 1, each multi-stop HT flush lowers it by one, and −1 means no run is open.
     */
    public int horTabRemaining = -1;
    /**
     * Copy of an incomplete QR store command, written to the carry-over buffer as well; ESC @ and
     * printAll set it back to null.
     */
    public byte[] pendingData;
    /**
     * Number of stops in the most recent ESC D; horTabRemaining starts from this value minus one.
     */
    public int lastTabLength = 0;
    /**
     * Text bytes received while inside a tab run; the next HT or LF passes them to
     * executor.setHorTab as one cell.
     */
    public ByteArrayOutputStream horTabBuffer;
    public ByteArrayOutputStream spareBuffer;
    /**
     * True while text should go to horTabBuffer instead of textBuffer. Each HT recomputes it as
     * horTabRemaining >= 0, and an LF that closes the run clears it.
     */
    public boolean inHorTab;
    /**
     * One-based index of the next tab cell handed to setHorTab. It resets to 1 on ESC @ and when
     * an LF closes a run.
     */
    public int horTabIndex = 1;
    /**
     * Byte count in horTabBuffer; zero means the next HT or LF has no cell to flush.
     */
    public int horTabDataLength = 0;
    /**
     * Set by an ESC D that lists a single stop. The next HT flush then passes 1 as the remaining
     * count and clears this flag, without lowering horTabRemaining.
     */
    public boolean singleTabPending;
    /**
     * First stop of the first ESC D since the last reset. When a second ESC D has been seen, it is
     * registered again through setTempTabs before a single-stop flush.
     */
    public int tempTabPosition = 0;
    /**
     * Number of ESC D commands seen since ESC @ or since an LF closed a tab run.
     */
    public int horTabCount = 0;
    public Map<Integer, Integer> tabPositions = new HashMap<Integer, Integer>();

    /**
     * Absolute positions from ESC $, in arrival order; the array doubles when full. sameLineIndex
     * reads them back when a text segment that follows a command is placed on the line, and each
     * LF with text and each printAll replace it with a fresh 32-slot array.
     */
    public int[] sameLineOffsets = new int[32];
    /**
     * Index of the next stored ESC $ offset to apply to a same-line text segment.
     */
    public int sameLineIndex = 0;
    /**
     * Number of offsets stored in sameLineOffsets; it is also the write position for the next ESC
     * $.
     */
    public int absoluteOffsetCount = 0;
    /**
     * Text bytes of the current segment since the last command; they are sent as same-line text
     * when a command is followed by more text.
     */
    public ByteArrayOutputStream sameLineBuffer;
    /**
     * Length of the segment in sameLineBuffer. A positive value when text follows a command is
     * what triggers setSameLineText.
     */
    public int lastSameLineLength = 0;
    /**
     * Count of valid bytes in textBuffer. Reads use this count and not the buffer's position.
     */
    public int textLength = 0;
    /**
     * Keeps "isCommand" as the string "true" or "false" between exec calls. The constructor seeds
     * it, so the lookup in exec always finds a value.
     */
    public Map<String, String> flags = new HashMap<String, String>();
    /**
     * Volatile, so getInstance's unlocked first check never sees a partly constructed object.
     */
    public static volatile ESCPrinterImpl instance;
    /**
     * Script text gathered by printAll; printScript sends it and replaces it with an empty
     * builder.
     */
    public StringBuilder script;

    /**
     * Double-checked locking: the check inside the lock stops two threads that both saw null from
     * each creating an instance. The constructor is public, so other instances can still be made
     * directly.
     */
    public static ESCPrinterImpl getInstance() {
        if (instance == null) {
            synchronized (ESCPrinterImpl.class) {
                if (instance == null) {
                    instance = new ESCPrinterImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Sets up the buffers, initializes the native print module and calls NDK_PrnInit with 0, then
     * seeds the command flag so exec's flag lookup cannot fail.
     */
    public ESCPrinterImpl() {
        executor = new NSDKExecutor();
        commandBuffer = new ByteArrayOutputStream();
        statusBuffer = new ByteArrayOutputStream();
        scriptBlocks = new ArrayList<PrinterItem>();
        pendingChunks = new ArrayList<byte[]>();
        horTabBuffer = new ByteArrayOutputStream();
        spareBuffer = new ByteArrayOutputStream();
        script = new StringBuilder();

        sameLineBuffer = new ByteArrayOutputStream();
        ESCJNI.getInstance().NDK_PrnModuleInit();
        ESCJNI.getInstance().NDK_PrnInit(0);
        setCommandFlag(false);
    }

    /**
     * Parses one chunk of ESC/POS data, carrying partial commands and unfinished text over to the
     * next call. It throws code −1 for null data and −6 for an ESC E or ESC G parameter other than
     * 0 or 1; a throw or an early return skips saving the command flag and printing the script at
     * the end.
     */
    @Override
    public void exec(byte[] data) throws ESCPrinterException {
        if (data != null) {

            // The leftover from the previous call goes first, and the cache is emptied at once, so
            // it never holds more than the newest leftover.
            data = concat(commandBuffer.toByteArray(), data);
            commandBuffer.reset();
            // Local copy of the data length that the bounds checks use; the GS v 0 merge branch
            // updates it together with data.
            int length = data.length;
            //the unprinted text of the current line from the last call
            textBuffer = ByteBuffer.allocate(textLength + data.length).put(textBuffer.array(), 0, textLength);
            Log.d("ESCPrinterImpl", "data for extraction: " + ISOUtils.hexString(data));

            // Restores whether the previous call ended on a command; if it did, the first text
            // byte here starts a new same-line segment.
            boolean isCommand = flags.get("isCommand").equals("true");
            for (int i = 0; i < data.length; i++) {
                int remaining;

                // HT closes the cell collected since the previous HT. Example: ESC D with 3 stops
                // sets remaining to 2; HT opens the run, "A" HT flushes (A, 1, 2), "B" HT flushes
                // (B, 2, 1), then "C" LF flushes (C, 3, 0) and resets the run.
                if (data[i] == (byte) 0x09) { //HT 水平打印任务
                    isCommand = true;
                    // With nothing collected, for example on the HT that opens a run, no cell is
                    // sent and only inHorTab is recomputed.
                    if(horTabDataLength != 0){
                        byte[] horData = new byte[horTabDataLength];
                        System.arraycopy(horTabBuffer.toByteArray(), 0, horData, 0, horTabDataLength);
                        if(singleTabPending) {
                            // Only when this is the second ESC D since the reset is the first
                            // run's first stop re-registered as a temporary tab.
                            if(horTabCount == 2){
                                executor.setTempTabs(tempTabPosition, true); //add a temporary horizontal tab
                            }
                            executor.setHorTab(horData, horTabIndex, 1);
                            horTabIndex++;
                            horTabDataLength = 0;
                            horTabBuffer.reset();
                            singleTabPending = false;
                        }else{
                            executor.setHorTab(horData, horTabIndex, horTabRemaining);
                            horTabIndex++;
                            horTabRemaining--;
                            horTabDataLength = 0;
                            horTabBuffer.reset();
                        }
                    }

                    // Once HT flushes have taken horTabRemaining below zero, later text goes back
                    // to textBuffer.
                    inHorTab = horTabRemaining >= 0;
                } else if (data[i] == 0x1B) {
                    i++;
                    // ESC was the last byte, so it is cached in case its command byte arrives in
                    // the next call.
                    if (data.length - i <= 0) {
                        writeBytes(commandBuffer, new byte[]{data[i-1]});
                    } else if (data[i] == (byte) 0x20) { //ESC SP 设置右侧间隔
                        i++;
                        isCommand = true;
                        // Pattern shared by the one-parameter commands: if the parameter byte is
                        // present it is used; if not, ESC and the command byte are cached for the
                        // next call.
                        if (hasRemaining(length, i, 1)) {
                            executor.setCharacterRightSpacing(data[i]);
                        } else {
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x21) { //ESC ! 设置打印模式
                        isCommand = true;
                        i++;
                        if (hasRemaining(length, i, 1)) {
                            Log.d("ESCPrinterImpl", (data[i] & 0xff) + " ");
                            // Masking with 0xff passes the mode as 0–255 rather than as a negative
                            // byte value.
                            executor.setPrnMode(data[i] & 0xff);
                        } else {
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == 0x24) { //ESC $ 设置绝对打印位置
                        isCommand = true;
                        i++;
                        // Offset = nL + 256 × nH, so 0x40 0x01 gives 64 + 256 = 320. It is stored
                        // for same-line text and also sent to the executor.
                        if (hasRemaining(length, i, 2)) {
                            int nL = data[i] & 0xff;
                            int nH = data[++i] & 0xff;
                            int absoluteOffset = nL + 256 * nH;
                            Log.d("ESCPrinterImpl", "absoluteOffset:" + absoluteOffset);
                            // A 33rd offset grows the array from 32 to 64 slots.
                            if (absoluteOffsetCount >= sameLineOffsets.length) {
                                sameLineOffsets = Arrays.copyOf(sameLineOffsets, sameLineOffsets.length * 2);
                            }
                            sameLineOffsets[absoluteOffsetCount] = absoluteOffset;
                            absoluteOffsetCount++;
                            executor.setAbsolutePosition(nL, nH);
                            Log.d("ESCPrinterImpl", "1B 24, i:" + i);
                        } else {
                            // Caches from the ESC, at i − 2, to the end of the data, so a partial
                            // nL is kept too.
                            byte[] temp = new byte[length - i + 2];
                            System.arraycopy(data, i - 2, temp, 0, length - i + 2);
                            writeBytes(commandBuffer, temp);
                        }
                    } else if (data[i] == 0x2A) { //ESC * 设置位图模式
                        isCommand = true;
                        i++;
                        // ESC * needs m, nL and nH, then w × h / 8 data bytes. h is 24 for m 32 or
                        // 33 and 8 for m 0 or 1; any other m gives h 0 and an empty bitmap. For
                        // example, m = 33 and w = 10 need 10 × 24 / 8 = 30 bytes.
                        if (hasRemaining(length, i, 3)) {
                            byte m = data[i++];
                            byte nL = data[i++];
                            byte nH = data[i++];
                            int w = (nL & 0xff) + (256 * (nH & 0xff));
                            int h = 0;
                            if (m == 0x21 || m == 0x20) {
                                h = 24; //24-dot density for m = 32, 33
                            } else if (m == 0 || m == 1) {
                                h = 8;
                            }
                            int dataLength = w * h / 8;
                            if (hasRemaining(length, i, dataLength)) {
                                byte[] bitmapData = new byte[dataLength];
                                System.arraycopy(data, i, bitmapData, 0, bitmapData.length);
                                // After the bitmap, a CR LF pair is consumed whole, a following
                                // non-line-end byte is left for the next pass, and otherwise one
                                // following CR or LF (or the end) is skipped.
                                if(hasRemaining(length, i + bitmapData.length, 2)
                                        && data[i + bitmapData.length] == 0x0D && data[i+bitmapData.length + 1] == 0x0A){
                                    i = i+bitmapData.length + 1;
                                }else if(hasRemaining(length, i + bitmapData.length, 1) && data[i + bitmapData.length] != 0x0A && data[i + bitmapData.length] != 0x0D){
                                    i = i+bitmapData.length - 1;
                                }else{
                                    i = i+bitmapData.length;
                                }
                                Log.d("ESCPrinterImpl", String.format("m[%d], w[%d],h[%d], data[%s], dataLen[%d]", m, w, h, ISOUtils.hexString(bitmapData), dataLength));
                                executor.setBitmapMode(m, w, h, bitmapData);
                                PrinterBitmap bitmapPrint = new PrinterBitmap();

                                // Flushes queued blocks and sends the script now, so everything
                                // before the bitmap prints first.
                                printAll();
                                printScript(script.toString());
                                bitmapPrint.format();
                            } else {
                                // Incomplete bitmap: i is five bytes past the ESC, so the ESC and
                                // everything after it are cached and the rest of this call is
                                // skipped.
                                byte[] temp = new byte[length - i + 5];
                                System.arraycopy(data, i - 5, temp, 0, length - i + 5);
                                writeBytes(commandBuffer, temp);
                                i = length;
                            }
                        } else {
                            // Incomplete header: ESC * and whatever header bytes exist are cached,
                            // and parsing of this call stops.
                            byte[] temp = new byte[length - i + 2];
                            System.arraycopy(data, i - 2, temp, 0, length - i + 2);
                            writeBytes(commandBuffer, temp);
                            i = length;
                        }
                    } else if (data[i] == 0x2D) { //ESC - 下划线模式
                        isCommand = true;
                        i++;
                        if(hasRemaining(length, i, 1)) {
                            executor.setUnderlineMode(data[i]);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == 0x32) { //ESC 2
                        isCommand = true;
                        executor.setDefaultLineSpacing();
                    } else if (data[i] == 0x33) { //ESC 3  设置行间距
                        isCommand = true;
                        i++;
                        if(hasRemaining(length, i, 1)) {
                            executor.setLineSpacing(data[i]);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x40) {//ESC @ 初始化打印机
                        isCommand = true;
                        horTabIndex = 1;
                        horTabCount = 0;
                        executor.initializePrinter();
                        textBuffer.clear();
                        textLength = 0;
                        scriptBlocks.clear();
                        pendingData = null;
                        commandBuffer.reset();
                        tabPositions.clear();
                    } else if (data[i] == (byte) 0x44) { //ESC D 设置水平打印位置
                        isCommand = true;
                        i++;
                        // The stop list ends at a 0x00 or at the end of the data. For example, 08
                        // 10 18 00 gives three stops and a remaining count of 2; i ends on the
                        // NUL, which the loop step then skips.
                        if (hasRemaining(length, i, 1)) {
                            int lengthTemp = 0;
                            while (i<data.length && data[i] != 0x00) {
                                lengthTemp++;
                                i++;
                            }
                            if(lengthTemp !=0) {
                                byte[] horTabs = new byte[lengthTemp];
                                i -= lengthTemp;
                                System.arraycopy(data, i, horTabs, 0, lengthTemp);
                                lastTabLength = lengthTemp;
                                horTabRemaining = lastTabLength - 1;
                                executor.addHorTabs(horTabs);
                                // Only the first ESC D since a reset records its first stop for
                                // later reuse.
                                if(horTabCount == 0){
                                    tempTabPosition = horTabs[0];
                                }
                                horTabCount++;

                                if (lengthTemp == 1){
                                    singleTabPending = true;
                                }
                            }
                            i += lengthTemp;
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }

                    } else if (data[i] == (byte) 0x45) { //ESC E 选择/取消加强打印
                        isCommand = true;
                        i++;
                        Log.d("ESCPrinterImpl", "1B 45, i:" + i);
                        if (hasRemaining(length, i, 1)) {
                            // Only 0 and 1 are accepted; any other value throws with −6, leaving
                            // the rest of the data unparsed and the command flag unsaved.
                            if(data[i] == (byte) 0x00) {
                                executor.setDoubleStrike(false);
                            }else if(data[i] == (byte) 0x01 ) {
                                executor.setDoubleStrike(true);
                            }else{
                                throw new ESCPrinterException(-6, "ESC POS command parameters error.");
                            }
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x47) { //ESC G 选择/取消加强型打印
                        isCommand = true;
                        i++;
                        if (hasRemaining(length, i, 1)) {
                            if(data[i] == (byte) 0x00) {
                                executor.setDoubleStrike(false);
                            }else if(data[i] == (byte) 0x01 ) {
                                executor.setDoubleStrike(true);
                            }else{
                                throw new ESCPrinterException(-6, "ESC POS command parameters error.");
                            }
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x4A) { //ESC J 走纸n点行
                        isCommand = true;
                        i++;
                        if(hasRemaining(length, i, 1)) {
                            // ESC J queues the unfinished line as a print-line block before the
                            // flush, so the text prints ahead of the paper feed.
                            if (textLength != 0) {
                                if (textBuffer.hasArray()) {
                                    byte[] dataForPrint = new byte[textLength];
                                    System.arraycopy(textBuffer.array(), 0, dataForPrint, 0, textLength);
                                    executor.addText(dataForPrint);
                                    PrinterItem printCommand = new PrintLineBuilder();
                                    scriptBlocks.add(printCommand);
                                }
                            }
                            printAll();
                            printScript(script.toString());
                            // The feed is issued only after the script has been sent.
                            executor.setPrnAndFeedPaper(data[i]);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x4D) { //ESC M 选择字型
                        isCommand = true;
                        i++;
                        if(hasRemaining(length, i, 1)) {
                            executor.setFont(data[i]);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x52) { //ESC R
                        isCommand = true;
                        i++;
                        if (hasRemaining(length, i, 1)) {
                            executor.setInternationalCharset(data[i]);
                        } else {
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x56) { //ESC V 选择字旋转
                        isCommand = true;
                        i++;
                        if(hasRemaining(length, i, 1)) {
                            executor.setRotate(data[i]);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x5C) { //ESC \ 设置相对打印位置
                        isCommand = true;
                        i++;
                        if(hasRemaining(length, i, 2)) {
                            byte nL = data[i];
                            byte nH = data[++i];
                            executor.setAbsolutePrnPosition(nL, nH);
                        }else{
                            byte[] temp = new byte[length - i + 2];
                            System.arraycopy(data, i-2, temp, 0, length - i + 2);
                            writeBytes(commandBuffer, temp);
                        }
                    } else if (data[i] == (byte) 0x61) { //ESC a 设置打印区对齐
                        isCommand = true;
                        i++;
                        Log.d("ESCPrinterImpl", "1B 61, i:" + i);
                        if(hasRemaining(length, i, 1)) {
                            executor.setMarginMode(data[i] & 0xff);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if (data[i] == (byte) 0x64) { //ESC d  print x lines
                        isCommand = true;
                        Log.d("ESCPrinterImpl", "enter 1B 64:" + i);
                        i++;
                        if(hasRemaining(length, i, 1)) {
                            if (textLength != 0) {
                                if (textBuffer.hasArray()) {
                                    byte[] dataForPrint = new byte[textLength];
                                    System.arraycopy(textBuffer.array(), 0, dataForPrint, 0, textLength);
                                    executor.addText(dataForPrint);
                                    PrinterItem printCommand = new PrintLineBuilder();
                                    scriptBlocks.add(printCommand);
                                }
                            }
                            printAll();
                            printScript(script.toString());
                            executor.printAndFeedLines(data[i]);
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if(data[i] == (byte) 0x74) { //ESC t
                        isCommand = true;
                        i++;
                        Log.d("ESCPrinterImpl", "1B 74, i:" + i);
                        if(hasRemaining(length, i, 1)) {
                            // Only parameter 17 is acted on; any other value is consumed and
                            // ignored.
                            if (data[i] == 17) {
                                Log.d("ESCPrinterImpl", "data:" + data[i]);
                                executor.setInternationalCharset(data[i]);
                            }
                        }else{
                            writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                        }
                    } else if(data[i] == (byte) 0x7B) { //ESC {
                        isCommand = true;
                        i++;
                        // A missing parameter is not cached, unlike the other one-parameter
                        // commands.
                        if(hasRemaining(length, i, 1)) {
                            executor.setReversedMode(data[i]);
                        }
                    }else{
                        // Unknown ESC command: the ESC is dropped and the byte after it is stored
                        // as line text.
                        textBuffer.put(data[i]);
                        textLength++;
                        continue;
                    }
                } else if (data[i] == (byte) 0x1C) {
                    i++;
                    if (data.length - i > 0) {
                        if (data[i] == 0x26) { //FS &
                            isCommand = true;
                            // FS & consumes its parameter byte without any executor call.
                            if(hasRemaining(length, ++i, 1)) {

                            }else{
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        }else if(data[i] == 0x2E) { //FS.
                            isCommand = true;
                            executor.setChineseCharacterUnSelected();

                        } else if(data[i] == 0x21) { //FS!
                            isCommand = true;
                            if(hasRemaining(length, ++i, 1)) {
                                executor.setChineseCharacterMode(data[i] & 0xff);
                            }else{
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        }else if(data[i] == 0x2D) { //FS-
                            isCommand = true;
                            if(hasRemaining(length, ++i, 1)) {
                                executor.setChineseCharacterUnderline(data[i]);
                            }else{
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        }else if(data[i] == 0x53) { //FS S
                            isCommand = true;
                            // FS S takes two parameter bytes and passes both as unsigned values.
                            if(hasRemaining(length, ++i, 2)) {
                                byte leftAndRight=data[i];
                                byte right=data[++i];
                                executor.setChineseCharacterMargin(leftAndRight&0xff,right&0xff);
                            }else{
                                byte[] temp = new byte[length - i + 2];
                                System.arraycopy(data, i - 2, temp, 0, length - i + 2);
                                writeBytes(commandBuffer, temp);
                            }
                        }else if(data[i] == 0x57) { //FS W
                            isCommand = true;
                            if(hasRemaining(length, ++i, 1)) {
                                executor.setChineseCharacterDoubleWidthOrHeight(data[i]);
                            }else{
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        }else {
                            // Unknown FS command: the FS is dropped and the byte after it becomes
                            // line text.
                            textBuffer.put(data[i]);
                            textLength++;
                            continue;
                        }

                    }else{
                        // A lone FS at the end of the data is cached for the next call.
                        writeBytes(commandBuffer, new byte[]{data[i-1]});
                    }
                } else if (data[i] == (byte) 0x10) {
                    isCommand = true;
                    // DLE EOT n queues one reply byte. n 1 gives 22; n 2 gives 50 when status is
                    // 2, else 18; n 3 gives 82 when status is 3 or 4, else 18; n 4 gives 126 when
                    // status is 2, else 18; any other n gives 22.
                    if (hasRemaining(length, ++i, 2)) {
                        if (data[i] == 0x04) {
                            i++;
                            int status = executor.getPrinterStatus();
                            Log.d("ESCPrinterImpl", "printer status:" + status);
                            if (data[i] == 0x01) {
                                writeBytes(statusBuffer, new byte[]{22});
                            } else if (data[i] == 0x02) {
                                if (status == 2) {
                                    writeBytes(statusBuffer, new byte[]{50});
                                } else {
                                    writeBytes(statusBuffer, new byte[]{18});
                                }
                            } else if (data[i] == 0x03) {
                                if (status == 3 || status == 4) {
                                    writeBytes(statusBuffer, new byte[]{82});
                                } else {
                                    writeBytes(statusBuffer, new byte[]{18});
                                }
                            } else if (data[i] == 0x04) {
                                if (status == 2) {
                                    writeBytes(statusBuffer, new byte[]{126});
                                } else {
                                    writeBytes(statusBuffer, new byte[]{18});
                                }
                            } else {
                                writeBytes(statusBuffer, new byte[]{22});
                            }
                        } else {
                            writeBytes(commandBuffer, new byte[]{data[i]});
                        }
                    } else {
                        // Fewer than two bytes follow DLE, so the DLE and what follows are cached.
                        byte[] temp = new byte[length - i + 1];
                        System.arraycopy(data, i - 1, temp, 0, length - i + 1);
                        writeBytes(commandBuffer, temp);
                    }
                } else if (data[i] == (byte) 0x0A) { // LF

                    isCommand = true;
                    // Only when the run is on its last cell does LF flush the collected bytes as
                    // the final cell and close the run.
                    if (horTabRemaining == 0) {
                        if(horTabDataLength != 0){
                            byte[] horData = new byte[horTabDataLength];
                            System.arraycopy(horTabBuffer.toByteArray(), 0, horData, 0, horTabDataLength);
                            executor.setHorTab(horData, horTabIndex, 0);
                            inHorTab = false;
                            PrinterItem printCommand = new PrintLineBuilder();
                            scriptBlocks.add(printCommand);
                            horTabBuffer.reset();
                            horTabDataLength = 0;
                            horTabRemaining = 0;
                            horTabIndex = 1;
                            horTabCount = 0;
                        }
                    }
                    // Line text is sent inside setSameLine(true/false), and the stored ESC $
                    // offsets are dropped afterwards, so positions apply to one line only.
                    if(textLength != 0){
                        byte[] dataForPrint = new byte[textLength];
                        System.arraycopy(textBuffer.array(), 0, dataForPrint, 0, textLength);
                        executor.setSameLine(true);
                        Log.d("ESCPrinterImpl", "textData:"+ISOUtils.hexString(dataForPrint));
                        executor.addText(dataForPrint);
                        PrinterItem printCommand = new PrintLineBuilder();
                        scriptBlocks.add(printCommand);
                        executor.setSameLine(false);
                        absoluteOffsetCount = 0;
                        sameLineIndex = 0;
                        sameLineOffsets = new int[32];
                        lastSameLineLength = 0;
                    }
                    // Runs on every LF, even with no text, so the executor is reinitialized after
                    // each line.
                    printAll();

                } else if (data[i] == (byte) 0x1D) {
                    i++;
                    if (data.length - i > 0) {
                        if (data[i] == 0x21) { //GS ! 选择字符大小
                            isCommand = true;
                            i++;
                            Log.d("ESCPrinterImpl", "1D 21, i:" + i);
                            if (hasRemaining(length, i, 1)) {
                                executor.setCharacterSize(data[i]);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x28 && i + 1 < length && data[i + 1] == 0x6B) { //GS ( k 二维码
                            isCommand = true;
                            if (hasRemaining(length, i, 7)) {
                                Log.d("ESCPrinterImpl", "qrcode");
                                byte fn = data[i + 5];
                                if (fn == 0x43) { //module size
                                    i += 6;
                                    byte size = data[i];
                                    // Sizes 1–16 become size × 24 (for example 4 gives 96); any
                                    // other size gives 3.
                                    int qrWidth = size * 24;
                                    if (size < 1 || size > 16) {
                                        qrWidth = 3;
                                    }
                                    executor.addQrWidth(qrWidth);
                                } else if (fn == 0x45) { //error correction level
                                    i += 6;
                                    // Subtracting 48 turns an ASCII digit into its value, so 0x31
                                    // gives level 1.
                                    byte level = (byte) (data[i] - 48);
                                    executor.addQrLevel(level);
                                } else if (fn == 0x50) { //store data
                                    // Data length is pL + pH × 256 − 3, so 15 and 0 give 12; a
                                    // result below zero is treated as 0.
                                    int qrLength = (data[i + 2] & 0xff) + (data[i + 3] & 0xff) * 256 - 3;
                                    if (qrLength < 0) {
                                        qrLength = 0;
                                    }
                                    if (hasRemaining(length, i + 7, qrLength)) {
                                        byte[] qrData = new byte[qrLength];
                                        System.arraycopy(data, i + 7, qrData, 0, qrLength);
                                        Log.d("ESCPrinterImpl", ISOUtils.hexString(qrData));
                                        // The data sits at i + 7 up to i + 6 + qrLength, so this
                                        // leaves i on the last data byte.
                                        i += qrLength + 6;
                                        executor.addQrcodeData(qrData);
                                    } else {
                                        // Incomplete store command: copies from the GS, at i − 1,
                                        // to the end into both pendingData and the cache, and
                                        // skips the rest of this call.
                                        pendingData = new byte[length - i + 1];
                                        System.arraycopy(data, i - 1, pendingData, 0, length - i + 1);
                                        writeBytes(commandBuffer, pendingData);
                                        i = length;
                                    }
                                } else if (fn == 0x51) { //print
                                    Log.d("ESCPrinterImpl", "Print qrcode");
                                    i += 6;
                                    Log.d("ESCPrinterImpl", ISOUtils.hexString(ESCPrinterConfigs.getInstance().getCustomFontData()));
                                    // The print function queues a QR block and flushes it at once.
                                    PrinterItem qrcodePrint = new PrinterQrcode();
                                    scriptBlocks.add(qrcodePrint);
                                    printAll();
                                }
                            } else {
                                // Fewer than seven bytes from '(' on, so the whole partial command
                                // is cached and parsing of this call stops.
                                byte[] temp = new byte[length - i + 1];
                                System.arraycopy(data, i - 1, temp, 0, length - i + 1);
                                writeBytes(commandBuffer, temp);
                                i = length;
                            }
                        } else if (data[i] == 0x42) { //GS B 反白打印
                            isCommand = true;
                            if (hasRemaining(length, ++i, 1)) {
                                executor.setReversedMode(data[i]);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x48) { //GS H HRI字符位置
                            isCommand = true;
                            if (hasRemaining(length, ++i, 1)) {
                                executor.setHRICharacterPosition(data[i]);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x4C) { //GS L 设置左边距
                            isCommand = true;
                            if (hasRemaining(length, ++i, 2)) {
                                byte nL = data[i];
                                byte nH = data[++i];
                                // Left margin is passed as unsigned low and high bytes.
                                executor.setMarginLeft(nL & 0xff, nH & 0xff);
                            } else {
                                byte[] temp = new byte[length - i + 2];
                                System.arraycopy(data, i - 2, temp, 0, length - i + 2);
                                writeBytes(commandBuffer, temp);
                            }
                        } else if (data[i] == 0x50) { //GS P 设置横向和纵向移动单位
                            isCommand = true;
                            if (hasRemaining(length, ++i, 2)) {
                                byte x = data[i];
                                byte y = data[++i];
                                executor.setVerAndHorMotionUint(x & 0xff, y & 0xff);
                            } else {
                                byte[] temp = new byte[length - i + 2];
                                System.arraycopy(data, i - 2, temp, 0, length - i + 2);
                                writeBytes(commandBuffer, temp);
                            }
                        } else if (data[i] == 0x57) { //GS W 设置打印区域宽度
                            isCommand = true;
                            if (hasRemaining(length, ++i, 2)) {
                                // Width = nL + nH × 256, so 0x80 0x01 gives 128 + 256 = 384.
                                int areaWidth = (data[i] & 0xff) + (data[++i] & 0xff) * 256;
                                executor.setPrintingAreaWidth(areaWidth);
                            } else {
                                byte[] temp = new byte[length - i + 2];
                                System.arraycopy(data, i - 2, temp, 0, length - i + 2);
                                writeBytes(commandBuffer, temp);
                            }
                        } else if (data[i] == 0x66) { //GS f HRI字体
                            isCommand = true;
                            if (hasRemaining(length, ++i, 1)) {
                                executor.setHriCharacterFont(data[i]);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x68) { //GS h 条码高度
                            isCommand = true;
                            if (hasRemaining(length, ++i, 1)) {
                                int barcodeHeight = data[i] & 0xff;
                                executor.setBarcodeHeight(barcodeHeight);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x76 && i + 1 < length && data[i + 1] == 0x30) { //GS v 0 光栅位图
                            isCommand = true;
                            // Returning here leaves the rest of the data unparsed and skips saving
                            // the command flag and printing the script.
                            if (length - i < 7) {
                                //incomplete header: keep the command in the cache for the next call
                                byte[] temp = new byte[length - i + 1];
                                System.arraycopy(data, i - 1, temp, 0, length - i + 1);
                                writeBytes(commandBuffer, temp);
                                return;
                            }
                            byte m = data[i + 2];
                            byte xL = data[i + 3];
                            byte xH = data[i + 4];
                            byte yL = data[i + 5];
                            byte yH = data[i + 6];
                            int yHPos = i + 6;
                            // The byte count is the width in bytes times the height, computed as a
                            // long because the product can exceed the int range. For example, xL
                            // 48 and yL 100 give 4800 bytes and a width of 48 × 8 = 384 dots.
                            long imageSize = (long) ((xL & 0xff) + (xH & 0xff) * 256) * ((yL & 0xff) + (yH & 0xff) * 256);
                            int available = data.length - yHPos - 1;
                            // Not enough image bytes yet: the 8-byte header from GS (at yHPos − 7)
                            // and the bytes present are cached, followed by the older cache
                            // contents.
                            if (imageSize > available) {
                                //incomplete image: keep the command in the cache for the next call
                                byte[] temp = new byte[available + 8 + commandBuffer.size()];
                                System.arraycopy(data, yHPos - 7, temp, 0, available + 8);
                                System.arraycopy(commandBuffer.toByteArray(), 0, temp, available + 8, commandBuffer.size());
                                commandBuffer.reset();
                                writeBytes(commandBuffer, temp);
                                return;
                            }
                            int dataLength = (int) imageSize;
                            // When the cached bytes and those present add up to the image size
                            // exactly, data is rebuilt as header, new bytes and cache, and parsing
                            // restarts from index 0 (i = −1 before the loop step).
                            if (commandBuffer.size() > 0 && dataLength == available + commandBuffer.size()) {
                                int mergedLength = available + 8 + commandBuffer.size();
                                byte[] merged = new byte[mergedLength];
                                System.arraycopy(data, yHPos - 7, merged, 0, available + 8);
                                System.arraycopy(commandBuffer.toByteArray(), 0, merged, available + 8, commandBuffer.size());
                                data = Arrays.copyOfRange(merged, 0, mergedLength);
                                length = data.length;
                                //restart parsing from the beginning of the merged data
                                i = -1;
                                commandBuffer.reset();
                            } else {
                                byte[] bitmapData = new byte[dataLength];
                                System.arraycopy(data, yHPos + 1, bitmapData, 0, dataLength);
                                // Leaves i on the last image byte so the loop resumes right after
                                // the image.
                                i = yHPos + dataLength;
                                executor.setBitmapParameters(m, ((xL & 0xff) + (xH & 0xff) * 256) * 8,
                                        (yL & 0xff) + (yH & 0xff) * 256, bitmapData);
                                PrinterItem bitmapPrint = new PrinterBitmap();
                                scriptBlocks.add(bitmapPrint);
                                printAll();
                            }
                        } else if (data[i] == 0x77) { //GS w 条码宽度
                            isCommand = true;
                            if (hasRemaining(length, ++i, 1)) {
                                executor.setBarcodeWidth(data[i] & 0xff);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x6B) { //GS k 打印条码
                            isCommand = true;
                            if (hasRemaining(length, ++i, 1)) {
                                byte m = data[i];
                                Log.d("ESCPrinterImpl", String.valueOf(m));
                                int barcodeLength = 0;
                                // For m 0–6 the data ends with a NUL: barcodeLength counts the
                                // data bytes plus one, so "123" NUL gives 4 and needs m, three
                                // bytes and the NUL.
                                if (m >= 0 && m <= 6) {
                                    //NUL terminated data
                                    barcodeLength = 1;
                                    int pos = i + 1;
                                    while (pos < data.length) {
                                        if (data[pos] == 0) {
                                            Log.d("ESCPrinterImpl", String.valueOf(pos));
                                            break;
                                        }
                                        pos++;
                                        barcodeLength++;
                                    }
                                } else if (m >= 65 && m <= 73) {
                                    //length given by n
                                    if (!hasRemaining(length, i + 1, 1)) {
                                        // The length byte for m 65–73 is missing, so GS k m is
                                        // cached and the loop moves on.
                                        writeBytes(commandBuffer, new byte[]{data[i - 2], data[i - 1], data[i]});
                                        continue;
                                    }
                                    barcodeLength = data[++i] & 0xff;
                                }
                                // One extra byte covers m itself (NUL form) or the n byte (length
                                // form) that i still points at.
                                int requiredLength = barcodeLength + 1;
                                if (hasRemaining(length, i, requiredLength)) {
                                    byte[] barcodeData = null;
                                    if (m >= 0 && m <= 6) {
                                        barcodeData = new byte[barcodeLength - 1];
                                    } else if (m >= 65 && m <= 73) {
                                        barcodeData = new byte[barcodeLength];
                                    }
                                    i++;
                                    if (barcodeData != null) {
                                        System.arraycopy(data, i, barcodeData, 0, barcodeData.length);
                                        executor.setBarcodeDataAndPrint(m, barcodeData);
                                        PrinterItem barcodePrint = new PrinterBarcode();
                                        scriptBlocks.add(barcodePrint);
                                        printAll();
                                    }
                                } else {
                                    // Incomplete barcode: caches from the GS, which is three bytes
                                    // back when i is on n and two bytes back when i is on m.
                                    writeBytes(commandBuffer, Arrays.copyOfRange(data, m >= 65 && m <= 73 ? i - 3 : i - 2, length));
                                }
                                // Leaves i on the NUL (NUL form) or on the last data byte (length
                                // form). For any other m, nothing prints and only m is consumed.
                                i += barcodeLength - 1;
                                Log.d("ESCPrinterImpl", "iii:" + i);
                            } else {
                                writeBytes(commandBuffer, new byte[]{data[i-2], data[i-1]});
                            }
                        } else if (data[i] == 0x56) { //GS V 切纸
                            isCommand = true;
                            if (hasRemaining(length, i, 2)) {
                                // When the command ends the data or the next byte starts another
                                // command (HT, ESC, FS, GS, DLE), only m is consumed; otherwise a
                                // third byte is taken as a parameter too.
                                if (i == data.length - 2 || data[i + 2] == 0x09 || data[i + 2] == 0x1B || data[i + 2] == 0x1C
                                        || data[i + 2] == 0x1D || data[i + 2] == 0x10) {
                                    i++;
                                } else {
                                    i += 2;
                                }
                                // The device model picks the ending: the first model appends feed
                                // and cut lines to the script, which print with the rest at the
                                // end of exec; the second flushes and feeds by 4 pixels; any other
                                // model flushes and feeds by 3.
                                String model = Build.MODEL;
                                if ("CPOS X5".equals(model)) {
                                    script.append("*feedline p:200\n*cut\n");
                                } else if ("X800".equals(model)) {
                                    printAll();
                                    printScript(script.toString());
                                    ESCJNI.getInstance().NDK_PrnFeedByPixel(4);
                                } else {
                                    printAll();
                                    printScript(script.toString());
                                    ESCJNI.getInstance().NDK_PrnFeedByPixel(3);
                                }
                            } else {
                                // Incomplete cut: GS and V are cached for the next call.
                                writeBytes(commandBuffer, new byte[]{data[i-1], data[i]});
                            }
                        } else {
                            // Unknown GS command: the GS is dropped and the byte after it becomes
                            // line text.
                            textBuffer.put(data[i]);
                            textLength++;
                        }
                    } else {
                        // A lone GS at the end of the data is cached for the next call.
                        writeBytes(commandBuffer, new byte[]{data[i-1]});
                    }
                } else {
                    if ((remaining = (length - i)) == 0) {
                        return;
                    }

                    if (!inHorTab) {
                        //put data to textBuffer
                        Log.d("ESCPrinterImpl", "put data to dataForPrint:" + data[i] + "  dataLength:" + textLength);
                        Log.d("ESCPrinterImpl", "isCommand:"+isCommand + " lastDataLen:" + lastSameLineLength);
                        // The first text byte after a command closes the previous segment. For
                        // example, ESC $ 40 00 "AB" ESC $ ... "C" sends "AB" at offset 64 when "C"
                        // arrives, then starts a new segment.
                        if(isCommand){
                            if(lastSameLineLength >0){
                                Log.d("ESCPrinterImpl", "enter here!!!");
                                isCommand = false;
                                byte[] sameLine = new byte[lastSameLineLength];
                                System.arraycopy(sameLineBuffer.toByteArray(), 0, sameLine, 0, lastSameLineLength);
                                executor.setSameLine(true);
                                // Falls back to offset 0 when more segments than stored slots have
                                // been seen.
                                int sameLineOffset = sameLineIndex < sameLineOffsets.length ? sameLineOffsets[sameLineIndex] : 0;
                                Log.d("ESCPrinterImpl", "sameLineOffset2:" + sameLineIndex + "  " + sameLineOffset + "  text:" + new String(sameLine));
                                executor.setSameLineText(sameLineOffset, sameLine);
                                sameLineIndex++;
                                sameLineBuffer.reset();
                                lastSameLineLength = 0;
                                textLength = 0;
                                textBuffer.clear();
                            }else{
                                isCommand = false;
                            }
                        }

                        textBuffer.put(data[i]);
                        writeBytes(sameLineBuffer, new byte[]{data[i]});
                        textLength ++;
                        lastSameLineLength = textLength;
                        // On the last byte of the data, the unfinished line moves into the
                        // carry-over buffer and the text buffers are cleared, so text without a
                        // line feed is parsed again at the start of the next call.
                        if(remaining == 1){
                            commandBuffer.reset();
                            writeBytes(commandBuffer, Arrays.copyOf(textBuffer.array(), textLength));
                            sameLineBuffer.reset();
                            lastSameLineLength = textLength;
                            textLength = 0;
                            textBuffer.clear();
                        }
                    } else {
                        //put data to horData
                        if (horTabRemaining >= 0) {
                            Log.d("ESCPrinterImpl", "put data into horData");
                            horTabBuffer.write(data[i]);
                            horTabDataLength++;
                            Log.d("ESCPrinterImpl", ISOUtils.hexString(horTabBuffer.toByteArray()));
                        }
                    }

                }
            }
            // Saves whether the data ended on a command for the next call, then sends whatever the
            // flushes put into script.
            setCommandFlag(isCommand);
            printScript(script.toString());

        } else {
            throw new ESCPrinterException(-1, "ESC/POS command data is null.");
        }
    }

    /**
     * OutputStream.write(byte[]) declares IOException, so it is caught here, printed and not
     * rethrown.
     */
    public final void writeBytes(ByteArrayOutputStream out , byte[] buffer){
        try {
            out.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the len oldest reply bytes and keeps the rest, so with three stored and len 1 two
     * remain. A len larger than the stored count returns everything and empties the buffer; with
     * nothing stored it throws −1.
     */
    @Override
    public byte[] getData(int len) throws ESCPrinterException {
        byte[] dataForExport;
        if (statusBuffer.size() != 0) {
            if (len <= statusBuffer.toByteArray().length) {
                dataForExport = new byte[len];
                System.arraycopy(statusBuffer.toByteArray(), 0, dataForExport, 0, len);
                byte[] cache = new byte[statusBuffer.toByteArray().length - len];
                System.arraycopy(statusBuffer.toByteArray(), len, cache, 0, statusBuffer.toByteArray().length - len);
                statusBuffer.reset();
                try {
                    statusBuffer.write(cache);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                dataForExport = new byte[statusBuffer.toByteArray().length];
                System.arraycopy(statusBuffer.toByteArray(), 0, dataForExport, 0, statusBuffer.toByteArray().length);
                statusBuffer.reset();
            }
        } else {
            throw new ESCPrinterException(-1, "No status code in cache, please call command(10 04) before this method.");
        }
        return dataForExport;
    }

    @Override
    public void setCustomFont(String name) throws ESCPrinterException {
        ESCPrinterConfigs.getInstance().setFontFiles(name);
    }

    /**
     * Formats each queued block in order and appends the non-empty results to script, then clears
     * the queue, line text, same-line offsets and carry-over buffer and reinitializes the
     * executor. It does not print; callers follow with printScript when the output must go out
     * now.
     */
    public final void printAll() throws ESCPrinterException {
        for (PrinterItem printCommand : scriptBlocks) {
            String s = printCommand.format();
            Log.d("ESCPrinterImpl", "[PrnAll] getScript:" + s);
            if (!s.equals("")) {
                script.append(s);
            }
        }
        Log.d("ESCPrinterImpl", "[prnAll]script:"+script.toString().isEmpty() +" null?:"+script.toString().isEmpty());
        scriptBlocks.clear();
        textBuffer.clear();
        textLength = 0;
        pendingData = null;
        commandBuffer.reset();
        sameLineBuffer.reset();
        executor.initializePrinter();
        absoluteOffsetCount = 0;
        sameLineIndex = 0;
        sameLineOffsets = new int[32];
        lastSameLineLength = 0;

    }

    /**
     * A null or empty first array returns a fresh copy of the second, so the result is always a
     * new array.
     */
    public final byte[] concat(byte[] data1, byte[] data2) {
        byte[] out;
        if (data1 != null && data1.length != 0) {
            Log.d("ESCPrinterImpl", "enter concat 1");
            Log.d("ESCPrinterImpl", "cache length to concat:" + data1.length);
            byte[] copyOrigiginal = new byte[data1.length];
            System.arraycopy(data1, 0, copyOrigiginal, 0, data1.length);
            Log.d("ESCPrinterImpl", "copyOrigiginal:" + ISOUtils.hexString(copyOrigiginal));
            out = new byte[data1.length + data2.length];
            System.arraycopy(copyOrigiginal, 0, out, 0, copyOrigiginal.length);
            System.arraycopy(data2, 0, out, copyOrigiginal.length, data2.length);
            Log.d("ESCPrinterImpl", "concat 1 data: " + ISOUtils.hexString(out));
        } else {
            Log.d("ESCPrinterImpl", "enter concat 2");
            Log.d("ESCPrinterImpl", "data length:" + data2.length);
            out = new byte[data2.length];
            System.arraycopy(data2, 0, out, 0, data2.length);
        }
        return out;
    }

    /**
     * True when at least requiredSpace bytes lie from currentOffset to totalLength: total 10 and
     * offset 8 pass for 2 but not for 3. Every call also empties commandBuffer.
     */
    public final boolean hasRemaining(int totalLength, int currentOffset, int requiredSpace) {
        commandBuffer.reset();
        return (totalLength - currentOffset >= requiredSpace);
    }

    /**
     * The parameter hides the field. A non-empty script is sent as UTF-8 bytes with their byte
     * count and a final argument of 1, and the field is then replaced with an empty builder in
     * every case.
     */
    public final void printScript(String script){
        if(!script.isEmpty()){
            TTFPrint.getInstance().PrintScipt(script.getBytes(StandardCharsets.UTF_8), script.getBytes(StandardCharsets.UTF_8).length, 1);
        }
        this.script = new StringBuilder();
    }

    /**
     * Stores the flag as the string "true" or "false" under "isCommand", the form exec parses back
     * at its next call.
     */
    public final void setCommandFlag(boolean isCommand){
        if(isCommand) {
            flags.put("isCommand", "true");
        }else{
            flags.put("isCommand", "false");
        }
    }

}
