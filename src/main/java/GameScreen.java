/*
 * Runs the game on one Canvas. run loops about every 66 ms: under the screen's lock it snapshots
 * newly pressed keys and calls update, then it repaints and waits for the paint to finish. update
 * and paint both switch on state. An open popup takes all input until it closes and is drawn over
 * every state. start must come first, since it sets instance and loads the tables, mapData,
 * playerData and font that the rest reads. Map changes are deferred: setPlayerStats records a
 * destination that the next MAP frame applies.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and loop: key state, the game states and the boxes drawn over them. MenuScreen
 * fills the drawing hooks with its own art.
 */
public abstract class GameScreen extends Canvas implements Runnable {
   /**
    * Values of state; update and paint each switch on them, and an unmatched value just draws a
    * black screen.
    */
   public static final int TITLE = 0;
   public static final int MENU = 1;
   public static final int MAP = 2;
   public static final int SYSTEM = 3;
   public static final int STATUS = 4;
   public static final int ITEMS = 5;
   public static final int SKILLS = 6;
   public static final int FADE = 7;
   public static final int ENDING = 8;
   // FightScene passes it as the state to return to from the item and skill lists.
   public static final int FIGHT = 17;
   /**
    * Indexed by menuSelection, which XOR with 1 keeps at 0 or 1.
    */
   private static final String[] menuNames = { "新游戏", "继续游戏" };
   /**
    * Indexed by menuCursor, 0 to 5; entry 4 gets an on or off suffix when drawn and entry 5 leaves
    * the menu.
    */
   private static final String[] systemNames = { "状态", "物品", "法术", "存档", "音乐", "返回" };

   /**
    * Set by start; ScriptRunner reaches the screen through it.
    */
   public static GameScreen instance;
   public static MapData mapData;
   public static Hero playerData;
   /**
    * Sprites updated and drawn on each map frame; enterMap empties it before loading the next map.
    */
   public static Vector actors = new Vector();
   public static int actorIndex;
   public static Font font;
   /**
    * Font height plus 2 pixels; every box and list steps its rows by it.
    */
   public static int lineHeight;
   public static boolean debugEnabled = false;
   public static WorkerThread workerThread;
   // Keys held now, pressed since the last frame, and pressed in this frame, one bit each.
   private static int keys;
   private static int newKeys;
   /**
    * Copied from newKeys and newKeys cleared in one locked step per frame, so a single press is
    * seen by exactly one update.
    */
   private static int frameKeys;

   public int state;
   public ScriptRunner scriptRunner;
   public boolean musicOn = true;
   public MidiPlayer music;
   /**
    * Non-null means a map change is pending; enterMap reads the six values and sets it back to
    * null.
    */
   public int[] playerStats;
   /**
    * Set to the current time on map entry, when a dialog closes and when a battle returns to the
    * map.
    */
   public long popupTimer;
   public boolean popupActive;
   private String[] popupLines;
   /**
    * 0 means the popup waits for FIRE or a soft key; otherwise a deadline in milliseconds.
    */
   private long popupUntil;
   public boolean dialogActive;
   private String dialogName;
   private Image dialogPortrait;
   private String[] dialogLines;
   private Image heroPortrait;
   /**
    * Created by startBattle and set to null by onBattleEnd; sendSms, useItem and the skill list
    * use it without a null check.
    */
   public FightScene fight;
   /**
    * Set by startBattle; update clears it when a timed popup closes after an escape. ScriptRunner
    * runs no commands while it is true.
    */
   public boolean battleRunning;
   /**
    * Purchase number that sendSms passes to SmsBilling.
    */
   public int menuIndex;
   public String shopMessage;
   public int menuSelection;
   public boolean menuAnimDone;
   public int menuCursor;
   /**
    * Chooses whether leaving the system menu goes back to FIGHT or to MAP.
    */
   private boolean menuFromFight;
   /**
    * Height in pixels of the black bar drawn in each 8-pixel band; it grows by fadeStep per frame.
    * With a step of 2 the screen is black after 4 frames and the system menu opens.
    */
   private int fade;
   private int fadeStep;
   private int listCursor;
   /**
    * State restored by the right soft key in a list; useItem and the skill list also test it for
    * FIGHT.
    */
   private int listReturn;
   public Image endBackImage;
   public Image scrollImage;
   /**
    * Starts at 320 in showEnding and drops by one each frame.
    */
   public int scrollY;

   public abstract void drawTitle(Graphics g);

   public abstract void drawMenu(Graphics g);

   public abstract void collectGarbage();

   public abstract void onEnter();

   public abstract void drawSystemMenu(Graphics g);

   public abstract void leaveSystemMenu();

   public abstract void drawEnding(Graphics g);

   /**
    * instance is set before loading so code run during loading can reach the screen, and the loop
    * thread starts last so its first update sees the loaded data.
    */
   public final void start(int state) {
      instance = this;
      this.setFullScreenMode(true);
      this.state = state;
      this.enterLoadState();
      new Thread(this).start();
   }

   /**
    * Loads every table and builds the shared objects; playerData holds a StageEvents. A second
    * call would start another WorkerThread.
    */
   public void enterLoadState() {
      Npc.loadNpcTable();
      Monster.loadTables();
      SkillTable.loadTable();
      ItemDef.loadTable();
      mapData = new MapData();
      playerData = new StageEvents();
      this.scriptRunner = new ScriptRunner();
      workerThread = new WorkerThread();
      workerThread.start();
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      lineHeight = font.getHeight() + 2;
      this.heroPortrait = ResourceUtil.loadImage("/npc/hero.png");
   }

   /**
    * Also where the game goes after the hero's life reaches 0 and after the ending.
    */
   public void buildMenu() {
      this.state = MENU;
      this.menuSelection = 0;
      this.menuAnimDone = false;
   }

   public void enterSystemMenu() {
      this.state = SYSTEM;
      this.menuCursor = 0;
   }

   // about 15 frames a second
   public final void run() {
      while (true) {
         // update and paint time count against the 66 ms frame. If they take 50 ms the loop sleeps
         // 16 ms; at 60 ms or more it still sleeps 10 ms.
         long start = System.currentTimeMillis();
         // paint takes the same lock, so a frame's state never changes halfway through drawing it.
         synchronized (this) {
            frameKeys = newKeys;
            newKeys = 0;
            this.update();
         }
         this.repaint();
         // Blocks until the paint is done, so the next update cannot race the current paint.
         this.serviceRepaints();
         try {
            Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /**
    * Digit keys take bits 1 to 10 ('5' gives 1 << 6 = 64) and are checked before getGameAction, so
    * a digit never reads as a direction. -6 and -7 take bits 18 and 19, and 524288 acts as back
    * everywhere. The five game actions take bits 11 to 15; anything else gives 0.
    */
   private int keyBit(int keyCode) {
      if (keyCode >= '0' && keyCode <= '9') {
         return 1 << (keyCode - '0' + 1);
      } else if (keyCode == -6) {
         return 262144;
      } else if (keyCode == -7) {
         return 524288;
      }
      switch (this.getGameAction(keyCode)) {
         case UP:
            return 2048;
         case DOWN:
            return 4096;
         case LEFT:
            return 8192;
         case RIGHT:
            return 16384;
         case FIRE:
            return 32768;
         default:
            return 0;
      }
   }

   /**
    * keys is the held state; newKeys collects presses until the loop takes them into frameKeys.
    */
   protected final void keyPressed(int keyCode) {
      int bit = this.keyBit(keyCode);
      keys |= bit;
      newKeys |= bit;
   }

   /**
    * Only keys is cleared, so a press released before the next frame still reaches newKeys.
    */
   protected final void keyReleased(int keyCode) {
      keys &= ~this.keyBit(keyCode);
   }

   // A key pressed and released within one frame still counts as held in that frame.
   public static boolean isHeld(int bit) {
      return ((keys | frameKeys) & bit) != 0;
   }

   public static boolean isJustPressed(int bit) {
      return (frameKeys & bit) != 0;
   }

   private void update() {
      if (this.popupActive) {
         // Untimed popups close on FIRE or either soft key; timed ones close only when their
         // deadline passes and ignore keys.
         if (this.popupUntil == 0 ? isJustPressed(32768 | 262144 | 524288) : System.currentTimeMillis() >= this.popupUntil) {
            this.popupActive = false;
            // Only the fight uses a timed popup: after an escape roll the battle ends or the
            // monsters get their turn.
            if (this.popupUntil != 0) {
               this.popupUntil = 0;
               if (this.fight.escaped) {
                  this.battleRunning = false;
                  this.onBattleEnd(true);
               } else {
                  this.fight.startEnemyTurn();
               }
            }
         }
         // A popup stops the rest of the game, including the map, actors and script, for as long
         // as it is open.
         return;
      }
      switch (this.state) {
         case TITLE:
            if (isJustPressed(32768)) {
               this.buildMenu();
            }
            break;
         case MENU:
            this.updateMenu();
            break;
         case MAP:
            this.updateMap();
            break;
         case FADE:
            this.fade += this.fadeStep;
            if (this.fade >= 8) {
               // A fade that has covered the screen opens the system menu, returning to the map.
               this.openMenu(false);
            }
            break;
         case SYSTEM:
            this.updateSystemMenu();
            break;
         case STATUS:
            if (isJustPressed(32768 | 524288)) {
               this.state = SYSTEM;
            }
            break;
         case ITEMS:
            // Recomputed each frame, so an item used up drops from the list at once.
            int[] owned = indexesOf(playerData.itemCounts);
            // updateList runs first: a back press returns false, so the same frame cannot also use
            // an item.
            if (this.updateList(owned.length) && isJustPressed(32768) && owned.length > 0) {
               this.useItem(owned[this.listCursor]);
            }
            break;
         case SKILLS:
            int[] known = indexesOf(playerData.magicUnlocks);
            // A skill can be chosen only when the list was opened from a fight; from the system
            // menu it is browse only.
            if (this.updateList(known.length) && isJustPressed(32768) && known.length > 0 && this.listReturn == FIGHT) {
               this.state = FIGHT;
               this.fight.selectMagic(known[this.listCursor]);
            }
            break;
         case FIGHT:
            this.fight.update();
            break;
         case ENDING:
            --this.scrollY;
            // The ending stops on FIRE, or once the whole scroll image has moved above the top
            // edge.
            if (isJustPressed(32768) || this.scrollImage != null && this.scrollY + this.scrollImage.getHeight() < 0) {
               this.endBackImage = null;
               this.scrollImage = null;
               this.buildMenu();
            }
            break;
      }
   }

   private void updateMenu() {
      if (isJustPressed(2048 | 4096)) {
         // Two entries, so up and down both toggle between 0 and 1.
         this.menuSelection ^= 1;
         this.menuAnimDone = false;
      } else if (isJustPressed(32768)) {
         if (this.menuSelection == 0) {
            // a new game starts from fresh tables: NPC flags and kill counts back to 0
            Npc.loadNpcTable();
            Monster.loadTables();
            playerData.init();
            // A new game starts on map 1 with the camera at tile 5,13, the hero at tile 12,23 and
            // facing 1.
            this.setPlayerStats(1, 5, 13, 12, 23, 1);
         } else {
            try {
               playerData.load();
               playerData.resetMaxStats();
               MapData.loadSaved();
               Npc.loadFlags();
            } catch (Exception e) {
               this.openPopupText("没有存档");
               return;
            }
         }
         // A fresh runner with switch 10 at 1, so the hero can be walked by hand at once.
         this.scriptRunner = new ScriptRunner();
         this.scriptRunner.switches[10] = 1;
         this.collectGarbage();
         this.enterMap();
      }
   }

   /**
    * Stores the map, camera tile, hero tile and facing to enter; the next map frame applies it.
    */
   public final void setPlayerStats(int map, int camTileX, int camTileY, int tileX, int tileY, int dir) {
      this.playerStats = new int[] { map, camTileX, camTileY, tileX, tileY, dir };
   }

   /**
    * Tile coordinates become pixels with << 4, 16 pixels a tile: camera tile 5 gives 80. onEnter
    * must leave music non-null, since it is played right after.
    */
   private void enterMap() {
      int[] stats = this.playerStats;
      // Cleared first so updateMap does not enter the same map again on the next frame.
      this.playerStats = null;
      if (this.music != null) {
         this.music.stop();
      }
      actors.removeAllElements();
      mapData.loadMap(stats[0]);
      mapData.cameraX = stats[1] << 4;
      mapData.cameraY = stats[2] << 4;
      playerData.setTile(stats[3], stats[4], stats[5]);
      this.onEnter();
      this.music.play();
      this.popupTimer = System.currentTimeMillis();
      this.state = MAP;
   }

   private void updateMap() {
      // A change requested during a frame is applied on the next one, so the actor or script that
      // asked finishes its own frame first.
      if (this.playerStats != null) {
         this.enterMap();
         return;
      }
      // FIRE closes a dialog; while it is open the hero and actors still update, but ScriptRunner
      // waits.
      if (this.dialogActive && isJustPressed(32768)) {
         this.dialogActive = false;
         this.popupTimer = System.currentTimeMillis();
      }
      playerData.update();
      // An actor that removes itself lowers actorIndex, so the loop stays in step.
      for (actorIndex = 0; actorIndex < actors.size() && this.state == MAP; ++actorIndex) {
         ((Sprite) actors.elementAt(actorIndex)).update();
      }
      // The script steps after the actors, so a dialog or battle it starts begins on the next
      // frame.
      this.scriptRunner.step();
   }

   public static void spawnNpc(String npcName, int tileX, int tileY, int dir) {
      actors.addElement(Npc.createNpcByName(npcName, tileX, tileY, dir));
   }

   public final void showDialog(String text, boolean heroSpeaks) {
      this.showDialog(null, heroSpeaks ? this.heroPortrait : null, text);
   }

   public final void showDialog(String name, Image portrait, String text) {
      this.dialogName = name;
      this.dialogPortrait = portrait;
      // Text starts 8 pixels past the portrait, which is drawn 8 in: 216 minus the width keeps an
      // 8-pixel right margin. A 48-wide portrait gives lines of 168 pixels.
      this.dialogLines = ResourceUtil.wrapText(font, text, portrait == null ? 220 : 216 - portrait.getWidth());
      this.dialogActive = true;
   }

   public final void openPopupText(String text) {
      this.popupLines = ResourceUtil.wrapText(font, text, 200);
      this.popupUntil = 0;
      this.popupActive = true;
   }

   public final void showPopup(String text, int seconds) {
      this.openPopupText(text);
      // A timed popup lets the fight resolve an escape once it closes.
      this.popupUntil = System.currentTimeMillis() + seconds * 1000;
   }

   /**
    * A step of 0 or less never reaches 8, so the fade would not end.
    */
   public final void setFade(int step) {
      this.fade = 0;
      this.fadeStep = step;
      this.state = FADE;
   }

   public final void showEnding() {
      this.music.stop();
      // 320 is the screen height used throughout.
      this.scrollY = 320;
      this.state = ENDING;
   }

   public final void startBattle(int monster, int count) {
      this.fight = new FightScene(monster, count);
      this.battleRunning = true;
      this.music.stop();
      this.state = FIGHT;
   }

   /**
    * stats[2], the value sendSms refills from stats[3], at 0 or below means the hero lost and play
    * returns to the title menu.
    */
   public final void onBattleEnd(boolean resume) {
      if (this.fight.bgm != null) {
         this.fight.bgm.stop();
      }
      this.fight = null;
      if (playerData.stats[2] <= 0) {
         this.buildMenu();
         return;
      }
      this.state = MAP;
      this.popupTimer = System.currentTimeMillis();
      // With resume false the map music stays stopped.
      if (resume) {
         this.music.play();
      }
   }

   public final void openMenu(boolean inFight) {
      this.menuFromFight = inFight;
      this.enterSystemMenu();
   }

   private void updateSystemMenu() {
      if (isJustPressed(2048)) {
         // Adding 5 modulo 6 moves up with wrap-around: from 0 the cursor goes to 5.
         this.menuCursor = (this.menuCursor + 5) % 6;
      } else if (isJustPressed(4096)) {
         this.menuCursor = (this.menuCursor + 1) % 6;
      } else if (isJustPressed(524288) || isJustPressed(32768) && this.menuCursor == 5) {
         this.leaveSystemMenu();
         this.state = this.menuFromFight ? FIGHT : MAP;
      } else if (isJustPressed(32768)) {
         switch (this.menuCursor) {
            case 0:
               this.state = STATUS;
               break;
            case 1:
               this.openItems(SYSTEM);
               break;
            case 2:
               this.openSkillList(SYSTEM);
               break;
            case 3:
               // Player, map and NPC flags are saved in that order; any exception shows the
               // failure popup.
               try {
                  playerData.save();
                  mapData.save();
                  Npc.saveFlags();
                  this.openPopupText("存档成功");
               } catch (Exception e) {
                  this.openPopupText("存档失败");
               }
               break;
            case 4:
               this.musicOn = !this.musicOn;
               // In a fight FightScene.paint starts and stops its own music.
               if (!this.menuFromFight) {
                  if (this.musicOn) {
                     this.music.play();
                  } else {
                     this.music.stop();
                  }
               }
               break;
         }
      }
   }

   /**
    * returnState is SYSTEM or FIGHT; the cursor always starts on the first row.
    */
   public final void openItems(int returnState) {
      this.listReturn = returnState;
      this.listCursor = 0;
      this.state = ITEMS;
   }

   public final void openSkillList(int returnState) {
      this.listReturn = returnState;
      this.listCursor = 0;
      this.state = SKILLS;
   }

   // Indexes of the entries above 0: the owned items or the unlocked skills.
   private static int[] indexesOf(byte[] counts) {
      int n = 0;
      int[] found = new int[counts.length];
      for (int i = 0; i < counts.length; ++i) {
         if (counts[i] > 0) {
            found[n++] = i;
         }
      }
      // Trimmed to the n indexes found; an array of all zeros gives an empty result.
      int[] result = new int[n];
      System.arraycopy(found, 0, result, 0, n);
      return result;
   }

   // Up and down move the cursor, the right soft key goes back; false once the list is left.
   private boolean updateList(int count) {
      // The cursor stays within 0 to count - 1; with an empty list it stays at 0.
      if (isJustPressed(2048) && this.listCursor > 0) {
         --this.listCursor;
      } else if (isJustPressed(4096) && this.listCursor < count - 1) {
         ++this.listCursor;
      } else if (isJustPressed(524288)) {
         this.state = this.listReturn;
         return false;
      }
      return true;
   }

   /**
    * Types 0 and 1 are used up; types 2 to 8 are put on in slot type - 2, or taken off when worn.
    * In a fight a use or a change of equipment gives the monsters their turn.
    */
   private void useItem(int id) {
      ItemDef item = ItemDef.items[id];
      boolean done = false;
      if (item.type == 0 || item.type == 1) {
         if (done = playerData.applyItemBonus(id, true)) {
            --playerData.itemCounts[id];
         }
      } else if (item.type >= 2 && item.type <= 8) {
         int slot = item.type - 2;
         int old = playerData.equipSlots[slot];
         // Choosing the item that is already worn takes it off.
         if (old == id) {
            playerData.applyItemBonus(id, false);
            playerData.equipSlots[slot] = -1;
            done = true;
         } else if (done = playerData.applyItemBonus(id, true)) {
            playerData.applyItemBonus(old, false);
            playerData.equipSlots[slot] = (byte) id;
         }
      } else {
         this.openPopupText("不能使用");
         return;
      }
      if (!done) {
         this.openPopupText("等级不够");
      } else if (this.listReturn == FIGHT) {
         this.state = FIGHT;
         this.fight.startEnemyTurn();
      }
   }

   /**
    * Buys purchase menuIndex (14 fills life) through the operator's SMS billing; the answer shows
    * in the fight's hint box.
    */
   public final void sendSms() {
      if (SmsBilling.buy(this.menuIndex)) {
         playerData.stats[2] = playerData.stats[3];
         this.shopMessage = "购买成功";
      } else {
         this.shopMessage = "未付费，购买失败";
      }
      // The result is shown through the fight scene, so a fight must be running.
      this.fight.hintLines = ResourceUtil.wrapText(font, this.shopMessage, 220);
   }

   protected final void paint(Graphics g) {
      synchronized (this) {
         // Every frame starts from a full-screen clip and a black 240 by 320 fill.
         g.setClip(0, 0, 240, 320);
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setFont(font);
         switch (this.state) {
            case TITLE:
               this.drawTitle(g);
               break;
            case MENU:
               this.drawMenu(g);
               ResourceUtil.drawOutlinedString(g, menuNames[this.menuSelection], 120, 250, Graphics.HCENTER | Graphics.TOP);
               break;
            case MAP:
            case FADE:
               this.paintMap(g);
               break;
            case SYSTEM:
               this.drawSystemMenu(g);
               String name = systemNames[this.menuCursor];
               if (this.menuCursor == 4) {
                  name = name + (this.musicOn ? ":开" : ":关");
               }
               ResourceUtil.drawOutlinedString(g, name, 120, 290, Graphics.HCENTER | Graphics.TOP);
               drawLabels(g, "确定", "返回");
               break;
            case STATUS:
               this.drawWindow(g, 0, 0, 240, 320);
               // Attributes fill two columns: entry i goes to x 10 or 125 and row i / 2, so entry
               // 3 is at x 125, one line down.
               for (int i = 0; i < Hero.attrNames.length; ++i) {
                  g.drawString(Hero.attrNames[i] + ":" + playerData.stats[i], 10 + i % 2 * 115, 10 + i / 2 * lineHeight, 0);
               }
               drawLabels(g, null, "返回");
               break;
            case ITEMS:
               int[] owned = indexesOf(playerData.itemCounts);
               String[] rows = new String[owned.length];
               for (int i = 0; i < owned.length; ++i) {
                  ItemDef item = ItemDef.items[owned[i]];
                  rows[i] = item.displayName + "X" + playerData.itemCounts[owned[i]];
                  // Items of types 2 to 8 are marked when they are the one in their slot.
                  if (item.type >= 2 && item.type <= 8 && playerData.equipSlots[item.type - 2] == owned[i]) {
                     rows[i] = rows[i] + " (装备中)";
                  }
               }
               this.paintList(g, "物品", rows, null, null);
               break;
            case SKILLS:
               int[] known = indexesOf(playerData.magicUnlocks);
               String[] names = new String[known.length];
               Image[] icons = new Image[known.length];
               for (int i = 0; i < known.length; ++i) {
                  names[i] = SkillTable.names[known[i]];
                  icons[i] = SkillTable.getIcon(known[i]);
               }
               this.paintList(g, "法术", names, icons, known.length == 0 ? null : SkillTable.describe(known[this.listCursor]));
               break;
            case FIGHT:
               this.fight.paint(g);
               break;
            case ENDING:
               this.drawEnding(g);
               break;
         }
         // The popup box is centred on y 160: with 2 lines and lineHeight 14, h is 48, the box
         // spans 136 to 184 and text starts at 146.
         if (this.popupActive) {
            int h = this.popupLines.length * lineHeight + 20;
            this.drawWindow(g, 10, 160 - h / 2, 220, h);
            for (int i = 0; i < this.popupLines.length; ++i) {
               g.drawString(this.popupLines[i], 120, 170 - h / 2 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
            }
         }
      }
   }

   // ground, the map's sprites and the hero, the upper layer, then the dialog box
   private void paintMap(Graphics g) {
      mapData.render(g);
      // The clip is restored to the full screen before the sprites are drawn.
      g.setClip(0, 0, 240, 320);
      for (int i = 0; i < actors.size(); ++i) {
         ((Sprite) actors.elementAt(i)).paint(g);
      }
      playerData.paint(g);
      mapData.drawTiles(g);
      if (this.dialogActive) {
         // At least three rows high, counting the name row, plus 16; one line with no name still
         // gets 3 * lineHeight + 16.
         int h = Math.max(this.dialogLines.length + (this.dialogName == null ? 0 : 1), 3) * lineHeight + 16;
         int x = 8;
         this.drawWindow(g, 0, 320 - h, 240, h);
         if (this.dialogPortrait != null) {
            // 328 - h is 8 pixels below the top of the box.
            g.drawImage(this.dialogPortrait, x, 328 - h, 0);
            x += this.dialogPortrait.getWidth() + 8;
         }
         int y = 328 - h;
         if (this.dialogName != null) {
            g.setColor(0xffff00);
            g.drawString(this.dialogName, x, y, 0);
            y += lineHeight;
         }
         g.setColor(0xffffff);
         for (int i = 0; i < this.dialogLines.length; ++i) {
            g.drawString(this.dialogLines[i], x, y + i * lineHeight, 0);
         }
      }
      if (this.state == FADE) {
         g.setColor(0);
         // Each 8-pixel band gets fade pixels of black at its top, so at fade 8 the screen is
         // fully covered.
         for (int y = 0; y < 320; y += 8) {
            g.fillRect(0, y, 240, this.fade);
         }
      }
   }

   private void paintList(Graphics g, String title, String[] rows, Image[] icons, String description) {
      this.drawWindow(g, 0, 0, 240, 320);
      g.drawString(title, 120, 6, Graphics.HCENTER | Graphics.TOP);
      // Rows are at least 18 pixels high to fit the skill icons.
      int rowHeight = Math.max(lineHeight, 18);
      // Shows 10 rows and scrolls so the cursor sits in the last one: cursor 12 shows rows 3 to
      // 12.
      int first = Math.max(0, this.listCursor - 9);
      for (int i = first; i < rows.length && i < first + 10; ++i) {
         int y = 30 + (i - first) * rowHeight;
         if (i == this.listCursor) {
            g.setColor(0x4040a0);
            g.fillRect(6, y - 1, 228, rowHeight);
         }
         g.setColor(0xffffff);
         if (icons != null && icons[i] != null) {
            g.drawImage(icons[i], 10, y, 0);
         }
         g.drawString(rows[i], 30, y, 0);
      }
      if (description != null) {
         // The description starts at y 220, below the rows.
         String[] lines = ResourceUtil.wrapText(font, description, 220);
         for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 10, 220 + i * lineHeight, 0);
         }
      }
      drawLabels(g, "确定", "返回");
   }

   /**
    * A filled box with a border; the colour is left white for the text drawn in it.
    */
   public final void drawWindow(Graphics g, int x, int y, int w, int h) {
      g.setClip(0, 0, 240, 320);
      g.setColor(0x000050);
      g.fillRect(x, y, w, h);
      g.setColor(0xffffff);
      g.drawRect(x, y, w - 1, h - 1);
   }

   // Soft key labels in the bottom corners; null draws nothing.
   public static void drawLabels(Graphics g, String left, String right) {
      if (left != null) {
         ResourceUtil.drawOutlinedString(g, left, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
      }
      if (right != null) {
         ResourceUtil.drawOutlinedString(g, right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
      }
   }
}
