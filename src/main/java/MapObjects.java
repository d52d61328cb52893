/**
 * Places the objects listed in a map file: type 0 is an NPC and type 1 a monster, each by its
 * number in its table.
 */
public final class MapObjects {
   public static void place(int type, int tileX, int tileY, int extra) {
      if (type == 0) {
         // NPCs placed from a map always face direction 1. Types other than 0 and 1 are ignored.
         GameScreen.spawnNpc(Npc.names[extra], tileX, tileY, 1);
      } else if (type == 1) {
         GameScreen.actors.addElement(Monster.spawnByName(Monster.names[extra], tileX, tileY));
      }
   }
}
