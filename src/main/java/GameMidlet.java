/*
 * On first start constructs a MenuScreen, then shows GameScreen.instance on the display; pausing
 * and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
   protected final void startApp() {
      if (GameScreen.instance == null) {
         new MenuScreen();
      }
      Display.getDisplay(this).setCurrent(GameScreen.instance);
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
