/*
 * Gathers the key bits, state numbers and screen sizes for the graphics code, and declares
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

    int KEY_FIRE = 0x4020;
    int KEY_LEFT_SOFT = 0x8000;
    int KEY_RIGHT_SOFT = 0x10000;

    /**
     * Each direction sets exactly two bits, the arrow's and its digit's, e.g. 0x404 is 0x400 plus
     * 0x4, the KEY_2 bit.
     */
    int KEY_DOWN = 0x900;            // 2304
    int KEY_UP = 0x404;              // 1028
    int KEY_LEFT = 0x1010;           // 4112
    int KEY_RIGHT = 0x2040;          // 8256

    // Single-bit keys: the digits, * and #
    int KEY_0 = 0x01;
    int KEY_1 = 0x02;
    int KEY_2 = 0x04;
    int KEY_3 = 0x08;
    int KEY_4 = 0x10;
    int KEY_5 = 0x20;
    int KEY_6 = 0x40;
    int KEY_7 = 0x80;
    int KEY_8 = 0x100;
    int KEY_9 = 0x200;
    int KEY_STAR = 0x40000;
    int KEY_POUND = 0x80000;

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
     * The screen's width and height, which the drawing code fills and clips to.
     */
    int SCREEN_WIDTH = 240;
    int SCREEN_HEIGHT = 320;

    void update();
    void show();
    void hide();

    // Shared default font instance
    Font DEFAULT_FONT = Font.getFont(0x40, 0x0, 0x8);

    // Line height derived from default font
    short LINE_HEIGHT = (short) DEFAULT_FONT.getHeight();

    int lookupCode(int code);
}
