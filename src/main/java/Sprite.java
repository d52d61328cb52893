/*
 * Base for drawable objects: pixel position x and y, a kind value, a tick counter that wraps after
 * 20, abstract paint and update, and tile coordinates from x >> 4 and y >> 4.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x;
    public int y;
    public int kind;
    private int tick;

    public abstract void paint(Graphics graphics);

    public abstract void update();

    public final void advanceTick() {
        if (this.tick++ >= 20) {
            this.tick = 0;
        }
    }

    public final int tileX() {
        return this.x >> 4;
    }

    public final int tileY() {
        return this.y >> 4;
    }
}
