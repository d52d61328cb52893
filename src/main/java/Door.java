/*
 * Places an animated sprite at the centre of a 16-pixel tile. update loops its animation 0, and
 * paint draws it at its map position minus the camera offset.
 */
import javax.microedition.lcdui.Graphics;

public final class Door extends Sprite {
   public Script sprite;

   public Door(String path, int tileX, int tileY) {
      this.sprite = new Script(path);
      this.x = (tileX << 4) + 8;
      this.y = (tileY << 4) + 8;
   }

   public final void paint(Graphics g) {
      if (this.sprite != null) {
         this.sprite.paint(0, g, this.x - GameScreen.mapData.cameraX, this.y - GameScreen.mapData.cameraY);
      }

   }

   public final void update() {
      if (this.sprite != null) {
         this.sprite.play(0, -1);
      }

   }
}
