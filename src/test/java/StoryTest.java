import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The story from a new game to its ending, by keys and the world's own events: the player walks through
 * the doors, speaks to the people and fights where the scripts of SequenceBuilder lead him.
 */
class StoryTest extends InGameTest {

    /** Walks along to y, then across to x; to the top row of doors across first, so as to pass under no other. */
    void to(int x, int y) {
        int level = Game.levelId;
        // y at or below 96 is the top row of doors, where x is walked first.
        boolean top = y <= 96;
        walk(top, top ? x : y);
        // If the first walk changed the level, the player is elsewhere and the second walk is
        // skipped.
        if (Game.levelId == level) {
            walk(!top, top ? y : x);
        }
    }

    /** Walks into the door whose zone ends at x, y (a 32 x 32 square above it), until the next level plays
     * (which may have led on, even back to this one: it was entered from another). */
    void enter(int x, int y) {
        int level = Game.levelId;
        int from = Game.previousLevelId;
        // 16 above the zone's lower edge, inside its 32 x 32 square.
        to(x, y - 16);
        // A changed previousLevelId also counts, for a door that leads back to this level. Play
        // must also have left state 40.
        Emulator.waitFor(() -> (Game.levelId != level || Game.previousLevelId != from) && game.state != 40, "the door's level");
    }

    /** Enters a door and plays on, through what the scripts do, until the game settles in the given level. */
    void door(int x, int y, int level) {
        enter(x, y);
        Emulator.talkThrough(level);
    }

    /** Walks onto a marked floor (a zone without a door) and plays on through the steps it starts. */
    void floor(int x, int y) {
        to(x, y - 16);
        Emulator.talkThrough(Game.levelId);
    }

    /** Walks up below the person with this trigger index and presses 5. */
    void talk(int trigger) {
        Sprite person = person(trigger);
        // Stands 24 below the person before pressing 5.
        to(person.x, person.y + 24);
        Emulator.press(Emulator.KEY_5);
    }

    /** Talks to a person, reads what follows and is back in play. */
    void talkThrough(int trigger) {
        talk(trigger);
        Emulator.talkThrough(Game.levelId);
    }

    static boolean done(int node) {
        return SymbolTable.nodes[node].category == SymbolTable.NODE_DONE;
    }

    /** Fires the special weapon at an enemy, from below it and out of its sight, until it is down. */
    void shoot(Sprite enemy) {
        to(enemy.x, enemy.y + 100);
        // At most 20 shots, so an enemy that does not fall cannot stall the test.
        for (int shot = 0; shot < 20 && !down(enemy); shot++) {
            // The char '1' is key code 49, which KeyMapper turns into game key 1.
            Emulator.press('1');
        }
    }

    void shootTheEnemies() {
        for (int i = 0; i < game.renderer.spriteCount; i++) {
            Sprite enemy = game.renderer.sprites[i];
            if (enemy.spriteId == 21 || enemy.spriteId == 22) {
                shoot(enemy);
            }
        }
    }

    /** Walks up below level 12's object and swings the main gun until it falls; its scene then plays. */
    void downTheObject() {
        Sprite object = sprite(11);
        swingBelow(object, () -> down(object));
    }

    @Test
    void aNewGamePlaysThroughEveryLevelChangeToTheEnding() {
        // the opening, level 3, then home: nodes 1 and 2
        Emulator.talkThrough(3);
        door(240, 96, 0);
        assertTrue(done(2));
        talk(4);
        assertEquals(5, game.dialog, "home's fourth person");
        Emulator.talkThrough(0);
        // station 1: the special weapons (3) and their ammunition (6)
        door(48, 560, 1);
        talkThrough(1);
        talkThrough(2);
        assertTrue(done(3) && done(6));
        door(64, 608, 0);
        // planet 6 after that: node 4, and home marks 7
        door(80, 96, 6);
        assertTrue(done(4));
        door(64, 608, 0);
        assertTrue(done(7));
        // level 10's scene marks 8, its marked floor 9 with an important mail; home marks 11
        door(448, 176, 10);
        assertTrue(done(8));
        floor(240, 96);
        assertTrue(done(9));
        assertEquals(Assets.planetIds.length + 5, GameState.mailIds[GameState.mailCount - 1], "mail 5");
        assertEquals(2, Game.mailIcon);
        door(64, 608, 0);
        assertTrue(done(11));
        // station 2's first person: 12, home 13
        door(432, 560, 2);
        talkThrough(1);
        door(64, 608, 0);
        assertTrue(done(12) && done(13));
        // planet 30: its people hand it over; its ore 5 (one each 15 s) pays station 2 for node 14
        door(400, 96, 30);
        talkThrough(1);
        assertEquals(1, GameState.planetStates[4]);
        // 300000 ms back at one ore each 15 s gives the 20 asserted.
        GameState.collectTimes[4] -= 300000;
        Emulator.frames(2);
        assertEquals(20, GameState.ores[4]);
        door(64, 608, 0);
        door(432, 560, 2);
        talkThrough(1);
        assertTrue(done(14));
        door(64, 608, 0);
        // planet 19's scene: 15, home 16
        door(240, 96, 0);
        assertTrue(done(15) && done(16));
        // station 2 waits for its first person's word (17), then marks 18
        enter(432, 560);
        talk(1);
        Emulator.talkThrough(2);
        assertTrue(done(17) && done(18));
        // home's scene takes the player to station 2's (20), level 12's to level 20 (10, 21)
        door(64, 608, 2);
        assertTrue(done(20));
        door(64, 608, 0);
        // level 12's scene waits for its object to fall, then leads to level 20 (10, 21)
        enter(448, 256);
        // Ten frames give a scene time to start if it would.
        Emulator.frames(10);
        assertTrue(EventScheduler.isIdle() && !done(10), "the scene waits while the object stands");
        downTheObject();
        Emulator.talkThrough(20);
        assertTrue(done(10) && done(21));
        door(64, 608, 0);
        // planet 23's scene starts once its enemies are down (22), home marks 33
        door(320, 96, 23);
        Emulator.frames(10);
        assertTrue(EventScheduler.isIdle() && !done(22), "the scene waits while the enemies stand");
        // The special weapon at its highest level with 99 rounds, so neither its level nor its
        // ammunition limits the shooting.
        GameState.weaponLevels[1] = Assets.maxLevels[1];
        GameState.ammo[1] = 99;
        shootTheEnemies();
        Emulator.talkThrough(0);
        assertTrue(done(22) && done(33));
        // the stations' people: 34, 35, and station 1's third person for 36, which marks 24
        door(48, 560, 1);
        talkThrough(1);
        door(64, 608, 0);
        door(432, 560, 2);
        talkThrough(1);
        door(64, 608, 0);
        enter(48, 560);
        talkThrough(3);
        assertTrue(done(34) && done(35) && done(36) && done(24));
        door(64, 608, 0);
        // level 24's scene: 25; level 29 leads to 31, whose four rooms each set their switch
        door(448, 336, 0);
        assertTrue(done(25));
        door(448, 416, 29);
        door(240, 96, 31);
        // Each room: its door's x on the top row, the level that door leads to, and the x of the
        // room's marked floor at y 320.
        int[][] rooms = { { 80, 32, 320 }, { 160, 33, 240 }, { 240, 34, 320 }, { 320, 35, 240 } };
        for (int[] room : rooms) {
            door(room[0], 96, room[1]);
            floor(room[2], 320);
            // back from the fourth room, level 31's scene: 26, then 24's and home's: 27
            door(64, 608, room[1] == 35 ? 0 : 31);
        }
        // The AND is 1 only if each of the four flags has its low bit set.
        assertEquals(1, SymbolTable.scriptFlags[0] & SymbolTable.scriptFlags[1] & SymbolTable.scriptFlags[2] & SymbolTable.scriptFlags[3]);
        assertTrue(done(26) && done(27));
        // level 42's scene (28) leads to 24's, which marks 29
        door(32, 336, 0);
        assertTrue(done(28) && done(29));
        // home's door to 44 is open now; 44 leads to 45, which marks 30; then 44, 24 (31) and home (32)
        door(32, 256, 44);
        door(240, 96, 0);
        assertTrue(done(30) && done(31) && done(32));
        // the door to 51 is open now: 51, 52, 55, and 56's scene ends the game
        door(32, 176, 52);
        door(240, 96, 55);
        // No door call here; level 56 is waited for directly.
        to(240, 80);
        Emulator.waitFor(() -> Game.levelId == 56, "level 56");
        // Up to 2000 frames, pressing 5 whenever a dialog shows, until state -5 is reached.
        for (int i = 0; i < 2000 && GameCanvas.currentState != -5; i++) {
            if (game.dialog >= 0) {
                Emulator.press(Emulator.KEY_5);
            }
            Emulator.frames(1);
        }
        Emulator.waitFor(() -> GameCanvas.currentState == -5 && GameCanvas.stateTimer == 0, "the title");
        assertEquals(4, GameCanvas.recordStore.loadRecord(3)[0], "the new-game bonuses are won");

        // the next new game starts with them: the weapons at their highest levels, defence 8, ship 5
        Emulator.press(Emulator.KEY_5);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-6);
        game = Emulator.newGame();
        assertEquals(Assets.maxLevels[0], GameState.weaponLevels[0]);
        assertEquals(8, GameState.defenceLevel);
        assertEquals(5, GameState.shipLevel);
    }

    @Test
    void levelTwelveBeforeStationTwosSceneGoesOnThroughPlanetNinesEnemyToThirtyThree() {
        Emulator.talkThrough(3);
        // the README's route up to station 2's scene, with level 10's node 9 and without node 5 (sprite 15's)
        for (int node = 1; node <= 18; node++) {
            // Nodes 1 to 18 are done except 5 and 10, which get category 1, the category a new
            // game gives node 5.
            SymbolTable.nodes[node].category = node == 5 || node == 10 ? 1 : SymbolTable.NODE_DONE;
        }
        goTo(12);
        downTheObject();
        Emulator.talkThrough(12);
        assertTrue(done(10) && !done(21), "the scene stays on level 12 without node 20");
        // home's scene leads to station 2's, which marks 19 after node 10; home then marks 23
        door(64, 608, 2);
        assertTrue(done(19) && !done(20));
        door(64, 608, 0);
        assertTrue(done(23));
        // with nine of item 21 in hand, planet 9's sprite 15 gives the tenth and node 5 at one of its falls
        // (three in ten); it comes back after each; home's scene then marks 33
        GameState.addItem((short) 21, 9);
        GameState.weaponLevels[1] = Assets.maxLevels[1];
        GameState.ammo[1] = 99;
        door(160, 96, 9);
        Sprite enemy = sprite(15);
        // At three in ten per fall, 24 falls all miss with odds of about 0.7^24, roughly 2 in
        // 10000.
        for (int fall = 0; fall < 24 && !done(5); fall++) {
            // A sprite that is down takes no shots, so each round waits for it to be back.
            Emulator.waitFor(() -> !down(enemy), "sprite 15 to come back");
            shoot(enemy);
        }
        assertTrue(done(5));
        Emulator.talkThrough(9);
        door(64, 608, 0);
        assertTrue(done(33));
    }
}
