/*
 * Holds one world object loaded from a 19-byte level record and writes its mode, flags and
 * position back into such a record. Positions and speeds use 8 fractional bits. Each frame
 * GameWorld calls tick, which moves the hero from the held keys and steps any sprite's animation,
 * and then render. collidesWith tests frame boxes from the SpriteSheet for two sprites whose
 * flags[3] is set.
 */
package newPackage;

import graphics.UiConstants;

/**
 * One thing in the world, loaded from its 19-byte level record: the hero, a camp, an enemy
 * general or scenery. Positions and speeds are in 1/256 pixel.
 */
public class Sprite {

    int index;
    int kind;
    int mode;
    int layer;
    int anim;
    int frame;      // tile of the animation shown
    int hold;       // frames the tile has been shown
    boolean flip;   // facing left
    boolean[] flags = new boolean[8];
    int[] params = new int[2];
    int resident;   // set by GameWorld for sprites that stay out of the pool; kept by reset
    int posX, posY, velX, velY;
    int cameraOffsetX, cameraOffsetY; // where the camera looks, beside the sprite
    boolean alerted;

    public void reset() {
        index = kind = mode = layer = anim = frame = hold = 0;
        flip = alerted = false;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        params[0] = params[1] = 0;
        posX = posY = velX = velY = cameraOffsetX = cameraOffsetY = 0;
    }

    public void loadFromBytes(byte[] data, int off) {
        reset();
        // The record number in the level data, which is also passed to drawPart when drawing.
        index = off / 19;
        kind = data[off];
        mode = data[off + 1];
        layer = data[off + 2];
        anim = data[off + 3];
        params[0] = data[off + 4];
        params[1] = data[off + 5];
        // Byte 6 holds the eight flags as bits, bit i for flags[i]; saveState packs them back the
        // same way.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = (data[off + 6] >> i & 1) != 0;
        }
        // A raw position of 100 becomes 25600, that is 100 px with a zero fraction.
        posX = GameState.readShort(data, off + 7) << 8;
        posY = GameState.readShort(data, off + 9) << 8;
    }

    /**
     * Writes back only the fields that change in play; the fraction is dropped, so a posX of 25700
     * (100.39 px) is saved as 100.
     */
    public void saveState(byte[] data, int off) {
        int bits = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                bits |= 1 << i;
            }
        }
        data[off + 1] = (byte) mode;
        data[off + 6] = (byte) bits;
        // Bits 16..23 give the high byte and bits 8..15 the low byte of the pixel coordinate, the
        // order readShort reads them back.
        data[off + 7] = (byte) (posX >> 16);
        data[off + 8] = (byte) (posX >> 8);
        data[off + 9] = (byte) (posY >> 16);
        data[off + 10] = (byte) (posY >> 8);
    }

    public void tick(int camX, int camY) {
        // Kind 0 is the hero, moved 2 px a frame from held keys. A horizontal and a vertical key
        // together move it diagonally; with the dialog open it stands still.
        if (kind == 0) {
            int keys = GameState.dialogOpen ? 0 : GameState.keyHeld;
            velX = velY = 0;
            if ((keys & UiConstants.KEY_LEFT) != 0) {
                velX = -2 << 8;
            } else if ((keys & UiConstants.KEY_RIGHT) != 0) {
                velX = 2 << 8;
            }
            if ((keys & UiConstants.KEY_UP) != 0) {
                velY = -2 << 8;
            } else if ((keys & UiConstants.KEY_DOWN) != 0) {
                velY = 2 << 8;
            }
            if (velX != 0) {
                // Facing changes only on horizontal movement, so moving straight up or down keeps
                // the last facing.
                flip = velX < 0;
            }
            posX += velX;
            posY += velY;
        }
        SpriteSheet sheet = GameWorld.layers[layer];
        // Each animation tile stays up for its frame duration; stepping past the last part, where
        // getFramePart returns -1, loops back to tile 0.
        if (++hold >= sheet.getFrameDuration(anim, frame)) {
            hold = 0;
            if (sheet.getFramePart(anim, ++frame) == -1) {
                frame = 0;
            }
        }
    }

    public void render(int camX, int camY) {
        GameWorld.layers[layer].drawPart((posX >> 8) - camX, (posY >> 8) - camY, flip, false,
                GameWorld.layers[layer].getFramePart(anim, frame), index);
    }

    public boolean collidesWith(Sprite other) {
        if (!flags[3] || !other.flags[3]) {
            return false;
        }
        // Each frame part has 8 bytes in frameData, the first four being the box's x and y offset,
        // width and height.
        byte[] box = GameWorld.layers[layer].frameData;
        byte[] otherBox = GameWorld.layers[other.layer].frameData;
        int a = GameWorld.layers[layer].getFramePart(anim, frame) * 8;
        int b = GameWorld.layers[other.layer].getFramePart(other.anim, other.frame) * 8;
        int x = (posX >> 8) + box[a];
        int y = (posY >> 8) + box[a + 1];
        int otherX = (other.posX >> 8) + otherBox[b];
        int otherY = (other.posY >> 8) + otherBox[b + 1];
        // Strict comparisons, so boxes that only touch at an edge do not collide.
        return x < otherX + otherBox[b + 2] && otherX < x + box[a + 2]
                && y < otherY + otherBox[b + 3] && otherY < y + box[a + 3];
    }
}
