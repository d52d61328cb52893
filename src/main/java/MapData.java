/*
 * Holds one tile map. loadMap reads a map resource into the tiles grid, then initBuffer sizes an
 * off-screen buffer and fills it through clampCamera and drawTileRange. Each frame, followPlayer
 * eases the camera toward the player, and render clamps the camera, draws into the buffer only the
 * tile columns and rows that came into view, and copies the visible window out, wrapping around
 * the buffer edges. drawTiles is a separate path that paints tiles straight onto a target
 * Graphics. save and loadSaved keep the map id, camera tile, player tile and facing in a record
 * named map.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapData {
    /**
     * Distance in pixels that followPlayer aims to keep between the player and the view edge
     * behind it: facing down it targets cameraY = y - 40, and facing up it targets cameraY = y -
     * 280 on the 320 high view.
     */
    public int scrollMargin = 40;
    public int mapId;
    public String name = "NoName";
    public int tileSize;//地图块大小
    public Image tileset;//块图
    public int mapCols;//多少列
    public int mapRows;//多少行
    /**
     * Indexed [row][col]. Each int packs a tileset index plus one and a transform, and 0 leaves
     * the cell empty.
     */
    public int[][] tiles;//地图块数据
    /**
     * Set by initBuffer as 16 times the column or row count, whatever tile size the file gave.
     */
    public int mapWidthPx;
    public int mapHeightPx;
    public int cameraX;//摄影机坐标x
    public int cameraY;//摄影机坐标y
    /**
     * Either the whole map when wholeMap is set, or a view-plus-one-tile buffer that render and
     * drawTileRange use as a wrap-around ring.
     */
    public Image mapBuffer;//地图缓冲区
    public Graphics bufferGraphics;//地图绘画句柄
    public int viewWidth;//摄影机视图宽
    public int viewHeight;//摄影机视图高
    /**
     * Inclusive tile range the ring buffer currently holds; render compares the new visible range
     * against it so it redraws only what came into view.
     */
    public int cachedLeftCol;
    public int cachedTopRow;
    public int cachedRightCol;
    public int cachedBottomRow;
    public boolean wholeMap;//地图小于屏幕时整张地图放入缓冲区

    /**
     * 储存地图
     *
     * @throws Exception
     */
    public final void save() throws Exception {
        // Six ints in this order, the camera in tiles; loadSaved reads them back in the same order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bytes);
        output.writeInt(mapId);
        // A shift by 4 divides by the 16 pixel tile, so cameraX 100 is stored as tile 6 and the 4
        // pixel remainder is dropped.
        output.writeInt(cameraX >> 4);
        output.writeInt(cameraY >> 4);
        output.writeInt(GameScreen.playerData.tileX());
        output.writeInt(GameScreen.playerData.tileY());
        output.writeInt(GameScreen.playerData.direction);
        // The false flag with data here, and true with null in loadSaved, are the write and read
        // forms of the same record call.
        ResourceUtil.accessRecord(false, bytes.toByteArray(), "map");
    }

    /**
     * 读取存储的地图
     *
     * @throws Exception
     */
    public static void loadSaved() throws Exception {
        byte[] b = ResourceUtil.accessRecord(true, null, "map");
        // With no stored record, the load ends with a bare Exception for the caller to handle.
        if (b == null) {
            throw new Exception();
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bais);
        int map = dis.readInt();
        int cx = dis.readInt();
        int cy = dis.readInt();
        int px = dis.readInt();
        int py = dis.readInt();
        int f = dis.readInt();
        // The six values stay in save order; cx and cy are camera tiles, not pixels.
        GameScreen.instance.playerStats = new int[]{map, cx, cy, px, py, f};
    }

    /**
     * 初始化画布
     */
    private void initBuffer() {
        // The camera restarts at the origin, and the view is fixed at 240 by 320 pixels.
        cameraX = 0;
        cameraY = 0;
        mapWidthPx = mapCols * 16;
        mapHeightPx = mapRows * 16;
        tileSize = 16;
        viewWidth = 240;
        viewHeight = 320;
        // Only a map smaller than the view on both axes is buffered whole. For example, 10 by 10
        // tiles is 160 by 160 pixels and fits, while 10 by 30 tiles is 480 high and gets the ring
        // buffer.
        if (viewWidth > mapWidthPx && viewHeight > mapHeightPx) {
            mapBuffer = Image.createImage(mapWidthPx, mapHeightPx);
            wholeMap = true;
        } else {
            // render's inclusive range always spans 16 columns and 21 rows, whatever the camera
            // offset, which is exactly this 256 by 336 pixel buffer.
            mapBuffer = Image.createImage(viewWidth + tileSize, viewHeight + tileSize);
            wholeMap = false;
        }
        bufferGraphics = mapBuffer.getGraphics();
        // Clamping also records the cached range and paints it, so the buffer is complete before
        // the first render.
        clampCamera();
    }

    public final void loadMap(int id) {
        mapId = id;
        try {
            DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/map/" + id + ".map"));
            // A negative leading short means the map name and the tileset file name follow;
            // otherwise the previous map's name and tileset stay in use.
            short c = is.readShort();
            if (c < 0) {//负数时读取地图名和块图
                name = ResourceUtil.readString(is);
                String img = ResourceUtil.readString(is);
                tileset = ResourceUtil.loadImage("/map/" + img);
            }
            mapCols = is.readShort();
            mapRows = is.readShort();
            // Both bytes land in tileSize, and initBuffer resets it to 16 afterwards.
            tileSize = is.readByte();
            tileSize = is.readByte();
            // Tile ints follow row by row, mapCols of them per row.
            tiles = new int[mapRows][mapCols];
            for (int r = 0; r < mapRows; r++) {
                for (int col = 0; col < mapCols; col++) {
                    tiles[r][col] = is.readInt();
                }
            }
            // The object count is a signed byte, so a value above 127 reads as negative and places
            // no objects.
            int size = is.readByte();
            byte type, extra;
            for (int i = 0; i < size; i++) {
                type = is.readByte();
                extra = is.readByte();
                // Arguments are evaluated left to right, so the first short read becomes the
                // second argument and the extra byte goes last.
                MapObjects.place(type, is.readShort(), is.readShort(), extra);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initBuffer();
    }

    /**
     * 绘制地图
     */
    public final void drawTiles(Graphics g) {
        // Paints straight onto g and bypasses mapBuffer; this branch covers at most 16 columns and
        // 21 rows from the origin.
        if (wholeMap) {
            for (int j = 0; j < 21 && j < mapRows; j++) {
                for (int i = 0; i < 16 && i < mapCols; i++) {
                    int id = -1;//第8-15位是图块编号，第20-23位是翻转方式
                    if (j >= 0 && i >= 0) {
                        if ((id = tiles[j][i]) != 0) {
                            int x = (i << 4) - cameraX;
                            int y = (j << 4) - cameraY;
                            // For 0x200300 the transform is 2 and the tileset index is 3 - 1 = 2;
                            // an index byte of 0 gives -1 and draws nothing.
                            int transform = (id & 0xf00000) >> 20;
                            id = ((id & 0xff00) >> 8) - 1;
                            if (id > -1) {
                                // The tileset is read as one row of 16 pixel tiles, so index 2
                                // starts at source x 32.
                                ResourceUtil.drawRegionClipped(g, tileset, x, y, id << 4, 0, 16, 16, transform);
                            }
                        }
                    }
                }
            }
        } else {
            // Clamped against the fixed 240 by 320 view; Math.max keeps a map smaller than the
            // view at 0.
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraX > mapWidthPx - 240) {
                cameraX = Math.max(0, mapWidthPx - 240);
            }
            if (cameraY > mapHeightPx - 320) {
                cameraY = Math.max(0, mapHeightPx - 320);
            }
            int ty0 = 0, ty1 = 0, tx0 = 0, tx1 = 0;
            ty0 = cameraY >> 4;
            // The exclusive ends take 21 rows and 16 columns from the camera's tile, enough to
            // cover the view even when it is not tile aligned.
            ty1 = ty0 + (320 / 16) + 1;
            tx0 = cameraX >> 4;
            tx1 = tx0 + (240 / 16) + 1;
            for (int j = ty0; j < ty1 && j < mapRows; j++) {
                for (int i = tx0; i < tx1 && i < mapCols; i++) {
                    int id = -1;
                    if (j >= 0 && i >= 0) {
                        if ((id = tiles[j][i]) != 0) {
                            int x = (i << 4) - cameraX;
                            int y = (j << 4) - cameraY;
                            int transform = (id & 0xf00000) >> 20;
                            id = ((id & 0xff00) >> 8) - 1;
                            if (id > -1) {
                                ResourceUtil.drawRegionClipped(g, tileset, x, y, id << 4, 0, 16, 16, transform);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新地图缓冲
     */
    public final synchronized void render(Graphics g) {
        if (wholeMap) {
            // Unary minus binds before the shift, so this is (mapWidthPx - 240) >> 1: a 160 wide
            // map gives cameraX -40 and is drawn 40 pixels in, centred. Nothing is redrawn here,
            // because clampCamera already filled the buffer.
            cameraX = -(240 - mapWidthPx) >> 1;
            cameraY = -(320 - mapHeightPx) >> 1;
            g.drawImage(mapBuffer, -cameraX, -cameraY, 0);
        } else {
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraX > mapWidthPx - viewWidth) {
                cameraX = Math.max(0, mapWidthPx - viewWidth);
            }
            if (cameraY > mapHeightPx - viewHeight) {
                cameraY = Math.max(0, mapHeightPx - viewHeight);
            }
            // Inclusive visible tile range: cameraX 20 gives columns 1 to 16, which is 16 columns.
            int left = cameraX >> 4;
            int top = cameraY >> 4;
            int right = (cameraX + viewWidth) >> 4;
            int bottom = (cameraY + viewHeight) >> 4;
            // Only columns newly in view are drawn. For example, right moving from 15 to 17 draws
            // columns 16 and 17 into their wrapped slots, while columns that left the view stay in
            // the buffer until overwritten.
            if (left != cachedLeftCol || right != cachedRightCol) {
                if (right > cachedRightCol) {
                    drawTileRange(cachedRightCol + 1, top, right, bottom);
                } else if (left < cachedLeftCol) {
                    drawTileRange(left, top, cachedLeftCol - 1, bottom);
                }
                cachedLeftCol = left;
                cachedRightCol = right;
            }
            // Rows use the left and right already updated above, so a diagonal move also fills the
            // new corner.
            if (top != cachedTopRow || bottom != cachedBottomRow) {
                if (bottom > cachedBottomRow) {
                    drawTileRange(left, cachedBottomRow + 1, right, bottom);
                } else if (top < cachedTopRow) {
                    drawTileRange(left, top, right, cachedTopRow - 1);
                }
                cachedTopRow = top;
                cachedBottomRow = bottom;
            }
            int bufferW = mapBuffer.getWidth();
            int bufferH = mapBuffer.getHeight();
            // The window is cut at the camera position modulo the buffer size; when the end wraps
            // below the start, it straddles the buffer edge. With a 256 wide buffer, cameraX 100
            // gives srcX 100 and endX 84, so 156 pixels come from the right part and 84 from the
            // left, 240 in all.
            int srcX = cameraX % bufferW;
            int srcY = cameraY % bufferH;
            int endX = (cameraX + viewWidth) % bufferW;
            int endY = (cameraY + viewHeight) % bufferH;
            boolean xStraight = srcX <= endX;
            boolean yStraight = srcY <= endY;
            // One to four drawRegion calls, one for each piece the wrap creates.
            if (xStraight && yStraight) {
                drawRegion(g, srcX, srcY, viewWidth, viewHeight, 0, 0);
            } else if (yStraight) {
                int topW = bufferW - srcX;
                drawRegion(g, srcX, srcY, topW, viewHeight, 0, 0);
                drawRegion(g, 0, srcY, endX, viewHeight, topW, 0);
            } else if (xStraight) {
                int topH = bufferH - srcY;
                drawRegion(g, srcX, srcY, viewWidth, topH, 0, 0);
                drawRegion(g, srcX, 0, viewWidth, endY, 0, topH);
            } else {
                int topW = bufferW - srcX;
                int topH = bufferH - srcY;
                drawRegion(g, srcX, srcY, topW, topH, 0, 0);
                drawRegion(g, 0, srcY, endX, topH, topW, 0);
                drawRegion(g, srcX, 0, topW, endY, 0, topH);
                drawRegion(g, 0, 0, endX, endY, topW, topH);
            }
        }
    }

    /**
     * Clips g to the destination rectangle and draws the whole buffer shifted so that source point
     * (srcX, srcY) lands at (dx, dy). The clip stays set on g after return.
     */
    private void drawRegion(Graphics g, int srcX, int srcY, int w, int h, int dx, int dy) {
        g.setClip(dx, dy, w, h);
        g.drawImage(mapBuffer, dx - srcX, dy - srcY, 0);
    }

    /**
     * 随主角移动摄影机
     */
    public final void followPlayer() {
        // Only the axis the player faces moves, by a quarter of the gap to the target. Facing down
        // with y 200 and cameraY 100, the target is 160, so cameraY becomes 115. Gaps under 4
        // round to no move, and nothing is clamped here; render does that.
        switch (GameScreen.playerData.direction) {
            case 0://面朝上
                if (cameraY > GameScreen.playerData.y - (320 - scrollMargin)) {
                    cameraY -= (cameraY - (GameScreen.playerData.y - (320 - scrollMargin)) >> 2);
                }
                break;
            case 1://面朝下
                if (cameraY < GameScreen.playerData.y - scrollMargin) {
                    cameraY += (GameScreen.playerData.y - scrollMargin - cameraY) >> 2;
                }
                break;
            case 2://面朝左
                // Horizontal targets use the 240 wide view the same way: x - 200 facing left and x
                // - 40 facing right.
                if (cameraX > GameScreen.playerData.x - (240 - scrollMargin)) {
                    cameraX -= (cameraX - (GameScreen.playerData.x - (240 - scrollMargin))) >> 2;
                }
                break;
            case 3://面朝右
                if (cameraX < GameScreen.playerData.x - scrollMargin) {
                    cameraX += (GameScreen.playerData.x - scrollMargin - cameraX) >> 2;
                }
                break;
        }
    }

    private void clampCamera() {
        // With the whole map buffered the cached range is not updated, since drawTileRange then
        // draws all of it. A map narrower or shorter than the view keeps the camera at 0 on that
        // axis.
        if (!wholeMap) {
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraX > mapWidthPx - viewWidth) {
                cameraX = Math.max(0, mapWidthPx - viewWidth);
            }
            if (cameraY > mapHeightPx - viewHeight) {
                cameraY = Math.max(0, mapHeightPx - viewHeight);
            }
            cachedLeftCol = cameraX >> 4;
            cachedTopRow = cameraY >> 4;
            cachedRightCol = (cameraX + viewWidth) >> 4;
            cachedBottomRow = (cameraY + viewHeight) >> 4;
        }
        // Paints the full cached range, which render's incremental updates then extend.
        drawTileRange(cachedLeftCol, cachedTopRow, cachedRightCol, cachedBottomRow);
    }

    /**
     * Ends are inclusive. Cells wrap modulo the buffer size in tiles, so with a 16 tile wide
     * buffer, column 17 lands at buffer column 1. Each cell's slot is first cleared to the white
     * of a new buffer, so an empty cell shows nothing of an earlier column or row.
     */
    private void drawTileRange(int startCol, int startRow, int endCol, int endRow) {
        int id;
        int i;
        // Buffer size in tiles, used as the wrapping modulus: 16 by 21 for the ring buffer.
        int bufferW = mapBuffer.getWidth() >> 4;
        int bufferH = mapBuffer.getHeight() >> 4;
        // Whole-map mode ignores the arguments; end values one past the last tile are cut off by
        // the mapRows and mapCols bounds.
        if (wholeMap) {
            startCol = 0;
            startRow = 0;
            endCol = mapCols;
            endRow = mapRows;
        }
        for (int j = startRow; j <= endRow && j < mapRows; j++) {
            // A negative startCol ends the row at once instead of skipping ahead to column 0.
            for (i = startCol; i > -1 && i <= endCol && i < mapCols; i++) {
                id = -1;
                if (i >= 0 && j >= 0) {
                    bufferGraphics.setColor(0xffffff);
                    bufferGraphics.fillRect((i % bufferW) << 4, (j % bufferH) << 4, 16, 16);
                    if ((id = tiles[j][i]) != 0) {
                        // This path reads the index from bits 0-7 and the transform from bits
                        // 16-19, so 0x20003 gives transform 2 and tileset index 2.
                        int transform = (id & 0xf0000) >> 16;
                        id = (id & 0xff) - 1;
                        if (id > -1) {
                            int sx = (i % bufferW) << 4;
                            int sy = (j % bufferH) << 4;
                            ResourceUtil.drawRegionClipped(bufferGraphics, tileset, sx, sy, id << 4, 0, tileSize, tileSize, transform);
                        }
                    }
                }
            }
        }
    }
}
