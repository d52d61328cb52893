/*
 * Starts the game with Game.screen and expects the title. FIRE opens the main menu, and each move
 * of its selection replays an animation that sets menuAnimDone when finished.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The title screen and the main menu, in a fresh game. */
public class StartTest {
   @Test
   public void titleLeadsToTheMenuWhoseSelectionAnimatesOnce() {
      GameScreen s = Game.screen();
      assertEquals(GameScreen.TITLE, s.state);
      Game.paint();
      Game.press(Game.FIRE);
      assertEquals(GameScreen.MENU, s.state);
      Game.press(Game.DOWN);
      assertEquals(1, s.menuSelection);
      assertTrue(Game.waitFor(() -> s.menuAnimDone, 3000));
      Game.press(Game.UP);
      assertEquals(0, s.menuSelection);
      // Moving back clears menuAnimDone until the new selection's animation has played.
      assertFalse(s.menuAnimDone);
      assertTrue(Game.waitFor(() -> s.menuAnimDone, 3000));
   }
}
