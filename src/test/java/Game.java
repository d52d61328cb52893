import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the real MIDlet once per test JVM in MicroEmulator's headless host and
 * drives it with keys.
 */
final class Game {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

   static GameScreen screen() {
      if (GameScreen.instance == null) {
         // Started only once. Every later test reuses this game and all its static state.
         org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
         waitFor(() -> GameScreen.instance != null, 10000);
      }
      return GameScreen.instance;
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /** Presses and releases a key, and returns once a frame has handled it. */
   static void press(int key) {
      screen().keyPressed(key);
      screen().keyReleased(key);
      // newKeys returns to 0 once a frame has taken the press. Without this wait, the next press
      // could merge with it.
      waitFor(() -> (Integer) get(GameScreen.class, "newKeys") == 0, 2000);
   }

   /** Holds a key until the condition holds, at most ms; returns whether it came to hold. */
   static boolean holdUntil(int key, Condition condition, long ms) {
      screen().keyPressed(key);
      boolean held = waitFor(condition, ms);
      screen().keyReleased(key);
      return held;
   }

   static void hold(int key, long ms) {
      screen().keyPressed(key);
      sleep(ms);
      screen().keyReleased(key);
   }

   interface Condition {
      boolean holds();
   }

   /** Waits until the condition holds between two frames. */
   static boolean waitFor(Condition condition, long ms) {
      long end = System.currentTimeMillis() + ms;
      // A do-while, so even ms 0 tests the condition once.
      do {
         if (GameScreen.instance != null) {
            // Checked under the frame lock, so the condition never sees half a frame.
            synchronized (GameScreen.instance) {
               if (condition.holds()) {
                  return true;
               }
            }
         }
         sleep(20);
      } while (System.currentTimeMillis() < end);
      return false;
   }

   /** Draws one frame into an off-screen image, so a fault in painting fails the test. */
   static void paint() {
      Graphics g = Image.createImage(240, 320).getGraphics();
      screen().paint(g);
   }

   /** The text that one painted frame shows, a line for each string drawn. */
   static String text() {
      final StringBuffer text = new StringBuffer();
      screen().paint(new Graphics() {
         public void drawString(String str, int x, int y, int anchor) {
            // Only drawString is recorded.
            text.append(str).append('\n');
         }
      });
      return text.toString();
   }

   /** Back to the main menu, then 新游戏: the hero on map 1. */
   static GameScreen newGame() {
      GameScreen s = screen();
      // With ms 0 this checks the state once. Any state other than the title is reset to the main
      // menu.
      if (!waitFor(() -> s.state == GameScreen.TITLE, 0)) {
         synchronized (s) {
            s.popupActive = false;
            s.dialogActive = false;
            s.battleRunning = false;
            s.buildMenu();
         }
      }
      // From the title, the first FIRE only opens the menu. The second picks 新游戏.
      press(FIRE);
      if (s.state == GameScreen.MENU) {
         press(FIRE);
      }
      waitFor(() -> s.state == GameScreen.MAP && GameScreen.mapData.mapId == 1, 3000);
      return s;
   }

   /** Enters a map as a map exit does, and waits until it is loaded. */
   static void enter(int map, int tileX, int tileY, int dir) {
      GameScreen s = screen();
      synchronized (s) {
         s.setPlayerStats(map, 0, 0, tileX, tileY, dir);
      }
      // The map counts as loaded once playerStats is null again and mapId matches.
      waitFor(() -> s.playerStats == null && GameScreen.mapData.mapId == map, 3000);
   }

   /** Sets into ResourceUtil a Random seeded so that its next randRange(min, max) gives value. */
   static void seedFor(int min, int max, int value) {
      for (long seed = 0;; seed++) {
         // Mirrors randRange: sign bit cleared, mod the range size, plus min. This never returns
         // for a value outside [min, max].
         if (((new Random(seed).nextInt() << 1 >>> 1) % (max - min + 1)) + min == value) {
            set(ResourceUtil.class, null, "random", new Random(seed));
            return;
         }
      }
   }

   /** Starts a battle from the map as a script does. */
   static FightScene battle(int monster, int count) {
      GameScreen s = screen();
      synchronized (s) {
         s.startBattle(monster, count);
         return s.fight;
      }
   }

   /** A field of the owner's class or of one it extends, made accessible. */
   static Field field(Class type, String name) {
      // Climbs superclasses so inherited private fields are found too.
      for (; type != null; type = type.getSuperclass()) {
         try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException e) {
         }
      }
      throw new IllegalArgumentException(name);
   }

   /** A field's value; a Class as owner reads a static field. */
   static Object get(Object owner, String name) {
      try {
         return owner instanceof Class ? field((Class) owner, name).get(null) : field(owner.getClass(), name).get(owner);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }
   }

   static void set(Class type, Object owner, String name, Object value) {
      try {
         field(type, name).set(owner, value);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }
   }

   /** Whether a MidiPlayer's player has been started and not stopped since. */
   static boolean playing(MidiPlayer music) {
      // 400 is Player.STARTED.
      return music != null && ((javax.microedition.media.Player) get(music, "player")).getState() == 400;
   }
}
