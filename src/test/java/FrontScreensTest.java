/*
 * Drives the menus a player meets before play, from the sound prompt and title to the main menu's
 * help, about, settings and exit screens, and checks that settings and stores outlast a restart.
 * Each test starts a fresh MIDlet and, after it, Emulator.stop ends it and deletes the record
 * store Game, so no test sees another's saves; with no save the main menu's cursor begins at 1,
 * and each count of 8 presses is taken from there.
 */
import javax.microedition.rms.RecordStoreException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The front screens as a player meets them: sound prompt, title, main menu and its screens. */
class FrontScreensTest {

    GameCanvas canvas;

    @BeforeEach
    void startGame() {
        canvas = Emulator.start();
    }

    @AfterEach
    void endGame() throws RecordStoreException {
        Emulator.stop();
    }

    @Test
    void soundPromptLeadsThroughTheTitleToAMainMenuWithoutContinue() {
        // The prompt takes 6 for sound off and 4 for sound on, then 5 to go on.
        Emulator.settle(-3);
        Emulator.press(Emulator.KEY_6);
        assertFalse(GameCanvas.soundOn);
        Emulator.press(Emulator.KEY_4);
        assertTrue(GameCanvas.soundOn);
        Emulator.press(Emulator.KEY_5);
        Emulator.waitFor(() -> GameCanvas.currentState == -5 && GameCanvas.stateTimer == 0, "the title");
        assertTrue(GameCanvas.game != null, "the world is made after loading");
        Emulator.press(Emulator.KEY_5);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-6);
        // no saved game: the cursor starts below "continue" and cannot reach it
        assertEquals(1, canvas.selectedIndex);
        Emulator.press(Emulator.KEY_2);
        assertEquals(1, canvas.selectedIndex);
        Emulator.press(Emulator.KEY_8);
        assertEquals(2, canvas.selectedIndex);
    }

    @Test
    void helpScrollsAndAboutOpensAndBothGoBack() {
        Emulator.toMainMenu();
        // Two moves down from 1 select entry 3, which opens the help screen.
        Emulator.press(Emulator.KEY_8);
        Emulator.press(Emulator.KEY_8);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(1);
        Emulator.press(Emulator.KEY_8);
        Emulator.frames(3);
        assertTrue(canvas.scrollY > 0, "the help text scrolls down");
        // 2 takes the speed back down, then up
        Emulator.press(Emulator.KEY_2);
        Emulator.press(Emulator.KEY_2);
        Emulator.waitFor(() -> canvas.scrollY == 0, "the help text back at its top");
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.settle(-6);

        // One more move selects entry 4, the about screen, and leaving it returns the cursor to
        // that same entry.
        Emulator.press(Emulator.KEY_8);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(4);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.settle(-6);
        assertEquals(4, canvas.selectedIndex);
    }

    @Test
    void settingsSaveTheVolumeOnlyWhenConfirmed() {
        Emulator.toMainMenu();
        // One move down selects the settings, where the volume starts at 6 and each press of 4
        // lowers it by one.
        Emulator.press(Emulator.KEY_8);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(2);
        assertEquals(6, GameCanvas.soundVolume);
        Emulator.press(Emulator.KEY_4);
        Emulator.press(Emulator.KEY_4);
        assertEquals(4, GameCanvas.soundVolume);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-6);
        // Record 1 of the store holds the volume in its first byte.
        assertEquals(4, GameCanvas.recordStore.loadRecord(1)[0]);

        // The cursor is still on settings, so 5 opens them again; 6 raises the volume, but the
        // right soft key leaves without writing it.
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(2);
        Emulator.press(Emulator.KEY_6);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.settle(-6);
        assertEquals(4, GameCanvas.recordStore.loadRecord(1)[0], "back does not save");
    }

    @Test
    void exitAsksFirstAndYesEndsTheMidlet() {
        Emulator.toMainMenu();
        // Four moves from 1 select entry 5, exit, which first brings up a question screen.
        for (int i = 0; i < 4; i++) {
            Emulator.press(Emulator.KEY_8);
        }
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-8);
        // Confirming the first choice goes back to the main menu; 2 moves to the other choice,
        // which ends the MIDlet.
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-6);
        Emulator.press(Emulator.KEY_5);
        Emulator.settle(-8);
        Emulator.press(Emulator.KEY_2);
        Emulator.press(Emulator.KEY_5);
        Emulator.waitFor(() -> !canvas.running, "the MIDlet to end");
    }

    @Test
    void settingsAndStoresSurviveARestart() {
        Emulator.toMainMenu();
        GameCanvas.soundVolume = 9;
        GameCanvas.settingsData[0] = 9;
        GameCanvas.recordStore.saveRecord(1, GameCanvas.settingsData);
        // Setting latestState to -9 ends the MIDlet as Emulator.stop does; the store was written
        // just before.
        GameCanvas.latestState = -9;
        Emulator.waitFor(() -> !canvas.running, "the MIDlet to end");

        // The new start keeps the same temporary home and file record stores, so it reads what the
        // first run saved.
        canvas = Emulator.start();
        Emulator.toMainMenu();
        assertEquals(9, GameCanvas.soundVolume);
        assertArrayEquals(new byte[] { 1, 1, 1, 1, 1 }, GameCanvas.recordStore.loadRecord(3));
        assertEquals(3, GameCanvas.recordStore.recordCount());
    }
}
