package com.newland.nsdk.esc;

import com.newland.nsdk.esc.common.ESCPrinterException;
import com.newland.nsdk.esc.common.printItems.ESCPrinterConfigs;
import com.newland.nsdk.esc.internal.ESCPrinterImpl;

import device.PaperRoll;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Test helper: ESC/POS bytes from strings and byte values, and a printer as a new app gets it. */
public class Printing {

    public static byte[] esc(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                out.writeBytes(((String) part).getBytes(StandardCharsets.UTF_8));
            } else if (part instanceof byte[]) {
                out.writeBytes((byte[]) part);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    /** Forgets the singletons of an earlier test, then initialises the printer with ESC @. */
    public static ESCPrinterImpl printer() throws ESCPrinterException {
        ESCPrinterImpl.mInstance = null;
        app.print.text.ESCPrinterImpl.instance = null;
        ESCPrinterConfigs.instance = null;
        ESCPrinterImpl printer = ESCPrinterImpl.getInstance();
        printer.exec(esc(0x1B, 0x40));
        PaperRoll.clear();
        return printer;
    }

    /** Each argument is one exec() call; the roll it left. */
    public static String print(byte[]... calls) throws ESCPrinterException {
        ESCPrinterImpl printer = printer();
        for (byte[] call : calls) {
            printer.exec(call);
        }
        return PaperRoll.text();
    }

    /** The settings block and command that a plain text line gets. */
    public static String line(String gray, String fontSize, String command) {
        return "!gray " + gray + "\n!reverse off\n!font NotoSerif-Regular.ttf,DroidSans.ttf,DroidSansFallback.ttf\n"
                + "!yspace 0\n!FONTSIZE " + fontSize + "\n" + command + "\n";
    }
}
