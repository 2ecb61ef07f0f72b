/*
 * Connects the MIDlet lifecycle to the game. Start, pause and destroy are passed to GameState, and
 * the running MIDlet is shared through the static instance.
 */
package newPackage;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

  public cMIDlet() {
    instance = this;
    game = new GameState();
  }

  public void startApp() {
    game.init();
  }

  public void pauseApp() {
    game.hideNotify();
  }

  public void destroyApp(boolean unconditional) {
    GameState.shutdown();
    this.notifyDestroyed();
  }

  /**
   * Asks the platform to open the purchase page unless fullVersion is set, ignores any failure,
   * and then exits the app in either case.
   */
  public void openPurchasePage() {
    if (!fullVersion) {
      try {
        instance.platformRequest("http://portal.example/gamecms/go/jpgd");
      } catch (Exception e) {
        // Ignore platform errors
      }
    }

    destroyApp(true);
    instance = null;
  }

  static cMIDlet instance;
  static GameState game;
  public static Displayable currentDisplay;
  public static boolean exitRequested;
  public static boolean fullVersion;
}
