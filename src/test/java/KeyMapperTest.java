/*
 * Checks that KeyMapper.mapKeyCode turns each device code in a table into its game key, and that
 * it passes any other code through unchanged.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class KeyMapperTest {

    @Test
    void softKeysArrowsAndDigitsBecomeTheGameKeys() {
        // Each pair is a device code, then the game key it should give; the digit characters give
        // their own digit, so 53 gives 5.
        int[][] codes = {
            { -6, 10 }, { -7, 11 }, { -5, 5 }, { 53, 5 },
            { -1, 2 }, { 50, 2 }, { -2, 8 }, { 56, 8 }, { -3, 4 }, { 52, 4 }, { -4, 6 }, { 54, 6 },
            { 42, 12 }, { 35, 13 }, { 48, 0 }, { 49, 1 }, { 51, 3 }, { 55, 7 }, { 57, 9 },
        };
        for (int[] code : codes) {
            assertEquals(code[1], KeyMapper.mapKeyCode(code[0]), "device key " + code[0]);
        }
        assertEquals(99, KeyMapper.mapKeyCode(99), "other keys pass unchanged");
    }
}
