import javax.microedition.lcdui.Graphics;

/**
 * An element of a SpriteLayer, drawn with the camera offset.
 */
public interface LayerElement {
   /**
    * The camera offset is passed on each draw, so it may change between calls.
    */
   void draw(Graphics g, int cx, int cy);
}
