/**
 * Shared game state: health, equipped items, inventory and stats.
 */
public class GameState {

    /** Allocate and initialize all game state arrays. */
    public static void initState() {
        // Must run before reset, which writes into these arrays without checking for null. The
        // item and mail tables start with 10 slots, and the planet arrays get one entry per entry
        // in Assets.planetIds.
        player = null;
        healthCurrent = new int[1];
        healthMax = new int[1];
        selectedWeapon = 0;
        weaponLevels = new byte[4];
        ammo = new int[4];
        equipped = new short[3];
        ores = new short[9];
        itemCount = 0;
        itemIds = new short[10];
        itemCounts = new byte[10];
        // An id of -1 marks an empty item slot. The counts already default to 0.
        for (int i = itemCounts.length - 1; i >= 0; i--) {
            itemIds[i] = -1;
        }
        planetStates = new byte[Assets.planetIds.length];
        attackTimes = new long[Assets.planetIds.length];
        collectTimes = new long[Assets.planetIds.length];

        mailCount = 0;
        mailIds = new int[10];
        mailFlags = new byte[10];
        for (int i = mailFlags.length - 1; i >= 0; i--) {
            mailFlags[i] = -1;
        }
    }

    /** Release all game state resources. */
    public static void clearState() {
        // After this, the methods that index the nulled arrays throw until initState runs again.
        player = null;
        healthCurrent = null;
        healthMax = null;
        weaponLevels = null;
        ammo = null;
        ores = null;
        itemIds = null;
        itemCounts = null;
        planetStates = null;
        attackTimes = null;
        collectTimes = null;
        mailIds = null;
        mailFlags = null;
    }

    /** Reset all game values for a new game. */
    public static void reset() {
        // The health arrays have length 1, so this loop runs only for i = 0.
        for (int i = 0; i >= 0; i--) {
            healthMax[i] = 500;
            healthCurrent[i] = healthMax[i];
        }
        luck = 5;
        for (int i = 2; i >= 0; i--) {
            equipped[i] = -1;
        }
        for (int i = 3; i >= 0; i--) {
            // When bonuses[0] is 4, every weapon starts at its level from Assets.maxLevels.
            // Otherwise every weapon starts at level 1.
            if (SymbolTable.bonuses[0] == 4) {
                weaponLevels[i] = Assets.maxLevels[i];
            } else {
                weaponLevels[i] = 1;
            }
            ammo[i] = 0;
        }
        for (int i = 8; i >= 0; i--) {
            ores[i] = 0;
            // While Game.paused is set, every ore starts at 999, the same cap addOres enforces.
            if (Game.paused) {
                ores[i] = 999;
            }
        }
        // Only the first itemCount item slots and mailCount mail slots are cleared. These loops
        // must run before itemCount and mailCount are zeroed further down.
        for (int i = itemCount - 1; i >= 0; i--) {
            itemIds[i] = -1;
            itemCounts[i] = 0;
        }
        for (int i = Assets.planetIds.length - 1; i >= 0; i--) {
            planetStates[i] = 0;
            attackTimes[i] = 0L;
            collectTimes[i] = 0L;
        }
        for (int i = mailCount - 1; i >= 0; i--) {
            mailIds[i] = 0;
            mailFlags[i] = -1;
        }
        lastItem = -1;
        lastEvent = -1;
        mode = 0;
        defenceLevel = 1;
        shipLevel = 2;
        if (SymbolTable.bonuses[1] == 4) {
            defenceLevel = 8;
        }
        if (SymbolTable.bonuses[2] == 4) {
            shipLevel = 5;
        }
        itemCount = 0;
        mailCount = 0;
        unlockedWeapons = 3;
        selectedWeapon = 1;

        // player is null after initState, so values are pushed only once a sprite is attached.
        if (player != null) {
            player.health = healthCurrent[0];
            player.maxHealth = healthMax[0];
            player.refresh();
        }

    }

    /** Reset max health and push the health values to the player. */
    public static void refresh() {
        // Needs a non-null player. The max health pushed to the player is 500 plus the equipment
        // bonus, for example 500 + 20 + 100 = 620 with items 10 and 14 equipped. Current health is
        // copied unchanged.
        for (int i = 0; i >= 0; i--) {
            healthMax[i] = 500;
        }
        player.health = healthCurrent[0];
        player.maxHealth = healthMax[0] + GameState.maxHealthBonus();
    }

    /** Return the bonus total of equipped items 0-4 (item 22 gives the maximum). */
    public static short attackBonus() {
        // Each of the three equipped slots adds 2 * (id + 1) for ids 0-4, and 10 for id 22. Empty
        // slots (-1) add nothing. For example, {0, 4, 22} gives 2 + 10 + 10 = 22.
        short bonus = 0;
        for (int i = 2; i >= 0; i--) {
            if (equipped[i] >= 0 && equipped[i] <= 4) {
                switch (equipped[i]) {
                case 0:
                    bonus += 2;
                    break;
                case 1:
                    bonus += 4;
                    break;
                case 2:
                    bonus += 6;
                    break;
                case 3:
                    bonus += 8;
                    break;
                case 4:
                    bonus += 10;
                    break;
                }
            } else if (equipped[i] == 22) {
                bonus += 10;
            }
        }
        return bonus;
    }

    /** Return the max health bonus of equipped items 10-14 (item 22 gives the maximum). */
    public static short maxHealthBonus() {
        // Ids 10-14 add 20 * (id - 9) and id 22 adds 100. For example, {12, -1, 22} gives 60 + 100
        // = 160.
        short bonus = 0;
        for (int i = 2; i >= 0; i--) {
            if (equipped[i] >= 10 && equipped[i] <= 14) {
                switch (equipped[i]) {
                case 10:
                    bonus += 20;
                    break;
                case 11:
                    bonus += 40;
                    break;
                case 12:
                    bonus += 60;
                    break;
                case 13:
                    bonus += 80;
                    break;
                case 14:
                    bonus += 100;
                    break;
                }
            } else if (equipped[i] == 22) {
                bonus += 100;
            }
        }
        return bonus;
    }

    /** Return the bonus total of equipped items 5-9 (item 22 gives the maximum). */
    public static byte defenceBonus() {
        // Ids 5-9 add 2 * (id - 4) and id 22 adds 10. The largest possible total, 30, fits in a
        // byte.
        byte bonus = 0;
        for (int i = 2; i >= 0; i--) {
            if (equipped[i] >= 5 && equipped[i] <= 9) {
                switch (equipped[i]) {
                case 5:
                    bonus += 2;
                    break;
                case 6:
                    bonus += 4;
                    break;
                case 7:
                    bonus += 6;
                    break;
                case 8:
                    bonus += 8;
                    break;
                case 9:
                    bonus += 10;
                    break;
                }
            } else if (equipped[i] == 22) {
                bonus += 10;
            }
        }
        return bonus;
    }

    /** Return the bonus total of equipped items 15-19 (item 22 gives the maximum). */
    public static byte luckBonus() {
        // Ids 15-19 add id - 14 and id 22 adds 5, so three slots give at most 15.
        byte bonus = 0;
        for (int i = 2; i >= 0; i--) {
            if (equipped[i] >= 15 && equipped[i] <= 19) {
                switch (equipped[i]) {
                case 15:
                    bonus += 1;
                    break;
                case 16:
                    bonus += 2;
                    break;
                case 17:
                    bonus += 3;
                    break;
                case 18:
                    bonus += 4;
                    break;
                case 19:
                    bonus += 5;
                    break;
                }
            } else if (equipped[i] == 22) {
                bonus += 5;
            }
        }
        return bonus;
    }

    /** Get base value of a specific stat. */
    public static short baseValue(int i) {
        // Uses the current level of weapon i as the lookup value.
        return weaponPower(i, weaponLevels[i]);
    }

    /** Look up stat value from the tuning table. */
    public static short weaponPower(int index, int value) {
        // cases 0-2 have no break: unmatched values fall through to the next case
        switch (index) {
        // A value not matched here continues into the next case. For example, weaponPower(0, 4)
        // returns 85 from case 1, while weaponPower(1, 7) runs through cases 2 and 3 and returns
        // 0. An index outside 0-3 also returns 0.
        case 0:
            if (value == 1)
                return 20;
            if (value == 2)
                return 25;
            if (value == 3)
                return 45;
        case 1:
            if (value == 1)
                return 45;
            if (value == 2)
                return 55;
            if (value == 3)
                return 75;
            if (value == 4)
                return 85;
            if (value == 5)
                return 100;
            if (value == 6)
                return 110;
        case 2:
            if (value == 1)
                return 80;
            if (value == 2)
                return 90;
            if (value == 3)
                return 100;
            if (value == 4)
                return 110;
            if (value == 5)
                return 130;
            if (value == 6)
                return 140;
        case 3:
            if (value == 1)
                return 110;
            if (value == 2)
                return 120;
            if (value == 3)
                return 145;
            if (value == 4)
                return 170;
            if (value == 5)
                return 195;
            if (value == 6)
                return 215;
            break;
        }
        return 0;
    }

    /** Return the rate percentage for the current defence level. */
    public static byte rate() {
        // The percentage falls as the defence level rises, from 95 at level 1 to 35 at level 8,
        // which is the level set when bonuses[1] is 4. Any other level gives 100.
        switch (defenceLevel) {
        case 1:
            return 95;
        case 2:
            return 85;
        case 3:
            return 80;
        case 4:
            return 70;
        case 5:
            return 60;
        case 6:
            return 50;
        case 7:
            return 40;
        case 8:
            return 35;
        }
        return 100;
    }

    /** Find item index in the player's inventory by ID. */
    public static int indexOf(short id) {
        // A linear search of the used slots only; -1 means the id is not held.
        for (int i = itemCount - 1; i >= 0; i--) {
            if (itemIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Add delta to ore i, capped at 999. */
    public static void addOres(int i, int delta) {
        // A result of at most 999 always fits the short cast.
        ores[i] = (short) Math.min(999, ores[i] + delta);
    }

    /** Take delta from ore i, not below 0. */
    public static void spendOres(int i, int delta) {
        ores[i] = (short) Math.max(0, ores[i] - delta);
    }

    /** Add item to player inventory. */
    public static void addItem(short id, int count) {
        // An id already held is stacked onto its existing slot, capped at 99, and no new slot is
        // used.
        for (int i = itemCount - 1; i >= 0; i--) {
            if (itemIds[i] == id) {
                itemCounts[i] = (byte) Math.min(99, itemCounts[i] + count);
                return;
            }
        }
        // A full table grows by 10 slots, for example from 10 to 20, before the new id is appended
        // at index itemCount.
        if (itemCount == itemIds.length) {
            short dstId[] = new short[itemIds.length + 10];
            byte dstCount[] = new byte[itemCounts.length + 10];
            System.arraycopy(itemIds, 0, dstId, 0, itemIds.length);
            System.arraycopy(itemCounts, 0, dstCount, 0, itemCounts.length);
            itemIds = dstId;
            itemCounts = dstCount;
            dstId = null;
            dstCount = null;
        }
        itemIds[itemCount] = id;
        itemCounts[itemCount] = (byte) Math.min(99, count);
        itemCount++;
    }

    /** Remove item from player inventory. Returns true if removed. */
    public static boolean removeItem(short id, int count) {
        // Passing NONE takes the whole stack. A larger stack is decremented. An equal count
        // removes the slot and shifts later entries left so used slots stay contiguous. A smaller
        // stack leaves everything unchanged and returns false.
        for (int i = itemCount - 1; i >= 0; i--) {
            if (itemIds[i] == id) {
                if (count == NONE) {
                    count = itemCounts[i];
                }
                if (itemCounts[i] > count) {
                    itemCounts[i] -= count;
                    return true;
                } else if (itemCounts[i] == count) {
                    for (int j = i; j < itemCount - 1; j++) {
                        itemIds[j] = itemIds[j + 1];
                        itemCounts[j] = itemCounts[j + 1];
                    }
                    itemIds[itemCount - 1] = -1;
                    itemCounts[itemCount - 1] = 0;
                    itemCount--;
                    // The table shrinks by 10 once more than 15 slots are free. The copy keeps
                    // every used slot because itemCount is then below length - 15. For example,
                    // length 30 with 14 items shrinks to 20.
                    if (itemIds.length - itemCount > 15) {
                        short dstId[] = new short[itemIds.length - 10];
                        byte dstCount[] = new byte[itemCounts.length - 10];
                        System.arraycopy(itemIds, 0, dstId, 0, dstId.length);
                        System.arraycopy(itemCounts, 0, dstCount, 0, dstCount.length);
                        itemIds = dstId;
                        itemCounts = dstCount;
                        dstId = null;
                        dstCount = null;
                    }
                    // Clears the remembered item when its stack is removed.
                    if (id == lastItem) {
                        lastItem = -1;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Entity type codes; 2 has no constant here.
     */
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_PLAYER = 1;
    public static final byte TYPE_ENEMY = 3;
    public static final byte TYPE_BOSS = 4;
    public static final byte LEVEL_MAX = 10;

    // 空值标记
    public static final byte NONE = -1;

    public static final byte MODE_FIRST = 1;
    public static final byte MODE_SECOND = 2;

    /**
     * Receives health values from reset and refresh.
     */
    public static Sprite player;
    // 上次事件
    public static byte lastEvent = NONE;

    // 存储当前的健康
    public static int[] healthCurrent;
    // 存储最大的健康
    public static int[] healthMax;
    public static short[] ores;

    // 物品数量
    public static int itemCount;
    // 物品ID索引(get byId)
    public static short[] itemIds;
    // 物品数量对应itemsID索引
    public static byte[] itemCounts;
    public static byte lastItem;

    public static byte unlockedWeapons;

    public static byte selectedWeapon;

    public static byte[] weaponLevels;
    public static byte defenceLevel;
    public static byte shipLevel;
    public static int[] ammo;

    public static byte luck;
    public static short[] equipped;
    public static byte[] planetStates;
    public static long[] attackTimes;
    public static long[] collectTimes;
    public static int mailCount;
    // 邮件ID
    public static int[] mailIds;
    // 邮件标记：未读 1，重要 2
    public static byte[] mailFlags;
    // 连击：攻击动画结束时接着下一段
    public static boolean comboQueued;
    public static byte mode;
}
