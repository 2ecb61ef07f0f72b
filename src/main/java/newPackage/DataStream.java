package newPackage;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Big-endian reads for the sheet data, and the images and Graphics the sheets draw with.
 */
public class DataStream {

    static Image sheetImage0, sheetImage2, sheetImage3, sheetImage4;
    static Graphics screenGraphics;
    // false: drawRegion takes the MIDP Sprite transform codes
    static boolean nokiaTransforms = false;

    static int readByte(InputStream in) throws IOException {
        return in.read() & 0xFF;
    }

    static int readShort(InputStream in) throws IOException {
        return readByte(in) << 8 | readByte(in);
    }

    // Returns the number of bytes read, fewer than len only at the end of the stream.
    static int readBytes(InputStream in, byte[] buf, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            int n = in.read(buf, off + done, len - done);
            if (n < 0) {
                break;
            }
            done += n;
        }
        return done;
    }
}
