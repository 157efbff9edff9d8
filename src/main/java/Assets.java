/**
 * Number tables and resource names: planets, weapon levels, equip slots and the animation files.
 */
public final class Assets {

    // the planets the player can hold (GameState.planetStates, attackTimes, collectTimes), as GameTextStrings.planetNames indices
    public static final byte[] planetIds = { 5, 6, 7, 8, 9 };

    // highest level of the main gun and the three special weapons
    public static final byte[] maxLevels = { 3, 6, 6, 6 };

    // where the three equipped gems sit on the "mineral" image
    public static final int[][] iconOffsets = { { 32, 24 }, { 80, 24 }, { 128, 24 } };

    // sprite ids and the .anj file that animates each of them
    public static final short[] resourceIds = { 0, 2, 3, 10, 11, 12, 13, 15, 21, 22, 60, 61, 62, 110, 111, 112, 113 };
    /**
     * resourceNames[i] is the .anj file for resourceIds[i], so both arrays must keep the same
     * length and order.
     */
    public static final String[] resourceNames = {
        "s0", "s2", "s3", "s10", "s11", "s12", "s13", "s15", "s21", "s22", "s60", "s61", "s62", "s110", "s111", "s112", "s113"
    };
}
