/**
 * Base for sprites that walk on the 16-pixel tile grid of GameScreen.mapData. Position lives in
 * pixels in Sprite.x and y, and tileX/tileY shift them down by 4. move asks canMove whether the
 * way is free, using three probes on the hit box of the current frame one step ahead, and then
 * shifts x or y by step: 0 decreases y, 1 increases y, 2 decreases x and 3 increases x. buildRoute
 * turns the packed target at routeIndex into one direction code per step in moves. collidesWith
 * compares two sprites first by tile and then by hit box.
 */
public abstract class MovingSprite extends Sprite {
    public int state = 0;
    public int direction = 0;
    /**
     * Pixels moved per move call. canMove also probes exactly this far ahead.
     */
    public int step = 2;
    public Frame frame;
    /**
     * Packed targets, each (tileY << 16) | tileX, read by buildRoute at routeIndex.
     */
    public int[] route;
    /**
     * Direction codes filled by buildRoute, stepsPerTile entries per tile of distance, with all x
     * steps before all y steps.
     */
    public int[] moves;
    public int moveIndex = 0;
    public int startTileX;
    public int startTileY;
    public int targetTileX;
    public int targetTileY;
    public int routeIndex;
    public int stepsPerTile = 4;

    /**
     * Centres the sprite on a tile. For example, tile (3, 5) gives x = 3*16+8 = 56 and y = 5*16+8
     * = 88, and tileX() then returns 3 again.
     */
    public final void setTile(int tileX, int tileY, int direction) {
        int centerX = 8;
        int centerY = 8;
        this.x = (tileX << 4) + centerX;
        this.y = (tileY << 4) + centerY;
        this.direction = direction;
    }

    /**
     * checkTiles false skips the tile test, so the sprite may pass through anything. With no frame,
     * movement is always allowed.
     */
    public final boolean canMove(boolean checkTiles) {
        int size = 3;
        if (this.frame == null) {
            return true;
        }
        // frame data packs the hit box offset and size as four 16-bit values
        long frameInfo = this.frame.frameData();
        // Each cast to short keeps the sign of its 16-bit field, so 0xFFFC in the top field yields
        // an offset of -4.
        short hitOffsetX = (short) ((frameInfo & 0xffff000000000000L) >> 48);
        short hitOffsetY = (short) ((frameInfo & 0x0000ffff00000000L) >> 32);
        short hitWidth = (short) ((frameInfo & 0x00000000ffff0000L) >> 16);
        short hitHeight = (short) ((frameInfo & 0x000000000000ffffL) >> 0);
        int[][] checkPoint = new int[size][2];
        // The probes sit on the leading edge of the hit box, step pixels ahead. For 0 they lie on
        // the left end, middle and right end above the top; for 1 the same points sit below the
        // bottom. For 2 and 3 they lie on the top, middle and bottom of the left or right side.
        // Any other direction leaves all three probes at tile (0, 0).
        switch (this.direction) {
            case 0:
                // Example: x = 56, y = 88, offsets -4 and -4, width 8, step 2. The row is
                // (88-4-2)>>4 = 5, and the columns are 52>>4, 56>>4 and 60>>4, all 3.
                checkPoint[0][0] = (this.x + hitOffsetX) >> 4;
                checkPoint[0][1] = ((this.y + hitOffsetY) - this.step) >> 4;
                checkPoint[1][0] = (this.x + (hitOffsetX + (hitWidth >> 1))) >> 4;
                checkPoint[1][1] = checkPoint[0][1];
                checkPoint[2][0] = (this.x + (hitOffsetX + hitWidth)) >> 4;
                checkPoint[2][1] = checkPoint[0][1];
                break;
            case 1:
                checkPoint[0][0] = (this.x + hitOffsetX) >> 4;
                checkPoint[0][1] = (((this.y + (hitOffsetY + hitHeight)) + this.step) >> 4);
                checkPoint[1][0] = (this.x + (hitOffsetX + (hitWidth >> 1))) >> 4;
                checkPoint[1][1] = checkPoint[0][1];
                checkPoint[2][0] = (this.x + (hitOffsetX + hitWidth)) >> 4;
                checkPoint[2][1] = checkPoint[0][1];
                break;
            case 2:
                checkPoint[0][0] = ((this.x + hitOffsetX) - this.step) >> 4;
                checkPoint[0][1] = (this.y + hitOffsetY) >> 4;
                checkPoint[1][0] = checkPoint[0][0];
                checkPoint[1][1] = (this.y + (hitOffsetY + (hitHeight >> 1))) >> 4;
                checkPoint[2][0] = checkPoint[0][0];
                checkPoint[2][1] = (this.y + (hitOffsetY + hitHeight)) >> 4;
                break;
            case 3:
                checkPoint[0][0] = (((this.x + (hitOffsetX + hitWidth)) + this.step) >> 4);
                checkPoint[0][1] = (this.y + hitOffsetY) >> 4;
                checkPoint[1][0] = checkPoint[0][0];
                checkPoint[1][1] = (this.y + (hitOffsetY + (hitHeight >> 1))) >> 4;
                checkPoint[2][0] = checkPoint[0][0];
                checkPoint[2][1] = (this.y + (hitOffsetY + hitHeight)) >> 4;
                break;
        }
        if (checkTiles) {
            for (int i = 0; i < size; i++) {
                int value = -1;
                // An index outside tiles, or a null mapData, throws a RuntimeException that
                // becomes -1, so the map border blocks. Because >> keeps the sign, a probe left of
                // or above pixel 0 gives index -1 and is blocked the same way.
                try {
                    int tileY = checkPoint[i][1];
                    int tileX = checkPoint[i][0];
                    value = GameScreen.mapData.tiles[tileY][tileX];
                } catch (RuntimeException e) {
                    value = -1;
                }
                // Any negative tile value blocks movement; zero and positive values are walkable.
                // A single blocked probe is enough to refuse the step.
                if (value < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sharing a tile counts as a hit even when the hit boxes do not meet. As in canMove, the
     * offsets are cast to short, so negative offsets stay negative.
     */
    public final boolean collidesWith(MovingSprite sprite) {
        if ((tileX() == sprite.tileX()) && (tileY() == sprite.tileY())) {
            return true;
        }
        // this.frame must be non-null here, or this line throws.
        long frameInfo = this.frame.frameData();
        int hitOffsetX = (int) ((frameInfo & 0xffff000000000000L) >> 48);
        int hitOffsetY = (short) ((frameInfo & 0x0000ffff00000000L) >> 32);
        int hitWidth = (int) ((frameInfo & 0x00000000ffff0000L) >> 16);
        int hitHeight = (int) ((frameInfo & 0x000000000000ffffL) >> 0);
        // A sprite without a frame can only be hit through the shared-tile test above.
        if (sprite.frame != null) {
            frameInfo = sprite.frame.frameData();
            // Each box is placed at its sprite's pixel position plus its own offsets and passed as
            // x, y, width, height.
            return ResourceUtil.rectsOverlap(this.x + hitOffsetX, this.y + hitOffsetY, hitWidth, hitHeight, sprite.x + ((int) ((frameInfo & 0xffff000000000000L) >> 48)), sprite.y + ((short) ((frameInfo & 0x0000ffff00000000L) >> 32)), (int) ((frameInfo & 0x00000000ffff0000L) >> 16), (int) ((frameInfo & 0x000000000000ffffL) >> 0));
        }
        return false;
    }

    /**
     * Returns whether the step was allowed; when it is, the position changes in the same call. A
     * direction outside 0 to 3 that canMove allows returns true without moving.
     */
    public final boolean move(boolean checkTiles) {
        if (canMove(checkTiles)) {
            switch (this.direction) {
                case 0:
                    this.y -= this.step;
                    break;
                case 1:
                    this.y += this.step;
                    break;
                case 2:
                    this.x -= this.step;
                    break;
                case 3:
                    this.x += this.step;
                    break;
            }
            return true;
        }
        return false;
    }

    public void onRouteFound() {}

    /**
     * Needs route to be non-null and routeIndex to lie inside it. The moves form an L: the
     * horizontal leg first, then the vertical one.
     */
    public final void buildRoute() {
        // each route entry holds the target tile as y in the high and x in the low 16 bits
        int y = this.route[this.routeIndex] >>> 16;
        int x = this.route[this.routeIndex] & 0xffff;
        int tx = tileX();
        int ty = tileY();
        // The array is sized for the full Manhattan distance, e.g. 2 columns and 1 row with 4
        // steps per tile gives 12, and every tile of each axis is filled.
        int moveCount = (Math.abs(tx - x) + Math.abs(ty - y)) * this.stepsPerTile;
        this.moves = new int[moveCount];
        int pos = 0;
        if (tx != x) {
            for (int i = 0; i < Math.abs(tx - x) * this.stepsPerTile; i++) {
                // Code 2 when the target column is smaller than the current one (tx > x),
                // otherwise 3. Rows use 0 and 1 the same way.
                this.moves[pos++] = (tx > x) ? 2 : 3;
            }
        }
        if (ty != y) {
            for (int i = 0; i < Math.abs(ty - y) * this.stepsPerTile; i++) {
                this.moves[pos++] = (ty > y) ? 0 : 1;
            }
        }
        this.moveIndex = 0;
        // routeIndex stops at the last entry. Calls after the final target rebuild toward that
        // same tile, and once the sprite stands there, moves has length 0.
        if (this.routeIndex < (this.route.length - 1)) {
            this.routeIndex++;
        }
    }
}
