/*
 * Runs one turn-based battle between the hero and one to three monsters of a single kind. The
 * constructor builds the combatants and loads the art, paint draws the field each frame, and
 * update advances a state machine held in state. From the command menu the player picks an action;
 * a physical attack or a magic effect plays, and its end applies damage and rewards. nextAttacker
 * then chains the living monsters' attacks on the hero one at a time, because each
 * Combatant.update calls it again when its own attack ends. Victory or defeat fills resultLines,
 * releases the sprites and enters state 5, where a confirm key hands control back through
 * GameScreen.onBattleEnd.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScene {
    /**
     * One entry per monster, all of the same kind; defeat and victory set every entry to null.
     */
    public Combatant[] monsters;
    public Combatant hero;
    /**
     * gold and exp accumulate over the fight in rewardForKill and reach playerData only in
     * victory, so a defeat discards them.
     */
    public int gold;
    public int exp;
    public Image background;
    public Image heroImage;
    public Image barImage;
    public int groundY;
    /**
     * Field coordinate, not a screen pixel: the monsters' home posY and the hero's distance from
     * 240, both passed through the projection in paint.
     */
    public int baseY = 48;
    public int heroWidth;
    public int heroHeight;
    public Image[] fightImages;
    /**
     * Indexed by menuIndex, which is also the animation index drawn by actionMenu.
     */
    public String[] actionNames = {"普通攻击", "系统", "魔法攻击", "背包", "逃跑"};
    public Script actionMenu;
    public Script pointerSprite;
    public Script magicEffect;
    public byte[] itemDrops;
    /**
     * Next monster nextAttacker will consider; it advances past each monster that attacks or is
     * dead.
     */
    public int attackerIndex;
    public MidiPlayer bgm;
    public Image frontImage;
    public Image floorImage;
    /**
     * While the monsters attack after a hero action, state is left at 2 or 4; only nextAttacker,
     * once past the last monster, puts it back to 0.
     */
    public int state; // 0=command, 1=target select, 2=attack anim, 3=enemy turn, 4=magic anim, 5=result screen
    public int menuIndex;
    public int targetIndex;
    public String[] resultLines;
    public int resultX;
    public int resultY;
    /**
     * Passed to onBattleEnd when the result screen is dismissed; victory sets it true and defeat
     * false.
     */
    public boolean resumeBgm;
    public int kind;
    public boolean hintVisible;
    public String[] hintLines;
    /**
     * Set by the flee action; nothing in this class reads it.
     */
    public boolean escaped;
    /**
     * Scales the hero's physical attack and defense only while GameScreen.debugEnabled is true.
     */
    public int damageMultiplier;
    /**
     * Decides, when a target is confirmed in state 1, between starting the magic effect (state 4)
     * and a physical attack (state 2).
     */
    public boolean magicMode;
    public boolean magicSingleTarget;
    public int magicId;
    public int magicX;
    public int magicY;
    public int resultWidth;
    public int resultHeight;

    public int monsterSpacing;
    public int monsterStartX;
    /**
     * Snapshot of playerData.magicUnlocks taken at construction; victory compares it after a
     * level-up to list each skill whose entry changed.
     */
    public byte[] unlocksBefore;

    /**
     * A count of -1 asks for a random group of randRange(1, 3) monsters. Each monster takes its
     * stats from the Monster tables for kind, the hero gets kind -1, and the fight starts in
     * command state with bgm created but not yet playing; paint starts it on its first frame.
     */
    public FightScene(int kind, int count) {
        this.monsterSpacing = 30;
        this.hintVisible = false;
        this.escaped = false;
        this.damageMultiplier = 1;
        this.state = 0;
        this.resultWidth = 0;
        // Per-item drop counts for this fight, indexed like ItemDef.items; they are applied in
        // victory.
        this.itemDrops = new byte[ItemDef.items.length];
        this.kind = kind;
        this.resumeBgm = true;
        this.unlocksBefore = new byte[GameScreen.playerData.magicUnlocks.length];
        System.arraycopy(GameScreen.playerData.magicUnlocks, 0, this.unlocksBefore, 0, this.unlocksBefore.length);
        if (count == -1) {
            count = ResourceUtil.randRange(1, 3);
        }
        this.monsters = new Combatant[count];
        this.fightImages = new Image[5];
        for (int i = 0; i < 5; i++) {
            this.fightImages[i] = ResourceUtil.loadImage("/fight/" + i);
        }
        // Positions the row from x 160 using (count - 1) >> 1, since subtraction binds tighter
        // than the shift: count 3 gives 160 - 30 = 130, so monsters sit at 130, 160 and 190;
        // counts 1 and 2 both start at 160.
        this.monsterStartX = 160 - ((count - 1 >> 1) * this.monsterSpacing);
        for (int i = 0; i < this.monsters.length; i++) {
            Combatant mon = new Combatant();
            mon.name = Monster.names[kind];
            mon.kind = kind;
            mon.script = new Script("/monster/" + Monster.imageNames[kind]);
            mon.hp = Monster.maxHp[kind];
            mon.maxHp = mon.hp;
            mon.attack = Monster.attackPower[kind];
            // The monster's dodge rate serves as its defense and is subtracted from every hit it
            // takes.
            mon.defense = Monster.dodgeRates[kind];
            mon.homeX = this.monsterStartX + (this.monsterSpacing * i);
            mon.homeY = baseY;
            mon.posY = mon.homeY;
            mon.posX = mon.homeX;
            this.monsters[i] = mon;
        }
        this.hero = new Combatant();
        this.hero.script = new Script("/hero/fight.bin");
        this.hero.homeX = 160;
        // The hero's home is (160, 192), across the field from the monsters' row at y 48.
        this.hero.homeY = 240 - this.baseY;
        this.hero.posY = this.hero.homeY;
        this.hero.posX = this.hero.homeX;
        // kind -1 selects the hero branch of Combatant.update.
        this.hero.kind = -1;
        this.heroImage = ResourceUtil.loadImage("/npc/hero.png");
        // Map ids below 12 use back0, 12 to 18 use back1, and 19 to 29 use back2.
        if (GameScreen.mapData.mapId >= 12) {
            if (GameScreen.mapData.mapId >= 19) {
                if (GameScreen.mapData.mapId < 30) {
                    this.background = ResourceUtil.loadImage("/fight/back2.png");
                }
            } else {
                this.background = ResourceUtil.loadImage("/fight/back1.png");
            }
        } else {
            this.background = ResourceUtil.loadImage("/fight/back0.png");
        }
        this.heroWidth = this.heroImage.getWidth() + 2;
        this.heroHeight = GameScreen.font.stringWidth("生命:") + 2;
        this.groundY = 65;
        this.actionMenu = new Script("/fight/fight.bin");
        this.pointerSprite = new Script("/fight/point.bin");
        this.bgm = new MidiPlayer("fight");
        this.floorImage = ResourceUtil.loadImage("/fight/fb.png");
        this.frontImage = ResourceUtil.loadImage("/fight/fh.png");
        this.barImage = ResourceUtil.loadImage("/fight/bd.png");
    }

    /**
     * Draws one frame: the backdrop, then either the result window alone in state 5, or the bars,
     * the projected combatants and the overlay for the current state.
     */
    public final void paint(Graphics g) {
        // Music follows the musicOn setting on every frame until the result screen, where the
        // victory player runs instead.
        if (this.bgm != null && this.state != 5) {
            if (GameScreen.instance.musicOn) {
                this.bgm.play();
            } else {
                this.bgm.stop();
            }
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.frontImage, 0, 0, 0);
        g.drawImage(this.background, 0, this.groundY, 0);
        g.drawImage(this.floorImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        g.setColor(0xffffff);
        // In state 5 the combatant and menu references are already null, so this branch must
        // return before anything reads hero or monsters.
        if (this.state == 5) {
            GameScreen.instance.drawWindow(g, this.resultX, this.resultY, this.resultWidth, this.resultHeight);
            g.setClip(0, 0, 240, 320);
            g.setColor(0xffffff);
            for (int i = 0; i < this.resultLines.length; i++) {
                g.drawString(this.resultLines[i], 120, this.resultY + 30 + (GameScreen.lineHeight * i), Graphics.HCENTER | Graphics.BASELINE);
            }
            return;
        }
        g.drawImage(this.heroImage, 0, -6, 0);
        g.drawImage(this.barImage, 40, 0, 0);
        g.drawImage(this.barImage, 40, 16, 0);
        g.setColor(0xff0000);
        // Bar width is current over maximum times 168 pixels, e.g. stats[2] 50 of stats[3] 200
        // gives 42; stats[3] and stats[5] must be non-zero.
        g.fillRect(55, 6, (GameScreen.playerData.stats[2] * 168) / GameScreen.playerData.stats[3], 3);
        g.setColor(0xff);
        g.fillRect(55, 22, (GameScreen.playerData.stats[4] * 168) / GameScreen.playerData.stats[5], 3);
        // isometric projection: rotate the field by 45 degrees (724 / 1024 ~ sqrt(2) / 2)
        for (int i = 0; i < this.monsters.length; i++) {
            Combatant m = this.monsters[i];
            // A monster at its home (160, 48) lands at screen (70, 147): 724 * (48 - 160) = -81088
            // shifts arithmetically to -80, plus 150 gives 70, and 724 * (48 + 160) = 150592
            // shifts to 147.
            int x = (((724 * m.posY) - (724 * m.posX)) >> 10) + 150;
            int z = (((724 * m.posY) + (724 * m.posX)) >> 10) + 0;
            m.script.paint(m.state, g, x, z);
            // Health bars show only in states 0 and 1, so attacking and dead monsters draw none;
            // the fill is 10 * hp / maxHp pixels.
            if (m.state < 2) {
                g.setColor(0xff);
                g.drawRect(x, z - 40, 11, 3);
                g.setColor(0xff0000);
                g.fillRect(x + 1, z - 40 + 1, (10 * m.hp) / m.maxHp, 2);
            }
        }
        int hx = (((724 * this.hero.posY) - (724 * this.hero.posX)) >> 10) + 150;
        int hz = (((724 * this.hero.posY) + (724 * this.hero.posX)) >> 10) + 0;
        this.hero.script.paint(this.hero.state, g, hx, hz);
        if (0 == this.state) {
            this.actionMenu.paint(this.menuIndex, g, 120, 160);
            g.setColor(0xffffff);
            g.drawString(this.actionNames[this.menuIndex], 120, this.groundY + this.background.getHeight() + 20, Graphics.HCENTER | Graphics.BASELINE);
            // The heal prompt shows while hit points are below 30% of stats[3]; with 200 that
            // means below 60. update applies the same test before letting key 524288 open the
            // hint.
            int hpThreshold = (GameScreen.playerData.stats[3] * 30) / 100;
            if (GameScreen.playerData.stats[2] < hpThreshold) {
                ResourceUtil.drawOutlinedString(g, "右软键补血", 120, this.groundY + 15, Graphics.HCENTER | Graphics.BASELINE);
            }
            if (this.hintVisible) {
                g.setClip(0, 0, 240, 320);
                // The window grows by lineHeight for each hint line, plus 30, and is anchored to
                // the bottom of the 240 by 320 screen.
                int boxH = (this.hintLines.length * GameScreen.lineHeight) + 30;
                GameScreen.instance.drawWindow(g, 0, 320 - boxH, 240, boxH);
                g.setColor(0xffffff);
                for (int i = 0; i < this.hintLines.length; i++) {
                    g.drawString(this.hintLines[i], 10, 320 - boxH + 8, 0);
                }
                GameScreen.drawLabels(g, "确定", null);
                return;
            }
            return;
        } else if (1 == this.state) {
            // The pointer is projected from the target's position with posX reduced by 20, so it
            // sits beside the monster rather than on it.
            int tx = (((724 * this.monsters[this.targetIndex].posY) - (724 * (this.monsters[this.targetIndex].posX - 20))) >> 10) + 150;
            int tz = (((724 * this.monsters[this.targetIndex].posY) + (724 * (this.monsters[this.targetIndex].posX - 20))) >> 10) + 0;
            this.pointerSprite.paint(0, g, tx, tz);
            int infoY = this.groundY + this.background.getHeight() + 5;
            g.setColor(0xffffff);
            g.drawString(this.monsters[this.targetIndex].name + " 生命:" + this.monsters[this.targetIndex].hp + "/" + this.monsters[this.targetIndex].maxHp, 5, infoY, 0);
            return;
        } else if (this.state == 4) {
            // magicX and magicY were set either by selectMagic (screen centre) or at target
            // confirmation (the target's projected position).
            if (this.magicEffect != null) {
                this.magicEffect.paint(0, g, this.magicX, this.magicY);
                return;
            }
            return;
        } else if (this.state == 5) {
            GameScreen.instance.drawWindow(g, this.resultX, this.resultY, this.resultWidth, this.resultHeight);
            g.setClip(0, 0, 240, 320);
            g.setColor(0xffffff);
            for (int i = 0; i < this.resultLines.length; i++) {
                g.drawString(this.resultLines[i], 120, this.resultY + 40 + (GameScreen.lineHeight * i), Graphics.HCENTER | Graphics.BASELINE);
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Advances the battle by one tick: the result screen waits for a key, every combatant steps
     * its animation, then the current state handles input or finishes a magic effect.
     */
    public final void update() {
        if (this.state == 5) {
            // Key 32768 dismisses the result screen and hands control back to GameScreen together
            // with resumeBgm.
            if (GameScreen.isJustPressed(32768)) {
                GameScreen.instance.battleRunning = false;
                GameScreen.instance.onBattleEnd(this.resumeBgm);
                if (this.bgm != null) {
                    this.bgm.stop();
                }
                this.bgm = null;
                System.gc();
                // After a fight on map 14, if one named NPC's flag is above zero and another's is
                // still zero, a randRange(1, 5) roll of 2 places the second NPC at (12, 9).
                if (GameScreen.mapData.mapId == 14 && Npc.flags[Npc.indexOfName("\u4E2B\u9B1F")] > 0 && Npc.flags[Npc.indexOfName("\u5357\u70DF")] == 0 && ResourceUtil.randRange(1, 5) == 2) {
                    GameScreen.spawnNpc("\u5357\u70DF", 12, 9, 0);
                }
            }
            return;
        }
        // A monster's hit can end the fight in defeat, which drops the monsters and the hero.
        for (int i = 0; i < this.monsters.length && this.state != 5; i++) {
            this.monsters[i].update();
        }
        if (this.state != 5) {
            this.hero.update();
        }
        if (0 == this.state) {
            // While the hint window is open it takes all input, and the menu does not move.
            if (this.hintVisible) {
                // shopMessage is cleared when the hint opens, so the first confirm goes to
                // sendSms; once shopMessage is non-null again, confirm only closes the hint.
                if (GameScreen.instance.shopMessage != null) {
                    if (GameScreen.isJustPressed(262144) || GameScreen.isJustPressed(32768)) {
                        this.hintVisible = false;
                    }
                    return;
                }
                if (GameScreen.isJustPressed(262144) || GameScreen.isJustPressed(32768)) {
                    GameScreen.instance.menuIndex = 14;
                    GameScreen.instance.sendSms();
                    return;
                } else if (GameScreen.isJustPressed(524288)) {
                    this.hintVisible = false;
                    return;
                } else {
                    return;
                }
            } else {
                int hpThreshold = (GameScreen.playerData.stats[3] * 30) / 100;
                if (GameScreen.playerData.stats[2] < hpThreshold && GameScreen.isJustPressed(524288)) {
                    this.hintVisible = true;
                    GameScreen.instance.shopMessage = null;
                    this.hintLines = new String[]{"1元立刻使你血气充盈"};
                    return;
                }
                // The highlighted action's animation loops while the player stays in the menu.
                this.actionMenu.play(this.menuIndex, -1);
                // Actions form two rings that share index 1. Keys 4096 and 2048 cycle 0, 1, 2 and
                // only work from those indices; 16384 and 8192 cycle 1, 4, 3 and only work from
                // those. For example, 16384 pressed from 3 goes to 1, then 4, then back to 3.
                if (GameScreen.isJustPressed(4096) && this.menuIndex != 3 && this.menuIndex != 4) {
                    this.menuIndex++;
                    if (this.menuIndex > 2) {
                        this.menuIndex = 0;
                    }
                } else if (GameScreen.isJustPressed(2048) && this.menuIndex != 3 && this.menuIndex != 4) {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 2;
                    }
                } else if (GameScreen.isJustPressed(16384) && this.menuIndex != 0 && this.menuIndex != 2) {
                    if (this.menuIndex == 3) {
                        this.menuIndex = 1;
                    } else if (this.menuIndex == 1) {
                        this.menuIndex = 4;
                    } else if (this.menuIndex == 4) {
                        this.menuIndex = 3;
                    }
                } else if (GameScreen.isJustPressed(8192) && this.menuIndex != 0 && this.menuIndex != 2) {
                    if (this.menuIndex == 4) {
                        this.menuIndex = 1;
                    } else if (this.menuIndex == 1) {
                        this.menuIndex = 3;
                    } else if (this.menuIndex == 3) {
                        this.menuIndex = 4;
                    }
                } else if (GameScreen.isJustPressed(32768)) {
                    if (this.menuIndex == 0) {
                        // Physical attack goes to target selection with the pointer on the first
                        // living monster.
                        this.state = 1;
                        this.magicMode = false;
                        for (int i = 0; i < this.monsters.length; i++) {
                            if (this.monsters[i].hp > 0) {
                                this.targetIndex = i;
                                break;
                            }
                        }
                    } else if (this.menuIndex == 1) {
                        // Music stops before the system menu opens; paint restarts it on the next
                        // battle frame if musicOn is set.
                        if (this.bgm != null) {
                            this.bgm.stop();
                        }
                        GameScreen.instance.openMenu(true);
                    } else if (this.menuIndex == 2) {
                        GameScreen.instance.openSkillList(GameScreen.FIGHT);
                    } else if (this.menuIndex == 3) {
                        GameScreen.instance.openItems(GameScreen.FIGHT);
                    } else if (this.menuIndex == 4) {
                        // Flight succeeds when randRange(1, 2) returns 1, or always in debug mode;
                        // this only sets escaped and shows a popup, and the fight is not ended
                        // here.
                        this.escaped = ResourceUtil.randRange(1, 2) == 1 || GameScreen.debugEnabled;
                        GameScreen.instance.showPopup(this.escaped ? "逃跑成功!" : "逃跑失败!", 1);
                    }
                }
                // Guard keeping menuIndex within 0 to actionNames.length - 1; the ring moves above
                // already wrap by themselves.
                if (this.menuIndex < 0) {
                    this.menuIndex = this.actionNames.length - 1;
                    return;
                } else if (this.menuIndex == this.actionNames.length) {
                    this.menuIndex = 0;
                    return;
                } else {
                    return;
                }
            }
        } else if (1 == this.state) {
            this.pointerSprite.play(0, -1);
            // Target keys skip dead monsters through moveTarget, and 524288 cancels back to the
            // command menu.
            if (GameScreen.isJustPressed(4096)) {
                moveTarget(1);
            } else if (GameScreen.isJustPressed(2048)) {
                moveTarget(-1);
            } else if (GameScreen.isJustPressed(524288)) {
                this.state = 0;
            } else if (GameScreen.isJustPressed(32768) && this.monsters[this.targetIndex].hp > 0) {
                this.hero.actionDone = false;
                this.hero.target = this.monsters[this.targetIndex];
                this.monsters[this.targetIndex].state = 1;
                this.monsters[this.targetIndex].actionDone = false;
                if (this.magicMode) {
                    // Magic: the effect plays at the target's projected screen position, and state
                    // 4 waits for it to finish; hero.attack was already set by selectMagic.
                    this.hero.state = 4;
                    this.magicX = (((724 * this.monsters[this.targetIndex].posY) - (724 * this.monsters[this.targetIndex].posX)) >> 10) + 150;
                    this.magicY = (((724 * this.monsters[this.targetIndex].posY) + (724 * this.monsters[this.targetIndex].posX)) >> 10) + 0;
                    this.hero.posX = this.monsters[this.targetIndex].homeX;
                    this.state = 4;
                    System.out.println(this.hero.attack);
                    System.out.println(this.hero.attack);
                } else {
                    this.hero.state = 2;
                    // Physical strength is stats[15], multiplied by damageMultiplier only in debug
                    // mode. The hero walks to 20 units past the target's home, and
                    // Combatant.update applies the hit when the hero's attack animation ends.
                    this.hero.attack = GameScreen.playerData.stats[15] * (GameScreen.debugEnabled ? this.damageMultiplier : 1);
                    this.state = 2;
                    this.hero.posX = this.monsters[this.targetIndex].homeX;
                    this.hero.posY = this.monsters[this.targetIndex].homeY + 20;
                }
            }
            if (this.targetIndex < 0) {
                this.targetIndex = this.monsters.length - 1;
                return;
            } else if (this.targetIndex == this.monsters.length) {
                this.targetIndex = 0;
                return;
            } else {
                return;
            }
        } else if (this.state == 4 && this.magicEffect != null) {
            this.magicEffect.play(0, 1);
            if (this.magicEffect.isFinished(0)) {
                // The effect's sprite leaves Script.activeSprites before the reference is dropped.
                Script.activeSprites.remove(this.magicEffect.sprite);
                this.magicEffect = null;
                this.hero.posY = this.hero.homeY;
                this.hero.posX = this.hero.homeX;
                if (this.magicSingleTarget) {
                    this.hero.target.state = 0;
                    // Magic damage is attack minus defense with a floor of 0, e.g. 60 against 15
                    // takes 45; physical hits in Combatant.update take at least 1 when defense is
                    // higher.
                    this.hero.target.hp -= this.hero.target.defense > this.hero.attack ? 0 : this.hero.attack - this.hero.target.defense;
                    if (this.hero.target.hp <= 0) {
                        rewardForKill(this.hero.target.kind);
                    }
                } else {
                    // Area magic hits each monster still alive when the effect ends; monsters
                    // already at 0 or below are skipped, so a kill is not rewarded twice.
                    for (int i = 0; i < this.monsters.length; i++) {
                        if (this.monsters[i].hp <= 0) {
                            continue;
                        }
                        this.monsters[i].hp -= this.monsters[i].defense > this.hero.attack ? 0 : this.hero.attack - this.monsters[i].defense;
                        if (this.monsters[i].hp <= 0) {
                            rewardForKill(this.monsters[i].kind);
                        }
                    }
                }
                // Resetting attackerIndex makes the counterattack start from the first monster;
                // state stays 4 while the monsters attack.
                this.attackerIndex = 0;
                // SkillTable.applyCost runs after damage, whether or not the fight ends.
                SkillTable.applyCost(this.magicId);
                if (allMonstersDead()) {
                    victory();
                } else {
                    this.attackerIndex = 0;
                    nextAttacker();
                }
            }
        }
    }

    /**
     * Steps the selection by dir with wrap-around, then recurses until it lands on a living
     * monster; with three monsters and index 2, dir 1 wraps to 0. It returns only when some
     * monster has hp above 0, which holds in state 1 because the last kill leads to victory.
     */
    private void moveTarget(int dir) {
        this.targetIndex += dir;
        if (this.targetIndex < 0) {
            this.targetIndex = this.monsters.length - 1;
        } else if (this.targetIndex >= this.monsters.length) {
            this.targetIndex = 0;
        }
        if (this.monsters[this.targetIndex].hp <= 0) {
            moveTarget(dir);
        }
    }

    /**
     * Starts the next living monster's attack on the hero, or returns to the command state once
     * every monster has had its turn. Dead monsters are skipped by recursion. Each attack ends in
     * Combatant.update, which calls this again, so a single call runs the whole monster turn.
     */
    public final void nextAttacker() {
        if (this.attackerIndex >= this.monsters.length) {
            this.state = 0;
            return;
        }
        if (this.monsters[this.attackerIndex].hp <= 0) {
            this.attackerIndex++;
            nextAttacker();
            return;
        }
        // The attacker moves to 20 units in front of the hero's home while the hero plays its hit
        // pose (1); both actionDone flags are cleared so those one-shot animations run.
        this.monsters[this.attackerIndex].posY = this.hero.homeY - 20;
        this.monsters[this.attackerIndex].posX = this.hero.homeX;
        this.monsters[this.attackerIndex].state = 2;
        this.monsters[this.attackerIndex].target = this.hero;
        this.monsters[this.attackerIndex].actionDone = false;
        this.hero.actionDone = false;
        this.hero.state = 1;
        // Advanced now so that the next call, made when this attack ends, moves on to the
        // following monster.
        this.attackerIndex++;
    }

    /**
     * Has side effects as well: each monster at 0 hp or below is switched to state 3 and clamped
     * to 0. Callers therefore use it after damage both to start death poses and to test for
     * victory.
     */
    public final boolean allMonstersDead() {
        boolean allDead = true;
        for (int i = 0; i < this.monsters.length; i++) {
            if (this.monsters[i].hp <= 0) {
                this.monsters[i].state = 3;
                this.monsters[i].hp = 0;
            } else {
                allDead = false;
            }
        }
        return allDead;
    }

    /**
     * Begins the monsters' turn from the first monster without a hero action; this is the only
     * place in this class that sets state 3.
     */
    public final void startEnemyTurn() {
        this.state = 3;
        this.attackerIndex = 0;
        nextAttacker();
    }

    /**
     * Prepares magic magicIndex: loads the effect script named by SkillTable.school and sets
     * hero.attack to power percent of stats[15], e.g. power 150 with stats[15] 40 gives 60.
     */
    public final void selectMagic(int magicIndex) {
        this.magicId = magicIndex;
        this.magicEffect = new Script("/magic/" + SkillTable.school[magicIndex] + ".bin");
        this.magicMode = true;
        // areaType 0 sends the player to target selection for a single monster. Any other type
        // skips selection and plays at the screen centre (120, 160), hitting every living monster
        // when the effect ends.
        this.magicSingleTarget = SkillTable.areaType[magicIndex] == 0;
        this.hero.attack = (SkillTable.power[magicIndex] * GameScreen.playerData.stats[15]) / 100;
        // Single-target magic continues through state 1 like a physical attack; magicMode makes
        // the confirm start state 4 instead.
        if (this.magicSingleTarget) {
            this.state = 1;
            for (int i = 0; i < this.monsters.length; i++) {
                if (this.monsters[i].hp > 0) {
                    this.targetIndex = i;
                    return;
                }
            }
            return;
        }
        this.state = 4;
        this.magicX = 240 / 2;
        this.magicY = 320 / 2;
    }

    /**
     * Counts the kill and rolls the rewards into gold, exp and itemDrops; nothing reaches
     * playerData until victory. Kinds fall into bands of four, each with its own gold amount, drop
     * odds and randomItem argument, and kinds 36 and above get no band rewards.
     */
    public final void rewardForKill(int kind) {
        Monster.killCounts[kind]++;
        int itemId;
        if (kind < 4) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 5;
            }
        } else if (kind < 8) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 5;
            }
            // An item counts only if randomItem returns an index inside itemDrops; any other
            // result is ignored.
            if (ResourceUtil.randRange(1, 10) == 1 && (itemId = ItemDef.randomItem(5)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
        } else if (kind < 12) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 10) == 1 && (itemId = ItemDef.randomItem(10)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
        } else if (kind < 16) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 15) == 1 && (itemId = ItemDef.randomItem(5)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
        } else if (kind < 20) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 15) == 1 && (itemId = ItemDef.randomItem(20)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
        } else if (kind < 24) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 15) == 1 && (itemId = ItemDef.randomItem(15)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
            // Kinds 20 to 23 add a further roll for one named item, counted only when indexOfItem
            // finds it.
            if (ResourceUtil.randRange(1, 5) == 2) {
                int snakeMeat = ItemDef.indexOfItem("蛇肉");
                if (snakeMeat != -1) {
                    this.itemDrops[snakeMeat]++;
                }
            }
        } else if (kind < 28) {
            if (ResourceUtil.randRange(1, 20) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 20) == 1 && (itemId = ItemDef.randomItem(25)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
            // Kinds 24 to 27 can drop one named item only while that NPC's flag equals 2, and only
            // if neither this fight nor the inventory already holds it, so at most one is awarded
            // this way.
            if (ResourceUtil.randRange(1, 5) == 1) {
                int earthIdx = Npc.indexOfName("土地");
                if (earthIdx != -1 && Npc.flags[earthIdx] == 2) {
                    int greenPearl = ItemDef.indexOfItem("绿色珍珠");
                    if (greenPearl != -1 && this.itemDrops[greenPearl] == 0 && GameScreen.playerData.itemCounts[greenPearl] == 0) {
                        this.itemDrops[greenPearl]++;
                    }
                }
            }
        } else if (kind < 32) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 10) == 1 && (itemId = ItemDef.randomItem(30)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
        } else if (kind < 36) {
            if (ResourceUtil.randRange(1, 10) == 1) {
                this.gold += 10;
            }
            if (ResourceUtil.randRange(1, 10) == 1 && (itemId = ItemDef.randomItem(35)) < this.itemDrops.length) {
                this.itemDrops[itemId]++;
            }
        }
        // Kind 12 has a single-item drop tied to an NPC flag of 1, skipped if the item is already
        // held; kind 32 drops another only when its flag is 5 and the player holds exactly three.
        if (kind == 12 && Npc.flags[Npc.indexOfName("语蓉")] == 1) {
            int avoidPearl = ItemDef.indexOfItem("避火珠");
            if (avoidPearl != -1 && ResourceUtil.randRange(1, 5) == 2 && GameScreen.playerData.itemCounts[avoidPearl] == 0 && this.itemDrops[avoidPearl] == 0) {
                this.itemDrops[avoidPearl] = 1;
            }
        }
        if (kind == 32 && Npc.flags[Npc.indexOfName("乞丐")] == 5) {
            int skyBook = ItemDef.indexOfItem("天书");
            if (skyBook != -1 && ResourceUtil.randRange(1, 5) == 1 && GameScreen.playerData.itemCounts[skyBook] == 3) {
                this.itemDrops[skyBook] = 1;
            }
        }
        // Experience is full when kind + 1 is at least stats[0]; below that it loses a quarter per
        // step. For example, stats[0] 10 against kind 7 is a difference of 2 and gives half, and a
        // difference of 4 or more gives nothing.
        if (kind + 1 >= GameScreen.playerData.stats[0]) {
            this.exp += Monster.expReward[kind];
        } else {
            int levelDiff = Math.abs(GameScreen.playerData.stats[0] - (kind + 1));
            if (levelDiff <= 4) {
                this.exp += (Monster.expReward[kind] * (4 - levelDiff)) / 4;
            }
        }
    }

    /**
     * Ends the fight as lost: hit points drop to 0, music stops, resumeBgm becomes false, the
     * one-line result window is sized and centred, and all combatant and menu sprites are released
     * before state 5.
     */
    public final void defeat() {
        GameScreen.playerData.stats[2] = 0;
        if (this.bgm != null) {
            this.bgm.stop();
        }
        this.bgm = null;
        this.resumeBgm = false;
        this.resultLines = new String[]{"失败"};
        for (int i = 0; i < this.resultLines.length; i++) {
            int w = GameScreen.font.stringWidth(this.resultLines[i]);
            if (w > this.resultWidth) {
                this.resultWidth = w;
            }
        }
        this.resultWidth += 30;
        // Subtraction binds tighter than the shift, so this is (240 - resultWidth) >> 1; a
        // 24-pixel line gives a 54-wide box at x 93.
        this.resultX = 240 - this.resultWidth >> 1;
        this.resultHeight = (this.resultLines.length * GameScreen.lineHeight) + 20;
        this.resultY = 320 - this.resultHeight >> 1;
        this.state = 5;
        // Each sprite leaves Script.activeSprites and its reference becomes null; update and paint
        // check for state 5 before reading any of them.
        for (int i = 0; i < this.monsters.length; i++) {
            if (this.monsters[i] != null) {
                Script.activeSprites.remove(this.monsters[i].script.sprite);
                this.monsters[i] = null;
            }
        }
        Script.activeSprites.remove(this.hero.script.sprite);
        this.hero = null;
        Script.activeSprites.remove(this.actionMenu.sprite);
        this.actionMenu = null;
        Script.activeSprites.remove(this.pointerSprite.sprite);
        this.pointerSprite = null;
        System.gc();
    }

    /**
     * Ends the fight as won: starts the victory music, pays out exp, gold and items, builds the
     * result lines, and releases the sprites the same way defeat does.
     */
    public final void victory() {
        this.resumeBgm = true;
        if (this.bgm != null) {
            this.bgm.stop();
        }
        this.bgm = null;
        // The fight music is replaced by a new player, which update stops when the result screen
        // is dismissed.
        this.bgm = new MidiPlayer("vec", 1);
        this.bgm.play();
        Vector<String> results = new Vector<>();
        results.addElement("胜利!");
        boolean leveledUp = false;
        // addExp reports whether a level-up happened, and that decides whether changed skills are
        // listed below.
        if (this.exp != 0) {
            results.addElement("经验:" + this.exp);
            leveledUp = GameScreen.playerData.addExp(this.exp);
        }
        if (this.gold != 0) {
            results.addElement("金钱:" + this.gold);
            GameScreen.playerData.stats[17] += this.gold;
        }
        for (int i = 0; i < this.itemDrops.length; i++) {
            if (this.itemDrops[i] != 0) {
                int gained = 0;
                // Items are added one at a time while canAddItem allows, so the line shows how
                // many actually fit; this can be 0 when the inventory is full.
                while (gained < this.itemDrops[i] && GameScreen.playerData.canAddItem(i, 1)) {
                    GameScreen.playerData.itemCounts[i]++;
                    gained++;
                }
                results.addElement(ItemDef.items[i].displayName + "X" + gained);
            }
        }
        if (leveledUp) {
            // Any skill whose unlock entry differs from the constructor's snapshot is listed by
            // name.
            for (int i = 0; i < this.unlocksBefore.length; i++) {
                if (this.unlocksBefore[i] != GameScreen.playerData.magicUnlocks[i]) {
                    results.addElement(SkillTable.names[i]);
                }
            }
            results.addElement("升级了!");
        }
        this.resultLines = new String[results.size()];
        results.copyInto(this.resultLines);
        for (int i = 0; i < this.resultLines.length; i++) {
            int w = GameScreen.font.stringWidth(this.resultLines[i]);
            if (w > this.resultWidth) {
                this.resultWidth = w;
            }
        }
        // Padding here is 20 rather than defeat's 30; the window is centred the same way.
        this.resultWidth += 20;
        this.resultX = 240 - this.resultWidth >> 1;
        this.resultHeight = (this.resultLines.length * GameScreen.lineHeight) + 20;
        this.resultY = 320 - this.resultHeight >> 1;
        this.state = 5;
        for (int i = 0; i < this.monsters.length; i++) {
            if (this.monsters[i] != null) {
                Script.activeSprites.remove(this.monsters[i].script.sprite);
                this.monsters[i] = null;
            }
        }
        Script.activeSprites.remove(this.hero.script.sprite);
        this.hero = null;
        Script.activeSprites.remove(this.actionMenu.sprite);
        this.actionMenu = null;
        Script.activeSprites.remove(this.pointerSprite.sprite);
        this.pointerSprite = null;
        System.gc();
    }

    /**
     * One fighter, with a script, stats, a home position it returns to and a current position it
     * moves to when attacking. As an inner class it reaches the scene's hero, attackerIndex,
     * damageMultiplier and turn methods directly.
     */
    class Combatant {

        public Script script;
        public String name;
        public int hp;
        public int maxHp;
        public int attack;
        public int defense;
        public int homeY;
        public int homeX;
        public int posY;
        public int posX;
        public int kind;
        /**
         * Animation index passed to script: 0 idle, 1 hit, 2 attack, 3 set by allMonstersDead for
         * fallen monsters, and 4 used by the hero for magic.
         */
        public int state;
        /**
         * Cleared before a one-shot animation and set once that state has played to its end; after
         * that, update leaves the combatant alone until it is cleared again.
         */
        public boolean actionDone;
        public Combatant target;

        {
            this.actionDone = false;
        }

        // kind == -1 marks the hero; any other value is a monster type
        public final void update() {
            // State 0 loops with -1 and never completes an action; every other state plays with 1
            // and is polled with isFinished.
            if (this.kind != -1) {
                if (this.state == 0) {
                    this.script.play(this.state, -1);
                    return;
                }
                if (!this.actionDone) {
                    this.script.play(this.state, 1);
                    if (this.script.isFinished(this.state)) {
                        this.actionDone = true;
                    }
                    if (this.state == 2 && this.actionDone) {
                        this.state = 0;
                        this.posY = this.homeY;
                        this.posX = this.homeX;
                        this.target.state = 0;
                        // The hero's defense is refreshed from stats[10] before each hit, times
                        // damageMultiplier in debug mode. Damage is attack minus defense, but 1
                        // when defense is higher: 12 against 15 takes 1, 20 against 15 takes 5,
                        // and equal values take 0.
                        hero.defense = GameScreen.debugEnabled ? GameScreen.playerData.stats[10] * damageMultiplier : GameScreen.playerData.stats[10];
                        GameScreen.playerData.stats[2] -= hero.defense > this.attack ? 1 : this.attack - hero.defense;
                        // Defeat or the next monster's attack follows straight from here, which is
                        // how the monster turn chains.
                        if (GameScreen.playerData.stats[2] <= 0) {
                            defeat();
                        } else {
                            nextAttacker();
                        }
                    }
                }
            } else {
                if (this.state == 0) {
                    this.script.play(this.state, -1);
                    return;
                }
                if (!this.actionDone) {
                    this.script.play(this.state, 1);
                    if (this.script.isFinished(this.state)) {
                        this.actionDone = true;
                    }
                    if (this.state == 2 && this.actionDone) {
                        this.state = 0;
                        this.posY = this.homeY;
                        this.posX = this.homeX;
                        this.target.state = 0;
                        // Resetting attackerIndex before nextAttacker makes the counterattack
                        // start from the first monster.
                        attackerIndex = 0;
                        // Same rule as a monster hit, at least 1 when defense is higher, against
                        // the target's defense taken from Monster.dodgeRates.
                        hero.target.hp -= hero.target.defense > hero.attack ? 1 : hero.attack - hero.target.defense;
                        if (hero.target.hp <= 0) {
                            rewardForKill(hero.target.kind);
                        }
                        // allMonstersDead also moves each fallen monster to its death pose, so it
                        // runs even when others survive.
                        if (allMonstersDead()) {
                            victory();
                        } else {
                            nextAttacker();
                        }
                    }
                }
            }
        }
    }
}
