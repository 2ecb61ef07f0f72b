/*
 * Parses a binary sprite description and draws its parts to DataStream.screenGraphics. load reads
 * a type code, then rectangles, then parts made of rectangle entries, then animations of frame
 * pairs, a flag byte and short extras. selectImage has to run before drawPart, because drawPart
 * reads its sizes from image. drawPart flips and rotates each entry and limits the drawing to the
 * screen's rows.
 */
package newPackage;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class SpriteSheet {
    Image image;
    int type;
    /**
     * Four unsigned bytes per rectangle: x, y, width and height in image.
     */
    byte[] frameRects;
    byte[] frameData;
    /**
     * Each part holds 4-byte entries: rectangle index, transform flags (1 horizontal flip, 2
     * vertical flip, 4 swap axes), then signed x and y offsets.
     */
    byte[][] partEntries;
    /**
     * Byte pairs per animation: the first byte is read by getFramePart, the second by
     * getFrameDuration.
     */
    byte[][] animFrames;
    byte[] frameCounts;
    byte[] frameFlags;
    /**
     * Four slots per animation, starting at anim * 4.
     */
    short[] extras;
    int originX = 0;
    int originY = 0;
    int timer = 0;
    boolean started = false;

    public SpriteSheet() {
        type = -1;
    }

    /**
     * Returns the bytes consumed: 2 per short, 1 per byte, plus whatever readBytes reports.
     */
    public int load(InputStream inputStream) throws Exception {
        int totalBytes = 0;
        type = DataStream.readShort(inputStream);
        totalBytes += 2;

        int frameRectCount = DataStream.readShort(inputStream);
        totalBytes += 2;
        frameRects = new byte[4 * frameRectCount];
        totalBytes += DataStream.readBytes(inputStream, frameRects, 0, 4 * frameRectCount);

        int partCount = DataStream.readShort(inputStream);
        totalBytes += 2;
        frameData = new byte[8 * partCount];
        partEntries = new byte[partCount][];

        for (int i = 0; i < partCount; ++i) {
            DataStream.readByte(inputStream); // value not used
            int entryCount = DataStream.readByte(inputStream);
            totalBytes += 2;
            partEntries[i] = new byte[4 * entryCount];
            totalBytes += DataStream.readBytes(inputStream, partEntries[i], 0, 4 * entryCount);
            totalBytes += DataStream.readBytes(inputStream, frameData, i * 8, 8);
        }

        int animCount = DataStream.readShort(inputStream);
        totalBytes += 2;
        frameCounts = new byte[animCount];
        animFrames = new byte[animCount][];
        frameFlags = new byte[animCount];
        extras = new short[animCount * 4];

        for (int i = 0; i < animCount; ++i) {
            int animLength = DataStream.readByte(inputStream);
            int frameCount = DataStream.readByte(inputStream);
            totalBytes += 2;
            frameCounts[i] = (byte) frameCount;
            animFrames[i] = new byte[2 * frameCount];
            totalBytes += DataStream.readBytes(inputStream, animFrames[i], 0, 2 * frameCount);
            frameFlags[i] = (byte) DataStream.readByte(inputStream);
            ++totalBytes;
            // The record length counts the frame-count byte, the frame pairs, the flag byte and
            // the extras. For length 12 and 3 frames, (12 - 1 - 6 - 1) / 2 gives 2 extras. More
            // than four extras would write past this animation's slots.
            int extraCount = (animLength - 1 - 2 * frameCount - 1) / 2;

            for (int j = 0; j < extraCount; ++j) {
                if (j == 2) {
                    extras[i * 4 + j] = (short) DataStream.readShort(inputStream);
                } else {
                    extras[i * 4 + j] = (short) DataStream.readShort(inputStream);
                }
                totalBytes += 2;
            }
        }

        return totalBytes;
    }

    /**
     * Type 1 and unknown types leave image as it was.
     */
    boolean selectImage() {
        switch (type) {
            case 0:
                image = DataStream.sheetImage0;
                break;
            case 1:
            default:
                break;
            case 2:
                image = DataStream.sheetImage2;
                break;
            case 3:
                image = DataStream.sheetImage3;
                break;
            case 4:
                image = DataStream.sheetImage4;
        }

        return true;
    }

    /**
     * The byte is signed, so a stored 200 comes back as -56 and a stored 255 as -1, the same value
     * returned for out-of-range indexes.
     */
    public int getFrameDuration(int anim, int frame) {
        if (anim >= 0 && anim < frameCounts.length) {
            if (frame >= 0 && frame < frameCounts[anim]) {
                return animFrames[anim][frame * 2 + 1];
            }

            return -1;
        }

        return -1;
    }

    public int getFramePart(int anim, int frame) {
        if (anim >= 0 && anim < frameCounts.length) {
            if (frame >= 0 && frame < frameCounts[anim]) {
                return animFrames[anim][frame * 2];
            }

            return -1;
        }

        return -1;
    }

    /**
     * Draws each entry of partEntries[frame] at its offset from (x, y). Flipping mirrors the
     * offset around (x, y) and toggles the matching transform bit.
     */
    public void drawPart(int x, int y, boolean flipX, boolean flipY, int frame, int partIndex) {
        byte[] part = partEntries[frame];
        int imgW = image.getWidth();
        int imgH = image.getHeight();

        for (int i = 0; i < part.length; i += 4) {
            // Multiplies the rectangle index by 4 to reach its bytes in frameRects.
            int offset = 4 * (part[i] & 255);
            int transformFlags = part[i + 1] & 255;
            int srcX = frameRects[offset] & 255;
            int srcY = frameRects[offset + 1] & 255;
            int width = frameRects[offset + 2] & 255;
            int height = frameRects[offset + 3] & 255;

            // Rectangles that run past the image are cut at its edge; any left with no area are
            // skipped.
            if (srcX + width > imgW) {
                width = imgW - srcX;
            }

            if (srcY + height > imgH) {
                height = imgH - srcY;
            }

            if (width <= 0 || height <= 0) {
                continue;
            }

            int drawX = x;
            int drawY = y;

            if (flipX) {
                drawX = x - part[i + 2];
                transformFlags ^= 1;
            } else {
                drawX = x + part[i + 2];
            }

            if (flipY) {
                drawY = y - part[i + 3];
                transformFlags ^= 2;
            } else {
                drawY = y + part[i + 3];
            }

            int dstX = drawX;
            int dstY = drawY;
            int dstW;
            int dstH;

            // When bit 4 is set, the box is height wide and width tall. A flipped box extends to
            // the left of, or above, its offset point.
            if ((transformFlags & 4) != 0) {
                if ((transformFlags & 1) == 0) {
                    dstX -= height;
                }
                if ((transformFlags & 2) != 0) {
                    dstY -= width;
                }
                dstW = height;
                dstH = width;
            } else {
                if ((transformFlags & 1) != 0) {
                    dstX -= width;
                }
                if ((transformFlags & 2) != 0) {
                    dstY -= height;
                }
                dstW = width;
                dstH = height;
            }

            int transform;

            // Either Nokia manipulation codes or MIDP Sprite transform codes
            switch (transformFlags) {
                // Each case also moves srcX/srcY to where the rectangle lies after the whole image
                // is transformed; for flag 1 with imgW 64, srcX 10 and width 16, it becomes 38.
                // DataStream.nokiaTransforms selects which set of codes is used.
                case 0:
                    transform = 0;
                    break;
                case 1:
                    transform = DataStream.nokiaTransforms ? 8192 : 2;
                    srcX = imgW - srcX - width;
                    break;
                case 2:
                    transform = DataStream.nokiaTransforms ? 16384 : 1;
                    srcY = imgH - srcY - height;
                    break;
                case 3:
                    transform = DataStream.nokiaTransforms ? 180 : 3;
                    srcX = imgW - srcX - width;
                    srcY = imgH - srcY - height;
                    break;
                case 4:
                    transform = DataStream.nokiaTransforms ? 270 : 5;
                    int temp1 = srcX;
                    srcX = imgH - srcY - height;
                    srcY = temp1;
                    break;
                case 5:
                    transform = DataStream.nokiaTransforms ? 8462 : 4;
                    int temp2 = srcX;
                    srcX = srcY;
                    srcY = temp2;
                    break;
                case 6:
                    transform = DataStream.nokiaTransforms ? 16654 : 7;
                    int temp3 = srcX;
                    srcX = imgH - srcY - height;
                    srcY = imgW - temp3 - width;
                    break;
                case 7:
                    transform = DataStream.nokiaTransforms ? 90 : 6;
                    int temp4 = srcX;
                    srcX = srcY;
                    srcY = imgW - temp4 - width;
                    break;
                default:
                    transform = 0;
            }

            // Only rows are checked against 0 and GameState.screenHeight. With dstY -5 and dstH
            // 20, the clip keeps the 15 rows starting at 0.
            if (dstY + dstH >= 0) {
                if (dstY >= GameState.screenHeight) {
                    continue;
                }

                if (dstY < 0) {
                    DataStream.screenGraphics.setClip(dstX, 0, dstW, dstH + dstY);
                    DataStream.screenGraphics.clipRect(dstX, 0, dstW, dstH + dstY);
                } else if (dstY + dstH > GameState.screenHeight) {
                    DataStream.screenGraphics.setClip(dstX, dstY, dstW, GameState.screenHeight - dstY);
                    DataStream.screenGraphics.clipRect(dstX, dstY, dstW, GameState.screenHeight - dstY);
                } else {
                    DataStream.screenGraphics.setClip(dstX, dstY, dstW, dstH);
                    DataStream.screenGraphics.clipRect(dstX, dstY, dstW, dstH);
                }

                if (transform == 0) {
                    DataStream.screenGraphics.drawImage(image, dstX - srcX, dstY - srcY, 20);
                } else {
                    DataStream.screenGraphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, dstX - srcX, dstY - srcY, 20);
                }
            }
        }
    }

    /**
     * Only the first call has an effect: it zeroes timer and records the origin, and later calls
     * do nothing while started is true.
     */
    public void start(int x, int y) {
        if (!started) {
            started = true;
            timer = 0;
            originX = x;
            originY = y;
        }
    }
}
