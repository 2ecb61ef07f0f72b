/*
 * Gathers the shared flag bits, state numbers and screen sizes for the graphics code, and declares
 * update, show, hide and lookupCode for implementers. As interface fields these are static and
 * final, so DEFAULT_FONT and LINE_HEIGHT are computed once, when the interface is first
 * initialized.
 */
package graphics;

import javax.microedition.lcdui.Font;

/**
 * Shared constants and the default font used for text rendering.
 */
public interface UiConstants {

    boolean ENABLED = false;
    byte DEFAULT_LEVEL = 1;
    boolean SHOW_HINT = false;

    int FLAGS_MENU = 0x4020;
    int FLAG_HIGH = 0x8000;
    int FLAG_TOP = 0x10000;

    /**
     * Each style value sets exactly two bits, e.g. 0x404 is 0x400 plus 0x4, the ANCHOR_TOP bit.
     */
    int STYLE_SHADOW = 0x900;        // 2304
    int STYLE_OUTLINE = 0x404;       // 1028
    int STYLE_BORDER = 0x1010;       // 4112
    int STYLE_DIM = 0x2040;          // 8256

    // Single-bit flags
    int ANCHOR_LEFT = 0x01;
    int ANCHOR_RIGHT = 0x02;
    int ANCHOR_TOP = 0x04;
    int ANCHOR_BOTTOM = 0x08;
    int ANCHOR_CENTER = 0x10;
    int ANCHOR_MIDDLE = 0x20;
    int ANCHOR_BASE = 0x40;
    int ANCHOR_FILL = 0x80;
    int ANCHOR_WRAP = 0x100;
    int ANCHOR_ALIGN = 0x200;
    int ANCHOR_EXTRA = 0x40000;
    int ANCHOR_MAX = 0x80000;

    int STATE_IDLE = 0;
    int STATE_ACTIVE = 1;
    int STATE_PAUSED = 2;
    int STATE_DONE = 3;
    int STATE_WAIT = 4;
    int STATE_FADE = 5;
    int STATE_SHOW = 6;
    int STATE_HIDE = 7;
    int STATE_ERROR = 8;
    int STATE_RETRY = 9;
    int STATE_JUMP = 10;
    int STATE_STEP = 11;
    int STATE_LOOP = 12;

    int KIND_TEXT = 16;
    int KIND_IMAGE = 17;

    /**
     * These match the 240 by 320 screen width and height written as literals in the drawing code.
     */
    int SIZE_SMALL = 240;
    int SIZE_LARGE = 320;

    void update();
    void show();
    void hide();

    // Shared default font instance
    Font DEFAULT_FONT = Font.getFont(0x40, 0x0, 0x8);

    // Line height derived from default font
    short LINE_HEIGHT = (short) DEFAULT_FONT.getHeight();

    int lookupCode(int code);
}
