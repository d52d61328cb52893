/*
 * Generates every resource file the game loads by running five writers from main in turn: tables,
 * maps, animations, images and tunes. Each binary writer builds its bytes in memory through a
 * DataOutputStream over a ByteArrayOutputStream, then hands them to write(), which creates the
 * parent directories under OUT and replaces the file. Images go straight to disk through ImageIO
 * instead. The writers share only the static data arrays and the string() helper for text. Names
 * written into one file match files made by another writer, such as "walk.bin" in the npc and
 * monster tables and the sheet paths of the animations.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary resources into src/main/resources: the tables, the maps, the sprite
 * animations, blank placeholder images of one flat colour each and minimal MIDI tunes.
 * Run from the project root: java tools/GenerateResources.java
 */
public class GenerateResources {
    /**
     * Relative, so it resolves against the working directory; every path appended starts with "/",
     * giving for example "src/main/resources/hero/basevalue.bin".
     */
    static final String OUT = "src/main/resources";

    /**
     * The position of each name is its index i in npc.bin, which also names its image "p" + i and
     * its text i + ".txt"; writeImages makes one /npc/p<i>.png per entry.
     */
    static final String[] NPCS = {"客店老板", "语蓉", "姥姥", "鬼王", "南烟", "丫鬟", "土地", "乞丐"};

    /**
     * Position k drives every stat formula in writeTables, and only the last entry is treated as
     * the boss.
     */
    static final String[] MONSTERS = {"野狗", "野狼", "山猫", "毒蛇", "山贼", "强盗", "蝙蝠", "毒蜂", "树妖", "花妖",
        "石怪", "蜘蛛精", "火狐", "狐妖", "鬼火", "僵尸", "骷髅", "幽灵", "恶鬼", "夜叉", "蛇妖", "蟒精", "水怪", "鱼精",
        "山魈", "木魅", "熊怪", "虎精", "鹰妖", "豹精", "狼王", "牛魔", "鬼兵", "鬼将", "判官", "鬼王"};

    // name, icon, level, school, area (0 one monster, 1 all), cost names and amounts, power in %
    static final Object[][] SKILLS = {
        {"火球术", 0, 1, 0, 0, "法力", 5, "无", 0, 150},
        {"冰箭", 1, 2, 1, 0, "法力", 8, "无", 0, 170},
        {"雷击", 2, 3, 2, 1, "法力", 12, "体力", 5, 120},
        {"烈焰", 0, 5, 0, 1, "法力", 20, "无", 0, 160},
        {"冰封", 1, 8, 1, 1, "法力", 25, "体力", 10, 180},
        {"天雷", 2, 12, 2, 0, "法力", 30, "无", 0, 300},
        {"焚天", 0, 20, 0, 1, "法力", 50, "体力", 20, 250},
        {"万剑", 2, 30, 2, 1, "法力", 80, "体力", 30, 320}};

    // name, type, then {pair index, amount, mode} bonuses, and the level needed
    static final Object[][] ITEMS = {
        {"金创药", 0, new int[] {0, 60, 0}, 0},
        {"回气丹", 1, new int[] {2, 40, 0}, 0},
        {"蛇肉", 0, new int[] {0, 30, 1}, 0},
        {"木剑", 2, new int[] {4, 5, 0}, 1},
        {"布衣", 3, new int[] {7, 5, 0}, 1},
        {"铁剑", 2, new int[] {4, 12, 0}, 5},
        {"绿色珍珠", 9, new int[0], 0},
        {"避火珠", 9, new int[0], 0},
        {"天书", 9, new int[0], 0}};

    /**
     * Each of the five writers opens and writes its own files, and the six tunes all get the same
     * bytes because writeMidi uses nothing but the path.
     */
    public static void main(String[] args) throws Exception {
        writeTables();
        writeMaps();
        writeAnimations();
        writeImages();
        for (String tune : new String[] {"forest", "mou", "hole", "house", "fight", "vec"}) {
            writeMidi("/sound/" + tune + ".mid");
        }
    }

    /**
     * DataOutputStream writes straight through to the byte array, so toByteArray() sees every
     * value without a flush.
     */
    static DataOutputStream data(ByteArrayOutputStream bytes) {
        return new DataOutputStream(bytes);
    }

    /**
     * The file is created or truncated, and try-with-resources closes it even when the write
     * fails.
     */
    static void write(String path, ByteArrayOutputStream bytes) throws IOException {
        File file = new File(OUT + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.toByteArray());
        }
    }

    // ResourceUtil.readString: unsigned short length, then two-byte chars
    static void string(DataOutputStream out, String s) throws IOException {
        // writeShort keeps only the low 16 bits of the length, and writeChars emits each char
        // big-endian. For example, "天书" becomes 00 02 followed by four bytes.
        out.writeShort(s.length());
        out.writeChars(s);
    }

    /**
     * Five tables are written one after another. Each gets a fresh byte buffer and stream, so no
     * bytes carry over between files.
     */
    static void writeTables() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = data(bytes);
        short[] base = {80, 20, 20, 10, 8, 2, 40, 10, 5, 1, 5, 0, 0, 2, 10, 1, 0, 1};
        // The count comes first (18 here), then each value as a signed 16-bit short.
        out.writeShort(base.length);
        for (short v : base) {
            out.writeShort(v);
        }
        write("/hero/basevalue.bin", bytes);

        bytes = new ByteArrayOutputStream();
        out = data(bytes);
        // The count is a single byte. Each NPC then takes four strings; for NPC 2 these are "姥姥",
        // "walk.bin", "p2" and "2.txt".
        out.writeByte(NPCS.length);
        for (int i = 0; i < NPCS.length; i++) {
            string(out, NPCS[i]);
            string(out, "walk.bin");
            string(out, "p" + i);
            string(out, i + ".txt");
        }
        write("/npc/npc.bin", bytes);

        bytes = new ByteArrayOutputStream();
        out = data(bytes);
        out.writeByte(MONSTERS.length);
        for (int k = 0; k < MONSTERS.length; k++) {
            // Only the last monster is the boss, and it gets fixed values in place of the
            // per-index formulas below.
            boolean boss = k == MONSTERS.length - 1;
            string(out, MONSTERS[k]);
            string(out, "walk.bin");
            // The pattern cycles 2, 0, 1 from k = 0; for example k = 4 gives 0.
            out.writeByte((k + 2) % 3); // 2 chases, 0 stops when near, 1 ignores the hero
            // Defence grows with k, so k = 3 gives 5 while the boss is fixed at 12.
            out.writeByte(boss ? 12 : 2 + k); // read as the defence in battle
            // For k = 10 the formulas give exp 120, hp 100 and attack 28; the boss gets 500, 120
            // and 30.
            out.writeShort(boss ? 500 : 20 + 10 * k); // exp
            out.writeShort(boss ? 120 : 20 + 8 * k); // hp
            out.writeShort(boss ? 30 : 8 + 2 * k); // attack
            out.writeByte(2); // 4 steps of 4 px a tile
            out.writeByte(3); // range in tiles
            // The boss also follows this formula, so it drops 40 gold.
            out.writeShort(5 + k); // gold
        }
        write("/monster/monster.bin", bytes);

        bytes = new ByteArrayOutputStream();
        out = data(bytes);
        out.writeByte(SKILLS.length);
        for (Object[] s : SKILLS) {
            string(out, (String) s[0]);
            // Writes icon, level, school and area as single bytes, in that order.
            for (int i = 1; i <= 4; i++) {
                out.writeByte((Integer) s[i]);
            }
            string(out, (String) s[5]);
            out.writeShort((Integer) s[6]);
            string(out, (String) s[7]);
            out.writeShort((Integer) s[8]);
            out.writeShort((Integer) s[9]);
            // Every skill record ends with one zero byte.
            out.writeByte(0);
        }
        write("/magic/magic.bin", bytes);

        bytes = new ByteArrayOutputStream();
        out = data(bytes);
        out.writeByte(ITEMS.length);
        for (Object[] item : ITEMS) {
            string(out, (String) item[0]);
            out.writeByte((Integer) item[1]);
            // There are 21 shorts: slots 2p and 2p+1 hold the amount and mode of pair p, and slot
            // 20 holds the level. So a pair index must lie between 0 and 9.
            short[] bonuses = new short[21];
            int[] b = (int[]) item[2];
            for (int i = 0; i < b.length; i += 3) {
                // For 木剑, {4, 5, 0} sets slot 8 to 5 and slot 9 to 0. Items with no bonuses write
                // twenty zeros before their level.
                bonuses[b[i] * 2] = (short) b[i + 1];
                bonuses[b[i] * 2 + 1] = (short) b[i + 2];
            }
            // The value is unboxed from Integer, then narrowed to short.
            bonuses[20] = (short) (int) (Integer) item[3];
            for (short v : bonuses) {
                out.writeShort(v);
            }
        }
        write("/item/item.bin", bytes);
    }

    /*
     * Each map: id, then its exit and arrival tiles from StageEvents as x,y,facing (facing -1 for
     * an arrival that is no exit), then the objects as type,number,x,y, then extra walls as
     * x,y,width,height.
     */
    static final int[][][] MAPS = {
        {{1}, {12, 22, 0, 13, 22, 0, 20, 5, 0, 21, 5, 0, 20, 11, 0, 21, 11, 0, 8, 14, 0, 9, 14, 0, 5, 5, 0, 6, 5, 0,
            11, 1, 0, 12, 1, 0, 0, 9, 2, 0, 10, 2, 20, 22, 0, 21, 22, 0, 32, 17, 3, 12, 23, -1, 8, 15, -1, 20, 11, -1},
            {0, 7, 16, 19}},
        {{2}, {12, 25, 1, 13, 25, 1, 14, 25, 1, 15, 25, 1, 16, 25, 1}},
        {{3}, {0, 21, 2, 0, 22, 2, 0, 23, 2, 22, 23, -1}},
        {{4}, {21, 10, 3, 21, 11, 3, 8, 0, 0, 9, 0, 0, 0, 17, 2, 0, 18, 2, 20, 10, -1}, {1, 0, 16, 10, 1, 1, 10, 16}},
        {{5}, {8, 25, 1, 9, 25, 1, 10, 25, 1, 0, 7, 2, 0, 8, 2}, {1, 4, 6, 12}},
        {{6}, {10, 0, 0, 11, 0, 0, 21, 17, 3, 21, 18, 3, 5, 25, 1, 6, 25, 1, 7, 25, 1, 0, 8, 2, 0, 9, 2}},
        {{7}, {21, 7, 3, 21, 8, 3, 10, 25, 1, 11, 25, 1, 0, 5, 2, 0, 6, 2}},
        {{8}, {21, 5, 3, 21, 6, 3, 14, 25, 1, 15, 25, 1, 0, 18, 2, 0, 19, 2}},
        {{9}, {14, 0, 0, 15, 0, 0, 21, 8, 3, 21, 9, 3, 6, 25, 1, 7, 25, 1, 7, 6, 0, 8, 6, 0, 0, 10, 2, 0, 11, 2},
            {0, 2, 10, 12}, {8, 16, 5, 1}},
        {{10}, {5, 0, 0, 6, 0, 0, 7, 0, 0, 8, 0, 0, 0, 18, 2, 0, 19, 2}},
        {{11}, {6, 0, 0, 7, 0, 0, 8, 0, 0, 21, 17, 3, 21, 18, 3, 0, 15, 2, 0, 16, 2, 0, 17, 2, 0, 18, 2}},
        {{12}, {11, 0, 0, 12, 0, 0, 11, 1, 0, 12, 1, 0, 21, 15, 3, 21, 16, 3, 21, 17, 3, 21, 18, 3, 0, 7, 2, 0, 8, 2,
            0, 9, 2}},
        {{13}, {21, 8, 3, 21, 9, 3, 21, 10, 3, 0, 11, 2, 0, 12, 2, 0, 13, 2, 8, 10, 0, 9, 10, 0, 11, 25, 1, 12, 25, 1},
            {0, 6, 15, 15}},
        {{14}, {21, 11, 3, 21, 12, 3, 21, 13, 3, 12, 5, 0, 13, 5, 0, 0, 16, 2, 0, 17, 2, 9, 25, 1, 10, 25, 1, 6, 0, 0,
            7, 0, 0}, {0, 5, 16, 14}},
        {{15}, {6, 25, 1, 7, 25, 1, 21, 17, 3, 21, 18, 3}},
        {{16}, {0, 18, 2, 0, 19, 2, 21, 18, 3, 21, 19, 3}},
        {{17}, {21, 7, 3, 21, 8, 3, 21, 9, 3, 10, 1, 0, 11, 1, 0}},
        {{18}, {21, 16, 3, 21, 17, 3, 0, 20, 2, 0, 21, 2}},
        {{19}, {21, 20, 3, 21, 21, 3, 8, 15, 0, 9, 15, 0}},
        {{20}, {6, 12, 1, 7, 12, 1, 7, 11, -1}},
        {{21}, {4, 12, 1, 5, 12, 1, 6, 12, 1, 5, 11, -1}},
        {{22}, {5, 12, 1, 6, 12, 1, 7, 12, 1, 5, 11, -1}},
        {{24}, {4, 12, 1, 5, 12, 1}},
        {{25}, {13, 12, 1, 14, 12, 1, 14, 11, -1}, {0, 1, 8, 5}},
        {{26}, {5, 12, 1, 6, 12, 1}, {0, 4, 5, 5}},
        {{27}, {5, 12, 1}},
        {{28}, {0, 7, 2, 0, 8, 2, 9, 25, 1, 10, 25, 1, 11, 25, 1}, {1, 32, 5, 15}},
        {{29}, {21, 7, 3, 21, 8, 3}, {0, 3, 10, 6}},
        {{30}, {2, 12, 1, 3, 12, 1, 4, 12, 1, 5, 12, 1, 6, 12, 1, 7, 12, 1, 8, 12, 1, 5, 11, -1}, {0, 0, 5, 3}},
        {{31}, {4, 12, 1, 5, 12, 1, 6, 12, 1, 5, 11, -1}}};

    static final int SOLID = 0x80000000;
    static final int GROUND = 1; // tile 0 of the tileset in the low byte
    static final int UPPER = 1 << 8; // tile 0 of the tileset in the upper layer

    /*
     * The room spans the exit and arrival tiles, closed by a solid border that the exits open; a
     * tile beyond an exit that is inside the room is solid too. Maps are at least one screen
     * (16 x 21 tiles); what lies outside the room is solid.
     */
    static void writeMaps() throws IOException {
        for (int[][] map : MAPS) {
            int[] ways = map[1];
            int roomW = 0;
            int roomH = 0;
            // A tile whose exit faces right (3) sits on the right border column, so it needs x + 1
            // columns; any other tile needs x + 2 to leave room for the border. For map 2, tiles x
            // 12..16 on y 25 facing 1 give roomW 18 and roomH 26.
            for (int i = 0; i < ways.length; i += 3) {
                roomW = Math.max(roomW, ways[i] + (ways[i + 2] == 3 ? 1 : 2));
                roomH = Math.max(roomH, ways[i + 1] + (ways[i + 2] == 1 ? 1 : 2));
            }
            // The map grows to at least 16 x 21, so map 2 becomes 18 x 26. Tiles beyond the room
            // stay solid.
            int w = Math.max(roomW, 16);
            int h = Math.max(roomH, 21);
            int[][] tiles = new int[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // The first and last room row and column are not inside, which makes them the
                    // solid border.
                    boolean inside = x > 0 && y > 0 && x < roomW - 1 && y < roomH - 1;
                    // Every tile has the GROUND bit. SOLID is the sign bit. UPPER marks only the
                    // outer edge of the whole map, not the room border.
                    tiles[y][x] = GROUND | (inside ? 0 : SOLID) | (x == 0 || y == 0 || x == w - 1 || y == h - 1 ? UPPER : 0);
                }
            }
            // Arrivals (facing -1) are skipped. For map 1, (12, 22) facing 0 walls (12, 21), which
            // lies inside that map's 33 x 25 room, while (0, 9) facing 2 points to x = -1 and
            // fails the bounds check.
            for (int i = 0; i < ways.length; i += 3) {
                int face = ways[i + 2];
                int x = ways[i] + (face == 2 ? -1 : face == 3 ? 1 : 0);
                int y = ways[i + 1] + (face == 0 ? -1 : face == 1 ? 1 : 0);
                if (face >= 0 && x >= 0 && y >= 0 && x < w && y < h) {
                    tiles[y][x] |= SOLID;
                }
            }
            // Index 0 is the id, 1 the ways and 2 the objects, so walls start at 3. They are not
            // bounds-checked: a wall past the map edge throws. Map 9's {8, 16, 5, 1} fills x 8..12
            // on row 16.
            for (int m = 3; m < map.length; m++) {
                int[] wall = map[m];
                for (int y = wall[1]; y < wall[1] + wall[3]; y++) {
                    for (int x = wall[0]; x < wall[0] + wall[2]; x++) {
                        tiles[y][x] |= SOLID;
                    }
                }
            }
            // This must run last, after the border, exit neighbours and walls, so that none of
            // them can close an exit or arrival tile. ~SOLID clears only the sign bit and keeps
            // GROUND and UPPER.
            for (int i = 0; i < ways.length; i += 3) {
                tiles[ways[i + 1]][ways[i]] &= ~SOLID;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = data(bytes);
            out.writeShort(-1);
            string(out, "map" + map[0][0]);
            string(out, "tiles");
            out.writeShort(w);
            out.writeShort(h);
            out.writeByte(16);
            out.writeByte(16);
            // The tiles are written row by row from the top, as w * h big-endian ints; map 2 takes
            // 468 of them.
            for (int[] row : tiles) {
                for (int t : row) {
                    out.writeInt(t);
                }
            }
            // Objects always sit at index 2, so a map with walls must list objects first. Map 4's
            // eight values give a count of 2.
            int[] objects = map.length > 2 ? map[2] : new int[0];
            out.writeByte(objects.length / 4);
            for (int i = 0; i < objects.length; i += 4) {
                out.writeByte(objects[i]);
                out.writeByte(objects[i + 1]);
                out.writeShort(objects[i + 2]);
                out.writeShort(objects[i + 3]);
            }
            write("/map/" + map[0][0] + ".map", bytes);
        }
    }

    // every frame shows the whole sheet, centred on the sprite, with a 14 x 14 hit box
    static void animation(String path, String sheet, int size, int[] frameCounts) throws IOException {
        // The layout is the sheet path, a byte count of sequences, then for each sequence a byte
        // frame count followed by ten shorts per frame.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = data(bytes);
        string(out, sheet);
        out.writeByte(frameCounts.length);
        for (int count : frameCounts) {
            out.writeByte(count);
            for (int f = 0; f < count; f++) {
                // For size 24 these are 0, 0, 24, 24, -12, -12, -7, -7, 14, 14. Every size passed
                // is even, so -size / 2 loses nothing.
                for (int v : new int[] {0, 0, size, size, -size / 2, -size / 2, -7, -7, 14, 14}) {
                    out.writeShort(v);
                }
            }
        }
        write(path, bytes);
    }

    /**
     * Each size equals the dimensions writeImages gives that sheet, so a frame rectangle always
     * covers the whole image.
     */
    static void writeAnimations() throws IOException {
        animation("/hero/move.bin", "/hero/hero.png", 16, new int[] {2, 2, 2, 2});
        animation("/hero/fight.bin", "/hero/fight.png", 24, new int[] {2, 4, 6, 2, 6});
        animation("/fight/fight.bin", "/fight/menu.png", 48, new int[] {2, 2, 2, 2, 2});
        animation("/fight/point.bin", "/fight/point.png", 8, new int[] {2});
        animation("/menu.bin", "/menuitem.png", 64, new int[] {6, 6});
        animation("/map/door.bin", "/map/door.png", 16, new int[] {2});
        animation("/npc/walk.bin", "/npc/npc.png", 16, new int[] {2, 2, 2, 2});
        animation("/monster/walk.bin", "/monster/monster.png", 16, new int[] {2, 4, 6, 1});
        // One file per school value 0 to 2, the values used in SKILLS.
        for (int school = 0; school < 3; school++) {
            animation("/magic/" + school + ".bin", "/magic/fx" + school + ".png", 48, new int[] {8});
        }
    }

    static void image(String path, int w, int h, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, and Color(rgb) uses only the low 24 bits.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        File file = new File(OUT + path);
        // Made here as well because this path bypasses write().
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    static void writeImages() throws IOException {
        image("/back.png", 240, 320, 0x203040);
        image("/smoke.png", 240, 40, 0x808890);
        image("/plmm.png", 120, 160, 0xc08080);
        image("/menuback.png", 240, 320, 0x302020);
        image("/menuitem.png", 64, 64, 0xa08040);
        image("/pause.png", 240, 320, 0x203020);
        image("/pause0.png", 43, 78, 0x608060);
        image("/pause1.png", 43, 78, 0xe0e060);
        image("/endb.png", 240, 320, 0x101030);
        image("/gamend.png", 200, 120, 0x8080c0);
        for (int i = 0; i < 5; i++) {
            image("/fight/" + i + ".png", 16, 16, 0x404040);
        }
        for (int i = 0; i < 3; i++) {
            // Adding i * 0x101000 raises red and green together; i = 2 gives 0x507030.
            image("/fight/back" + i + ".png", 240, 150, 0x305030 + i * 0x101000);
        }
        image("/fight/fb.png", 240, 50, 0x403020);
        image("/fight/fh.png", 240, 40, 0x202020);
        image("/fight/bd.png", 180, 12, 0x606060);
        image("/fight/menu.png", 48, 48, 0x6060a0);
        image("/fight/point.png", 8, 8, 0xffff00);
        image("/npc/hero.png", 36, 36, 0xd0a070);
        for (int i = 0; i < NPCS.length; i++) {
            image("/npc/p" + i + ".png", 36, 36, 0x7090b0);
        }
        for (int i = 0; i < 3; i++) {
            image("/magic/" + i + ".png", 16, 16, 0xc04040 + i * 0x2020);
            // Green falls by 0x40 per school; i = 2 gives 0xff0000.
            image("/magic/fx" + i + ".png", 48, 48, 0xff8000 - i * 0x4000);
        }
        image("/map/tiles.png", 16, 16, 0x508040);
        image("/map/door.png", 16, 16, 0x805020);
        image("/hero/hero.png", 16, 16, 0xe03030);
        image("/hero/fight.png", 24, 24, 0xe03030);
        image("/npc/npc.png", 16, 16, 0x3050e0);
        image("/monster/monster.png", 16, 16, 0x9030a0);
    }

    // a format 0 MIDI file with one track: a single note, then the end of the track
    static void writeMidi(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = data(bytes);
        // By the MIDI standard, this is delta 0 and note-on for key 60 at velocity 64, then after
        // 0x60 = 96 ticks a note-off, then delta 0 and the end-of-track meta event FF 2F 00.
        byte[] track = {0, (byte) 0x90, 60, 64, 0x60, (byte) 0x80, 60, 64, 0, (byte) 0xff, 0x2f, 0};
        out.writeBytes("MThd");
        // The header is 6 bytes long: format 0, one track, and 96 ticks per quarter note, so the
        // note lasts one quarter.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // The chunk length counts only the 12 track bytes.
        out.writeInt(track.length);
        out.write(track);
        write(path, bytes);
    }
}
