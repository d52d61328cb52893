/*
 * Drives battles in the running game through the Game helper. newGame puts the hero back on map 1,
 * and battle starts a fight as a script would. press sends one key and returns once a frame has
 * taken it, and waitFor polls under the GameScreen lock until the fight thread reaches a state.
 * Fight state 0 waits for a command, 1 chooses a target, 4 runs a group skill and 5 shows the
 * result. The game and its static data live on between tests, so a static switch such as
 * SmsBilling.paid is put back in finally.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Encounters and battles: monster kind 0 has 20 life, attack 8, defence 2; the level 1 hero 100 life, attack 20, defence 6. */
public class BattleTest {
   @Test
   public void aRandomEncounterWaitsTwoSecondsThenBringsTheMapsMonstersAndFightMusic() {
      GameScreen s = Game.newGame();
      Game.enter(7, 10, 20, 0);
      MidiPlayer mapMusic = s.music;
      // Both writes happen under the screen's lock, so no frame sees the fresh timer with the old
      // random. The seed makes the next randRange(1, 100) give 50.
      synchronized (s) {
         s.popupTimer = System.currentTimeMillis();
         Game.seedFor(1, 100, 50);
      }
      Game.sleep(300);
      assertEquals("no battle within 2 s of entering", GameScreen.MAP, s.state);
      synchronized (s) {
         // Moving the timer 2000 ms back lets the same roll of 50 start a fight within a second.
         s.popupTimer = System.currentTimeMillis() - 2000;
         Game.seedFor(1, 100, 50);
      }
      assertTrue(Game.waitFor(() -> s.state == GameScreen.FIGHT, 1000));
      for (int i = 0; i < s.fight.monsters.length; i++) {
         // Map 7's encounters draw monster kinds 12 to 15.
         assertTrue(s.fight.monsters[i].kind >= 12 && s.fight.monsters[i].kind <= 15);
      }
      assertTrue(s.battleRunning);
      assertFalse(Game.playing(mapMusic));
      assertTrue(Game.waitFor(() -> Game.playing(s.fight.bgm), 1000));
      Game.paint();
   }

   @Test
   public void anAttackHitsTheChosenLivingTargetThenEachMonsterHitsBack() {
      GameScreen s = Game.newGame();
      FightScene fight = Game.battle(0, 3);
      Game.press(Game.FIRE);
      assertEquals(1, fight.state);
      assertEquals(0, fight.targetIndex);
      Game.paint();
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertTrue(Game.waitFor(() -> fight.state == 0, 5000));
      // The hero's attack of 20 against defence 2 deals 18. The chosen second monster drops from
      // 20 to 2, and the first stays whole.
      assertEquals(20, fight.monsters[0].hp);
      assertEquals(2, fight.monsters[1].hp);
      // Each of the three monsters hits with 8 against the hero's defence of 6, taking 2 each, so
      // life goes from 100 to 94.
      assertEquals(100 - 3 * 2, GameScreen.playerData.stats[2]);
      // a dead monster is stepped over when choosing
      fight.monsters[1].hp = 0;
      Game.press(Game.FIRE);
      // From target 0, DOWN skips the dead monster 1 and lands on 2, and UP comes back to 0.
      Game.press(Game.DOWN);
      assertEquals(2, fight.targetIndex);
      Game.press(Game.UP);
      assertEquals(0, fight.targetIndex);
   }

   @Test
   public void victoryListsTheRewardsAndTheNewSkillsThenReturnsToTheMap() {
      GameScreen s = Game.newGame();
      // 290 experience plus the 20 this fight gives is enough for level 2, which also brings the
      // skill 冰箭.
      GameScreen.playerData.stats[1] = 290;
      FightScene fight = Game.battle(0, 1);
      // Each round takes two FIREs: attack, then the first target. The first hit of 18 leaves 2
      // life and the second kills, and the loop waits for either the next command or the result.
      for (int hit = 0; hit < 2; hit++) {
         Game.press(Game.FIRE);
         Game.press(Game.FIRE);
         assertTrue(Game.waitFor(() -> fight.state == 0 || fight.state == 5, 5000));
      }
      assertEquals(5, fight.state);
      assertEquals("胜利!", fight.resultLines[0]);
      assertEquals("经验:20", fight.resultLines[1]);
      String all = String.join(",", fight.resultLines);
      assertTrue(all, all.endsWith("冰箭,升级了!"));
      assertEquals(2, GameScreen.playerData.stats[0]);
      assertEquals(1, Monster.killCounts[0]);
      // The fight music goes on over the result screen until the final FIRE hands back to the map
      // music.
      assertTrue(Game.playing(fight.bgm));
      Game.paint();
      Game.press(Game.FIRE);
      assertEquals(GameScreen.MAP, s.state);
      assertNull(s.fight);
      assertFalse(s.battleRunning);
      assertTrue(Game.playing(s.music));
   }

   @Test
   public void defeatLeadsToTheMainMenu() {
      GameScreen s = Game.newGame();
      // With 1 life the hero falls to the monster's return hit of 2, after his first attack leaves
      // it at 2.
      GameScreen.playerData.stats[2] = 1;
      FightScene fight = Game.battle(0, 1);
      Game.press(Game.FIRE);
      Game.press(Game.FIRE);
      assertTrue(Game.waitFor(() -> fight.state == 5, 5000));
      assertArrayEquals(new String[] {"失败"}, fight.resultLines);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.MENU, s.state);
   }

   @Test
   public void aSingleSkillAsksForATargetAndAGroupSkillHitsAllThenCostsAreTaken() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      FightScene fight = Game.battle(0, 2);
      // Two DOWNs move the command cursor to 2, the skill list. Its first entry, 火球术, then asks
      // for a target.
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      assertEquals(2, fight.menuIndex);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.SKILLS, s.state);
      Game.paint();
      Game.press(Game.FIRE);
      assertEquals(1, fight.state);
      Game.press(Game.FIRE);
      assertTrue(Game.waitFor(() -> fight.state == 0, 5000));
      // 火球术: 150% of attack 20 is 30 against defence 2
      assertEquals(0, fight.monsters[0].hp);
      assertEquals(20, fight.monsters[1].hp);
      // 火球术 takes 5 from the 30 法力 held in stats[4].
      assertEquals(30 - 5, hero.stats[4]);

      Game.newGame();
      // '9' adds 1000 experience, and the costs below are counted from the 50 法力 and 70 体力 the
      // hero then has.
      Game.press('9');
      FightScene group = Game.battle(0, 3);
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      // In the skill list, two DOWNs select the third skill, 雷击. As a group skill it goes straight
      // to state 4 with no target to choose.
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(4, group.state);
      assertTrue(Game.waitFor(() -> group.state == 5, 5000));
      // 雷击 costs 12 法力 and 5 体力
      assertEquals(50 - 12, hero.stats[4]);
      assertEquals(70 - 5, hero.stats[7]);
   }

   @Test
   public void aMedicineHealsAndEquipmentChangesTheNextHitEachTakingTheTurn() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      // 金创药 is item 0, which the count check below reads directly.
      hero.itemCounts[ItemDef.indexOfItem("金创药")] = 2;
      hero.itemCounts[ItemDef.indexOfItem("布衣")] = 1;
      hero.stats[2] = 30;
      FightScene fight = Game.battle(0, 1);
      Game.press(Game.DOWN);
      // DOWN then LEFT brings the command cursor to 3, the bag.
      Game.press(Game.LEFT);
      assertEquals(3, fight.menuIndex);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.ITEMS, s.state);
      Game.paint();
      Game.press(Game.FIRE);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.FIGHT && fight.state == 0, 5000));
      assertEquals(1, hero.itemCounts[0]);
      // 金创药 heals 60, and the monster's turn still follows with its hit of 2: 30 + 60 - 2 = 88.
      assertEquals(30 + 60 - 2, hero.stats[2]);
      Game.press(Game.FIRE);
      // The command cursor is still on the bag. In the item list, DOWN moves from 金创药 to 布衣, and
      // FIRE wears it.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.FIGHT && fight.state == 0, 5000));
      assertEquals(ItemDef.indexOfItem("布衣"), hero.equipSlots[1]);
      // 布衣 raises defence stats[10] from 6 to 11. The monster's 8 - 11 is below zero, yet it still
      // deals 1.
      assertEquals(11, hero.stats[10]);
      assertEquals(88 - 1, hero.stats[2]);
   }

   @Test
   public void escapeEndsTheBattleOrGivesTheMonstersTheirTurn() {
      GameScreen s = Game.newGame();
      FightScene fight = Game.battle(0, 1);
      Game.press(Game.DOWN);
      // DOWN then RIGHT reaches command 4, escape.
      Game.press(Game.RIGHT);
      assertEquals(4, fight.menuIndex);
      // The escape roll is randRange(1, 2). A 2 fails: a popup shows, then the monster hits for 2.
      // A 1 succeeds.
      Game.seedFor(1, 2, 2);
      Game.press(Game.FIRE);
      assertTrue(s.popupActive);
      assertFalse(fight.escaped);
      assertTrue(Game.waitFor(() -> !s.popupActive && fight.state == 0, 3000));
      assertEquals(98, GameScreen.playerData.stats[2]);
      Game.seedFor(1, 2, 1);
      Game.press(Game.FIRE);
      assertTrue(fight.escaped);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.MAP, 3000));
      assertFalse(s.battleRunning);
      assertFalse(Game.playing(fight.bgm));
      assertTrue(Game.playing(s.music));
   }

   @Test
   public void theHealOfferAsksTheBillingStandInWhichAnswersUnpaid() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      // 29 of 100 life is below the 30% at which the right soft key offers a heal.
      hero.stats[2] = 29;
      FightScene fight = Game.battle(0, 1);
      Game.press(Game.SOFT_RIGHT);
      assertTrue(fight.hintVisible);
      assertArrayEquals(new String[] {"1元立刻使你血气充盈"}, fight.hintLines);
      Game.paint();
      Game.press(Game.FIRE);
      // Without payment, the hint changes to the shop message and life stays at 29.
      assertEquals(s.shopMessage, fight.hintLines[0]);
      assertEquals(29, hero.stats[2]);
      Game.press(Game.FIRE);
      assertFalse(fight.hintVisible);
      // While this static flag is set, the payment answers as paid and life fills to 100. The
      // finally block resets it for later tests.
      SmsBilling.paid = true;
      try {
         Game.press(Game.SOFT_RIGHT);
         Game.press(Game.FIRE);
         assertEquals(100, hero.stats[2]);
      } finally {
         SmsBilling.paid = false;
      }
      Game.press(Game.SOFT_LEFT);
      assertFalse(fight.hintVisible);
      // above 30% the right soft key offers nothing
      Game.press(Game.SOFT_RIGHT);
      assertFalse(fight.hintVisible);
   }

   @Test
   public void systemOpensTheSystemMenuAndReturnsToTheFight() {
      GameScreen s = Game.newGame();
      FightScene fight = Game.battle(0, 1);
      // Command 1 opens the system menu. Its right soft key returns to the same FightScene.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.SYSTEM, s.state);
      Game.paint();
      Game.press(Game.SOFT_RIGHT);
      assertEquals(GameScreen.FIGHT, s.state);
      assertSame(fight, s.fight);
   }
}
