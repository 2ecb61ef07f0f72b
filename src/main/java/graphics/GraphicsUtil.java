/*
 * Draws screen UI with MIDP Graphics on a screen of UiConstants.SCREEN_WIDTH by SCREEN_HEIGHT:
 * image cut-outs, numbers from a glyph strip, translucent fills, fades, a scripted animation and
 * nearest-neighbour scaling. The cut-out and digit helpers set a clip for their region and put
 * back the full-screen clip afterwards. The fade and the animation keep their progress in static
 * fields and are called once per frame until they return true, so only one of each can run at a
 * time. A separate path patches palette entries in a PNG's bytes, recomputes that chunk's CRC and
 * decodes the result.
 */
package graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * Added to the caller's startOffset to choose the fade phase; set back to 0 when a sequence
     * ends.
     */
    static int stepIndex = 0;
    /**
     * Frames spent in the current fade phase, from 0 to 15; it sets the alpha step.
     */
    static int frameCounter = 0;
    /**
     * Set once the phase-4 fade-out has finished; after that, phase 4 draws nothing.
     */
    static boolean fadeDone;
    /**
     * Current animation frame: 0 draws only the background and 13 ends the animation.
     */
    static int sceneIndex;

    /**
     * Shows the w-by-h window of image that starts at (srcX, srcY) at screen point (x, y). The
     * whole image is shifted back by the source offset and the clip hides everything else. For
     * example, srcX 32 with x 10 draws the image at -22. Anchor 20 is TOP|LEFT.
     */
    public static final void drawClipped(Graphics g, Image image, int x, int y, int w, int h, int srcX, int srcY) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, 20);
        setClipRect(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
    }

    public static final void drawImageAt(Graphics g, Image image, int x, int y) {
        g.setClip(x, y, image.getWidth(), image.getHeight());
        g.drawImage(image, x, y, 20);
        setClipRect(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
    }

    /**
     * image is a horizontal strip of the glyphs 0 to 9, each cellW wide. With align 1, x is the
     * right edge; with align 2 it is the centre; any other value makes it the left edge.
     */
    public static final void drawDigits(Graphics g, Image image, int value, int x, int y, int cellW, int cellH, int align) {
        // There are only eight digit slots, so negative values and values longer than eight digits
        // are shown as 0.
        if (value > 99999999 || value < 0) {
            value = 0;
        }

        int[] digits = new int[8];
        digits[7] = value / 10000000 % 10;
        digits[6] = value / 1000000 % 10;
        digits[5] = value / 100000 % 10;
        digits[4] = value / 10000 % 10;
        digits[3] = value / 1000 % 10;
        digits[2] = value / 100 % 10;
        digits[1] = value / 10 % 10;
        digits[0] = value % 10;

        // count becomes the number of significant digits and never drops below 1, so 0 still draws
        // one glyph; for 305 it stops at 3.
        int count;
        for (count = 8; count > 1 && digits[count - 1] <= 0; --count) {
        }

        // For example, with x 100, cellW 8 and three digits, a right-aligned number starts at 76
        // and a centred one at 88.
        if (align == 1) {
            x -= count * cellW;
        } else if (align == 2) {
            x -= count * cellW / align;
        }

        // Each slot is clipped to its own cell, and the strip is shifted left by the digit's glyph
        // index; a 3 in slot 0 draws the strip at x - 3*cellW.
        for (int i = 0; i < count; ++i) {
            g.setClip(x + i * cellW, y, cellW, cellH);
            g.drawImage(image, x + (i - digits[count - 1 - i]) * cellW, y, 20);
        }

        setClipRect(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
    }

    public static final void fillRectArgb(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }

        // Alpha 0xFF needs no blending, so a plain fill is used.
        if ((argb & ~0xFFFFFF) == 0xFF000000) {
            g.setColor(argb);
            g.fillRect(x, y, w, h);
            return;
        }

        // Alpha 0 would leave the screen unchanged, so no buffer is built.
        if ((argb & ~0xFFFFFF) == 0) {
            return;
        }

        // Fill the pixel buffer by doubling the already copied part
        int[] pixels = new int[w * h];
        pixels[0] = argb;
        int offset = 1;
        // Each pass copies the filled prefix onto the next span of equal length, and the last copy
        // is cut short; for 5 pixels the copies are 1, 2, then 1.
        while (offset < pixels.length) {
            int n = offset;
            if (offset + n > pixels.length) {
                n = pixels.length - offset;
            }
            System.arraycopy(pixels, 0, pixels, offset, n);
            offset += n;
        }
        // processAlpha true makes drawRGB blend each pixel using its alpha byte.
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    /**
     * Advances a fade by one frame and returns true when the sequence ends. startOffset must be
     * the same on every call of one sequence. Phases draw black whose alpha nibble is repeated, so
     * (15 - frameCounter) * 17 ranges from 255 to 0; frameCounter 5 in phase 0 gives 0xAA000000.
     */
    public static final boolean runFadeStep(Graphics g, boolean hasPostAction, int startOffset) {
        switch (stepIndex + startOffset) {
            // Uncovers the screen: frame 0 is opaque black and frame 15 draws nothing. The phase
            // then advances with frameCounter back at 0.
            case 0:
                fillRectArgb(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT, 15 - frameCounter << 28 | 15 - frameCounter << 24);
                if (frameCounter >= 15) {
                    frameCounter = 0;
                    ++stepIndex;
                } else {
                    ++frameCounter;
                }
                break;
            case 1:
                // Waits until InputState.everyNthFrame(6) is true; without a post action the
                // sequence ends here.
                if (InputState.everyNthFrame(6)) {
                    if (hasPostAction) {
                        ++stepIndex;
                    } else {
                        stepIndex = 0;
                        return true;
                    }
                }
                break;
            case 2:
                // Covers the screen again, from transparent at frame 0 to opaque at frame 15.
                fillRectArgb(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT, frameCounter << 28 | frameCounter << 24);
                if (frameCounter >= 15) {
                    frameCounter = 0;
                    ++stepIndex;
                } else {
                    ++frameCounter;
                }
                break;
            case 3:
                // frameCounter is 0 after phase 2, so this draws one opaque black frame and ends.
                fillRectArgb(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT, 15 - frameCounter << 28 | 15 - frameCounter << 24);
                stepIndex = 0;
                return true;
            case 4:
                // Once this fade-out finishes, stepIndex + startOffset matches no case, so later
                // calls draw nothing and return false.
                if (!fadeDone) {
                    fillRectArgb(g, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT, 15 - frameCounter << 28 | 15 - frameCounter << 24);
                    if (frameCounter >= 15) {
                        frameCounter = 0;
                        ++stepIndex;
                        fadeDone = true;
                    } else {
                        ++frameCounter;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Draws one frame per call over a light grey screen, cutting pieces of image at offsets from
     * the point (69, 138). It resets and returns true on frame 13. The clip stays on the last
     * piece drawn.
     */
    public static final boolean drawAnimFrame(Graphics g, Image image) {
        fillScreen(g, 0xEAE9E9);
        int baseX = 69;
        int baseY = 138;

        switch (sceneIndex) {
            case 1:
                g.setClip(baseX - 79, baseY - 29, 67, 69);
                g.drawImage(image, baseX - 79, baseY - 29, 20);
                break;
            case 2:
                g.setClip(baseX - 37, baseY - 29, 67, 69);
                g.drawImage(image, baseX - 37, baseY - 29, 20);
                break;
            case 3:
                g.setClip(baseX - 28, baseY - 30, 67, 69);
                g.drawImage(image, baseX - 28 - 67, baseY - 30, 20);
                break;
            case 4:
                g.setClip(baseX - 28, baseY - 30, 67, 69);
                g.drawImage(image, baseX - 28 - 135, baseY - 30, 20);
                break;
            case 5:
                g.setClip(baseX - 16, baseY - 20, 48, 47);
                g.drawImage(image, baseX - 16, baseY - 20 - 70, 20);
                break;
            case 6:
                g.setClip(baseX - 6, baseY - 8, 108, 53);
                g.drawImage(image, baseX - 6 - 48, baseY - 8 - 70, 20);
                break;
            case 7:
                g.setClip(baseX - 2, baseY - 2, 104, 46);
                g.drawImage(image, baseX - 2, baseY - 2 - 122, 20);
                break;
            // Frames 8 to 13 show the image region at (104, 122), 102 by 44 pixels in size, at the
            // base point.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                g.setClip(baseX, baseY, 102, 44);
                g.drawImage(image, baseX - 104, baseY - 122, 20);
                break;
            case 13:
                g.setClip(baseX, baseY, 102, 44);
                g.drawImage(image, baseX - 104, baseY - 122, 20);
                sceneIndex = 0;
                return true;
        }

        // The frame advances only on calls where InputState.everyNthStep(2) is true.
        if (InputState.everyNthStep(2)) {
            ++sceneIndex;
        }
        return false;
    }

    public static final void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
        g.setColor(color);
        g.fillRect(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
    }

    public static final void setClipRect(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
    }

    /**
     * The clip stays on the rectangle. When w or h is 2 or less, the inner fill has no area.
     */
    public static final void drawFramedRect(Graphics g, int x, int y, int w, int h, int outerColor, int innerColor) {
        g.setClip(x, y, w, h);
        g.setColor(outerColor);
        g.fillRect(x, y, w, h);
        g.setColor(innerColor);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
    }

    /**
     * Replaces each palette colour fromColors[i] (0xRRGGBB) with toColors[i], so toColors needs at
     * least as many entries. Returns null if decoding fails. A missing resource makes source null,
     * and source.length then throws.
     */
    public static Image loadRecoloredPng(String resourceName, int byteCount, int[] fromColors, int[] toColors) {
        byte[] source = readResourceBytes(resourceName, byteCount);
        byte[] data = new byte[source.length];
        System.arraycopy(source, 0, data, 0, source.length);

        Image image = null;
        int[] paletteInfo = new int[3];
        locatePalette(data, paletteInfo);

        for (int i = 0; i < fromColors.length; ++i) {
            replacePaletteColor(data, paletteInfo, fromColors[i], toColors[i]);
        }

        // The PLTE CRC has to match the patched bytes for the PNG to stay valid.
        writeChunkCrc(data, paletteInfo);

        try {
            image = Image.createImage(data, 0, source.length);
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Reads "/<name>.png" with a single read call, so byteCount should be the file size. Any
     * exception, including a missing resource, returns null.
     */
    public static byte[] readResourceBytes(String resourceName, int byteCount) {
        try {
            byte[] data = new byte[byteCount];
            String resourcePath = "/" + resourceName + ".png";
            GraphicsUtil.class.getResourceAsStream(resourcePath).read(data, 0, byteCount);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the PNG chunks, starting after the 8-byte signature. Each chunk is 4 length bytes, 4
     * type bytes, its data and a 4-byte CRC, which is why the step is len + 12. The loop has no
     * bound, so the data must contain a PLTE chunk; a 48-byte palette gives 16 entries.
     */
    private static void locatePalette(byte[] data, int[] paletteInfo) {
        int pos = 8;
        int len = 0;

        // Skip chunks until the "PLTE" chunk
        while (data[pos + 4] != 80 || data[pos + 5] != 76 || data[pos + 6] != 84 || data[pos + 7] != 69) {
            len = readInt32(data, pos);
            pos += len + 12;
        }

        len = readInt32(data, pos);
        paletteInfo[2] = len / 3;    // count
        paletteInfo[0] = pos + 8;    // offset
        paletteInfo[1] = pos + 8 + len; // crc pos
    }

    /**
     * Reads a big-endian value; the masks stop each byte from being sign-extended.
     */
    private static int readInt32(byte[] buf, int offset) {
        return (buf[offset] & 0xFF) << 24 | (buf[offset + 1] & 0xFF) << 16
                | (buf[offset + 2] & 0xFF) << 8 | buf[offset + 3] & 0xFF;
    }

    /**
     * Changes only the first entry that matches; if none matches, nothing changes.
     */
    private static void replacePaletteColor(byte[] data, int[] paletteInfo, int fromColor, int toColor) {
        byte fromR = (byte) (fromColor >> 16 & 0xFF);
        byte fromG = (byte) (fromColor >> 8 & 0xFF);
        byte fromB = (byte) (fromColor & 0xFF);
        int i = 0;
        int offset = paletteInfo[0];

        while (i < paletteInfo[2]) {
            if (fromR == data[offset] && fromG == data[offset + 1] && fromB == data[offset + 2]) {
                data[offset] = (byte) (toColor >> 16 & 0xFF);
                data[offset + 1] = (byte) (toColor >> 8 & 0xFF);
                data[offset + 2] = (byte) (toColor & 0xFF);
                break;
            }
            ++i;
            offset += 3;
        }
    }

    /**
     * The CRC covers the 4 type bytes just before the data plus count * 3 data bytes, and is
     * written big-endian over the chunk's old CRC.
     */
    private static void writeChunkCrc(byte[] data, int[] paletteInfo) {
        int crc = crc32(data, paletteInfo[0] - 4, paletteInfo[2] * 3 + 4);
        data[paletteInfo[1]] = (byte) (crc >> 24 & 0xFF);
        data[paletteInfo[1] + 1] = (byte) (crc >> 16 & 0xFF);
        data[paletteInfo[1] + 2] = (byte) (crc >> 8 & 0xFF);
        data[paletteInfo[1] + 3] = (byte) (crc & 0xFF);
    }

    /**
     * Table-driven CRC-32 with the reflected polynomial 0xEDB88320, as PNG uses; the table is
     * rebuilt on every call. Sign extension of data[i] affects only high bits, which & 255
     * removes.
     */
    private static int crc32(byte[] data, int offset, int length) {
        int crc = -1;
        int[] table = new int[256];

        for (int i = 0; i < 256; ++i) {
            int value = i;
            for (int j = 0; j < 8; ++j) {
                if ((value & 1) == 1) {
                    value = 0xEDB88320 ^ value >>> 1;
                } else {
                    value >>>= 1;
                }
            }
            table[i] = value;
        }

        for (int i = offset; i < length + offset; ++i) {
            crc = table[(crc ^ data[i]) & 255] ^ crc >>> 8;
        }

        return ~crc;
    }

    /**
     * Scales in two passes, first columns into a w-by-srcH image and then rows into w by h. Each
     * pass clips to one line and shifts the source so the chosen line lands there: with srcW 10
     * and w 5, column 2 takes source column 4, drawn at -2.
     */
    public static final Image scaleImage(Graphics g, Image source, int w, int h) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        Image rowImage = Image.createImage(w, srcH);
        Graphics rowGraphics = rowImage.getGraphics();

        for (int x = 0; x < w; ++x) {
            rowGraphics.setClip(x, 0, 1, srcH);
            rowGraphics.drawImage(source, x - x * srcW / w, 0, 20);
        }

        Image scaled = Image.createImage(w, h);
        Graphics scaledGraphics = scaled.getGraphics();
        for (int y = 0; y < h; ++y) {
            scaledGraphics.setClip(0, y, w, 1);
            scaledGraphics.drawImage(rowImage, 0, y - y * srcH / h, 20);
        }

        return scaled;
    }
}
