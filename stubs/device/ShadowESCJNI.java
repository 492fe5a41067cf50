/*
 * Stand-in, not the product: a Robolectric shadow of ESCJNI standing in for the terminal's printer
 * module library (escprinter), which is hardware and not rebuilt. Feeds, images and bitmaps go on
 * the PaperRoll as short records with their numbers and data length; the status is the PaperRoll's.
 */
package device;

import com.newland.nsdk.esc.internal.jni.ESCJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = ESCJNI.class, isInAndroidSdk = false)
public class ShadowESCJNI {
    /** The image mode that NDK_PrnSetMode chose for the next image; NDK_PrnInit clears it. */
    private static int imageMode;

    @Resetter
    public static void reset() {
        imageMode = 0;
        PaperRoll.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int NDK_PrnModuleInit() {
        return 0;
    }

    @Implementation
    protected int NDK_PrnInit(int type) {
        imageMode = 0;
        return 0;
    }

    @Implementation
    protected int NDK_PrnFeedByPixel(int pixel) {
        PaperRoll.record("FEED " + pixel + "\n");
        return 0;
    }

    @Implementation
    protected int NDK_PrnSetMode(int param, int value) {
        imageMode = param;
        return 0;
    }

    /** The third number is where the image starts across the paper, in dots. */
    @Implementation
    protected int NDK_PrnImage(int width, int height, int x, byte[] bmp) {
        PaperRoll.record(String.format("IMAGE width:%d height:%d x:%d mode:%d bytes:%d\n",
                width, height, x, imageMode, bmp.length), bmp);
        return 0;
    }

    @Implementation
    protected int NDK_PrnGetStaus(int[] state) {
        state[0] = PaperRoll.status;
        return 0;
    }

    @Implementation
    protected void setBitmapMode(int mode, int width, int height, byte[] bmp, int cpos) {
        PaperRoll.record(String.format("BITMAP mode:%d width:%d height:%d bytes:%d\n", mode, width, height, bmp.length), bmp);
    }
}
