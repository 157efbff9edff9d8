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
}
