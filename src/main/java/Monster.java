/*
 * Loads per-type monster stats from a resource into parallel static arrays, and spawns instances
 * on tile centres by type name. Each update runs a small state machine: Stop follows a random
 * walk, PathToPlayer steps along moves while the player stays on the recorded tile, and Attack
 * hands the monster once to the worker thread. Every update then checks for contact with the
 * player, which starts a battle with this type and removes the monster. Kill counts per type are
 * saved and loaded as a raw byte record.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Monster type data lives in the static tables, indexed by the type number held in kind; each
 * instance walks along the moves array, one entry per step.
 */
public final class Monster extends MovingSprite {
    public static String[] names;
    public static String[] imageNames;
    public static byte[] behaviors;//怪物行为类型
    public static byte[] dodgeRates;//代表怪物闪避的概率
    public static short[] maxHp;//代表怪物生命总量
    public static short[] attackPower;//怪物攻击力
    public static byte[] sizeShift;//移动位移：每格步数为16>>值
    public static byte[] aggroRange;//主动和被动范围（格）
    public static short[] expReward;//经验
    public static short[] goldReward;//金钱
    /**
     * Loaded once in setState(Stop) from the type's image path; destroy evicts that path from
     * Script.cache.
     */
    public Script sprite;
    /**
     * Set on entering Attack. The next Attack update submits this monster to the worker thread and
     * clears the flag, so there is one submit per entry.
     */
    private boolean attackPending;
    /**
     * One byte per type, sized by loadTables; loadData replaces the whole array whenever a record
     * exists, whatever its length.
     */
    public static byte[] killCounts;//怪物存档数据

    private Monster() {
    }

    private static Monster createMonster(int index, int x, int y) {//根据0-distCount-1去确定是哪个怪物
        // Out-of-range indexes, including -1 from an unknown name, yield null.
        if (index > -1 && index < names.length) {
            Monster s = new Monster();
            s.kind = index;
            // Tile coordinates become the tile's centre pixel, so tile (2, 3) gives (40, 56).
            s.x = x * 16 + 8;
            s.y = y * 16 + 8;
            // Stop also loads the sprite script on first use, so paint and update can rely on
            // sprite afterwards.
            s.setState(Stop);
            // For shifts 0 to 4 the two values multiply to 16; shift 2 gives 4 steps of 4.
            s.stepsPerTile = 16 >> sizeShift[index];
            s.step = twoToThe(sizeShift[index]);
            return s;
        } else {
            return null;
        }
    }

    public static void saveData() {
        ResourceUtil.accessRecord(false, killCounts, "monster");
    }

    public static void loadData() {
        byte[] b = ResourceUtil.accessRecord(true, null, "monster");
        if (b != null) {
            killCounts = b;
        }
    }

    /**
     * Computes two to the power by recursive doubling, so 3 gives 8.
     */
    private static int twoToThe(int power) {
        if (power == 0) {
            return 1;
        }
        return twoToThe(power - 1) << 1;
    }

    public static Monster spawnByName(String name, int x, int y) {
        return Monster.createMonster(indexOfName(name), x, y);
    }

    public static void loadTables() {
        try {
            // The count is a signed byte. Fields are read in a different order from their
            // declarations, with experience right after dodge rate and gold last.
            DataInputStream is = new DataInputStream("".getClass().getResourceAsStream("/monster/monster.bin"));
            byte c = is.readByte();
            killCounts = new byte[c];
            names = new String[c];
            imageNames = new String[c];
            behaviors = new byte[c];
            dodgeRates = new byte[c];
            maxHp = new short[c];
            attackPower = new short[c];
            sizeShift = new byte[c];
            aggroRange = new byte[c];
            expReward = new short[c];
            goldReward = new short[c];
            for (int i = 0; i < c; i++) {
                names[i] = ResourceUtil.readString(is);
                imageNames[i] = ResourceUtil.readString(is);
                behaviors[i] = is.readByte();
                dodgeRates[i] = is.readByte();//代表怪物闪避的概率
                expReward[i] = is.readShort();
                maxHp[i] = is.readShort();//代表怪物生命总量
                attackPower[i] = is.readShort();//怪物攻击力
                sizeShift[i] = is.readByte();//移动位移
                aggroRange[i] = is.readByte();//主动和被动范围
                goldReward[i] = is.readShort();
            }
            // A read error skips to the empty catch and is dropped silently, leaving the arrays
            // partly filled with defaults.
            is.close();
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        if (sprite != null) {
            // Drawn at world position minus the map camera, with the animation chosen by
            // direction.
            sprite.paint(direction, g, x - GameScreen.mapData.cameraX, y - GameScreen.mapData.cameraY);
        }
    }

    public final void update() {
        switch (state) {
            case Stop://停止状态
                // Taken before the direction changes below, so it holds the previous facing's
                // frame.
                frame = sprite.getFrame(direction);
                if (moves != null && moveIndex < moves.length) {
                    direction = moves[moveIndex++];
                    sprite.play(direction, -1);
                    // When move returns false, planRandomWalk rolls again, which replaces moves
                    // only when the roll hits.
                    if (!move(true)) {
                        planRandomWalk();
                    }
                } else {
                    planRandomWalk();
                }
                if (behaviors[kind] != 1) {//行为类型为1的怪不因主角靠近而改变状态
                    if (isPlayerInRange()) {//如果主角进入自己攻击范围
                        if (behaviors[kind] == 0) {//如果是被动怪
                            // State 4 has no case in update's switch or in setState, so the
                            // monster stops walking and only the contact check below still runs.
                            setState((byte) 4);
                        } else {
                            setState(Monster.PathToPlayer);
                            moves = null;
                        }
                    }
                }
                break;
            case Monster.PathToPlayer://向玩家移动状态
                if (!isPlayerInRange()) {//如果超出玩家范围
                    setState(Stop);//则改为待机状态
                    return;
                }
                // targetTileX and targetTileY hold the player's tile as recorded on entering Attack.
                if (moves != null && targetTileX == GameScreen.playerData.tileX() && targetTileY == GameScreen.playerData.tileY()) {//如果已有路线并且玩家没动
                    if (moveIndex >= moves.length) {//路线走完
                        // An exhausted route is rebuilt, and the step waits for the next update.
                        buildRoute();
                        break;
                    }
                    direction = moves[moveIndex++];//获得下一个移动方向
                    sprite.play(direction, -1);
                    move(true);
                } else {//如果玩家移动则准备攻击
                    setState(Monster.Attack);
                }
                break;
            case Monster.Attack://攻击状态
                if (attackPending) {
                    GameScreen.workerThread.submit(this);
                }
                attackPending = false;
                break;
        }
        // Runs in every state, including right after a state change above.
        if (super.collidesWith(GameScreen.playerData)) {
            GameScreen.instance.startBattle(kind, -1);
            destroy();
        }
    }

    public static final int indexOfName(String name) {
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rolls below 30 set a straight walk of 2 to 4 tiles in one random direction; other rolls
     * leave route and moves as they are.
     */
    private final void planRandomWalk() {
        int roll = ResourceUtil.randRange(1, 100);
        if (roll < 30) {
            int steps = ResourceUtil.randRange(2, 4);
            int dir = ResourceUtil.randRange(0, 3);
            this.route = new int[steps];
            for (int i = 0; i < steps; i++) {
                this.route[i] = dir;
            }
            this.buildPath();
        }
    }

    /**
     * Expands each route tile into stepsPerTile identical moves: route [3, 3] with 4 steps per
     * tile gives eight 3s.
     */
    private final void buildPath() {
        this.moves = new int[this.route.length * this.stepsPerTile];
        int idx = 0;
        for (int d = 0; d < this.route.length; d++) {
            for (int s = 0; s < this.stepsPerTile; s++) {
                this.moves[idx++] = this.route[d];
            }
        }
        this.moveIndex = 0;
    }

    /**
     * Only Stop and Attack carry side effects; any other value is just stored.
     */
    private final void setState(byte newState) {
        switch (newState) {
            case Stop:
                if (this.sprite == null) {
                    this.sprite = new Script("/monster/" + imageNames[kind]);
                }
                route = null;
                moves = null;
                moveIndex = 0;
                break;
            case Attack:
                attackPending = true;
                // The player's tile becomes the target that PathToPlayer compares against, and the
                // monster's own tile is kept as the start.
                targetTileX = GameScreen.playerData.tileX();
                targetTileY = GameScreen.playerData.tileY();
                startTileX = tileX();
                startTileY = tileY();
                break;
        }
        state = newState;
    }

    private final boolean isPlayerInRange() {
        int dx = Math.abs(x - GameScreen.playerData.x);
        int dy = Math.abs(y - GameScreen.playerData.y);
        // A square range, not a circle: range 3 allows up to 48 pixels on each axis.
        if ((dx <= aggroRange[kind] << 4) && (dy <= aggroRange[kind] << 4)) {
            return true;
        }
        return false;
    }

    public final void removeFromScene() {
        GameScreen.actors.removeElement(this);
        // actorIndex goes down once per call.
        GameScreen.actorIndex--;
    }

    public final void destroy() {
        removeFromScene();
        // Evicts the cached script for this type's image path.
        Script.cache.remove("/monster/" + imageNames[kind]);
    }

    public final void onRouteFound() {
        this.routeIndex = 1;//这句千万别动！！！！！
        this.buildRoute();
        this.setState(Monster.PathToPlayer);
    }
    //**********怪的状态**********
    public static final byte Stop = 0;//待机
    public static final byte Attack = 2;//攻击
    public static final byte PathToPlayer = 1;//移向玩家
}
