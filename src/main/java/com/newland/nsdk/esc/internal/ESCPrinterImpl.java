/*
 * Parses ESC/POS byte streams passed to exec, turning text and HT, LF, ESC, GS, FS and DLE
 * sequences into calls on an NSDKExecutor and into PrinterItem objects queued in
 * printItemTemplist. flushItems formats the queued items into the shared stringBuilder script and
 * resets per-line state. printText hands that script to the native TTFPrint engine and starts a
 * new builder. A command or trailing text cut short at the end of one call is kept in tempDatabaos
 * and prepended to the next call. DLE EOT queries push one reply byte each into tempStatusdataOS,
 * which getData drains from the front. Field state persists between exec calls, so the order of
 * calls matters.
 */
package com.newland.nsdk.esc.internal;

import android.os.Build;
import android.util.Log;

import com.newland.esc.module.printer.TTFPrint;
import com.newland.nsdk.esc.api.ESCPrinter;
import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.printItems.ESCPrinterConfigs;
import com.newland.nsdk.esc.common.printItems.PrinterBarcode;
import com.newland.nsdk.esc.common.printItems.PrinterBitmap;
import com.newland.nsdk.esc.common.printItems.PrinterItem;
import com.newland.nsdk.esc.common.printItems.PrinterLine2;
import com.newland.nsdk.esc.common.printItems.PrinterQrcode;
import com.newland.nsdk.esc.common.utils.ISOUtils;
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
     * Volatile, so the double-checked locking in getInstance cannot hand another thread a
     * reference to a partly built object.
     */
    public static volatile ESCPrinterImpl mInstance;
    /**
     * Set only by an incomplete GS ( k store-data command, and cleared by ESC @ and by flushItems.
     */
    public byte[] pendingData;
    /**
     * Text bytes of the line being built. Each exec call reallocates it to tempCount plus the
     * call's length, so every byte of the call fits after the carried text.
     */
    public ByteBuffer mByteBufferTempData = ByteBuffer.allocate(0);
    //记录文字个数
    public int tempCount = 0;
    /**
     * Receives every decoded setting. initializePrinter is called on it by ESC @ and by every
     * flushItems.
     */
    public NSDKExecutor nsdkExecutor = new NSDKExecutor();
    /**
     * Bytes of a command or text that ran past the end of a call; exec prepends them to the next
     * call's data. Every hasRemaining check clears it first, so a branch only writes here after
     * its own check has failed.
     */
    public ByteArrayOutputStream tempDatabaos = new ByteArrayOutputStream();
    //缓存状态指令
    public ByteArrayOutputStream tempStatusdataOS = new ByteArrayOutputStream();
    //缓存所需的绘制项
    public List<PrinterItem> printItemTemplist = new ArrayList<>();

    //水平制表符相关状态
    public List<byte[]> tabs = new ArrayList<>();
    /**
     * Counts down through the positions of the last ESC D, so each HT sends its column with a
     * falling index. The value -1 means no positions have been set, and inHorTab is true while
     * this is 0 or more.
     */
    public int tabIndex = -1;
    /**
     * Number of positions in the most recent ESC D.
     */
    public int lastTabLength = 0;
    /**
     * Text bytes typed after an HT, held until the next HT or LF sends them as one tab column;
     * horizontalTabNum counts them.
     */
    public ByteArrayOutputStream horizontalTabTempos = new ByteArrayOutputStream();
    public ByteArrayOutputStream tabBaos = new ByteArrayOutputStream();
    /**
     * One-based ordinal of the next tab column passed to setHorTab. Reset to 1 by ESC @ and by an
     * LF that closes a tab row.
     */
    public int tabsNum = 1;
    /**
     * Must match the byte count in horizontalTabTempos, because the HT and LF branches copy
     * exactly this many bytes out of it.
     */
    public int horizontalTabNum = 0;
    /**
     * Recomputed at each HT. While true, plain text bytes go into horizontalTabTempos instead of
     * the line buffers.
     */
    public boolean inHorTab;
    /**
     * Set when an ESC D gives exactly one position. The next HT with buffered text then sends its
     * column with index 1 and clears this flag.
     */
    public boolean singleTabPending;

    /**
     * First position byte of the first ESC D since the last reset. It is handed to setTempTabs
     * when a second ESC D has been seen.
     */
    public int tempTabPosition = 0;
    /**
     * Counts ESC D commands since ESC @ or since an LF that closed a tab row.
     */
    public int horTabCount = 0;

    /**
     * Cleared by ESC @.
     */
    public Map<Integer, Integer> horizontalTabmap = new HashMap<>();

    //指令和文本混合打印样式下，记录位置
    public int[] absoluteDistance = new int[32];
    /**
     * Which recorded ESC $ position the next same-line text segment is sent with.
     */
    public int absoluteDistanceIndex = 0;
    /**
     * Number of ESC $ positions recorded so far. The check in the ESC $ branch caps it at the
     * array length of 32.
     */
    public int numOfAbsoluteDistances = 0;
    /**
     * Length of the text segment in sameLineBuffer that is waiting for a later text byte or LF to
     * send it.
     */
    public int textlength = 0;

    //是否是指令
    public Map<String, String> isCommandMap = new HashMap<>();


    /**
     * Lazily creates the shared instance. The second null check inside the class lock stops two
     * threads that both saw null from each constructing one.
     */
    public static ESCPrinterImpl getInstance() {
        if (mInstance == null) {
            synchronized (ESCPrinterImpl.class) {
                if (mInstance == null) {
                    mInstance = new ESCPrinterImpl();
                }
            }
        }
        return mInstance;
    }


    /**
     * Holds the bytes of the current text segment alongside mByteBufferTempData. It is emptied
     * when a segment is sent, on the last byte of a call, and by flushItems.
     */
    public ByteArrayOutputStream sameLineBuffer = new ByteArrayOutputStream();

    /**
     * Initializes the native print module and printer before any parsing. Seeding the flag to
     * false puts the isCommand key into isCommandMap; exec reads that key and calls equals on it,
     * so without this the first exec would throw a NullPointerException.
     */
    public ESCPrinterImpl() {
        ESCJNI.getInstance().NDK_PrnModuleInit();
        ESCJNI.getInstance().NDK_PrnInit(0);
        setCommandFlag(false);
    }

    @Override
    public void exec(byte[] command) throws ESCPrinterException {

        // A null command is rejected with code -1 before any state changes.
        if (command == null) {
            throw new ESCPrinterException(-1, "ESC/POS command data is null.");
        } else {
            //上一条命令的残余数据和当前数据合并
            command = concat(tempDatabaos.toByteArray(), command);
            tempDatabaos.reset();

            // Captured once; the hasRemaining checks below measure against this value.
            int total_length = command.length;
            //上一次调用未打印的本行文本
            mByteBufferTempData = ByteBuffer.allocate(tempCount + command.length).put(mByteBufferTempData.array(), 0, tempCount);

            Log.d("ESCPrinterImpl", "data for extraction: " + ISOUtils.hexString(command));
            // Whether the last thing parsed was a command, carried over from the previous call.
            // The text branch uses it to decide whether a text byte starts a new same-line
            // segment.
            boolean isCommand = isCommandMap.get("isCommand").equals("true");
            // Each branch leaves i on the last byte it consumed, and the single increment at the
            // end of the loop moves on to the next unit.
            int i = 0;
            while (i < command.length) {
                //水平制表符
                if (command[i] == 0x09) {
                    // When tab text is buffered, it is sent as one column. Example: an ESC D with
                    // 3 positions sets tabIndex to 2, so the first HT after text sends index 2 and
                    // drops tabIndex to 1, and the next sends index 1.
                    isCommand = true;
                    //有缓存的制表符文本时
                    if (horizontalTabNum != 0) {
                        byte[] value = new byte[horizontalTabNum];
                        System.arraycopy(horizontalTabTempos.toByteArray(), 0, value, 0, horizontalTabNum);
                        //定位到下一个水平位
                        if (singleTabPending) {
                            // The position saved from the first ESC D is passed to setTempTabs
                            // only when exactly two ESC D commands have been seen.
                            if (horTabCount == 2) {
                                nsdkExecutor.setTempTabs(tempTabPosition, true);
                            }
                            nsdkExecutor.setHorTab(value, tabsNum, 1);
                            tabsNum = tabsNum + 1;
                            horizontalTabNum = 0;
                            horizontalTabTempos.reset();
                            singleTabPending = false;
                        } else {
                            nsdkExecutor.setHorTab(value, tabsNum, tabIndex);
                            tabsNum = tabsNum + 1;
                            tabIndex -= 1;
                            horizontalTabNum = 0;
                            horizontalTabTempos.reset();
                        }
                    }
                    //判断标志位
                    inHorTab = tabIndex >= 0;
                } else if (command[i] == 0x1b) {
                    //ESC指令解析
                    //解析后一位
                    i++;
                    // ESC as the very last byte has nothing to select on, so it alone is kept for
                    // the next call.
                    if (command.length - i <= 0) {
                        writeBytes(tempDatabaos, new byte[]{command[i - 1]});
                    } else {
                        //设置打印的右字符率
                        if (command[i] == 0x20) {
                            i++;
                            isCommand = true;
                            // True when the byte at i exists; the same check form is used by every
                            // one-parameter command below.
                            if (hasRemaining(total_length, i, 1)) {
                                nsdkExecutor.setCharacterRightSpacing(command[i]);
                            } else {
                                // Keeps ESC and SP so the next call can supply the parameter.
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x21) {
                            // ESC ! passes the print-mode byte as an unsigned value.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                //设置打印的模式
                                nsdkExecutor.setPrnMode(command[i] & 0xff);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x24) {
                            // ESC $ reads a little-endian absolute position. Example: bytes 0x10
                            // 0x01 give 16 + 1 * 256 = 272.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 2)) {
                                //设定绝对打印位置
                                int position = (command[i++] & 0xff) + (command[i] & 0xff) * 256;
                                // Only the first 32 positions are recorded for same-line text;
                                // later ones still reach the executor.
                                if (numOfAbsoluteDistances < absoluteDistance.length) {
                                    absoluteDistance[numOfAbsoluteDistances] = position;
                                    numOfAbsoluteDistances = numOfAbsoluteDistances + 1;
                                }
                                // The post-increment above leaves i on the high byte, so i - 1 is
                                // the low byte.
                                nsdkExecutor.setAbsolutePosition(command[i - 1] & 0xff, command[i] & 0xff);
                            } else {
                                // Keeps ESC, '$' and any parameter byte that arrived. Example:
                                // data ending ESC $ 0x10 has i on 0x10, so total_length - i + 2 is
                                // 3 bytes.
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                            }
                        } else if (command[i] == 0x2a) {
                            // ESC * is a bit image. Modes 0x20 and 0x21 are 24 dots high, 0x00 and
                            // 0x01 are 8, and any other mode gives 0, which makes the data size 0.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 3)) {
                                byte mode = command[i];
                                byte nL = command[++i];
                                byte nH = command[++i];
                                int dotHeight = 0;
                                if (mode == 0x21 || mode == 0x20) {
                                    dotHeight = 24;
                                } else if (mode == 0x00 || mode == 0x01) {
                                    dotHeight = 8;
                                }
                                int screenWidth = (nL & 0xff) + (nH & 0xff) * 256;
                                // Example: mode 0x21 with nL 0x90 and nH 0x01 gives width 400 and
                                // 24 * 400 / 8 = 1200 data bytes.
                                int bitmapSize = ((dotHeight * screenWidth) / 8);
                                if (hasRemaining(total_length, ++i, bitmapSize)) {
                                    byte[] value = new byte[bitmapSize];
                                    System.arraycopy(command, i, value, 0, bitmapSize);
                                    i = i + bitmapSize;
                                    // After the image, i points at the next byte. A CR LF pair
                                    // moves i onto the LF so both are skipped. A byte that is
                                    // neither CR nor LF moves i back one so the loop parses it
                                    // normally. A lone CR or LF is skipped by the loop's
                                    // increment.
                                    if (hasRemaining(total_length, i, 2) && command[i] == 0x0d && command[i + 1] == 0x0a) {
                                        i = i + 1;
                                    } else if (hasRemaining(total_length, i, 1) && command[i] != 0x0a && command[i] != 0x0d) {
                                        i = i - 1;
                                    }
                                    // Queued items are flushed and the script built so far is
                                    // printed, then format is called on a new PrinterBitmap
                                    // directly rather than through printItemTemplist.
                                    nsdkExecutor.setBitmapMode(mode, screenWidth, dotHeight, value);
                                    PrinterBitmap printerBitmap = new PrinterBitmap();
                                    flushItems();
                                    printText(stringBuilder.toString());
                                    printerBitmap.format();
                                } else {
                                    // i is at the first data byte, so going back 5 keeps ESC, '*',
                                    // m, nL and nH ahead of the partial data. Jumping i to the end
                                    // stops parsing for this call.
                                    byte[] value = new byte[total_length - i + 5];
                                    System.arraycopy(command, i - 5, value, 0, value.length);
                                    writeBytes(tempDatabaos, value);
                                    i = total_length;
                                }
                            } else {
                                // i is at the mode byte, so going back 2 keeps ESC and '*' plus
                                // the partial header.
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                                i = total_length;
                            }
                        } else if (command[i] == 0x2d) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setUnderlineMode(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x32) {
                            // ESC 2 has no parameter, so nothing is read after it.
                            isCommand = true;
                            nsdkExecutor.setDefaultLineSpacing();
                        } else if (command[i] == 0x33) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setLineSpacing(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x40) {
                            // ESC @ resets tab counting, executor settings and font, the pending
                            // line text, queued items and leftover bytes.
                            isCommand = true;
                            tabsNum = 1;
                            horTabCount = 0;
                            nsdkExecutor.initializePrinter();
                            nsdkExecutor.resetFont();
                            mByteBufferTempData.clear();
                            tempCount = 0;
                            printItemTemplist.clear();
                            pendingData = null;
                            tempDatabaos.reset();
                            horizontalTabmap.clear();

                        } else if (command[i] == 0x44) {
                            // ESC D reads tab positions up to a NUL byte or the end of data.
                            // Example: ESC D 08 10 18 00 gives three positions and tabIndex 2, and
                            // i ends on the NUL, which the loop increment skips.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                int tabLength = 0;
                                for (int j1 = i; j1 < command.length; j1++) {
                                    if (command[j1] == 0x00) {
                                        break;
                                    }
                                    tabLength = tabLength + 1;
                                }
                                if (tabLength != 0) {
                                    byte[] value = new byte[tabLength];
                                    System.arraycopy(command, i, value, 0, value.length);
                                    i = i + value.length;
                                    lastTabLength = value.length;
                                    tabIndex = value.length - 1;
                                    nsdkExecutor.addHorTabs(value);
                                    if (horTabCount == 0) {
                                        // Only the first ESC D since a reset sets the saved
                                        // position.
                                        tempTabPosition = value[0];
                                    }
                                    horTabCount = horTabCount + 1;
                                    if (value.length == 1) {
                                        singleTabPending = true;
                                    }
                                }
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x45) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                // Only 0 and 1 are accepted. Any other value throws code -6, which
                                // stops parsing the rest of the call and leaves the command flag
                                // unsaved.
                                if (command[i] == 0x00) {
                                    nsdkExecutor.setDoubleStrike(false);
                                } else if (command[i] == 0x01) {
                                    nsdkExecutor.setDoubleStrike(true);
                                } else {
                                    throw new ESCPrinterException(-6, "ESC POS command parameters error.");
                                }
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x47) {
                            // ESC G is mapped to the same double-strike setting as ESC E, with the
                            // same 0 and 1 rule.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                if (command[i] == 0x00) {
                                    nsdkExecutor.setDoubleStrike(false);
                                } else if (command[i] == 0x01) {
                                    nsdkExecutor.setDoubleStrike(true);
                                } else {
                                    throw new ESCPrinterException(-6, "ESC POS command parameters error.");
                                }
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x4a) {
                            // ESC J sends any pending line text as a line item, then flushes and
                            // prints the script, so the text comes out before the paper feed of n
                            // dots.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                if (tempCount != 0) {
                                    if (mByteBufferTempData.hasArray()) {
                                        byte[] value = new byte[tempCount];
                                        System.arraycopy(mByteBufferTempData.array(), 0, value, 0, tempCount);
                                        nsdkExecutor.addText(value);
                                        PrinterLine2 printItemLine = new PrinterLine2();
                                        printItemTemplist.add(printItemLine);
                                    }
                                }
                                flushItems();
                                printText(stringBuilder.toString());
                                stringBuilder = new StringBuilder();
                                byte feedDots = command[i];
                                nsdkExecutor.setPrnAndFeedPaper(feedDots);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x4d) {
                            // ESC M selects the font from the parameter byte.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setFont(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x52) {
                            // ESC R passes the international character set byte to the executor.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setInternationalCharset(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x56) {
                            // ESC V passes the rotation byte to the executor.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setRotate(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x5c) {
                            // ESC \ passes its low and high bytes as raw signed values.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 2)) {
                                byte nL = command[i];
                                byte nh = command[++i];
                                nsdkExecutor.setAbsolutePrnPosition(nL, nh);
                            } else {
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                            }
                        } else if (command[i] == 0x61) {
                            // ESC a passes the justification byte unsigned. The flag is set only
                            // for 0x02 or 0x50, and nothing in this class clears it.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setMarginMode(command[i] & 0xff);
                                //模式为 0x02 或 0x50 时置位
                                if ((command[i] & 0xff) == 0x02 || (command[i] & 0xff) == 0x50) {
                                    isMarginModeSet = true;
                                }
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x64) {
                            // ESC d mirrors ESC J: pending text is sent and printed first, then
                            // the feed of n lines.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                if (tempCount != 0) {
                                    if (mByteBufferTempData.hasArray()) {
                                        byte[] value = new byte[tempCount];
                                        System.arraycopy(mByteBufferTempData.array(), 0, value, 0, tempCount);
                                        nsdkExecutor.addText(value);
                                        PrinterLine2 printItemLine = new PrinterLine2();
                                        printItemTemplist.add(printItemLine);
                                    }
                                }
                                flushItems();
                                printText(stringBuilder.toString());
                                stringBuilder = new StringBuilder();

                                byte feedLines = command[i];
                                nsdkExecutor.printAndFeedLines(feedLines);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x74) {
                            isCommand = true;
                            // Only the value 0x11 is passed on; any other table byte is consumed
                            // with no effect.
                            if (hasRemaining(total_length, ++i, 1)) {
                                if (command[i] == 0x11) {
                                    Log.d("ESCPrinterImpl", "data:" + command[i]);
                                    nsdkExecutor.setInternationalCharset(command[i]);
                                }
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x7b) {
                            // ESC { passes its byte to the same setReversedMode call as GS B.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setReversedMode(command[i]);
                            }
                        } else {
                            // For an unrecognized second byte, the ESC is dropped and this byte is
                            // treated as line text.
                            mByteBufferTempData.put(command[i]);
                            tempCount = tempCount + 1;
                        }
                    }

                } else if (command[i] == 0x1d) {
                    //GS指令
                    ++i;
                    // The GS branch mirrors ESC: a GS with nothing after it is kept alone for the
                    // next call.
                    if (command.length - i > 0) {
                        if (command[i] == 0x21) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                // GS ! sets the character size from the next byte.
                                nsdkExecutor.setCharacterSize(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x28 && i + 1 < command.length && command[i + 1] == 0x6b) {
                            isCommand = true;
                            if (hasRemaining(total_length, i, 7)) {
                                if (command[i + 5] == 0x43) {
                                    // Module size n becomes n * 24, and n outside 1 to 16 gives 3.
                                    // Example: n = 4 gives 96.
                                    int qrCodeWidth = command[i + 6] * 24;
                                    if (command[i + 6] < 1 || command[i + 6] > 0x10) {
                                        qrCodeWidth = 3;
                                    }
                                    nsdkExecutor.addQrWidth(qrCodeWidth);
                                    i = i + 6;
                                } else if (command[i + 5] == 0x45) {
                                    // The error-level byte is an ASCII digit, so '1' (0x31)
                                    // becomes 1.
                                    byte errorLevel = (byte) (command[i + 6] - '0');
                                    i = i + 6;
                                    nsdkExecutor.addQrLevel(errorLevel);
                                } else if (command[i + 5] == 0x50) {
                                    // The stored data length is pL + pH * 256 minus the 3 bytes
                                    // cn, fn and m. Example: pL 0x0B, pH 0 gives 8 data bytes
                                    // starting at i + 7, and i moves to the last of them.
                                    int qrCodeDataLength = ((command[i + 2] & 0xff) + (command[i + 3] & 0xff) * 256) - 3;
                                    if (qrCodeDataLength >= 0 && hasRemaining(total_length, i + 7, qrCodeDataLength)) {
                                        byte[] value = new byte[qrCodeDataLength];
                                        System.arraycopy(command, i + 7, value, 0, qrCodeDataLength);
                                        Log.d("ESCPrinterImpl", ISOUtils.hexString(value));
                                        i = i + 6 + qrCodeDataLength;
                                        nsdkExecutor.addQrcodeData(value);

                                    } else {
                                        // From i - 1, this keeps GS and the whole unfinished store
                                        // command; the same bytes go to pendingData.
                                        byte[] value = new byte[total_length - i + 1];
                                        System.arraycopy(command, i - 1, value, 0, value.length);
                                        pendingData = value;
                                        writeBytes(tempDatabaos, value);
                                        i = total_length;
                                    }
                                } else if (command[i + 5] == 0x51) {
                                    // The print function queues a QR item and flushes it into the
                                    // script; it reaches the printer at the next printText.
                                    i = i + 6;
                                    Log.d("ESCPrinterImpl", ISOUtils.hexString(ESCPrinterConfigs.getInstance().getCustomFontData()));
                                    PrinterQrcode printerQrcode = new PrinterQrcode();
                                    printItemTemplist.add(printerQrcode);
                                    flushItems();
                                }
                            } else {
                                // From i - 1 this keeps GS onward until 7 bytes are available.
                                byte[] value = new byte[total_length - i + 1];
                                System.arraycopy(command, i - 1, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                                i = total_length;
                            }
                        } else if (command[i] == 0x42) {
                            // GS B passes the reverse-print byte to the executor.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setReversedMode(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x48) {
                            // GS H passes the HRI character position byte to the executor.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setHRICharacterPosition(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x50) {
                            // GS P passes the horizontal and vertical motion units as unsigned
                            // bytes.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 2)) {
                                byte xCoordinate = command[i++];
                                byte yCoordinate = command[i];
                                nsdkExecutor.setVerAndHorMotionUint(xCoordinate & 0xff, yCoordinate & 0xff);
                            } else {
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                            }
                        } else if (command[i] == 0x4c) {
                            // GS L passes the left margin's low and high bytes separately,
                            // unsigned.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 2)) {
                                byte nL = command[i];
                                byte nh = command[++i];
                                nsdkExecutor.setMarginLeft(nL & 0xff, nh & 0xff);
                            } else {
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                            }
                        } else if (command[i] == 0x57) {
                            isCommand = true;
                            // GS W width is little-endian. Example: 0x00 0x02 gives 512.
                            if (hasRemaining(total_length, ++i, 2)) {
                                int printingAreaSize = (command[i++] & 0xff) + (command[i] & 0xff) * 256;
                                nsdkExecutor.setPrintingAreaWidth(printingAreaSize);
                            } else {
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                            }
                        } else if (command[i] == 0x66) {
                            // GS f passes the HRI font byte to the executor.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setHriCharacterFont(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x68) {
                            // GS h passes the barcode height as an unsigned value.
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                int num = command[i] & 0xff;
                                nsdkExecutor.setBarcodeHeight(num);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x76 && i + 1 < command.length && command[i + 1] == 0x30) {
                            //下载和打印点阵
                            isCommand = true;
                            // From 'v' the header needs 'v' '0' m xL xH yL yH, 7 bytes. A shorter
                            // header is kept from GS onward, and the return skips saving the
                            // command flag and printing the script.
                            if (command.length - i < 7) {
                                byte[] header = new byte[command.length - i + 1];
                                System.arraycopy(command, i - 1, header, 0, header.length);
                                writeBytes(tempDatabaos, header);
                                return;
                            }
                            i = i + 2;
                            byte mode = command[i];
                            byte xL = command[++i];
                            byte xH = command[++i];
                            byte yL = command[++i];
                            byte yH = command[++i];
                            // xL + xH * 256 is bytes per row and yL + yH * 256 is rows, so the
                            // product is the data size. It is computed as long and clamped before
                            // the int cast. Example: 48 bytes by 100 rows gives 4800 bytes, and 48
                            // * 8 = 384 dots wide is passed below.
                            long imageSize = (long) ((xL & 0xff) + (xH & 0xff) * 256) * ((yL & 0xff) + (yH & 0xff) * 256);
                            int width = (int) Math.min(imageSize, Integer.MAX_VALUE);
                            // Counts the bytes after yH, which is where i now points.
                            int remaining = command.length - i - 1;
                            if (width > remaining) {
                                byte[] value = new byte[remaining + 8 + tempDatabaos.size()];
                                // GS sits 7 bytes before yH, so 8 header bytes plus the partial
                                // data are kept, followed by any earlier leftover, and the return
                                // ends the call.
                                System.arraycopy(command, i - 7, value, 0, remaining + 8);
                                System.arraycopy(tempDatabaos.toByteArray(), 0, value, remaining + 8, tempDatabaos.size());
                                tempDatabaos.reset();
                                try {
                                    tempDatabaos.write(value);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return;
                            } else if (tempDatabaos.size() > 0 && width == remaining + tempDatabaos.size()) {
                                byte[] value = new byte[remaining + 8 + tempDatabaos.size()];
                                System.arraycopy(command, i - 7, value, 0, remaining + 8);
                                System.arraycopy(tempDatabaos.toByteArray(), 0, value, remaining + 8, tempDatabaos.size());
                                command = Arrays.copyOfRange(value, 0, value.length);
                                tempDatabaos.reset();
                                i = -1;
                            } else {
                                byte[] value = new byte[width];
                                System.arraycopy(command, i + 1, value, 0, value.length);
                                // This points at the last image byte, so the loop increment lands
                                // on the byte after the image.
                                int nextIndex = i + width;
                                nsdkExecutor.setBitmapParameters(mode, ((xL & 0xff) + (xH & 0xff) * 256) * 8,
                                        (yL & 0xff) + (yH & 0xff) * 256, value);
                                PrinterBitmap printerBitmap = new PrinterBitmap();
                                printItemTemplist.add(printerBitmap);
                                flushItems();
                                i = nextIndex;
                            }
                        } else if (command[i] == 0x77) {
                            isCommand = true;
                            // GS w passes the barcode module width as an unsigned value.
                            if (hasRemaining(total_length, ++i, 1)) {
                                nsdkExecutor.setBarcodeWidth(command[i] & 0xff);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x6b) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                byte mode = command[i];
                                Log.d("ESCPrinterImpl", String.valueOf(mode));
                                int options = 0;
                                // Modes 0 to 6 take NUL-terminated data, and options counts 1 plus
                                // the bytes before the NUL. Example: mode 4 with "123" and a NUL
                                // gives options 4 and 3 data bytes, and next lands on the NUL.
                                if (mode >= 0x00 && mode <= 0x06) {
                                    options = options + 1;
                                    for (int j1 = i + 1; j1 < command.length; j1++) {
                                        if (command[j1] == 0x00) {
                                            Log.d("ESCPrinterImpl", String.valueOf(j1));
                                            //j1为当字符串读取到结束符的时候的下标
                                            break;
                                        }
                                        options = options + 1;
                                    }
                                } else if (mode >= 0x41 && mode <= 0x49) {
                                    // Modes 0x41 to 0x49 give the data length in the next byte,
                                    // and i moves onto it. Example: length 5 gives 5 data bytes,
                                    // and next lands on the last of them.
                                    options = ++i < total_length ? command[i] & 0xff : 0;
                                }
                                if (hasRemaining(total_length, i, options + 1)) {
                                    byte[] value = null;
                                    if (mode >= 0x00 && mode <= 0x06) {
                                        value = new byte[options - 1];
                                    } else {
                                        value = new byte[options];
                                    }
                                    System.arraycopy(command, ++i, value, 0, value.length);
                                    nsdkExecutor.setBarcodeDataAndPrint(mode, value);
                                    PrinterBarcode barcodeData = new PrinterBarcode();
                                    printItemTemplist.add(barcodeData);
                                    flushItems();
                                } else {
                                    // Keeps from GS onward; with a length byte, i has moved one
                                    // further, so the start is i - 3.
                                    writeBytes(tempDatabaos, Arrays.copyOfRange(command, mode >= 0x41 && mode <= 0x49 ? i - 3 : i - 2, total_length));
                                }
                                //next为跳过条码数据后的下标
                                int next = i + options - 1;
                                Log.d("ESCPrinterImpl", "next:" + next);
                                i = next;
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x56) {
                            isCommand = true;
                            // GS V needs the mode byte after 'V'. When 'V' is second to last or
                            // the byte after m starts another command (HT, ESC, FS, GS, DLE), only
                            // m is consumed; otherwise the byte after m is taken as a parameter
                            // too.
                            if (hasRemaining(total_length, i, 2)) {
                                if (i == command.length - 2 || command[i + 2] == 0x09 || command[i + 2] == 0x1b
                                        || command[i + 2] == 0x1c || command[i + 2] == 0x1d || command[i + 2] == 0x10) {
                                    i = i + 1;
                                } else {
                                    i = i + 2;
                                }

                                String model = Build.MODEL;
                                // On the first matched Build.MODEL value the feed and cut are
                                // written into the script as text lines. The other paths flush and
                                // print first, then feed by 4 or 3 pixels.
                                if ("CPOS X5".equals(model)) {
                                    stringBuilder.append("*feedline p:200\n*cut\n");

                                } else if ("X800".equals(model)) {
                                    flushItems();
                                    printText(stringBuilder.toString());
                                    ESCJNI.getInstance().NDK_PrnFeedByPixel(4);
                                } else {
                                    flushItems();
                                    printText(stringBuilder.toString());
                                    ESCJNI.getInstance().NDK_PrnFeedByPixel(3);
                                }
                            } else {
                                // i is still on 'V', so GS and 'V' are kept.
                                writeBytes(tempDatabaos, new byte[]{command[i - 1], command[i]});
                            }
                        } else {
                            // For an unrecognized second byte, the GS is dropped and this byte is
                            // treated as line text.
                            mByteBufferTempData.put(command[i]);
                            tempCount = tempCount + 1;
                        }
                    } else {
                        //如果超出，记录命令的字节数
                        writeBytes(tempDatabaos, new byte[]{command[i - 1]});
                    }
                } else if (command[i] == 0x1c) {
                    //FS指令解析
                    ++i;
                    // The FS branch follows the same layout: a lone trailing FS is kept for the
                    // next call.
                    if (command.length - i > 0) {
                        if (command[i] == 0x21) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                // FS ! passes the Chinese character mode byte unsigned.
                                nsdkExecutor.setChineseCharacterMode(command[i] & 0xff);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x2e) {
                            isCommand = true;
                            // FS . has no parameter.
                            nsdkExecutor.setChineseCharacterUnSelected();
                        } else if (command[i] == 0x26) {
                            isCommand = true;
                            // FS & consumes its one parameter byte without calling the executor.
                            if (hasRemaining(total_length, ++i, 1)) {
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x2d) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                // FS - passes the Chinese underline byte to the executor.
                                nsdkExecutor.setChineseCharacterUnderline(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x57) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 1)) {
                                // FS W passes the double width or height byte to the executor.
                                nsdkExecutor.setChineseCharacterDoubleWidthOrHeight(command[i]);
                            } else {
                                writeBytes(tempDatabaos, new byte[]{command[i - 2], command[i - 1]});
                            }
                        } else if (command[i] == 0x53) {
                            isCommand = true;
                            if (hasRemaining(total_length, ++i, 2)) {
                                byte leftValue = command[i++];
                                byte rightValue = command[i];
                                // FS S passes the left and right spacing bytes unsigned.
                                nsdkExecutor.setChineseCharacterMargin(leftValue & 0xff, rightValue & 0xff);
                            } else {
                                byte[] value = new byte[total_length - i + 2];
                                System.arraycopy(command, i - 2, value, 0, value.length);
                                writeBytes(tempDatabaos, value);
                            }
                        } else {
                            // For an unrecognized second byte, the FS is dropped and this byte is
                            // treated as line text.
                            mByteBufferTempData.put(command[i]);
                            tempCount = tempCount + 1;
                        }
                    } else {
                        //超出长度时缓存剩余数据
                        writeBytes(tempDatabaos, new byte[]{command[i - 1]});
                    }

                } else if (command[i] == 0x10) {
                    //DLE指令
                    isCommand = true;
                    // DLE EOT n needs 0x04 and n. The status is read once and mapped to exactly
                    // one reply byte per query, kept in tempStatusdataOS until getData.
                    if (hasRemaining(total_length, ++i, 2)) {
                        if (command[i] == 0x04) {
                            i = i + 1;
                            int status = nsdkExecutor.getPrinterStatus();
                            Log.d("ESCPrinterImpl", "printer status:" + status);
                            if (command[i] == 0x01) {
                                writeBytes(tempStatusdataOS, new byte[]{0x10});
                            } else if (command[i] == 0x02) {
                                if (status == 2) {
                                    writeBytes(tempStatusdataOS, new byte[]{0x20});
                                } else if (status == 2048) {
                                    writeBytes(tempStatusdataOS, new byte[]{0x04});
                                } else {
                                    writeBytes(tempStatusdataOS, new byte[]{0x12});
                                }
                            } else if (command[i] == 0x03) {
                                if (status == 3 || status == 4) {
                                    writeBytes(tempStatusdataOS, new byte[]{0x52});
                                } else {
                                    writeBytes(tempStatusdataOS, new byte[]{0x12});
                                }
                            } else if (command[i] == 0x04) {
                                if (status == 2) {
                                    writeBytes(tempStatusdataOS, new byte[]{0x7e});
                                } else {
                                    writeBytes(tempStatusdataOS, new byte[]{0x12});
                                }
                            } else {
                                writeBytes(tempStatusdataOS, new byte[]{0x10});
                            }
                        } else {
                            // For any other second byte, only that byte is kept in tempDatabaos.
                            writeBytes(tempDatabaos, new byte[]{command[i]});
                        }
                    } else {
                        // Keeps DLE and whatever follows it.
                        byte[] value = new byte[total_length - i + 1];
                        System.arraycopy(command, i - 1, value, 0, value.length);
                        writeBytes(tempDatabaos, value);
                    }
                } else if (command[i] == 0x0a) {
                    //换行字符
                    isCommand = true;
                    // An LF after the last tab column sends the buffered column with index 0,
                    // queues a line item, and resets the tab counters for a new row.
                    if (tabIndex == 0 && horizontalTabNum != 0) {
                        byte[] value = new byte[horizontalTabNum];
                        System.arraycopy(horizontalTabTempos.toByteArray(), 0, value, 0, horizontalTabNum);

                        nsdkExecutor.setHorTab(value, tabsNum, 0);
                        inHorTab = false;
                        PrinterLine2 printerLine2 = new PrinterLine2();
                        printItemTemplist.add(printerLine2);
                        horizontalTabTempos.reset();
                        horizontalTabNum = 0;
                        tabIndex = 0;
                        tabsNum = 1;
                        horTabCount = 0;
                    }
                    // Pending line text is sent in same-line mode as one line item, and the ESC $
                    // position tracking restarts for the next line.
                    if (tempCount != 0) {
                        byte[] value = new byte[tempCount];
                        System.arraycopy(mByteBufferTempData.array(), 0, value, 0, tempCount);
                        nsdkExecutor.setSameLine(true);
                        Log.d("ESCPrinterImpl", "textData:" + ISOUtils.hexString(value));
                        nsdkExecutor.addText(value);
                        PrinterLine2 printItemLine = new PrinterLine2();
                        printItemTemplist.add(printItemLine);
                        nsdkExecutor.setSameLine(false);
                        numOfAbsoluteDistances = 0;
                        absoluteDistanceIndex = 0;
                        absoluteDistance = new int[32];
                        textlength = 0;
                    }
                    // The flush happens on every LF, but the script only reaches the printer at
                    // the next printText call.
                    flushItems();
                } else {

                    if (total_length - i == 0) {
                        return;
                    }
                    // Outside tab mode, the first text byte after a command sends the waiting
                    // segment. Example: "AB" ESC $ 0x40 0x00 "CD" records 64. On 'C', "AB" is sent
                    // with absoluteDistance[0], which is 64, and the index moves to 1.
                    if (!inHorTab) {
                        if (isCommand) {
                            if (textlength > 0) {
                                byte[] value = new byte[textlength];
                                System.arraycopy(sameLineBuffer.toByteArray(), 0, value, 0, value.length);
                                nsdkExecutor.setSameLine(true);
                                // Once more than 32 segments are sent, the distance falls back to
                                // 0.
                                int distance = absoluteDistanceIndex < absoluteDistance.length
                                        ? absoluteDistance[absoluteDistanceIndex] : 0;
                                nsdkExecutor.setSameLineText(distance, value);
                                absoluteDistanceIndex = absoluteDistanceIndex + 1;
                                sameLineBuffer.reset();
                                textlength = 0;
                                tempCount = 0;
                                mByteBufferTempData.clear();
                            }
                            isCommand = false;
                        }
                        mByteBufferTempData.put(command[i]);
                        writeBytes(sameLineBuffer, new byte[]{command[i]});
                        tempCount = tempCount + 1;
                        textlength = tempCount;
                        //最后一个字节时缓存剩余文本
                        if (total_length - i == 1) {
                            tempDatabaos.reset();
                            writeBytes(tempDatabaos, Arrays.copyOf(mByteBufferTempData.array(), tempCount));
                            sameLineBuffer.reset();
                            textlength = tempCount;
                            tempCount = 0;
                            mByteBufferTempData.clear();
                        }
                    } else if (tabIndex >= 0) {
                        // In tab mode, text is held until the next HT or LF sends it as a column.
                        horizontalTabTempos.write(command[i]);
                        horizontalTabNum = horizontalTabNum + 1;
                        Log.d("ESCPrinterImpl", ISOUtils.hexString(horizontalTabTempos.toByteArray()));
                    }

                }

                ++i;
            }
            // Saves the command flag for the next call, then prints whatever script this call
            // built up.
            setCommandFlag(isCommand);
            printText(stringBuilder.toString());
        }
    }

    /**
     * Returns up to size bytes from the front of the status replies and keeps the rest. Example: 3
     * bytes cached and size 2 return the first 2 and leave 1. An empty cache throws code -1.
     */
    @Override
    public byte[] getData(int size) throws ESCPrinterException {
        if (tempStatusdataOS.size() != 0) {
            //返回给定长度的数据
            int actualSize = size > tempStatusdataOS.toByteArray().length ? tempStatusdataOS.toByteArray().length : size;
            byte[] cur = new byte[actualSize];
            //根据传入的size大小读取数据
            System.arraycopy(tempStatusdataOS.toByteArray(), 0, cur, 0, cur.length);
            //重新写缓存数据
            byte[] temp = new byte[tempStatusdataOS.toByteArray().length - cur.length];
            System.arraycopy(tempStatusdataOS.toByteArray(), cur.length, temp, 0, temp.length);
            tempStatusdataOS.reset();
            try {
                tempStatusdataOS.write(temp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return cur;
        } else {
            throw new ESCPrinterException(-1, "No status code in cache, please call command(10 04) before this method.");
        }
    }

    /**
     * Passes the font setting to the shared ESCPrinterConfigs.
     */
    @Override
    public void setCustomFont(String customFont) throws ESCPrinterException {
        ESCPrinterConfigs.getInstance().setFontFiles(customFont);
    }

    /**
     * Appends each queued item's non-empty formatted string to the script in queue order without
     * printing it. It then drops the line text, leftover bytes and position tracking, so calling
     * it mid-parse discards whatever tempDatabaos held.
     */
    public final void flushItems() throws ESCPrinterException {

        for (PrinterItem item : printItemTemplist) {
            String s = item.format();

            if (!s.equals("")) {
                stringBuilder.append(s);
            }


        }
        printItemTemplist.clear();
        mByteBufferTempData.clear();
        tempCount = 0;
        pendingData = null;
        tempDatabaos.reset();
        sameLineBuffer.reset();
        nsdkExecutor.initializePrinter();
        numOfAbsoluteDistances = 0;
        absoluteDistanceIndex = 0;
        absoluteDistance = new int[32];
        textlength = 0;
    }

    /**
     * Returns a new array holding first then second. Example: 2 and 3 bytes give 5. A null or
     * empty first yields a copy of second.
     */
    public final byte[] concat(byte[] first, byte[] second) {

        byte[] result;
        if (first == null || first.length == 0) {
            result = new byte[second.length];
            System.arraycopy(second, 0, result, 0, second.length);
        } else {
            byte[] temp = new byte[first.length];
            System.arraycopy(first, 0, temp, 0, first.length);
            result = new byte[temp.length + second.length];
            System.arraycopy(temp, 0, result, 0, temp.length);
            System.arraycopy(second, 0, result, temp.length, second.length);
        }
        return result;
    }


    /**
     * Checks that at least {@code length} bytes remain after index {@code i}; also clears the pending data.
     */
    public final boolean hasRemaining(int total_length, int i, int length) {
        //清空
        tempDatabaos.reset();
        //判断条件，加此数据的长度不超过命令数据长度
        return total_length - i >= length;
    }

    /**
     * ByteArrayOutputStream.write(byte[]) declares IOException through OutputStream, so it is
     * caught here and only printed.
     */
    public final void writeBytes(ByteArrayOutputStream stream, byte[] value) {
        try {
            stream.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印
     */
    public final void printText(String content) {
        // The script is sent as UTF-8 with the feed-after flag set to 1. An empty script sends
        // nothing, but the builder is replaced either way.
        if (!content.isEmpty()) {
            TTFPrint.getInstance().PrintScipt(content.getBytes(StandardCharsets.UTF_8), content.getBytes(StandardCharsets.UTF_8).length, 1);
        }
        stringBuilder = new StringBuilder();
    }

    /**
     * Script text shared by flushItems, printText and the cut branch; feeds, cuts, images and the
     * end of exec send it to the printer.
     */
    public StringBuilder stringBuilder = new StringBuilder();
    /**
     * Set by ESC a with 0x02 or 0x50.
     */
    public boolean isMarginModeSet;

    /**
     * Stores the flag as the string "true" or "false" under the key exec reads at the start of
     * each call.
     */
    public final void setCommandFlag(boolean flag) {
        if (flag) {
            isCommandMap.put("isCommand", "true");
        } else {
            isCommandMap.put("isCommand", "false");
        }

    }

}
