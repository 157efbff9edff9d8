/*
 * Puts a new game on planet level 6 and checks its fights through the shared GameState: the main
 * gun's damage, shown numbers and drops, the reach of a swing and the gem bonuses, an enemy's blow
 * against defence, special-weapon ammunition and the mothership's strike. Each test first talks
 * through the opening to level 3, then places the player beside a chosen sprite and presses keys
 * through Emulator, which waits two frames after each press so the game has read it before the
 * assertions.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Fighting on a planet: level 6, whose enemies 21 and 22 have the strength of planet kind 3. */
class CombatTest extends InGameTest {

    Sprite player;

    @BeforeEach
    void landOnAPlanet() {
        Emulator.talkThrough(3);
        SymbolTable.nodes[2].category = 4; // home is visited: not planet 6's first flight, whose scene holds the player
        goTo(6);
        player = GameState.player;
    }

    /**
     * Places the player straight below the enemy, distance pixels further down the screen, with
     * the given facing; in these tests 0 reaches the enemy and 2 faces away from it.
     */
    void standBelow(Sprite enemy, int distance, int facing) {
        player.x = enemy.x;
        player.y = enemy.y + distance;
        player.facing = (byte) facing;
    }

    @Test
    void theMainGunWoundsAnEnemyUntilItDiesAndLeavesWhatGameBalanceGives() {
        Sprite enemy = sprite(21);
        assertEquals(70, enemy.health);
        standBelow(enemy, 26, 0);
        Emulator.press(Emulator.KEY_5);
        assertEquals(50, enemy.health, "the main gun at level 1 takes 20");
        boolean shown = false;
        for (NumberDisplay number : game.renderer.damageNumbers) {
            shown |= number.active == 1;
        }
        assertTrue(shown, "the damage is shown");
        // From 50 health, three more hits of 20 bring it to zero or below; the bound of 20 presses
        // ends the loop if the enemy never dies.
        for (int i = 0; i < 20 && enemy.health > 0; i++) {
            Emulator.press(Emulator.KEY_5);
        }
        assertTrue(down(enemy), "it dies");
        // GameBalance: a 40% chance of 25 of ore 3, an 8% chance of item 10 and 2% of item 11
        int ores = 0;
        // Summing all nine ores and matching the total to ore 3 proves that no other ore dropped.
        for (int i = 0; i < 9; i++) {
            ores += GameState.ores[i];
        }
        assertEquals(GameState.ores[3], ores);
        assertTrue(ores == 0 || ores == 25);
        for (int i = 0; i < GameState.itemCount; i++) {
            assertTrue(GameState.itemIds[i] == 10 || GameState.itemIds[i] == 11);
        }
    }

    @Test
    void theAttackHitsOnlyWhatItsBoxMeetsAndEquipmentAddsToIt() {
        Sprite enemy = sprite(21);
        standBelow(enemy, 26, 2);
        Emulator.press(Emulator.KEY_5);
        assertEquals(70, enemy.health, "facing away, the swing meets nothing");
        Emulator.frames(6);
        // Item 4 is the fifth-level attack gem, whose description gives attack +10.
        GameState.equipped[0] = 4;
        standBelow(enemy, 26, 0);
        Emulator.press(Emulator.KEY_5);
        assertEquals(40, enemy.health, "20 and 10 of the equipped gem");
    }

    @Test
    void anEnemyThatReachesThePlayerHurtsHimLessHisDefence() {
        // Item 9 is the fifth-level defence gem, +10% defence; 30 less 15% is 25.5, and the
        // expected 475 from 500 means 25 is taken.
        GameState.equipped[0] = 9;
        Sprite enemy = sprite(22);
        standBelow(enemy, 30, 0);
        Emulator.waitFor(() -> GameState.healthCurrent[0] < 500, "the enemy's blow");
        // its power 30, less 5% of defence level 1 and 10% of the gem
        assertEquals(475, GameState.healthCurrent[0]);
        assertEquals(475, player.health);
        assertTrue(player.effectTimer > 0, "a while unharmed after it");
    }

    @Test
    void theSpecialWeaponFiresWhileItsAmmunitionLasts() {
        GameState.ammo[1] = 2;
        Sprite enemy = sprite(21);
        standBelow(enemy, 100, 0);
        Emulator.press('1');
        assertEquals(1, GameState.ammo[1]);
        assertEquals(25, enemy.health, "special weapon 1 at level 1 takes 45");
        Emulator.press('1');
        assertEquals(0, GameState.ammo[1]);
        assertTrue(down(enemy));
        Sprite other = sprite(22);
        standBelow(other, 100, 0);
        Emulator.press('1');
        assertEquals(0, GameState.ammo[1]);
        assertEquals(100, other.health, "nothing fires without ammunition");
    }

    @Test
    void theMothershipStrikesTheScreenAndThenMustRecharge() {
        Sprite base = sprite(10);
        player.x = 240;
        player.y = 200;
        Emulator.frames(2);
        Emulator.press('7');
        // ship level 2: 120
        assertEquals(880, base.health);
        Emulator.press('7');
        assertEquals(880, base.health, "not ready again yet");
    }
}
