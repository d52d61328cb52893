/*
 * Plays the game's scripts through the map. Touching an NPC runs its dialog, FIRE advances it, and
 * its entry in Npc.flags counts how far its story has gone. Exits and spawns test these flags, so
 * tests set them directly to reach later parts of the story. Scripted walks use the worker's
 * route. A battle started by a script resumes the script when it is won and stops it when the hero
 * escapes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** NPC dialogs and the flags they set, scripted walks and battles, the ending, map monsters. */
public class ScriptTest {
   static int flag(String npc) {
      return Npc.flags[Npc.indexOfName(npc)];
   }

   static String dialog(GameScreen s) {
      // The private fields are read by reflection, and the lines are joined with no separator so
      // the text compares as one string.
      return Game.get(s, "dialogName") + ":" + String.join("", (String[]) Game.get(s, "dialogLines"));
   }

   @Test
   public void walkingUpIntoAnNpcRunsItsScriptOnceWhichHoldsTheHeroAndSetsItsFlag() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 30, 3000));
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 4000));
      assertEquals("客店老板:客官一路辛苦，先吃碗热面再上路吧。", dialog(s));
      assertNotNull(Game.get(s, "dialogPortrait"));
      assertTrue(Game.text().contains("客店老板\n"));
      // switches[10] reads 0 while this script runs and 1 once it has ended.
      assertEquals(0, s.scriptRunner.switches[10]);
      int x = hero.x;
      // While the dialog waits, holding LEFT does not move the hero.
      Game.hold(Game.LEFT, 300);
      assertEquals("no walking while the script runs", x, hero.x);
      Game.press(Game.FIRE);
      assertEquals(1, flag("客店老板"));
      assertEquals(1, s.scriptRunner.switches[10]);
      assertFalse(s.dialogActive);
      // Staying pressed against the innkeeper does not run the script again. Stepping away for 600
      // ms and walking back does, raising the flag to 2.
      Game.hold(Game.UP, 300);
      assertEquals("still touching: no second run", 1, flag("客店老板"));
      Game.hold(Game.DOWN, 600);
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 2000));
      Game.press(Game.FIRE);
      assertEquals(2, flag("客店老板"));
   }

   @Test
   public void flagsShutAndOpenTheExitsThatTestThem() {
      GameScreen s = Game.newGame();
      Npc.flags[Npc.indexOfName("语蓉")] = 3;
      Npc.flags[Npc.indexOfName("姥姥")] = 2;
      // With these flags, the way right from (20, 9) on map 9 stays shut with a hint, while the
      // way up from (7, 7) leads to map 25.
      Game.enter(9, 20, 9, 3);
      assertTrue(Game.holdUntil(Game.RIGHT, () -> s.dialogActive, 2000));
      assertEquals(9, GameScreen.mapData.mapId);
      assertTrue(dialog(s).endsWith("还是从后面走吧!"));
      Game.press(Game.FIRE);
      Game.enter(9, 7, 7, 0);
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 25, 2000));

      Game.enter(14, 12, 6, 0);
      Game.hold(Game.UP, 300);
      assertEquals("南烟's flag 0 keeps the door shut", 14, GameScreen.mapData.mapId);
      // 南烟 at 4 opens the door from map 14 to 26 but not the way from map 19 to 28, which needs 5.
      Npc.flags[Npc.indexOfName("南烟")] = 4;
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 26, 2000));
      Game.enter(19, 8, 16, 0);
      Game.hold(Game.UP, 300);
      assertEquals("the way to 28 needs more than 4", 19, GameScreen.mapData.mapId);
      Npc.flags[Npc.indexOfName("南烟")] = 5;
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 28, 2000));
   }

   @Test
   public void moveWalksTheHeroAroundSolidTilesAndTheScriptGoesOnWhenHeArrives() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      Game.enter(9, 10, 14, 0);
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 2000));
      // Closing this dialog starts a scripted walk, and waiting stays true until the hero reaches
      // its target.
      Game.press(Game.FIRE);
      assertTrue(s.scriptRunner.waiting);
      int[][] tiles = GameScreen.mapData.tiles;
      // Column 10 is walled at row 16, so the route must go around. Every polled tile of the hero
      // must be walkable, that is, not negative.
      assertTrue("a wall stands in the straight way", tiles[16][10] < 0);
      long end = System.currentTimeMillis() + 8000;
      while (!s.dialogActive && System.currentTimeMillis() < end) {
         synchronized (s) {
            assertTrue(tiles[hero.tileY()][hero.tileX()] >= 0);
         }
         Game.sleep(30);
      }
      // The walk ends at (10, 18), where the script resumes with its next dialog.
      assertEquals(10, hero.tileX());
      assertEquals(18, hero.tileY());
      assertFalse(s.scriptRunner.waiting);
      assertTrue(dialog(s).endsWith("快从后面走吧。"));
      Game.press(Game.FIRE);
      assertEquals(1, flag("姥姥"));

      // a target that is no way off gives the route {start, target}; one behind walls, none
      synchronized (s) {
         hero.setTarget(10, 18);
      }
      // For the hero's own tile, findPath finds a one-node way and doubles the node, so the route
      // has two equal entries. Once it is walked, the hero is back in state 0.
      assertTrue(Game.waitFor(() -> hero.route.length == 2 && hero.route[0] == hero.route[1], 2000));
      assertTrue(Game.waitFor(() -> hero.state == 0, 2000));
      int[] route = hero.route;
      synchronized (s) {
         // No way leads to tile (0, 0), so findPath returns null. The route array stays the same
         // object, and the hero stays in state 0.
         hero.setTarget(0, 0);
      }
      Game.sleep(300);
      assertSame(route, hero.route);
      assertEquals(0, hero.state);
   }

   @Test
   public void fleeingTheGhostKingStopsHisScriptAndBeatingHimScrollsTheEndingBackToTheMenu() {
      GameScreen s = Game.newGame();
      // Three presses of '9' add 3000 experience before the ghost king's fight.
      for (int i = 0; i < 3; i++) {
         Game.press('9');
      }
      Game.enter(29, 10, 8, 0);
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 2000));
      Game.press(Game.FIRE);
      assertEquals(GameScreen.FIGHT, s.state);
      FightScene fled = s.fight;

      // fleeing stops the script where it is: no flag, no ending, the hero walks again
      Game.press(Game.DOWN);
      Game.press(Game.RIGHT);
      // randRange(1, 2) giving 1 makes the escape succeed.
      Game.seedFor(1, 2, 1);
      Game.press(Game.FIRE);
      assertTrue(fled.escaped);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.MAP && !s.popupActive, 3000));
      Game.sleep(300);
      assertEquals(GameScreen.MAP, s.state);
      assertFalse(s.dialogActive);
      assertEquals(0, flag("鬼王"));
      // switches[10] back at 1 shows the script has stopped. Walking away and back runs it again
      // from its first dialog.
      assertEquals(1, s.scriptRunner.switches[10]);
      assertTrue(Game.playing(s.music));
      Game.hold(Game.DOWN, 600);
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 2000));
      assertTrue(dialog(s).startsWith("鬼王:凡人"));
      Game.press(Game.FIRE);
      assertEquals(GameScreen.FIGHT, s.state);
      FightScene fight = s.fight;
      assertEquals(1, fight.monsters.length);
      assertEquals("鬼王", fight.monsters[0].name);
      assertNotNull(fight.background);
      // Attack rounds of two FIREs each repeat until the result screen, state 5.
      while (fight.state != 5) {
         Game.press(Game.FIRE);
         Game.press(Game.FIRE);
         assertTrue(Game.waitFor(() -> fight.state == 0 || fight.state == 5, 5000));
      }
      assertEquals("胜利!", fight.resultLines[0]);
      Game.press(Game.FIRE);
      // The victory resumes the script with the ghost king's closing dialog, which sets his flag
      // to 1.
      assertTrue(Game.waitFor(() -> dialog(s).startsWith("鬼王:想不到"), 1000));
      assertEquals(1, flag("鬼王"));
      Game.press(Game.FIRE);
      assertEquals(GameScreen.ENDING, s.state);
      int y = s.scrollY;
      // The ending scrolls upward: scrollY must fall by more than 5 within 2 s.
      assertTrue(Game.waitFor(() -> s.scrollY < y - 5, 2000));
      Game.paint();
      Game.press(Game.FIRE);
      assertEquals(GameScreen.MENU, s.state);
      // Leaving the ending for the menu drops the scroll image.
      assertNull(s.scrollImage);
   }

   @Test
   public void anAggressiveMonsterChasesTheHeroAndItsTouchStartsABattleOfItsKind() {
      GameScreen s = Game.newGame();
      Game.enter(4, 19, 10, 2);
      // Pushing popupTimer a minute ahead holds off random encounters, so the fight that follows
      // comes from the monster's touch.
      s.popupTimer = System.currentTimeMillis() + 60000;
      // On map 4, actor 0 is the monster that chases and actor 1 one that wanders.
      Monster chaser = (Monster) GameScreen.actors.elementAt(0);
      Monster other = (Monster) GameScreen.actors.elementAt(1);
      int x = other.x, y = other.y;
      assertTrue("monsters wander", Game.waitFor(() -> other.x != x || other.y != y, 3000));
      long end = System.currentTimeMillis() + 3000;
      // The hero steps left in 70 ms holds until the chaser leaves Stop or a fight has begun.
      while (chaser.state == Monster.Stop && s.state == GameScreen.MAP && System.currentTimeMillis() < end) {
         Game.hold(Game.LEFT, 70);
      }
      // the worker's route runs from the monster's tile to the hero's
      assertTrue(Game.waitFor(() -> chaser.state == Monster.PathToPlayer && chaser.moves != null || s.state == GameScreen.FIGHT, 3000));
      synchronized (s) {
         // If the touch came quickly, the fight has already begun and the route is not checked.
         if (s.state == GameScreen.MAP) {
            // Route entries pack a tile as (y << 16) | x, so tile (3, 2) is 131075.
            assertEquals((chaser.startTileY << 16) | chaser.startTileX, chaser.route[0]);
            assertEquals((chaser.targetTileY << 16) | chaser.targetTileX, chaser.route[chaser.route.length - 1]);
         }
      }
      assertTrue(Game.waitFor(() -> s.state == GameScreen.FIGHT, 5000));
      assertEquals(0, s.fight.monsters[0].kind);
      // The monster that touched the hero is removed from the map, and the other stays.
      assertFalse(GameScreen.actors.contains(chaser));
      assertTrue(GameScreen.actors.contains(other));
   }

   @Test
   public void afterABattleWonOnMapFourteenNanYanMayAppear() {
      GameScreen s = Game.newGame();
      Npc.flags[Npc.indexOfName("丫鬟")] = 1;
      Game.enter(14, 12, 11, 0);
      FightScene fight = Game.battle(0, 1);
      while (fight.state != 5) {
         Game.press(Game.FIRE);
         Game.press(Game.FIRE);
         assertTrue(Game.waitFor(() -> fight.state == 0 || fight.state == 5, 5000));
      }
      // With 丫鬟's flag at 1, a roll of 2 from randRange(1, 5) makes closing the result screen
      // spawn 南烟 at (12, 9).
      Game.seedFor(1, 5, 2);
      Game.press(Game.FIRE);
      // The spawned NPC is appended as the last actor.
      Npc nanYan = (Npc) GameScreen.actors.lastElement();
      assertEquals(Npc.indexOfName("南烟"), nanYan.kind);
      assertEquals(12, nanYan.tileX());
      assertEquals(9, nanYan.tileY());
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 2000));
      Game.press(Game.FIRE);
      assertEquals(1, flag("南烟"));
   }
}
