/*
 * Stand-in, not the product: the paper roll of the stand-in printer made of ShadowTTFPrint (the
 * print engine library nlprintexesc) and ShadowESCJNI (the printer module library escprinter),
 * which are the terminal's hardware and not rebuilt. It records, in order, what the printer would
 * put on paper, and holds the printer's state.
 */
package device;

import java.util.ArrayList;
import java.util.List;

public class PaperRoll {
    /** Each script, feed, image and bitmap, in order. */
    public static final List<String> records = new ArrayList<>();
    /** The dot data of each bitmap and image record, in order. */
    public static final List<byte[]> dots = new ArrayList<>();
    /** The printer's state as NDK_PrnGetStaus gives it: 0 ready. */
    public static int status;

    public static synchronized void record(String record) {
        records.add(record);
    }

    public static synchronized void record(String record, byte[] data) {
        records.add(record);
        dots.add(data.clone());
    }

    /** The whole roll as text, record after record. */
    public static synchronized String text() {
        return String.join("", records);
    }

    public static synchronized void clear() {
        records.clear();
        dots.clear();
        status = 0;
    }
}
