import javax.microedition.lcdui.Image;

/**
 * One frame of a sprite animation: a region of the sheet, where it is drawn relative to the
 * sprite position, and the hit box that MovingSprite reads through frameData.
 */
public final class Frame {
   public Image image;
   public short srcX;
   public short srcY;
   public short width;
   public short height;
   public short drawOffsetX;
   public short drawOffsetY;
   public short hitX;
   public short hitY;
   public short hitW;
   public short hitH;

   /**
    * Packs hitX, hitY, hitW and hitH as four 16-bit fields, high to low.
    */
   public final long frameData() {
      // hitX needs no mask because its sign bits shift out past bit 63. The other fields are
      // masked so a negative value cannot overwrite the field above it.
      return ((long) this.hitX << 48) | ((long) (this.hitY & 0xffff) << 32) | ((long) (this.hitW & 0xffff) << 16) | (long) (this.hitH & 0xffff);
   }
}
