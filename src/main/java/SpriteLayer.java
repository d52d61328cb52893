/*
 * Draws every element of one layer in array order, handing each the same two offsets unchanged.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteLayer {
    public LayerElement[] sprites;
    public long lastTick;
    public int layerIndex;

    public final void drawAll(Graphics g, int cx, int cy) {
        int i = 0, len = sprites.length;
        for (; i < len; i++) {
            sprites[i].draw(g, cx, cy);
        }
    }
}
