/*
 * Loads the skill table from a resource into parallel static arrays indexed by skill number. It
 * then serves lookups by name, a text description, icons loaded on demand, and deduction of a
 * skill's costs from the player's stats. Every accessor assumes loadTable has run and that the
 * index is in range.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SkillTable {
    //导出字段
    public static String[] names;
    public static byte[] iconIndex;
    public static byte[] requiredLevels;
    public static byte[] school;
    public static byte[] areaType;
    public static String[] mpCostName;
    public static short[] mpCost;
    public static String[] spCostName;
    public static short[] spCost;
    public static short[] power;
    public static byte[] powerIsPercent;
    //图标
    public static Image[] icons;

    /**
     * File layout: a signed count byte, then per skill name, icon, required level, school, area,
     * MP cost name and value, SP cost name and value, power and percent flag.
     */
    public static void loadTable() {
        try {
            DataInputStream is = new DataInputStream("".getClass().getResourceAsStream("/magic/magic.bin"));
            // A count byte above 127 reads as negative and makes array creation fail, which the
            // catch below only prints.
            byte c = is.readByte();
            icons = new Image[c];
            names = new String[c];
            iconIndex = new byte[c];
            requiredLevels = new byte[c];
            school = new byte[c];
            areaType = new byte[c];
            mpCostName = new String[c];
            mpCost = new short[c];
            spCostName = new String[c];
            spCost = new short[c];
            power = new short[c];
            powerIsPercent = new byte[c];
            for (int i = 0; i < c; i++) {
                names[i] = ResourceUtil.readString(is);
                iconIndex[i] = is.readByte();
                requiredLevels[i] = is.readByte();
                school[i] = is.readByte();
                areaType[i] = is.readByte();
                mpCostName[i] = ResourceUtil.readString(is);
                mpCost[i] = is.readShort();
                spCostName[i] = ResourceUtil.readString(is);
                spCost[i] = is.readShort();
                power[i] = is.readShort();
                powerIsPercent[i] = is.readByte();
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match; returns -1 when the name is absent.
     */
    public static final int indexOfName(String name) {
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    public static String describe(int index) {
        StringBuffer sb = new StringBuffer();
        sb.append("攻击模式:");
        // Area type 0 reads as a single target, and any other value as a group.
        sb.append(areaType[index] == 0 ? "单体攻击" : "群体攻击");
        sb.append("，攻击力:");
        sb.append(power[index]);
        // A flag of 0 is shown with a percent sign, and any other value as points.
        sb.append(powerIsPercent[index] == 0 ? "%," : "点,");
        sb.append("消耗:");
        // A cost whose name is 无 is left out entirely.
        if (!mpCostName[index].equals("无")) {
            sb.append(mpCostName[index]);
            sb.append(' ');
            sb.append(mpCost[index]);
            sb.append("点");
        }
        if (!spCostName[index].equals("无")) {
            sb.append(spCostName[index]);
            sb.append(' ');
            sb.append(spCost[index]);
            sb.append("点");
        }
        return sb.toString();
    }

    public static Image getIcon(int index) {
        if (icons[index] == null) {
            // The icon path is the skill's icon number under /magic/.
            icons[index] = ResourceUtil.loadImage("/magic/" + iconIndex[index]);
        }
        return icons[index];
    }

    public static void applyCost(int index) {
        int i = 0;
        // Cost names double as attribute names, and one that Hero.indexOfAttr does not find
        // charges nothing. A stat below the cost drops to 0 instead of going negative, so 5 MP
        // paying 8 leaves 0.
        if ((i = Hero.indexOfAttr(mpCostName[index])) != -1) {
            GameScreen.playerData.stats[i] -= mpCost[index];
            if (GameScreen.playerData.stats[i] < 0) {
                GameScreen.playerData.stats[i] = 0;
            }
        }
        if ((i = Hero.indexOfAttr(spCostName[index])) != -1) {
            GameScreen.playerData.stats[i] -= spCost[index];
            if (GameScreen.playerData.stats[i] < 0) {
                GameScreen.playerData.stats[i] = 0;
            }
        }
    }
}
