/*
 * Works the system menu, which the left soft key opens from the map after a FADE step, and the
 * screens it leads to. Each screen is checked through the text it draws with Game.text. The cursor
 * runs 0 to 5 and wraps: status, bag, skills, save, music and 返回 as these tests use them. The
 * menus change the same Hero the checks read, and save and continue go through the MIDP record
 * stores.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The system menu opened from the map: status, bag, skills, save, continue, music; the shop text. */
public class SystemMenuTest {
   static GameScreen openSystemMenu() {
      GameScreen s = Game.newGame();
      // The left soft key first passes through FADE, so the helper waits for SYSTEM.
      Game.press(Game.SOFT_LEFT);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.SYSTEM, 2000));
      return s;
   }

   @Test
   public void theLeftSoftKeyDarkensIntoTheMenuWhichTheRightSoftKeyOrReturnLeaves() {
      GameScreen s = Game.newGame();
      Game.press(Game.SOFT_LEFT);
      assertEquals(GameScreen.FADE, s.state);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.SYSTEM, 2000));
      MenuScreen menu = (MenuScreen) s;
      assertNotNull(menu.pauseBack);
      assertEquals(0, s.menuCursor);
      Game.press(Game.UP);
      // UP from 0 wraps to the last entry, 5, which reads 返回.
      assertEquals(5, s.menuCursor);
      assertTrue(Game.text().contains("返回"));
      Game.press(Game.FIRE);
      assertEquals(GameScreen.MAP, s.state);
      // Leaving the menu clears pauseBack, and after the right soft key pauseItem is null as well.
      assertNull(menu.pauseBack);
      Game.press(Game.SOFT_LEFT);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.SYSTEM, 2000));
      Game.press(Game.DOWN);
      assertEquals(1, s.menuCursor);
      Game.press(Game.SOFT_RIGHT);
      assertEquals(GameScreen.MAP, s.state);
      assertNull(menu.pauseItem);
   }

   @Test
   public void statusShowsEveryAttributeWithItsValue() {
      GameScreen s = openSystemMenu();
      Game.press(Game.FIRE);
      assertEquals(GameScreen.STATUS, s.state);
      String text = Game.text();
      for (int i = 0; i < Hero.attrNames.length; i++) {
         // Each attribute is drawn as its name, a colon and its value, on a line of its own.
         assertTrue(text, text.contains(Hero.attrNames[i] + ":" + GameScreen.playerData.stats[i] + "\n"));
      }
      Game.press(Game.SOFT_RIGHT);
      assertEquals(GameScreen.SYSTEM, s.state);
   }

   @Test
   public void theBagUsesMedicineWearsAndTakesOffEquipmentAndRefusesTheRest() {
      GameScreen s = openSystemMenu();
      Hero hero = GameScreen.playerData;
      hero.itemCounts[ItemDef.indexOfItem("金创药")] = 2;
      hero.itemCounts[ItemDef.indexOfItem("布衣")] = 1;
      hero.itemCounts[ItemDef.indexOfItem("铁剑")] = 1;
      hero.itemCounts[ItemDef.indexOfItem("天书")] = 1;
      hero.stats[2] = 50;
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.ITEMS, s.state);
      // The bag lists each owned item as its name, X and its count.
      assertTrue(Game.text().startsWith("物品\n金创药X2\n布衣X1\n铁剑X1\n天书X1\n"));
      Game.press(Game.FIRE);
      assertEquals(1, hero.itemCounts[0]);
      // 50 life plus 金创药's 60 stops at the maximum of 100.
      assertEquals(100, hero.stats[2]);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(ItemDef.indexOfItem("布衣"), hero.equipSlots[1]);
      // Wearing 布衣 raises defence stats[10] from 6 to 11 and marks it 装备中. FIRE on it again takes
      // it off.
      assertEquals(11, hero.stats[10]);
      assertTrue(Game.text().contains("布衣X1 (装备中)\n"));
      Game.press(Game.FIRE);
      assertEquals(-1, hero.equipSlots[1]);
      assertEquals(6, hero.stats[10]);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      // At level 1, 铁剑 is refused with a popup that reads 等级不够.
      assertEquals("铁剑 needs level 5", -1, hero.equipSlots[0]);
      assertTrue(s.popupActive);
      assertTrue(Game.text().contains("等级不够"));
      Game.press(Game.FIRE);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      // 天书 is refused with 不能使用 and keeps its count.
      assertTrue(Game.text().contains("不能使用"));
      assertEquals(1, hero.itemCounts[ItemDef.indexOfItem("天书")]);
      Game.press(Game.FIRE);
      Game.press(Game.SOFT_RIGHT);
      assertEquals(GameScreen.SYSTEM, s.state);
   }

   @Test
   public void skillsListTheUnlockedOnesAndDescribeTheSelected() {
      GameScreen s = Game.newGame();
      Game.press('9');
      Game.press(Game.SOFT_LEFT);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.SYSTEM, 2000));
      Game.press(Game.DOWN);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals(GameScreen.SKILLS, s.state);
      Game.press(Game.DOWN);
      String text = Game.text();
      // After '9', the list holds three skills in this order. With the second selected, the start
      // of SkillTable.describe(1) is drawn.
      assertTrue(text, text.startsWith("法术\n火球术\n冰箭\n雷击\n"));
      assertTrue(text, text.contains(SkillTable.describe(1).substring(0, 10)));
      Game.press(Game.FIRE);
      assertEquals("outside a fight a skill is only shown", GameScreen.SKILLS, s.state);
   }

   @Test
   public void saveThenContinueRestoresTheHeroTheWorldAndThePlace() throws Exception {
      GameScreen s = Game.newGame();
      // Every record store is deleted, so continue finds no save.
      for (String store : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
         RecordStore.deleteRecordStore(store);
      }
      synchronized (s) {
         // buildMenu shows the main menu at once, and DOWN then FIRE picks continue.
         s.buildMenu();
      }
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertEquals("no save: the menu stays", GameScreen.MENU, s.state);
      assertTrue(Game.text().contains("没有存档"));
      Game.press(Game.FIRE);

      Game.newGame();
      Hero hero = GameScreen.playerData;
      Game.press('9');
      hero.itemCounts[ItemDef.indexOfItem("金创药")] = 3;
      hero.equipSlots[1] = (byte) ItemDef.indexOfItem("布衣");
      hero.stats[2] = 77;
      Monster.killCounts[5] = 4;
      Npc.flags[Npc.indexOfName("客店老板")] = 1;
      // The hero walks left to x 10 and then up to y 22, so the saved place and facing differ from
      // the start.
      Game.holdUntil(Game.LEFT, () -> hero.tileX() == 10, 3000);
      Game.holdUntil(Game.UP, () -> hero.tileY() == 22, 3000);
      int x = hero.tileX(), y = hero.tileY();
      Game.press(Game.SOFT_LEFT);
      assertTrue(Game.waitFor(() -> s.state == GameScreen.SYSTEM, 2000));
      // From cursor 0, UP three times wraps through 5 and 4 to 3, the save entry.
      Game.press(Game.UP);
      Game.press(Game.UP);
      Game.press(Game.UP);
      Game.press(Game.FIRE);
      assertTrue(Game.text().contains("存档成功"));
      Game.press(Game.FIRE);

      Game.newGame();
      synchronized (s) {
         s.buildMenu();
      }
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      // Continue must bring back everything changed above: place, facing, level, life, items,
      // equipment, unlocks, kill counts and NPC flags.
      assertTrue(Game.waitFor(() -> s.state == GameScreen.MAP, 2000));
      assertEquals(1, GameScreen.mapData.mapId);
      assertEquals(x, hero.tileX());
      assertEquals(y, hero.tileY());
      assertEquals(0, hero.direction);
      assertEquals(3, hero.stats[0]);
      assertEquals(77, hero.stats[2]);
      assertEquals(3, hero.itemCounts[0]);
      assertEquals(ItemDef.indexOfItem("布衣"), hero.equipSlots[1]);
      assertEquals(1, hero.magicUnlocks[2]);
      assertEquals(4, Monster.killCounts[5]);
      assertEquals(1, Npc.flags[Npc.indexOfName("客店老板")]);
      assertTrue(Game.playing(s.music));
   }

   @Test
   public void musicTurnsOffAndOnOnTheMapAndInAFight() {
      GameScreen s = openSystemMenu();
      // Four DOWNs reach entry 4, the music switch. Each FIRE flips musicOn and stops or starts
      // the map music.
      for (int i = 0; i < 4; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
      assertFalse(s.musicOn);
      assertFalse(Game.playing(s.music));
      Game.press(Game.FIRE);
      assertTrue(s.musicOn);
      assertTrue(Game.playing(s.music));
      Game.press(Game.SOFT_RIGHT);
      FightScene fight = Game.battle(0, 1);
      assertTrue(Game.waitFor(() -> Game.playing(fight.bgm), 1000));
      // In a fight, command 1 opens the same system menu. Turning music off there stops the fight
      // music too.
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      for (int i = 0; i < 4; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
      Game.press(Game.SOFT_RIGHT);
      assertEquals(GameScreen.FIGHT, s.state);
      Game.paint();
      assertFalse(Game.playing(fight.bgm));
      assertFalse(Game.playing(s.music));
      // musicOn is put back for the tests that follow.
      s.musicOn = true;
   }

   @Test
   public void theRightSoftKeyShowsTheShopTextUntilTheGhostKingIsBeaten() {
      GameScreen s = Game.newGame();
      Game.press(Game.SOFT_RIGHT);
      assertTrue(s.popupActive);
      assertTrue(Game.text().contains("随时按右软键调出此菜单"));
      Game.press(Game.FIRE);
      assertFalse(s.popupActive);
      // With 鬼王's flag at 2, the right soft key shows no shop text.
      Npc.flags[Npc.indexOfName("鬼王")] = 2;
      Game.press(Game.SOFT_RIGHT);
      assertFalse(s.popupActive);
   }
}
