/*
 * Plays a new game onto planet 19, beats its base (sprite 10) down, then checks GameState's
 * per-planet arrays at index 2: the held state, the timed ore income with and without the auto
 * option, an attack that stops the income, and the first person's defence, which makes the planet
 * held again.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Planet 19 (slot 2): its base falls and the planet is held; a held planet yields ore 5 and is attacked now and then. */
class PlanetTest extends InGameTest {

    @BeforeEach
    void landOnPlanet19() {
        Emulator.talkThrough(3);
        goTo(19);
    }

    /** Walks up to the base and swings the main gun until it falls. */
    void takeTheBase() {
        // planetStates[2] turns 1 when the base falls, and that ends the swinging.
        swingBelow(sprite(10), () -> GameState.planetStates[2] == 1);
    }

    @Test
    void theFallenBaseTakesThePlanetAndItsOresGrowByThemselvesWithTheAutoOption() {
        takeTheBase();
        assertEquals(1, GameState.planetStates[2], "held");
        assertEquals(2, GameState.mailIds[GameState.mailCount - 1], "the planet's mail");
        assertEquals(1, Game.mailIcon);
        // Moving the last collection back 60000 ms is 60 s, which is three ore at one per 20 s;
        // the second check shows the collection time moved on.
        GameState.collectTimes[2] -= 60000;
        Emulator.frames(2);
        assertEquals(3, GameState.ores[5], "one of ore 5 each 20 s");
        Emulator.frames(2);
        assertEquals(3, GameState.ores[5], "counted once");

        goTo(0);
        goTo(19);
        assertEquals(5, GameCanvas.musicId, "the held planet's own tune, SequenceBuilder's slot + 3");
        assertEquals(3, sprite(10).type, "the base is the player's own");
        assertEquals(-27, sprite(10).event.kind);
    }

    @Test
    void withTheAutoOptionOffTheOresWaitForThePlanetsPeople() {
        // firstPlay off turns the auto option off, so ore comes only when the planet's people are
        // spoken to.
        GameCanvas.firstPlay = false;
        takeTheBase();
        GameState.collectTimes[2] -= 60000;
        Emulator.frames(2);
        assertEquals(0, GameState.ores[5], "not by themselves");
        walk(false, 192);
        Emulator.press(Emulator.KEY_5);
        assertEquals(3, GameState.ores[5], "handed over by the planet's people");
        GameState.attackTimes[2] = GameCanvas.lastTime;
        Emulator.frames(2);
        assertEquals(1, GameState.planetStates[2], "no attack either");
    }

    @Test
    void aHeldPlanetIsAttackedWhenItsTimeComesUntilItsFirstPersonDefendsIt() {
        takeTheBase();
        // An attack time equal to lastTime makes the attack due at once.
        GameState.attackTimes[2] = GameCanvas.lastTime;
        Emulator.frames(2);
        assertEquals(2, GameState.planetStates[2], "attacked");
        assertEquals(2, GameState.mailIds[GameState.mailCount - 1]);
        assertEquals(2, Game.mailIcon, "an important mail");
        GameState.collectTimes[2] -= 60000;
        Emulator.frames(2);
        assertEquals(0, GameState.ores[5], "no ores while it is attacked");

        SymbolTable.nodes[15].category = 4; // past planet 19's scene, its first person speaks
        goTo(0);
        goTo(19);
        assertEquals(1, sprite(10).type, "the enemy holds the base again");
        // Walking to y 224, then to x 64, reaches the first person, who defends the planet on 5
        // and pushes its next attack later.
        walk(false, 224);
        walk(true, 64);
        Emulator.press(Emulator.KEY_5);
        assertEquals(1, GameState.planetStates[2], "defended, held again");
        assertTrue(GameState.attackTimes[2] > GameCanvas.lastTime, "until a later attack");
    }
}
