/*
 * Holds the player character's map movement, stats, inventory and save data. update turns held
 * keys into one of four directions and either walks freely (state 0) or follows a computed route
 * (state 1), then makes the camera follow. Stats live in two parallel arrays, stats and maxStats,
 * indexed like attrNames. computeDerived and clampStats rebuild those arrays from the baseValues
 * table read in the constructor, and applyItemBonus layers equipment on top. init must run before
 * any stat, item or save method because it allocates the arrays they use; load calls init itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Hero extends MovingSprite {

   /**
    * Maps each bonus pair of an item to a stat index, so item bonuses 0 to 17 cover these nine
    * stats. Index 3 appears twice, so two bonus pairs both feed stat 3.
    */
   private final byte[] statIndexes = {2, 3, 4, 3, 6, 7, 8, 9, 13};
   public byte[] magicUnlocks;
   /**
    * A value of -1 marks an empty slot; applyItemBonus rejects it, so empty slots add nothing.
    */
   public byte[] equipSlots = {-1, -1, -1, -1, -1, -1, -1};
   /**
    * Pairs of base and factor used as base + factor * source stat by computeDerived and
    * clampStats.
    */
   private short[] baseValues;
   public byte[] itemCounts;
   public int[] stats;
   public Script moveSprite;
   /**
    * A name's position is its index into stats and maxStats; the code increments index 0 on
    * level-up, accumulates experience in index 1, and starts index 17 at 50.
    */
   public static final String[] attrNames =
      { "等级", "经验", "生命", "生命上限", "法力", "法力上限", "力量", "体力", "体力上限", "敏捷", "防御", "内力防御", "智力", "幸运", "负重", "攻击", "内力攻击", "金钱", "事件" };
   private int[] maxStats;

   /**
    * The loop stops at the first match or at the end of the array, so an unmatched name yields -1.
    */
   public static final int indexOfAttr(String name) {
      int index;
      for (index = 0; index < attrNames.length && !name.equals(attrNames[index]); ++index) {
         ;
      }

      return index < attrNames.length ? index : -1;
   }

   /**
    * Draws only when no popup is shown and only in states 0 and 1, at the map position minus the
    * camera offset.
    */
   public final void paint(Graphics g) {
      if (!GameScreen.instance.popupActive) {
         int x = this.x - GameScreen.mapData.cameraX;
         int y = this.y - GameScreen.mapData.cameraY;
         switch (this.state) {
            case 0:
            case 1:
               this.moveSprite.paint(this.direction, g, x, y);
               break;
         }
      }
   }

   public final void update() {
      // The key pairs are checked in priority order, and the first held pair decides the
      // direction; -1 means no direction key is held.
      int dir = -1;
      if (!GameScreen.isHeld(2048) && !GameScreen.isHeld(8)) {
         if (!GameScreen.isHeld(4096) && !GameScreen.isHeld(512)) {
            if (!GameScreen.isHeld(8192) && !GameScreen.isHeld(32)) {
               if (GameScreen.isHeld(16384) || GameScreen.isHeld(128)) {
                  dir = 3;
               }
            } else {
               dir = 2;
            }
         } else {
            dir = 1;
         }
      } else {
         dir = 0;
      }

      if (GameScreen.isJustPressed(262144)) {
         GameScreen.instance.setFade(1);
      } else if (GameScreen.isJustPressed(524288) && Npc.flags[Npc.indexOfName("鬼王")] < 2) {
         GameScreen.instance.openPopupText("随时按右软键调出此菜单，即可随时获得各种主要物品。在这里你可以迅速恢复体力， 可以迅速加血以继续战斗，如果对练级感觉枯燥无味的话也可在这里迅速提升等级，每 次只需一元即可轻松获得，快看看吧！");
         return;
      }

      switch (this.state) {
         case 0:
            this.frame = this.moveSprite.getFrame(this.direction);
            // Grants 1000 experience and returns before moving, which also skips the camera follow
            // for this frame.
            if (GameScreen.isJustPressed(1024)) {
               this.addExp(1000);
               return;
            }

            // Free walking also requires script switch 10 to equal 1.
            if (dir > -1 && dir < 4 && GameScreen.instance.scriptRunner.switches[10] == 1) {
               this.direction = dir;
               this.moveSprite.play(dir, -1);
               this.move(true);
            }

            // The hook is empty here, so it does nothing unless a subclass overrides it.
            this.onUpdate();
            break;
         case 1:
            this.frame = this.moveSprite.getFrame(this.direction);
            // Arriving at the tile set by setTarget ends the walk and releases the waiting script.
            if (this.tileX() == this.targetTileX && this.tileY() == this.targetTileY) {
               this.setState(0);
               GameScreen.instance.scriptRunner.waiting = false;
            }

            // Once the stored moves run out, buildRoute refills them; otherwise the next stored
            // direction is taken and one step is made.
            if (this.moveIndex >= this.moves.length) {
               this.buildRoute();
            } else {
               this.direction = this.moves[this.moveIndex++];
               this.moveSprite.play(this.direction, -1);
               this.move(false);
            }
            break;
      }

      GameScreen.mapData.followPlayer();
   }

   public void onUpdate() {
   }

   /**
    * Reads a short count and then that many shorts. If a read fails, the stack trace is printed
    * and baseValues stays partly filled or null.
    */
   public Hero() {
      DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream("/hero/basevalue.bin"));

      try {
         this.baseValues = new short[input.readShort()];

         for (int i = 0; i < this.baseValues.length; ++i) {
            this.baseValues[i] = input.readShort();
         }

         input.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Starts route following: it resets the route index to 1, builds the move list and switches to
    * state 1.
    */
   public final void onRouteFound() {
      this.routeIndex = 1;
      this.buildRoute();
      this.setState(1);
   }

   /**
    * Case 0 has no break. It sets step 4 and loads the move sprite once, then falls through to
    * store the state as the other cases do.
    */
   public final void setState(int state) {
      switch (state) {
         case 0:
            this.step = 4;
            if (this.moveSprite == null) {
               this.moveSprite = new Script("/hero/move.bin");
            }
         case 1:
         default:
            this.state = state;
      }
   }

   /**
    * Resets the hero to level 1 with an empty inventory, empty slots and 50 in stat 17.
    * refreshStats then derives every level-based value and fills current values to their maxima.
    */
   public final void init() {
      this.stats = new int[attrNames.length];
      this.maxStats = new int[attrNames.length];
      this.itemCounts = new byte[ItemDef.items.length];
      this.equipSlots = new byte[] {-1, -1, -1, -1, -1, -1, -1};
      this.stats[0] = 1;
      this.maxStats[0] = 1;
      this.stats[17] = 50;
      this.magicUnlocks = new byte[SkillTable.names.length];
      this.refreshStats();
      this.setState(0);
   }

   /**
    * Sets the flag for each skill whose required level is at most level and never clears a flag,
    * so unlocks only accumulate.
    */
   private void unlockMagic(int level) {
      for (int i = 0; i < SkillTable.requiredLevels.length; ++i) {
         if (SkillTable.requiredLevels[i] <= level) {
            this.magicUnlocks[i] = 1;
         }
      }

   }

   // Derives the level-based stats from the base value table.
   private final void computeDerived(int[] values) {
      // Each line is base + factor * source. Entries 3, 5, 6, 8, 9 and 13 scale with the level in
      // values[0]; 15 and 14 scale with values[6]; 10 scales with values[9]. This is why 6 and 9
      // are set before the last three lines. For example, base 100 and factor 20 at level 3 give
      // 160.
      values[3] = this.baseValues[0] + this.baseValues[1] * values[0];
      values[5] = this.baseValues[2] + this.baseValues[3] * values[0];
      values[6] = this.baseValues[4] + this.baseValues[5] * values[0];
      values[8] = this.baseValues[6] + this.baseValues[7] * values[0];
      values[9] = this.baseValues[8] + this.baseValues[9] * values[0];
      values[13] = this.baseValues[10] + this.baseValues[11] * values[0];
      values[15] = this.baseValues[12] + this.baseValues[13] * values[6];
      values[14] = this.baseValues[14] + this.baseValues[15] * values[6];
      values[10] = this.baseValues[16] + this.baseValues[17] * values[9];
   }

   /**
    * The order matters. Both arrays are derived first because percent bonuses read maxStats.
    * Equipment is then added to stats only, and current values are refilled to their maxima, so
    * every level-up also fully restores them. Skills are unlocked last, for the current level.
    */
   public final void refreshStats() {
      this.computeDerived(this.stats);
      this.computeDerived(this.maxStats);

      for (int i = 0; i < this.equipSlots.length; ++i) {
         this.applyItemBonus(this.equipSlots[i], true);
      }

      this.clampStats(true, this.stats);
      this.clampStats(true, this.maxStats);
      this.unlockMagic(this.stats[0]);
   }

   /**
    * Rebuilds maxStats alone for the current level; stats is left unchanged.
    */
   public final void resetMaxStats() {
      this.maxStats[0] = this.stats[0];
      this.computeDerived(this.maxStats);
      this.clampStats(true, this.maxStats);
   }

   // Recomputes the dependent stats; when refill is set, current values are raised to their maximums.
   private final void clampStats(boolean refill, int[] values) {
      // These three are recomputed here as well because equipment may have changed values[6] or
      // values[9] after computeDerived ran.
      values[15] = this.baseValues[12] + this.baseValues[13] * values[6];
      values[14] = this.baseValues[14] + this.baseValues[15] * values[6];
      values[10] = this.baseValues[16] + this.baseValues[17] * values[9];
      if (refill) {
         values[2] = values[3];
         values[4] = values[5];
         values[7] = values[8];
      }

      // Without refill, current values are only capped; for example, a current value of 120
      // against a maximum of 100 becomes 100.
      if (values[2] > values[3]) {
         values[2] = values[3];
      }

      if (values[4] > values[5]) {
         values[4] = values[5];
      }

      if (values[7] > values[8]) {
         values[7] = values[8];
      }

   }

   public static int getItemCap() {
      return 50;
   }

   /**
    * Counts inventory slots. Types 0 and 1 stack ten to a slot, rounded up, so 23 items take 3
    * slots; any other type takes one slot per item id whatever its count.
    */
   public final int countItems() {
      int total = 0;

      for (int i = 0; i < this.itemCounts.length && i < ItemDef.items.length; ++i) {
         if (this.itemCounts[i] > 0) {
            int type;
            if ((type = ItemDef.items[i].type) == 0 || type == 1) {
               total += (this.itemCounts[i] + 9) / 10;
            } else {
               ++total;
            }
         }
      }

      return total;
   }

   /**
    * Returns false for an id outside the item table (including the empty-slot -1) or when the
    * level in stats[0] is below bonuses[20]. For each stat i, bonuses[2i] is the amount and
    * bonuses[2i+1] the mode: mode 0 adds the amount flat, mode 1 adds that percentage of maxStats,
    * and other modes add nothing. Unequipping subtracts the same amounts; for example, mode 1 with
    * amount 10 and a maximum of 200 moves the stat by 20.
    */
   public final boolean applyItemBonus(int itemId, boolean equip) {
      if (itemId >= 0 && itemId < ItemDef.items.length) {
         ItemDef item = ItemDef.items[itemId];
         if (this.stats[0] < item.bonuses[20]) {
            return false;
         } else {
            for (int i = 0; i < this.statIndexes.length; ++i) {
               short amount = item.bonuses[i << 1];
               short mode;
               if ((mode = item.bonuses[(i << 1) + 1]) == 0) {
                  if (equip) {
                     this.stats[this.statIndexes[i]] += amount;
                  } else {
                     this.stats[this.statIndexes[i]] -= amount;
                  }
               } else if (mode == 1) {
                  if (equip) {
                     this.stats[this.statIndexes[i]] += this.maxStats[this.statIndexes[i]] * amount / 100;
                  } else {
                     this.stats[this.statIndexes[i]] -= this.maxStats[this.statIndexes[i]] * amount / 100;
                  }
               }
            }

            // Caps current values without refilling them, so equipping never heals.
            this.clampStats(false, this.stats);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Writes every stat as an int, then the itemCounts and equipSlots bytes, all into the "hero"
    * record. Skill unlocks go to the separate "magic" record, and monster data is saved last.
    */
   public final void save() throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);

      int i;
      for (i = 0; i < this.stats.length; ++i) {
         output.writeInt(this.stats[i]);
      }

      output.write(this.itemCounts);
      output.write(this.equipSlots);
      ResourceUtil.accessRecord(false, bytes.toByteArray(), "hero");
      ResourceUtil.accessRecord(false, this.magicUnlocks, "magic");
      Monster.saveData();
   }

   public final void load() throws Exception {
      // init runs first so the arrays have the sizes the saved layout expects; fields are then
      // read in the same order save wrote them.
      this.init();
      byte[] data;
      if ((data = ResourceUtil.accessRecord(true, null, "hero")) == null) {
         throw new Exception();
      } else {
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(bytes);

         int i;
         for (i = 0; i < this.stats.length; ++i) {
            this.stats[i] = input.readInt();
         }

         input.read(this.itemCounts);
         input.read(this.equipSlots);
         // If no "magic" record exists, the unlocks computed by init are kept.
         if ((data = ResourceUtil.accessRecord(true, null, "magic")) != null) {
            this.magicUnlocks = data;
         }

         Monster.loadData();
      }
   }

   /**
    * Records the start and target tiles, then hands this hero to the worker thread, so the path
    * search runs off the update loop.
    */
   public final void setTarget(int targetX, int targetY) {
      this.startTileX = this.tileX();
      this.startTileY = this.tileY();
      this.targetTileX = targetX;
      this.targetTileY = targetY;
      GameScreen.workerThread.submit(this);
   }

   /**
    * Adds the amount only to test the slot count against the cap and undoes it on both branches.
    * itemCounts ends unchanged, and only the answer is returned.
    */
   public final boolean canAddItem(int itemId, int amount) {
      this.itemCounts[itemId] = (byte)(this.itemCounts[itemId] + amount);
      if (this.countItems() > getItemCap()) {
         this.itemCounts[itemId] -= amount;
         return false;
      } else {
         this.itemCounts[itemId] -= amount;
         return true;
      }
   }

   /**
    * Does nothing at level 60 or above. The loop handles awards that cross several levels. For
    * example, at level 1 with 0 experience, adding 500 costs 300 to reach level 2, leaving 200,
    * which is below the 500 needed for level 3.
    */
   public final boolean addExp(int amount) {
      if (this.stats[0] >= 60) {
         return false;
      } else {
         this.stats[1] += amount;
         int needed = expForLevel(this.stats[0] + 1);
         boolean leveledUp = false;

         while (this.stats[1] >= needed) {
            ++this.stats[0];
            this.stats[1] -= needed;
            needed = expForLevel(this.stats[0] + 1);
            leveledUp = true;
         }

         if (leveledUp) {
            this.refreshStats();
         }

         return leveledUp;
      }
   }

   /**
    * The cost is (2 * level - 1) times a band multiplier; for example, level 11 costs 21 * 150 =
    * 3150. Levels of 60 and above cost Integer.MAX_VALUE, which stops the loop in addExp.
    */
   public static int expForLevel(int level) {
      int exp = 0;
      if (level <= 10) {
         exp = (level * 2 - 1) * 100;
      } else if (level > 10 && level <= 20) {
         exp = (level * 2 - 1) * 150;
      } else if (level > 20 && level <= 30) {
         exp = (level * 2 - 1) * 200;
      } else if (level > 30 && level <= 40) {
         exp = (level * 2 - 1) * 300;
      } else if (level > 40 && level <= 50) {
         exp = (level * 2 - 1) * 400;
      } else if (level > 50 && level <= 55) {
         exp = (level * 2 - 1) * 500;
      } else if (level > 55 && level <= 59) {
         exp = (level * 2 - 1) * 700;
      } else if (level >= 60) {
         exp = Integer.MAX_VALUE;
      }

      return exp;
   }
}
