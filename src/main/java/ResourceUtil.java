/*
 * Provides static helpers: text wrapping, loading plain or byte-inverted images, storing one
 * record per RMS store, drawing outlined text and clipped image regions, picking random numbers in
 * a range, reading length-prefixed strings, and testing rectangle overlap by centre distance.
 * Failures in the image and record helpers are caught and reported as null.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil {
   private static Random random = new Random();

   // Splits text into lines no wider than maxWidth; '|' forces a line break.
   public static String[] wrapText(Font font, String text, int maxWidth) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();

      for (int i = 0; i < text.length(); ++i) {
         // A character joins the current line if it still fits and is not '|'. Otherwise the line
         // is emitted and the character starts the next line, except that '|' is dropped. Empty
         // text yields one empty line, and two consecutive '|' yield an empty line.
         if (font.stringWidth((new StringBuffer()).append(line.toString()).append(text.charAt(i)).toString()) <= maxWidth && text.charAt(i) != '|') {
            line.append(text.charAt(i));
         } else {
            lines.addElement(line.toString());
            line.delete(0, line.toString().length());
            if (text.charAt(i) != '|') {
               line.append(text.charAt(i));
            }
         }
      }

      lines.addElement(line.toString());
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   public static Image loadImage(String path) {
      try {
         // Any failure returns null, so callers must handle a null image.
         if (path.indexOf(".png") == -1) {
            path = (new StringBuffer()).append(path).append(".png").toString();
         }

         return Image.createImage(path);
      } catch (Exception e) {
         return null;
      }
   }

   public static Image loadBinImage(String path) {
      try {
         String fileName = (new StringBuffer()).append(path).append(".bin").toString();
         DataInputStream input = new DataInputStream("".getClass().getResourceAsStream(fileName));
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(buffer);
         Image image;

         // The file stores the image bytes inverted; read until the end of the stream.
         try {
            while (true) {
               // The loop ends only when readByte throws at the end of the stream; the catch then
               // builds the image from the collected bytes.
               output.writeByte(~input.readByte());
            }
         } catch (Exception e) {
            output.close();
            input.close();
            byte[] data = buffer.toByteArray();
            image = Image.createImage(data, 0, data.length);
         } catch (Throwable e) {
            output.close();
            input.close();
            throw e;
         }

         return image;
      } catch (Exception e) {
         return null;
      }
   }

   // Reads (read == true) or replaces the first record of the named record store.
   public static byte[] accessRecord(boolean read, byte[] data, String storeName) {
      byte[] result = null;
      // Writing null data returns at once without touching the store.
      if (data == null && !read) {
         return null;
      } else {
         RecordStore store = null;
         // A write deletes the whole store first, so afterwards the store holds only the new
         // record.
         if (!read) {
            try {
               RecordStore.deleteRecordStore(storeName);
            } catch (Exception e) {
            }
         }

         try {
            // On an empty store, a write adds the record and a read returns null. Otherwise record
            // id 1 is read or replaced.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
               if (!read) {
                  store.addRecord(data, 0, data.length);
               }
            } else if (read) {
               result = store.getRecord(1);
            } else {
               store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
         } catch (Exception e) {
            // A failed read or write still closes the store it opened.
            if (store != null) {
               try {
                  store.closeRecordStore();
               } catch (Exception e2) {
               }
            }
         }

         return result;
      }
   }

   public static void drawOutlinedString(Graphics g, String text, int x, int y, int anchor) {
      // Resets the clip to the full 240x320 area. Black copies are drawn one pixel left, right, up
      // and down, then white text on top, which gives a one-pixel outline.
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
      g.setColor(16777215);
      g.drawString(text, x, y, anchor);
   }

   public static void drawRegionClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
      // Transforms above 7 fall back to none. Transforms 4 to 7 swap the axes, so the clip uses
      // height and width swapped; the previous clip is restored afterwards.
      if (transform > 7) {
         transform = 0;
      }

      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      if (transform < 4) {
         g.setClip(x, y, width, height);
      } else {
         g.setClip(x, y, height, width);
      }

      g.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   private static int nextRandom() {
      // The left shift drops the sign bit and the unsigned right shift brings zero in, so the
      // result is never negative.
      return random.nextInt() << 1 >>> 1;
   }

   public static int randRange(int min, int max) {
      int value = nextRandom();
      // The result covers min to max inclusive; for example, randRange(3, 5) gives value % 3 + 3,
      // which is 3, 4 or 5.
      return value % (max - min + 1) + min;
   }

   public static String readString(DataInputStream input) throws Exception {
      // Reads an unsigned 16-bit count followed by that many 2-byte chars, unlike
      // DataInputStream.readUTF.
      int length = input.readUnsignedShort();
      StringBuffer buffer = new StringBuffer(length);

      for (int i = 0; i < length; ++i) {
         buffer.append(input.readChar());
      }

      return buffer.toString();
   }

   public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      // Compares the centre distance on each axis with half the summed sizes, so touching edges
      // count as overlap. For example, two 16-wide boxes at x 0 and x 16 have a centre distance of
      // 16, which is at most 16.
      int dx = Math.abs(x1 + (w1 >> 1) - (x2 + (w2 >> 1)));
      int dy = Math.abs(y1 + (h1 >> 1) - (y2 + (h2 >> 1)));
      return dx <= w1 + w2 >> 1 && dy <= h1 + h2 >> 1;
   }
}
