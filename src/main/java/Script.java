import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite animation read from a .bin resource: the sheet path, then per animation its frames.
 * Parsed frame tables are shared through cache; each Script keeps its own playing position.
 */
public final class Script {
   public static Hashtable cache = new Hashtable();
   public static Vector activeSprites = new Vector();
   public String name;
   public Frame[][] sprite;
   private int current = -1;
   private int frame;
   private boolean finished;

   public Script(String path) {
      this.name = path;
      // Scripts with the same path share one frame table.
      this.sprite = (Frame[][]) cache.get(path);
      if (this.sprite == null) {
         this.sprite = load(path);
         cache.put(path, this.sprite);
      }
      // Added once per Script, so a shared table can appear several times.
      activeSprites.addElement(this.sprite);
   }

   /**
    * File layout: image path, byte animation count, per animation a byte frame count, per frame
    * ten shorts: srcX, srcY, w, h, drawOffsetX, drawOffsetY, hitX, hitY, hitW, hitH.
    */
   private static Frame[][] load(String path) {
      try {
         DataInputStream input = new DataInputStream(Script.class.getResourceAsStream(path));
         // Every frame of the file shares this one sheet image.
         Image image = ResourceUtil.loadImage(ResourceUtil.readString(input));
         Frame[][] anims = new Frame[input.readByte()][];
         for (int a = 0; a < anims.length; ++a) {
            anims[a] = new Frame[input.readByte()];
            for (int f = 0; f < anims[a].length; ++f) {
               Frame fr = anims[a][f] = new Frame();
               fr.image = image;
               fr.srcX = input.readShort();
               fr.srcY = input.readShort();
               fr.width = input.readShort();
               fr.height = input.readShort();
               fr.drawOffsetX = input.readShort();
               fr.drawOffsetY = input.readShort();
               fr.hitX = input.readShort();
               fr.hitY = input.readShort();
               fr.hitW = input.readShort();
               fr.hitH = input.readShort();
            }
         }
         input.close();
         return anims;
      } catch (Exception e) {
         e.printStackTrace();
         // A file that fails to load gives no animations, so getFrame returns null and paint draws
         // nothing.
         return new Frame[0][];
      }
   }

   /**
    * The frame now shown for anim; the first frame when another animation is playing.
    */
   public final Frame getFrame(int anim) {
      // Returns null for an animation out of range or with no frames.
      if (anim < 0 || anim >= this.sprite.length || this.sprite[anim].length == 0) {
         return null;
      }
      return this.sprite[anim][anim == this.current ? this.frame : 0];
   }

   public final void paint(int anim, Graphics g, int x, int y) {
      Frame fr = this.getFrame(anim);
      if (fr != null && fr.image != null) {
         g.drawRegion(fr.image, fr.srcX, fr.srcY, fr.width, fr.height, 0, x + fr.drawOffsetX, y + fr.drawOffsetY, 0);
      }
   }

   /**
    * Advances one frame per call; a different anim restarts at its first frame. loops -1 repeats
    * forever, any other value plays the animation once and then holds its last frame.
    */
   public final void play(int anim, int loops) {
      // Switching animation shows frame 0 on this call without advancing.
      if (anim != this.current) {
         this.current = anim;
         this.frame = 0;
         this.finished = false;
      } else if (!this.finished && anim < this.sprite.length) {
         if (this.frame + 1 < this.sprite[anim].length) {
            ++this.frame;
         } else if (loops == -1) {
            this.frame = 0;
         } else {
            // A 3-frame animation played once shows 0, 1, 2, then holds 2 with finished set on the
            // fourth call.
            this.finished = true;
         }
      }
   }

   public final boolean isFinished(int anim) {
      // Only the animation now playing can report finished.
      return anim == this.current && this.finished;
   }
}
