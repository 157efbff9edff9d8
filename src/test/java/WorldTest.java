/*
 * Plays the world through GameCanvas and the emulator: a new game's spawn, health and camera on
 * level 0, walking with the camera until a wall stops the player, quitting through the menu into a
 * fresh new game, and the pause that comes when the canvas is hidden.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The world as GameCanvas drives it: a new game, walking, quitting and pausing. */
class WorldTest extends InGameTest {

    @Test
    void aNewGameLoadsLevelZeroWithThePlayerOnItsSpawn() {
        Sprite player = GameState.player;
        // The player sprite that GameState holds is the very object the renderer keeps at
        // playerIndex.
        assertSame(player, game.renderer.sprites[game.renderer.playerIndex]);
        assertEquals(0, player.spriteId);
        assertEquals(240, player.x);
        assertEquals(560, player.y);
        // the camera centres the player as far as the 480 x 640 map lets it
        assertEquals(120, game.renderer.camera.clampedX);
        assertEquals(320, game.renderer.camera.clampedY);
        assertEquals(500, GameState.healthCurrent[0]);
        assertEquals(500, player.health, "the player carries GameState's health");
    }

    @Test
    void thePlayerWalksEachWayWithTheCameraUntilAWallStopsHim() {
        Emulator.talkThrough(3);
        Sprite player = GameState.player;
        int x = player.x;
        int y = player.y;
        Emulator.hold(Emulator.KEY_6, 5);
        assertTrue(player.x > x, "right");
        assertEquals(player.x - 120, game.renderer.camera.clampedX, "the camera follows");
        Emulator.hold(Emulator.KEY_8, 5);
        assertTrue(player.y > y, "down");
        Emulator.hold(Emulator.KEY_2, 5);
        assertEquals(y, player.y, "up");
        Emulator.hold(Emulator.KEY_4, 100);
        assertEquals(24, player.x, "the left wall stops the player");
        // With the player at x 24, centring would put the camera at 24 - 120, below 0, so it is
        // clamped to 0.
        assertEquals(0, game.renderer.camera.clampedX, "the camera stays on the map");
        assertEquals(3, player.state, "standing");
    }

    @Test
    void aGameQuitThroughTheMenuStartsCleanTheNextTime() {
        Emulator.talkThrough(3);
        // Ore, an item and node 5 are changed here, so the next new game can be checked for its
        // defaults.
        GameState.ores[0] = 99;
        GameState.addItem((short) 20, 1);
        SymbolTable.nodes[5].category = 4;
        Emulator.press(Emulator.LEFT_SOFT);
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.KEY_8);
        }
        Emulator.press(Emulator.KEY_5);
        Emulator.frames(3);
        Emulator.press(Emulator.KEY_8);
        Emulator.press(Emulator.KEY_8);
        Emulator.press(Emulator.KEY_5);
        Emulator.press(Emulator.KEY_2);
        Emulator.press(Emulator.KEY_5);
        // The menu keys above lead to quitting; reaching the title state -5 with its timer at 0
        // confirms it.
        Emulator.waitFor(() -> GameCanvas.currentState == -5 && GameCanvas.stateTimer == 0, "the title");
        assertTrue(!GameCanvas.gameStarted);
        Emulator.press(Emulator.KEY_5);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-6);

        game = Emulator.newGame();
        assertEquals(0, GameState.ores[0]);
        assertEquals(0, GameState.itemCount);
        // A new game resets node 5 to category 1 and empties ore and items, and the opening line,
        // dialog 6, plays again.
        assertEquals(1, SymbolTable.nodes[5].category);
        Emulator.waitFor(() -> game.dialog == 6, "the opening line again");
    }

    @Test
    void hidingThePlayingGamePausesItAndTheLeftSoftKeyResumes() {
        Emulator.talkThrough(3);
        Sprite player = GameState.player;
        int x = player.x;
        // hideNotify then showNotify, as when the game is covered and uncovered, turn play into
        // the pause state -10.
        canvas.hideNotify();
        canvas.showNotify();
        Emulator.waitFor(() -> GameCanvas.currentState == -10, "the pause screen");
        Emulator.press(Emulator.KEY_6);
        Emulator.frames(3);
        assertEquals(-10, GameCanvas.currentState, "other keys leave it paused");
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> GameCanvas.currentState == -7, "play again");
        assertEquals(x, player.x);
        Emulator.hold(Emulator.KEY_6, 3);
        assertTrue(player.x > x, "the player walks again");
    }
}
