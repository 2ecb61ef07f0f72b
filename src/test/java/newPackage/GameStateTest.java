/*
 * Drives the title menu and the MIDlet lifecycle. Tests boot with Phone.game, reach the menu with
 * showMenu and 30 frames, and pick entries with Down presses and Fire. gameMode names the screen:
 * 1 is the menu, 4 the intro, 5 help and 2 the world. The tests run in name order, so the exit
 * test, which stops the loop and ends the MIDlet, comes last. Tests that change statics, such as
 * the pay instance, fullVersion and exitRequested, restore them.
 */
package newPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fensavia.inter.Pay;
import graphics.TextPager;
import graphics.UiConstants;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import peltevel.PayFactory;

/** Start, the menu and its screens, pause, and (last, as it ends the MIDlet) exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStateTest {

    /**
     * The 30 frames let the menu settle before keys are sent.
     */
    static void toMenu() throws Exception {
        Phone.game();
        GameState.showMenu();
        Phone.frames(30);
    }

    /**
     * Presses Down index times from the top entry, then Fire. Entry 0 starts the intro, 1 opens
     * help, 2 activates the full version and 3 exits.
     */
    static void pick(int index) {
        for (int i = 0; i < index; i++) {
            Phone.frame(UiConstants.KEY_DOWN);
        }
        Phone.frame(UiConstants.KEY_FIRE);
    }

    // the loop is restarted here, as the phone starts the MIDlet
    static void waitFor(int mode) throws InterruptedException {
        // In this case the loop runs on its own thread, so this polls up to 200 times at 50 ms,
        // about ten seconds.
        for (int i = 0; i < 200 && GameState.gameMode != mode; i++) {
            Thread.sleep(50);
        }
        assertEquals(mode, GameState.gameMode);
    }

    @Test
    public void activatingFullVersionStaysInTrialUnlessPaid() throws Exception {
        toMenu();
        pick(2);
        assertFalse(cMIDlet.fullVersion);
        assertEquals(1, GameState.gameMode);

        // The first pick used the default Pay and stayed in the trial. Reflection then swaps in a
        // PayImpl whose pay returns true. finally restores the default and both flags, so later
        // tests see the trial again.
        Field instance = PayFactory.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Pay unpaid = PayFactory.getPay();
        instance.set(null, new otherother.PayImpl() {
            public boolean pay(MIDlet m, Displayable callback, int payCode, String payName, int price) {
                return true;
            }
        });
        try {
            toMenu();
            pick(2);
            assertTrue(cMIDlet.fullVersion);
            pick(2); // the list lost 激活正版: the third entry is 退出游戏
            assertTrue(cMIDlet.exitRequested);
        } finally {
            instance.set(null, unpaid);
            cMIDlet.fullVersion = false;
            cMIDlet.exitRequested = false;
        }
    }

    @Test
    public void helpTurnsPagesAndReturns() throws Exception {
        toMenu();
        pick(1);
        assertEquals(5, GameState.gameMode);
        Phone.frame(UiConstants.KEY_RIGHT);
        Phone.frame(UiConstants.KEY_RIGHT);
        assertEquals(2, helpPage());
        Phone.frame(UiConstants.KEY_LEFT);
        assertEquals(1, helpPage());
        Phone.frame(UiConstants.KEY_RIGHT_SOFT);
        assertEquals(1, GameState.gameMode);
    }

    /**
     * Runs one frame, then reads TextPager's private static menuPage and returns it counted from
     * 1.
     */
    static int helpPage() throws Exception {
        Field page = TextPager.class.getDeclaredField("menuPage");
        page.setAccessible(true);
        Phone.frame(0);
        return page.getInt(null) + 1;
    }

    @Test
    public void introSkipsToTheWorld() throws Exception {
        toMenu();
        pick(0);
        assertEquals(4, GameState.gameMode);
        // After 40 frames of intro, right soft skips, and up to 40 more frames let the change to
        // the world finish.
        Phone.frames(40);
        Phone.frame(UiConstants.KEY_RIGHT_SOFT);
        for (int i = 0; i < 40 && GameState.gameMode == 4; i++) {
            Phone.frame(0);
        }
        assertEquals(2, GameState.gameMode);
    }

    @Test
    public void menuCursorMovesAndTheLeftSoftKeyPicks() throws Exception {
        toMenu();
        cMIDlet.game.keyPressed(-2);                  // DOWN, as the phone delivers it between frames
        cMIDlet.game.keyReleased(-2);
        // The key sent between frames is handled on the following paints. After two paints the
        // cursor is on entry 1.
        cMIDlet.game.paint(Phone.screen);
        cMIDlet.game.paint(Phone.screen);
        assertEquals(1, TextPager.getListIndex());
        Phone.frame(UiConstants.KEY_DOWN);
        Phone.frame(0);
        assertEquals(2, TextPager.getListIndex());
        Phone.frame(UiConstants.KEY_UP);
        Phone.frame(0);
        assertEquals(1, TextPager.getListIndex());
        // Left soft picks like Fire does, so entry 1 opens help in mode 5.
        Phone.frame(UiConstants.KEY_LEFT_SOFT);
        assertEquals(5, GameState.gameMode);
        TextPager.drawListBox(Phone.screen, new String[0], null, null, 60, 110, 120, 0); // draws nothing
    }

    @Test
    public void pauseIgnoresKeysAndResumeKeepsOneLoop() throws Exception {
        Phone.game();
        Thread loop = GameState.thread;
        // While paused, keys leave the hand cursor alone. startApp must clear paused and keep the
        // same loop thread, not start a second one.
        cMIDlet.instance.pauseApp();
        assertTrue(GameState.paused);
        GameState.startDuel(new Sprite());
        Phone.frame(UiConstants.KEY_RIGHT);
        assertEquals(0, GameState.player.targetIndex);

        cMIDlet.instance.startApp();
        assertFalse(GameState.paused);
        assertSame(loop, GameState.thread);
        Phone.frame(UiConstants.KEY_RIGHT);
        assertEquals(1, GameState.player.targetIndex);
    }

    @Test
    public void startShowsLogoThenFadesInMenu() throws Exception {
        Phone.game();
        // Mode 0 and no thread make startApp start as it would on a phone, with a new loop.
        // stopLoop in finally ends that loop before later tests run.
        GameState.gameMode = 0;
        GameState.thread = null;
        cMIDlet.instance.startApp();
        try {
            assertTrue(GameState.thread.isAlive());
            waitFor(1);
            Displayable shown = Display.getDisplay(cMIDlet.instance).getCurrent();
            assertSame(cMIDlet.game, shown);
            assertEquals(240, shown.getWidth());
            assertEquals(320, shown.getHeight());
        } finally {
            Phone.stopLoop();
        }
    }

    @Test
    public void whenExitIsPickedThePortalOpensAndTheGameEnds() throws Exception {
        final String[] request = new String[1];
        // Records the text of the next microemu message, which is where the exit request appears.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                request[0] = text;
            }
        });
        cMIDlet midlet = cMIDlet.instance;
        toMenu();
        pick(3);
        assertTrue(cMIDlet.exitRequested);

        // Runs the loop on a fresh thread with exitRequested set. The loop must clear running and
        // end within 5 seconds, and then the message is polled for about 5 seconds.
        GameState.running = true;
        GameState.thread = new Thread(cMIDlet.game);
        GameState.thread.start();
        GameState.thread.join(5000);
        assertFalse(GameState.running);
        assertFalse(GameState.thread.isAlive());
        for (int i = 0; i < 100 && request[0] == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(request[0].endsWith("http://portal.example/gamecms/go/jpgd"));
        // Puts back the saved MIDlet instance and clears the exit flag.
        cMIDlet.instance = midlet;
        cMIDlet.exitRequested = false;
    }
}
