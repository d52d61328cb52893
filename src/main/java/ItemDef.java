import java.io.DataInputStream;

/**
 * Item table. Types 0 and 1 are used up, 2 to 8 are worn in equipment slot type - 2, any other
 * type cannot be used. bonuses holds nine amount/mode pairs as Hero.applyItemBonus reads them;
 * bonuses[20] is the level needed.
 */
public final class ItemDef {
   public static ItemDef[] items;
   public String displayName;
   public byte type;
   public short[] bonuses = new short[21];

   /**
    * File layout: a signed count byte, then per item its name, type byte and 21 shorts.
    */
   public static void loadTable() {
      try {
         DataInputStream input = new DataInputStream(ItemDef.class.getResourceAsStream("/item/item.bin"));
         // The count is a signed byte, so the table holds at most 127 items.
         items = new ItemDef[input.readByte()];
         for (int i = 0; i < items.length; ++i) {
            ItemDef item = items[i] = new ItemDef();
            item.displayName = ResourceUtil.readString(input);
            item.type = input.readByte();
            // All 21 shorts are read for every item, whatever its type.
            for (int j = 0; j < item.bonuses.length; ++j) {
               item.bonuses[j] = input.readShort();
            }
         }
         input.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static int indexOfItem(String name) {
      for (int i = 0; i < items.length; ++i) {
         // Returns the first match, or -1. name must not be null.
         if (name.equals(items[i].displayName)) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Any index below range; it may lie past the table, and callers drop such a result.
    */
   public static int randomItem(int range) {
      return ResourceUtil.randRange(0, range - 1);
   }
}
