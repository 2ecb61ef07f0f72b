package newPackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import graphics.GraphicsUtil;
import graphics.ImageStore;
import graphics.InputState;
import graphics.TextPager;
import graphics.UiConstants;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The graphics package and SpriteSheet, called as a caller of the UI library would call them. */
public class LibraryTest {

    Image image;
    Graphics g;

    @Before
    public void phone() throws Exception {
        Phone.game();
        image = Image.createImage(240, 320);
        g = image.getGraphics();
    }

    int pixel(int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }

    @Test
    public void wrapTextBreaksAtWidthNewlineAndPageTokenAndReadsControlCodes() {
        int w = UiConstants.DEFAULT_FONT.stringWidth("abc");
        String[] lines = TextPager.wrapText("abcde\nf\n\fg", UiConstants.DEFAULT_FONT, w);
        assertArrayEquals(new String[]{"abc", "de", "f", TextPager.NEXT_PAGE_TOKEN, "g"}, lines);
        String[][] pages = TextPager.paginate(lines, 2);
        assertEquals(3, pages.length);
        assertArrayEquals(new String[]{"abc", "de"}, pages[0]);
        assertArrayEquals(new String[]{"f"}, pages[1]);
        assertArrayEquals(new String[]{"\u3000\u3000X"}, TextPager.wrapText("\tX", UiConstants.DEFAULT_FONT, 200));

        TextPager.clearWordBreak(true);
        assertArrayEquals(new String[]{"text"}, TextPager.wrapText("\u0003text", UiConstants.DEFAULT_FONT, 200));
        assertEquals(3, TextPager.getControlCode());
        assertTrue(TextPager.isWordBreak());
        assertArrayEquals(new String[]{"abc", "de"}, TextPager.wrapText("ab\u0001cde", UiConstants.DEFAULT_FONT, w));
        TextPager.wrapText("c d", UiConstants.DEFAULT_FONT, 200);
        assertFalse(TextPager.isWordBreak());
        for (int c = 0; c < 3; c++) {
            TextPager.wrapText((char) ('\u0019' + c) + "x", UiConstants.DEFAULT_FONT, 200);
            assertEquals(31 + c, TextPager.getControlCode());
        }
    }

    @Test
    public void revealedPagesTurnAndResetCanShowTheNextPageWhole() {
        String text = "第一页\n\f第二页\n\f第三页";
        TextPager.resetPages(false);
        TextPager.drawOutlinedReveal(g, text, 0xFFFFFF, 0, 10, 10, 200, 100);
        assertFalse(TextPager.isPageRevealed());
        TextPager.revealAll();
        assertTrue(TextPager.isPageRevealed());
        assertTrue(TextPager.hasNextPage());
        assertTrue(TextPager.nextPage());
        assertFalse(TextPager.isPageRevealed());
        TextPager.drawPage(g, text, 0xFFFFFF, 10, 10, 200, 100);
        assertTrue(TextPager.isPageRevealed());
        assertTrue(TextPager.nextPage());
        assertFalse(TextPager.hasNextPage());
        assertFalse(TextPager.nextPage());
        TextPager.prevPage();
        assertTrue(TextPager.hasNextPage());

        TextPager.resetPages(true);
        TextPager.drawRevealText(g, text, 0xFFFFFF, 10, 10, 200, 100);
        assertTrue(TextPager.isPageRevealed());
        TextPager.resetPages(false);
    }

    @Test
    public void shadowTextDrawsItsShadowAroundTheText() {
        GraphicsUtil.fillScreen(g, 0);
        TextPager.drawShadowText(g, "|", 20, 20, 0xFFFFFF, 0xFF0000);
        boolean shadow = false;
        for (int x = 15; x < 30; x++) {
            for (int y = 18; y < 40; y++) {
                shadow |= pixel(x, y) == 0xFF0000;
            }
        }
        assertTrue(shadow);
    }

    @Test
    public void splitBySeparatorAndByWidth() {
        assertArrayEquals(new String[]{"a", "", "bc", ""}, TextPager.splitByString("a||bc|", "|"));
        assertArrayEquals(new String[]{"ab", "cd", "e"}, TextPager.splitByWidth("abcde", 2));
    }

    @Test
    public void fillRectArgbIsOpaqueSkippedOrTranslucentByAlpha() {
        GraphicsUtil.fillScreen(g, 0x0000FF);
        GraphicsUtil.fillRectArgb(g, 0, 0, 10, 10, 0xFFFF0000);
        GraphicsUtil.fillRectArgb(g, 10, 0, 10, 10, 0x00FF0000);
        GraphicsUtil.fillRectArgb(g, 20, 0, 10, 10, 0x80FF0000);
        assertEquals(0xFF0000, pixel(5, 5));
        assertEquals(0x0000FF, pixel(15, 5));
        int[] translucent = new int[100];
        image.getRGB(translucent, 0, 10, 20, 0, 10, 10);
        for (int i = 0; i < translucent.length; i++) {
            assertTrue((translucent[i] & 0xFF0000) != 0);
        }
        assertEquals(0x0000FF, pixel(30, 5));
    }

    @Test
    public void digitsAlignLeftRightAndCentred() {
        Image strip = Image.createImage(100, 10);
        Graphics sg = strip.getGraphics();
        for (int d = 0; d < 10; d++) {
            sg.setColor(d * 0x111111);
            sg.fillRect(d * 10, 0, 10, 10);
        }
        GraphicsUtil.fillScreen(g, 0xFF0000);
        GraphicsUtil.drawDigits(g, strip, 37, 100, 0, 10, 10, 0);
        assertEquals(0x333333, pixel(105, 5));
        assertEquals(0x777777, pixel(115, 5));
        GraphicsUtil.drawDigits(g, strip, 52, 100, 20, 10, 10, 1);
        assertEquals(0x555555, pixel(85, 25));
        assertEquals(0x222222, pixel(95, 25));
        GraphicsUtil.drawDigits(g, strip, 52, 100, 40, 10, 10, 2);
        assertEquals(0x555555, pixel(95, 45));
        assertEquals(0x222222, pixel(105, 45));
        assertEquals(0xFF0000, pixel(115, 45));
    }

    @Test
    public void aRecolouredPngSwapsItsPaletteColour() {
        Image recolored = GraphicsUtil.loadRecoloredPng("recolor", 87, new int[]{0xFF0000}, new int[]{0x00FF00});
        int[] argb = new int[8];
        recolored.getRGB(argb, 0, 4, 0, 0, 4, 2);
        assertEquals(0x0000FF, argb[0] & 0xFFFFFF);
        assertEquals(0x00FF00, argb[1] & 0xFFFFFF);
        assertEquals(0x00FF00, argb[7] & 0xFFFFFF);
    }

    // a w x h image in one colour with a rectangle in another
    static Image twoColours(int w, int h, int color, int x, int y, int rectW, int rectH, int rectColor) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(rectColor);
        g.fillRect(x, y, rectW, rectH);
        return image;
    }

    @Test
    public void scaleImageScalesTheSourceToTheSize() {
        Image source = twoColours(2, 2, 0xFF0000, 1, 0, 1, 2, 0x0000FF);
        Image scaled = GraphicsUtil.scaleImage(g, source, 8, 4);
        int[] row = new int[8];
        scaled.getRGB(row, 0, 8, 0, 3, 8, 1);
        for (int x = 0; x < 8; x++) {
            assertEquals(x < 4 ? 0xFF0000 : 0x0000FF, row[x] & 0xFFFFFF);
        }
    }

    @Test
    public void drawClippedAndDrawImageAtKeepToTheirRectangles() {
        Image source = twoColours(20, 20, 0x00FF00, 10, 10, 10, 10, 0xFF0000);
        GraphicsUtil.fillScreen(g, 0);
        GraphicsUtil.drawClipped(g, source, 50, 50, 5, 5, 10, 10);
        assertEquals(0xFF0000, pixel(52, 52));
        assertEquals(0, pixel(56, 56));
        GraphicsUtil.drawImageAt(g, source, 100, 100);
        assertEquals(0x00FF00, pixel(101, 101));
        assertEquals(0xFF0000, pixel(119, 119));
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        assertEquals(0xFFFFFF, pixel(200, 300)); // the clip is the screen again
    }

    @Test
    public void imageStoreLoadsOnceAndForgetsOnEvictOrClear() {
        Image logo = ImageStore.get("logo.png");
        assertSame(logo, ImageStore.get("logo.png"));
        ImageStore.evict("logo.png");
        Image again = ImageStore.get("logo.png");
        assertNotSame(logo, again);
        ImageStore.clear();
        assertNotSame(again, ImageStore.get("logo.png"));
        Image third = ImageStore.get("logo.png");
        ImageStore.clearAll();
        assertNotSame(third, ImageStore.get("logo.png"));
        assertNull(ImageStore.get("missing.png"));
        assertFalse(ImageStore.images.containsKey("missing.png"));
    }

    @Test
    public void randomStaysInRangeAndEachCounterFiresEveryNthCall() {
        for (int i = 0; i < 1000; i++) {
            int n = InputState.nextRandom(3);
            assertTrue(n >= 0 && n < 3);
        }
        while (!InputState.everyNthFrame(3)) {
        }
        while (!InputState.everyNthStep(2)) {
        }
        assertFalse(InputState.everyNthFrame(3));
        assertFalse(InputState.everyNthStep(2));
        assertTrue(InputState.everyNthStep(2));
        assertFalse(InputState.everyNthFrame(3));
        assertTrue(InputState.everyNthFrame(3));
    }

    static SpriteSheet sheet(byte[] data) throws Exception {
        SpriteSheet sheet = new SpriteSheet();
        assertEquals(data.length, sheet.load(new ByteArrayInputStream(data)));
        return sheet;
    }

    // one 2x1 rect at (1, 0) of the image, one part drawing it with the given transform at (0, 0),
    // one animation of two tiles
    static byte[] oneRectSheet(int transform) {
        return new byte[]{0, 0, 0, 1, 1, 0, 2, 1, 0, 1, 0, 1, 0, (byte) transform, 0, 0,
                0, 0, 2, 1, 0, 0, 0, 0, 0, 1, 8, 2, 0, 3, 0, 5, 0, 0, 7};
    }

    @Test
    public void loadReadsTheSheetAndFramesOutOfRangeAreMinusOne() throws Exception {
        SpriteSheet sheet = sheet(oneRectSheet(0));
        assertEquals(0, sheet.getFramePart(0, 0));
        assertEquals(3, sheet.getFrameDuration(0, 0));
        assertEquals(5, sheet.getFrameDuration(0, 1));
        assertEquals(-1, sheet.getFramePart(0, 2));
        assertEquals(-1, sheet.getFrameDuration(1, 0));
        assertEquals(-1, sheet.getFramePart(-1, 0));
        assertEquals(7, sheet.extras[0]);
        assertEquals(2, sheet.frameData[2]);
    }

    @Test
    public void drawPartFlipsAndTransforms() throws Exception {
        // a 3x3 image: row 0 is A B C, the rest black; the rect is B C
        Image source = Image.createImage(3, 3);
        Graphics sg = source.getGraphics();
        sg.setColor(0);
        sg.fillRect(0, 0, 3, 3);
        int[] colors = {0xFF0000, 0x00FF00, 0x0000FF};
        for (int x = 0; x < 3; x++) {
            sg.setColor(colors[x]);
            sg.fillRect(x, 0, 1, 1);
        }
        DataStream.screenGraphics = g;
        // expected pixels at (10, 10) and beside it (right, or below when turned) for each transform
        int[][] expected = {{0x00FF00, 0x0000FF}, {0x0000FF, 0x00FF00}, {0x00FF00, 0x0000FF},
                {0x0000FF, 0x00FF00}, {0x00FF00, 0x0000FF}, {0x00FF00, 0x0000FF},
                {0x0000FF, 0x00FF00}, {0x0000FF, 0x00FF00}};
        for (int t = 0; t < 8; t++) {
            SpriteSheet sheet = sheet(oneRectSheet(t));
            sheet.image = source;
            GraphicsUtil.fillScreen(g, 0xFFFFFF);
            sheet.drawPart(10, 10, false, false, 0, 0);
            int wide = (t & 4) == 0 ? 1 : 0;
            int x = (t & 4) != 0 && (t & 1) == 0 ? 9 : (t & 1) != 0 && (t & 4) == 0 ? 8 : 10;
            int y = (t & 4) != 0 && (t & 2) != 0 ? 8 : (t & 2) != 0 && (t & 4) == 0 ? 9 : 10;
            assertEquals("transform " + t, expected[t][0], pixel(x, y));
            assertEquals("transform " + t, expected[t][1], pixel(x + wide, y + 1 - wide));
        }
        SpriteSheet sheet = sheet(oneRectSheet(0));
        sheet.image = source;
        GraphicsUtil.fillScreen(g, 0xFFFFFF);
        sheet.drawPart(10, 10, true, false, 0, 0);
        assertEquals(0x0000FF, pixel(8, 10));
        assertEquals(0x00FF00, pixel(9, 10));
        GraphicsUtil.fillScreen(g, 0xFFFFFF);
        sheet.drawPart(10, 10, false, true, 0, 0);
        assertEquals(0x00FF00, pixel(10, 9));
    }
}
