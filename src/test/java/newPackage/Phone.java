package newPackage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game once in the headless emulator, as the phone does, then stops its frame thread so
 * that tests step frames themselves through paint on an off-screen 240x320 image.
 */
class Phone {

    static Graphics screen;
    static Image image;

    static GameState game() throws Exception {
        if (screen == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--appclassloader", "system", "--device",
                    "org/microemu/device/large/device.xml", "newPackage.cMIDlet"});
            image = Image.createImage(240, 320);
            screen = image.getGraphics();
        }
        stopLoop();
        GameState.running = true;
        return cMIDlet.game;
    }

    static void stopLoop() throws InterruptedException {
        for (int i = 0; i < 100 && GameState.thread == null; i++) {
            Thread.sleep(50);
        }
        GameState.shutdown();
        GameState.thread.join(5000);
    }

    // one frame with these keys newly pressed (and held)
    static void frame(int keys) {
        GameState.keyPressed = keys;
        GameState.keyHeld = keys;
        cMIDlet.game.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame(0);
        }
    }
}
