import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.rms.RecordStoreException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** One game start for a test class; each test plays a new game from the main menu and quits it. */
abstract class InGameTest {

    /**
     * Static, because one game start serves every test in the class; each test gets its own Game.
     */
    static GameCanvas canvas;
    Game game;

    @BeforeAll
    static void startGame() {
        canvas = Emulator.start();
        Emulator.toMainMenu();
    }

    @AfterAll
    static void endGame() throws RecordStoreException {
        Emulator.stop();
    }

    @BeforeEach
    void newGame() {
        game = Emulator.newGame();
    }

    @AfterEach
    void quit() {
        Emulator.quitToMainMenu();
    }

    /**
     * Builds a bare Waypoint for handleEvent. kind and flags are narrowed to byte and short, so
     * values outside those ranges wrap.
     */
    static Waypoint event(int kind, int flags, int priority) {
        Waypoint event = new Waypoint();
        event.kind = (byte) kind;
        event.flags = (short) flags;
        event.priority = priority;
        return event;
    }

    /** Goes to a level as a script's level change does. */
    void goTo(int level) {
        // The target level rides in the event's priority. State 41 is the state every test here
        // waits on as play.
        game.handleEvent(event(-3, 0, level), -1, -1);
        Emulator.waitFor(() -> Game.levelId == level && game.state == 41, "level " + level);
    }

    /** The sprite an event with this trigger index is about, as the world finds it. */
    Sprite person(int trigger) {
        // The trigger index goes in the event's flags, so findTargetIndex picks the sprite that a
        // script's event would.
        return game.renderer.sprites[game.findTargetIndex(event(0, trigger, 0), -1, -1)];
    }

    /** The first sprite with this id. */
    Sprite sprite(int id) {
        for (int i = 0; i < game.renderer.spriteCount; i++) {
            if (game.renderer.sprites[i].spriteId == id) {
                return game.renderer.sprites[i];
            }
        }
        throw new AssertionError("no sprite " + id);
    }

    /** The sprite has fallen: its death animation plays, or it is gone until it comes back. */
    static boolean down(Sprite sprite) {
        return sprite.state == 0 || sprite.state == 8;
    }

    /** Holds the key towards target on one axis until the player stands there, or the level changes. */
    void walk(boolean across, int target) {
        // Reads the live position on each call, so the wait below sees the player move.
        IntSupplier at = () -> across ? GameState.player.x : GameState.player.y;
        int level = Game.levelId;
        int from = at.getAsInt();
        // Already on target: no key is pressed, so the player does not move.
        if (from == target) {
            return;
        }
        int key = across ? (from < target ? Emulator.KEY_6 : Emulator.KEY_4) : (from < target ? Emulator.KEY_8 : Emulator.KEY_2);
        canvas.keyPressed(key);
        // The walk also ends when the level changes or play leaves state 41, so it stops there and
        // does not wait for a position it can no longer reach.
        Emulator.waitFor(() -> Game.levelId != level || game.state != 41
                || (from < target ? at.getAsInt() >= target : at.getAsInt() <= target), "the walk to " + target);
        canvas.keyReleased(key);
        // Gives the release two frames to take effect before the next walk or press.
        Emulator.frames(2);
    }

    /** Walks up below a target and swings the main gun until it is down. */
    void swingBelow(Sprite target, BooleanSupplier down) {
        walk(true, target.x);
        // Lines up on x first, then stops 30 below the target's y.
        walk(false, target.y + 30);
        // At most 300 swings, so a target that never falls cannot hang the test.
        for (int i = 0; i < 300 && !down.getAsBoolean(); i++) {
            Emulator.press(Emulator.KEY_5);
        }
    }
}
