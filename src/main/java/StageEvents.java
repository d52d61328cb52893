/**
 * Checks, on each onUpdate call, whether the hero stands on an exit tile of the current map while
 * facing outward. The map id comes from GameScreen.mapData, and the tile and facing come from the
 * hero. A match calls GameScreen.instance.setPlayerStats with six fixed numbers for that exit.
 * Some exits are gated by progress values in Npc.flags, looked up by name through Npc.indexOfName;
 * a closed gate shows a short dialog or does nothing. After the switch, whichever branch ran, the
 * method rolls for a random encounter and may call GameScreen.instance.startBattle with a monster
 * index chosen by map.
 */
public final class StageEvents extends Hero {
    public final void onUpdate() {
        // The position is read once, before any call, so every exit test and the encounter check
        // use this same tile.
        int tileX = tileX();
        int tileY = tileY();
        // curMap also picks the encounter table after the switch. Ids without a case here (0, 23,
        // and values outside 1 to 31) have no exits.
        int curMap = GameScreen.mapData.mapId;
        // exits of each map, checked against the tile the hero stands on and the way he faces
        switch (curMap) {
            // Each case is a chain of if tests, and the first matching one runs. A break leaves
            // only the switch, never the method, so the encounter code below still runs in the
            // same update after an exit fires.
            case 1:
                // This is the only exit of map 1 without a gate. The other eight all require the
                // value of "客店老板" in Npc.flags to be above zero.
                if (((tileX == 12) || (tileX == 13)) && (tileY == 22) && (this.direction == 0)) {
                    // Every first argument passed to setPlayerStats in this switch is itself a
                    // case label. For example, 30 here is matched by case 30, which passes 1 back.
                    GameScreen.instance.setPlayerStats(30, 0, 0, 5, 11, 0);
                    break;
                }
                if (((tileX == 20) || (tileX == 21)) && (tileY == 5) && (this.direction == 0)) {
                    // Any value above zero opens the gate. Zero or below shows the dialog string
                    // and leaves the hero where he is.
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(20, 0, 0, 7, 11, 0);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                    break;
                }
                if (((tileX == 20) || (tileX == 21)) && (tileY == 11) && (this.direction == 0)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(22, 0, 0, 5, 11, 0);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                    break;
                }
                if (((tileX == 8) || (tileX == 9)) && (tileY == 14) && (this.direction == 0)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(21, 0, 0, 5, 11, 0);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                    break;
                }
                // Same gate, but without a dialog: when the value is not positive, nothing happens
                // and the switch is left.
                if (((tileX == 5) || (tileX == 6)) && (tileY == 5) && (this.direction == 0)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(24, 0, 0, 5, 12, 0);
                        break;
                    }
                    break;
                }
                if (((tileX == 11) || (tileX == 12)) && (tileY == 1) && (this.direction == 0)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(2, 9, 14, 14, 25, 0);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                    break;
                }
                // Throughout the switch, column 0 pairs with facing 2, column 21 with facing 3,
                // top rows with 0 and bottom rows with 1. This exit is matched by map 4's east
                // edge, which passes 1 back.
                if (((tileY == 9) || (tileY == 10)) && (tileX == 0) && (this.direction == 2)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(4, 11, 4, 20, 10, 2);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                    break;
                }
                if (((tileX == 20) || (tileX == 21)) && (tileY == 22) && (this.direction == 0)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(31, 0, 0, 5, 11, 0);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                    break;
                }
                // Column 32 appears only here. The return from case 3 passes 32 and 17, this same
                // tile, as its fourth and fifth arguments.
                if ((tileX == 32) && (tileY == 17) && (this.direction == 3)) {
                    if (Npc.flags[Npc.indexOfName("客店老板")] > 0) {
                        GameScreen.instance.setPlayerStats(3, 0, 16, 0, 22, 0);
                        break;
                    }
                    GameScreen.instance.showDialog("还是先找点吃的吧!", true);
                }
                break;
            case 2:
                // Tests written with > and < exclude their bounds, so this covers columns 12 to
                // 16.
                if ((tileX > 11) && (tileX < 17) && (tileY == 25) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 7, 0, 11, 2, 1);
                }
                break;
            case 3:
                // Three rows, 21 to 23, all on column 0.
                if (((tileY == 21) || (tileY == 22) || (tileY == 23)) && (tileX == 0) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(1, 22, 16, 32, 17, 1);
                }
                break;
            case 4:
                // The east edge of map 4 passes 1, and map 1's west exit (column 0, rows 9 and 10)
                // passes 4 back. Its fourth and fifth arguments, 0 and 9, sit on column 0 of that
                // map.
                if (((tileY == 10) || (tileY == 11)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(1, 0, 3, 0, 9, 3);
                    break;
                }
                if (((tileX == 8) || (tileX == 9)) && (tileY == 0) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(5, 4, 13, 9, 25, 0);
                    break;
                }
                if (((tileY == 17) || (tileY == 18)) && (tileX == 0) && (this.direction == 2)) {
                    // Map 6's east exit mirrors this one. Here the fourth and fifth arguments are
                    // 21 and 17; there they are 0 and 18.
                    GameScreen.instance.setPlayerStats(6, 16, 5, 21, 17, 2);
                    break;
                }
                break;
            case 5:
                // Three columns, 8 to 10, on the bottom row 25.
                if ((((tileX == 8) || (tileX == 9)) || (tileX == 10)) && (tileY == 25) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(4, 4, 0, 9, 0, 1);
                    break;
                }
                if (((tileY == 7) || (tileY == 8)) && (tileX == 0) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(7, 11, 0, 21, 8, 2);
                    break;
                }
                break;
            case 6:
                if (((tileX == 10) || (tileX == 11)) && (tileY == 0) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(7, 5, 13, 10, 25, 0);
                    break;
                }
                if (((tileY == 17) || (tileY == 18)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(4, 0, 6, 0, 18, 3);
                    break;
                }
                // Columns 5 to 7 on the bottom row.
                if ((tileX > 4) && (tileX < 8) && (tileY == 25) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(10, 2, 0, 7, 0, 1);
                    break;
                }
                if (((tileY == 8) || (tileY == 9)) && (tileX == 0) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(9, 16, 0, 21, 9, 2);
                }
                break;
            case 7:
                if (((tileY == 7) || (tileY == 8)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(5, 0, 0, 0, 8, 3);
                    break;
                }
                if (((tileX == 10) || (tileX == 11)) && (tileY == 25) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(6, 5, 0, 10, 0, 1);
                    break;
                }
                if (((tileY == 5) || (tileY == 6)) && (tileX == 0) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(8, 16, 1, 21, 6, 2);
                }
                break;
            case 8:
                if (((tileY == 5) || (tileY == 6)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(7, 0, 0, 0, 6, 3);
                    break;
                }
                if (((tileX == 14) || (tileX == 15)) && (tileY == 25) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(9, 9, 0, 14, 0, 1);
                    break;
                }
                if (((tileY == 18) || (tileY == 19)) && (tileX == 0) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(16, 11, 16, 21, 19, 2);
                }
                break;
            case 9:
                if ((((tileX == 14) || (tileX == 15)) && (tileY == 0)) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(8, 10, 13, 15, 25, 0);
                    break;
                }
                if (((tileY == 8) || (tileY == 9)) && (tileX == 21) && (this.direction == 3)) {
                    // The east, south and west exits of map 9 share one block. While "语蓉" is
                    // exactly 3 and "姥姥" exactly 2, they show the dialog and do not fire; any
                    // other pair of values lets them through.
                    if ((Npc.flags[Npc.indexOfName("语蓉")] == 3) && (Npc.flags[Npc.indexOfName("姥姥")] == 2)) {
                        GameScreen.instance.showDialog("还是从后面走吧!", true);
                        break;
                    }
                    GameScreen.instance.setPlayerStats(6, 0, 0, 0, 9, 3);
                    break;
                }
                if (((tileX == 6) || (tileX == 7)) && (tileY == 25) && (this.direction == 1)) {
                    if ((Npc.flags[Npc.indexOfName("语蓉")] == 3) && (Npc.flags[Npc.indexOfName("姥姥")] == 2)) {
                        GameScreen.instance.showDialog("还是从后面走吧!", true);
                        break;
                    }
                    GameScreen.instance.setPlayerStats(11, 2, 0, 7, 0, 1);
                    break;
                }
                // Here the gate is part of the condition itself. With "姥姥" at zero or below, the
                // test just fails without a dialog, and the west-edge test below is tried next.
                if (((tileX == 7) || (tileX == 8)) && (tileY == 6) && (this.direction == 0) && (Npc.flags[Npc.indexOfName("姥姥")] > 0)) {
                    GameScreen.instance.setPlayerStats(25, 9, 0, 14, 11, 0);
                    break;
                }
                if (((tileY == 10) || (tileY == 11)) && (tileX == 0) && (this.direction == 2)) {
                    if ((Npc.flags[Npc.indexOfName("语蓉")] == 3) && (Npc.flags[Npc.indexOfName("姥姥")] == 2)) {
                        GameScreen.instance.showDialog("还是从后面走吧!", true);
                        break;
                    }
                    GameScreen.instance.setPlayerStats(13, 16, 0, 21, 9, 2);
                }
                break;
            case 10:
                // Columns 5 to 8 on the top row.
                if ((tileX > 4) && (tileX < 9) && (tileY == 0) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(6, 2, 13, 7, 25, 0);
                    break;
                }
                if (((tileY == 18) || (tileY == 19)) && (tileX == 0) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(11, 16, 6, 21, 18, 2);
                }
                break;
            case 11:
                if ((((tileX == 6) || (tileX == 7)) || (tileX == 8)) && (tileY == 0) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(9, 1, 13, 6, 25, 0);
                    break;
                }
                if (((tileY == 17) || (tileY == 18)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(10, 0, 6, 0, 18, 3);
                    break;
                }
                // Four rows, 15 to 18, on column 0. The order of the three tests inside the
                // condition does not change the result.
                if (((((tileY == 15) || (tileY == 16)) || (tileY == 17)) || (tileY == 18)) && (this.direction == 2) && (tileX == 0)) {
                    GameScreen.instance.setPlayerStats(12, 11, 11, 21, 17, 2);
                }
                break;
            case 12:
                // tileY < 2 covers rows 0 and 1, and any negative row.
                if (((tileX == 11) || (tileX == 12)) && (tileY < 2) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(13, 6, 13, 12, 25, 0);
                    break;
                }
                if (((((tileY == 15) || (tileY == 16)) || (tileY == 17)) || (tileY == 18)) && (this.direction == 3) && (tileX == 21)) {
                    GameScreen.instance.setPlayerStats(11, 0, 10, 0, 16, 3);
                    break;
                }
                if (((((tileY == 7) || (tileY == 8)) || (tileY == 9)) && (tileX == 0)) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(17, 11, 2, 21, 8, 2);
                }
                break;
            case 13:
                if (((((tileY == 8) || (tileY == 9)) || (tileY == 10)) && (tileX == 21)) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(9, 0, 4, 0, 10, 3);
                    break;
                }
                if (((((tileY == 11) || (tileY == 12)) || (tileY == 13)) && (tileX == 0)) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(14, 11, 6, 21, 12, 2);
                    break;
                }
                // This door sits inside the map rather than on an edge. It passes 27, and case
                // 27's single exit passes 13 back.
                if (((tileX == 8) || (tileX == 9)) && (tileY == 10) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(27, 0, 0, 5, 12, 0);
                    break;
                }
                if ((((tileX == 11) || (tileX == 12)) && (tileY == 25)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(12, 6, 0, 11, 1, 1);
                }
                break;
            case 14:
                if (((((tileY == 11) || (tileY == 12)) || (tileY == 13)) && (tileX == 21)) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(13, 0, 6, 0, 12, 3);
                    break;
                }
                // The gate opens when "南烟" is above zero. Otherwise nothing happens and no dialog
                // is shown.
                if ((((tileX == 12) || (tileX == 13)) && (tileY == 5)) && (this.direction == 0)) {
                    if (Npc.flags[Npc.indexOfName("南烟")] > 0) {
                        GameScreen.instance.setPlayerStats(26, 0, 0, 5, 12, 0);
                        break;
                    }
                    break;
                }
                if ((((tileY == 16) || (tileY == 17)) && (tileX == 0)) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(18, 17, 10, 21, 16, 2);
                    break;
                }
                if ((((tileX == 9) || (tileX == 10)) && (tileY == 25)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(17, 5, 0, 10, 1, 1);
                    break;
                }
                if ((((tileX == 6) || (tileX == 7)) && (tileY == 0)) && (this.direction == 0)) {
                    // Map 14 has five exits, more than any other case except map 1.
                    GameScreen.instance.setPlayerStats(15, 2, 13, 7, 25, 0);
                }
                break;
            case 15:
                if ((((tileX == 6) || (tileX == 7)) && (tileY == 25)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(14, 2, 0, 7, 1, 1);
                    break;
                }
                if ((((tileY == 17) || (tileY == 18)) && (tileX == 21)) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(16, 0, 7, 0, 19, 3);
                }
                break;
            case 16:
                if ((((tileY == 18) || (tileY == 19)) && (tileX == 0)) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(15, 11, 13, 21, 19, 2);
                    break;
                }
                if ((((tileY == 18) || (tileY == 19)) && (tileX == 21)) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(8, 0, 13, 0, 19, 3);
                }
                break;
            case 17:
                if ((((tileY == 7) || (tileY == 8)) || (tileY == 9)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(12, 0, 2, 0, 8, 3);
                    break;
                }
                if ((((tileX == 10) || (tileX == 11)) && (tileY == 1)) && (this.direction == 0)) {
                    GameScreen.instance.setPlayerStats(14, 3, 13, 9, 25, 0);
                }
                break;
            case 18:
                if ((((tileY == 16) || (tileY == 17)) && (tileX == 21)) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(14, 0, 11, 0, 17, 3);
                    break;
                }
                if ((((tileY == 20) || (tileY == 21)) && (tileX == 0)) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(19, 16, 14, 21, 20, 2);
                }
                break;
            case 19:
                if ((((tileY == 20) || (tileY == 21)) && (tileX == 21)) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(18, 0, 15, 0, 21, 3);
                    break;
                }
                if ((((tileX == 8) || (tileX == 9)) && (tileY == 15)) && (this.direction == 0)) {
                    // This door needs "南烟" above 4, a higher threshold than the one map 14 uses.
                    // Below it, the hero stays without a dialog.
                    if (Npc.flags[Npc.indexOfName("南烟")] > 4) {
                        GameScreen.instance.setPlayerStats(28, 5, 19, 10, 25, 0);
                        break;
                    }
                    break;
                }
                break;
            case 20:
                // Cases 20 to 22, 24 to 27, 30 and 31 each have a single exit on row 12 facing 1,
                // and each passes 1, 9, 13 or 14 as the first argument.
                if ((((tileX == 6) || (tileX == 7)) && (tileY == 12)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 18, 2, 21, 5, 1);
                    break;
                }
                break;
            case 21:
                if ((((tileX == 4) || (tileX == 5)) || (tileX == 6)) && (tileY == 12) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 5, 12, 8, 15, 1);
                    break;
                }
                break;
            case 22:
                if ((((tileX == 5) || (tileX == 6)) || (tileX == 7)) && (tileY == 12) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 17, 2, 20, 11, 1);
                    break;
                }
                break;
            case 24:
                if ((((tileX == 5) || (tileX == 4)) && (tileY == 12)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 0, 0, 5, 5, 1);
                    break;
                }
                break;
            case 25:
                if ((((tileX == 13) || (tileX == 14)) && (tileY == 12)) && (this.direction == 1)) {
                    // Blocked, with no dialog, only while "语蓉" is exactly 2. Any other value,
                    // negative ones included, lets the exit fire.
                    if (Npc.flags[Npc.indexOfName("语蓉")] != 2) {
                        GameScreen.instance.setPlayerStats(9, 2, 0, 7, 6, 1);
                        break;
                    }
                    break;
                }
                break;
            case 26:
                if ((((tileX == 5) || (tileX == 6)) && (tileY == 12)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(14, 7, 0, 12, 5, 1);
                    break;
                }
                break;
            case 27:
                if (((tileX == 5) && (tileY == 12)) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(13, 4, 4, 9, 10, 1);
                    break;
                }
                break;
            case 28:
                // Map 28 leads west to 29, whose east exit passes 28 back, and south to 19.
                if ((((tileY == 7) || (tileY == 8)) && (tileX == 0)) && (this.direction == 2)) {
                    GameScreen.instance.setPlayerStats(29, 16, 2, 21, 8, 2);
                    break;
                }
                if ((((tileX == 9) || (tileX == 10)) || (tileX == 11)) && (tileY == 25) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(19, 3, 9, 8, 15, 1);
                    break;
                }
                break;
            case 29:
                if (((tileY == 7) || (tileY == 8)) && (tileX == 21) && (this.direction == 3)) {
                    GameScreen.instance.setPlayerStats(28, 0, 2, 0, 8, 3);
                }
                break;
            case 30:
                // Columns 2 to 8 on row 12.
                if ((tileX > 1) && (tileX < 9) && (tileY == 12) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 10, 13, 12, 23, 1);
                }
                break;
            case 31:
                // Columns 4 to 6 on row 12.
                if ((tileX > 3) && (tileX < 7) && (tileY == 12) && (this.direction == 1)) {
                    GameScreen.instance.setPlayerStats(1, 15, 10, 20, 22, 1);
                    break;
                }
                break;
        }
        // random encounter: one chance in a hundred, picked from the monsters of the map
        int rand = ResourceUtil.randRange(1, 100);
        // -1 means no monster. Maps without an entry below keep it, and no battle starts.
        int monsterId = -1;
        // All five conditions must hold: at least 2000 ms have passed on the system clock since
        // GameScreen.instance.popupTimer, the roll equals 50, no dialog is active, state is not 1,
        // and "鬼王" is exactly 0. Any other value of "鬼王" turns encounters off on every map.
        if (((System.currentTimeMillis() - GameScreen.instance.popupTimer) >= 2000) && (rand == 50) && (!GameScreen.instance.dialogActive) && (this.state != 1) && (Npc.flags[Npc.indexOfName("鬼王")] == 0)) {
            // The bounds are passed to ResourceUtil.randRange as written. Maps 6, 9, 11, 14 and 19
            // always give one fixed index: 13, 12, 20, 29 and 32.
            if (curMap == 4) {
                monsterId = ResourceUtil.randRange(0, 3);
            } else if (curMap == 5) {
                monsterId = ResourceUtil.randRange(4, 7);
            } else if (curMap == 6) {
                monsterId = 13;
            } else if ((curMap == 8) || (curMap == 7)) {
                monsterId = ResourceUtil.randRange(12, 15);
            } else if (curMap == 9) {
                monsterId = 12;
            } else if (curMap == 10) {
                // Map 10 first picks one of two pools with a second roll, then an index within
                // that pool. Map 17 does the same.
                if (ResourceUtil.randRange(1, 2) == 1) {
                    monsterId = ResourceUtil.randRange(8, 11);
                } else {
                    monsterId = ResourceUtil.randRange(13, 15);
                }
            } else if (curMap == 11) {
                monsterId = 20;
            } else if ((curMap == 12) || (curMap == 13)) {
                monsterId = ResourceUtil.randRange(24, 27);
            } else if (curMap == 14) {
                monsterId = 29;
            } else if ((curMap == 15) || (curMap == 16)) {
                monsterId = ResourceUtil.randRange(16, 19);
            } else if (curMap == 17) {
                if (ResourceUtil.randRange(1, 2) == 1) {
                    monsterId = ResourceUtil.randRange(21, 23);
                } else {
                    monsterId = ResourceUtil.randRange(29, 31);
                }
            } else if (curMap == 18) {
                // Map 18 draws from the widest span, 18 to 31.
                monsterId = ResourceUtil.randRange(18, 31);
            } else if (curMap == 19) {
                monsterId = 32;
            } else if (curMap == 28) {
                monsterId = ResourceUtil.randRange(32, 35);
            }
            // Only maps 4 to 19 and map 28 reach this with an index. Map 1, the other single-exit
            // maps and any other id start nothing.
            if (monsterId != -1) {
                GameScreen.instance.startBattle(monsterId, -1);
            }
        }
    }

}
