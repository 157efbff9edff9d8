import javax.microedition.rms.RecordStoreException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** One game start for a test class; each test plays a new game from the main menu and quits it. */
abstract class InGameTest {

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

    static Waypoint event(int kind, int flags, int priority) {
        Waypoint event = new Waypoint();
        event.kind = (byte) kind;
        event.flags = (short) flags;
        event.priority = priority;
        return event;
    }

    /** Goes to a level as a script's level change does. */
    void goTo(int level) {
        game.handleEvent(event(-3, 0, level), -1, -1);
        Emulator.waitFor(() -> Game.levelId == level && game.state == 41, "level " + level);
    }
}
