/*
 * Walks the hero over real maps with key presses and checks tile positions, facing, camera and map
 * changes. Facing reads 0 up, 2 left and 3 right, and the digits 2 and 6 walk like UP and RIGHT.
 * Map exits are taken by holding a key until the map id changes and the pending arrival in
 * playerStats is cleared. The last test writes its own map file and checks where it is drawn.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** New game, walking, map exits and the experience key. */
public class MapWalkTest {
   @Test
   public void newGamePutsTheHeroOnMapOneWithDoorsAndMusic() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      assertEquals(12, hero.tileX());
      assertEquals(23, hero.tileY());
      assertEquals(1, hero.direction);
      assertEquals(1, hero.stats[0]);
      assertEquals(50, hero.stats[17]);
      assertTrue(Game.playing(s.music));
      int doors = 0;
      for (int i = 0; i < GameScreen.actors.size(); i++) {
         doors += GameScreen.actors.elementAt(i) instanceof Door ? 1 : 0;
      }
      // Map 1 starts with six Door actors among its actors.
      assertEquals(6, doors);
      Game.paint();
   }

   @Test
   public void arrowsAndDigitsWalkTheHeroUntilASolidTileAndTheCameraFollows() {
      Game.newGame();
      Hero hero = GameScreen.playerData;
      int y = hero.y;
      Game.hold(Game.DOWN, 300);
      assertEquals("the border below is solid", y, hero.y);
      int x = hero.x;
      int camera = GameScreen.mapData.cameraX;
      Game.hold(Game.LEFT, 1500);
      assertEquals(2, hero.direction);
      // 1.5 s of walking left covers more than 40 pixels, and the camera scrolls after the hero.
      assertTrue(hero.x < x - 40);
      assertTrue(GameScreen.mapData.cameraX < camera);
      x = hero.x;
      Game.hold('6', 300);
      assertEquals(3, hero.direction);
      assertTrue(hero.x > x);
      Game.hold('2', 200);
      assertEquals(0, hero.direction);
      assertTrue(hero.y < y);
      Game.paint();
   }

   @Test
   public void exitsLeadToTheNextMapAndBackAndStayShutUntilTheInnkeeperIsMet() {
      GameScreen s = Game.newGame();
      Hero hero = GameScreen.playerData;
      MidiPlayer town = s.music;
      // Walking up from the start leads to map 30, arriving at tile (5, 11) with a new MidiPlayer
      // in place of the town's.
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 30 && s.playerStats == null, 3000));
      assertEquals(5, hero.tileX());
      assertEquals(11, hero.tileY());
      assertNotSame(town, s.music);
      assertTrue(Game.playing(s.music));
      assertFalse(Game.playing(town));
      // Walking down from map 30 returns to map 1 at the start tile (12, 23).
      assertTrue(Game.holdUntil(Game.DOWN, () -> GameScreen.mapData.mapId == 1 && s.playerStats == null, 3000));
      assertEquals(12, hero.tileX());
      assertEquals(23, hero.tileY());
      // the door at (20, 22) stays shut with a hint while 客店老板's flag is 0
      assertTrue(Game.holdUntil(Game.RIGHT, () -> hero.tileX() == 20, 5000));
      assertTrue(Game.holdUntil(Game.UP, () -> s.dialogActive, 2000));
      assertEquals("还是先找点吃的吧!", ((String[]) Game.get(s, "dialogLines"))[0]);
      assertEquals(1, GameScreen.mapData.mapId);
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      assertFalse(s.dialogActive);
      // With the innkeeper's flag at 1, the same upward step now passes the door to map 31.
      Npc.flags[Npc.indexOfName("客店老板")] = 1;
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 31, 2000));
      // every tile of a wide exit leads on: map 3's arrival row and map 6's second top tile
      Game.enter(3, 0, 22, 0);
      assertTrue(Game.holdUntil(Game.LEFT, () -> GameScreen.mapData.mapId == 1, 2000));
      Game.enter(6, 11, 0, 1);
      assertTrue(Game.holdUntil(Game.UP, () -> GameScreen.mapData.mapId == 7, 2000));
   }

   @Test
   public void nineAddsAThousandExperienceAndLevelsUp() {
      Game.newGame();
      Hero hero = GameScreen.playerData;
      hero.stats[2] = 1;
      Game.press('9');
      // From level 1, 1000 experience ends at level 3 with 200 experience. The level up refills
      // life from the 1 set above to the new maximum of 140.
      assertEquals(3, hero.stats[0]);
      assertEquals(200, hero.stats[1]);
      assertEquals(hero.stats[3], hero.stats[2]);
      assertEquals(140, hero.stats[3]);
      assertEquals(1, hero.magicUnlocks[SkillTable.indexOfName("雷击")]);
      assertEquals(0, hero.magicUnlocks[SkillTable.indexOfName("烈焰")]);
   }

   @Test
   public void aMapNarrowerThanTheViewShowsItsTilesFromItsLeftEdge() throws Exception {
      Game.newGame();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      // 10 x 30 cells of the tileset's first tile; the name and tileset stay from the last map
      out.writeShort(0);
      out.writeShort(10);
      out.writeShort(30);
      // The fourth short packs two 16s, one per byte. Then come 300 cells of value 1 and a closing
      // zero byte.
      out.writeShort(16 << 8 | 16);
      for (int i = 0; i < 10 * 30; i++) {
         out.writeInt(1);
      }
      out.writeByte(0);
      // The file is written beside /map/1.map as 99.map, so entering map 99 loads it from the same
      // folder.
      Files.write(new File(new File(MapData.class.getResource("/map/1.map").toURI()).getParentFile(), "99.map").toPath(), bytes.toByteArray());
      Game.enter(99, 5, 10, 1);
      int[] tile = new int[1];
      // Pixel (5, 5) of the tileset's first tile must show at (5, 5) of the screen. That holds
      // only if the 10-cell-wide map is drawn from the view's left edge and not shifted.
      GameScreen.mapData.tileset.getRGB(tile, 0, 1, 5, 5, 1, 1);
      Image image = Image.createImage(240, 320);
      Game.screen().paint(image.getGraphics());
      int[] shown = new int[1];
      image.getRGB(shown, 0, 1, 5, 5, 1, 1);
      assertEquals(tile[0], shown[0]);
   }
}
