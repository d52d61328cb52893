/*
 * Supplies the images and animations for the title, main menu, pause menu and ending screens by
 * overriding GameScreen methods. Each image set is loaded on entering its screen and released,
 * with System.gc, when the screen is left, so only one set stays referenced at a time. onEnter
 * chooses background music by map id and adds map-specific doors or script switches.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends GameScreen {
   public Image backImage;
   public Image smokeImage;
   public int scrollX;
   public Script menuAnim;
   public Image plmmImage;
   public Image pauseBack;
   public Image pauseItem;
   public Image pauseSelect;

   public MenuScreen() {
      super.start(TITLE);
   }

   public final void enterLoadState() {
      this.backImage = ResourceUtil.loadImage("/back.png");
      this.smokeImage = ResourceUtil.loadImage("/smoke.png");
      this.plmmImage = ResourceUtil.loadImage("/plmm.png");
      super.enterLoadState();
   }

   /**
    * The smoke scrolls one pixel per call. A second copy is drawn one image width to the left, so
    * the band stays covered while scrollX wraps from 239 back to 0.
    */
   public final void drawTitle(Graphics g) {
      g.drawImage(this.backImage, 0, 0, 0);
      int height = this.plmmImage.getHeight();
      g.drawImage(this.plmmImage, 0, 320 - height, 0);
      ++this.scrollX;
      if (this.scrollX == 240) {
         this.scrollX = 0;
      }

      g.drawImage(this.smokeImage, this.scrollX, 320 - this.smokeImage.getHeight(), 0);
      g.drawImage(this.smokeImage, this.scrollX - this.smokeImage.getWidth(), 320 - this.smokeImage.getHeight(), 0);
   }

   public final void buildMenu() {
      // The title images are released before the menu images load, so both sets are never held at
      // once.
      this.smokeImage = null;
      this.plmmImage = null;
      this.backImage = ResourceUtil.loadImage("/menuback.png");
      this.menuAnim = new Script("/menu.bin");
      super.buildMenu();
      System.gc();
   }

   public final void drawMenu(Graphics g) {
      g.drawImage(this.backImage, 0, 0, 0);
      this.menuAnim.paint(super.menuSelection, g, 120, 160);
      // The selected entry's animation plays once; menuAnimDone stops it after it finishes.
      if (!super.menuAnimDone) {
         this.menuAnim.play(super.menuSelection, 1);
         if (this.menuAnim.isFinished(super.menuSelection)) {
            super.menuAnimDone = true;
         }
      }

   }

   public final void collectGarbage() {
      this.backImage = null;
      // The cache entry is removed as well because the cache would otherwise keep the animation
      // referenced.
      Script.cache.remove(this.menuAnim.name);
      this.menuAnim = null;
      System.gc();
   }

   public final void onEnter() {
      // The old player is dropped and garbage collected before a new one is created. Maps below 12
      // use "forest", 12 to 19 "mou", 27 to 29 "hole" (which also sets switch 12), and 20 to 26
      // and above 29 "house".
      super.music = null;
      System.gc();
      if (GameScreen.mapData.mapId < 12) {
         super.music = new MidiPlayer("forest");
      } else if (GameScreen.mapData.mapId > 11 && GameScreen.mapData.mapId < 20) {
         super.music = new MidiPlayer("mou");
      } else if (GameScreen.mapData.mapId > 26 && GameScreen.mapData.mapId < 30) {
         super.music = new MidiPlayer("hole");
         super.scriptRunner.switches[12] = 1;
      } else if (GameScreen.mapData.mapId > 19 && GameScreen.mapData.mapId < 27 || GameScreen.mapData.mapId > 29) {
         super.music = new MidiPlayer("house");
      }

      // Map 1 gets six doors at fixed tiles. Map 9 sets switch 12 only when both named NPC flags
      // hold the listed values.
      if (GameScreen.mapData.mapId == 1) {
         GameScreen.actors.addElement(new Door("/map/door.bin", 8, 14));
         GameScreen.actors.addElement(new Door("/map/door.bin", 5, 5));
         GameScreen.actors.addElement(new Door("/map/door.bin", 21, 5));
         GameScreen.actors.addElement(new Door("/map/door.bin", 21, 11));
         GameScreen.actors.addElement(new Door("/map/door.bin", 12, 22));
         GameScreen.actors.addElement(new Door("/map/door.bin", 21, 22));
      } else if (GameScreen.mapData.mapId == 9 && Npc.flags[Npc.indexOfName("语蓉")] == 3 && Npc.flags[Npc.indexOfName("姥姥")] == 2) {
         super.scriptRunner.switches[12] = 1;
      }

   }

   public final void drawSystemMenu(Graphics g) {
      g.drawImage(this.pauseBack, 0, 0, 0);

      // Six entries are drawn 32 pixels apart, each clipped to a 43x13 window. Shifting the strip
      // up by i * 13 shows its row i; for example, at i = 2 the clip starts at 109 and the image
      // at 83, exposing rows 26 to 38.
      for (int i = 0; i < 6; ++i) {
         g.setClip(97, 45 + i * 32, 43, 13);
         g.drawImage(this.pauseItem, 97, 45 + i * 32 - i * 13, 0);
         if (super.menuCursor == i) {
            g.drawImage(this.pauseSelect, 97, 45 + i * 32 - i * 13, 0);
         }
      }

   }

   public final void leaveSystemMenu() {
      this.pauseBack = null;
      this.pauseItem = null;
      this.pauseSelect = null;
      System.gc();
   }

   public final void enterSystemMenu() {
      this.pauseBack = ResourceUtil.loadImage("/pause.png");
      this.pauseItem = ResourceUtil.loadImage("/pause0.png");
      this.pauseSelect = ResourceUtil.loadImage("/pause1.png");
      super.enterSystemMenu();
   }

   public final void drawEnding(Graphics g) {
      // The ending images load on the first draw only.
      if (super.endBackImage == null) {
         super.endBackImage = ResourceUtil.loadImage("/endb.png");
         super.scrollImage = ResourceUtil.loadImage("/gamend.png");
      }

      if (super.endBackImage != null) {
         g.drawImage(super.endBackImage, 0, 0, 0);
      }

      g.drawImage(super.scrollImage, 120, super.scrollY, Graphics.HCENTER | Graphics.TOP);
   }
}
