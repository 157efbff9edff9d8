import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs a MIDlet in MicroEmulator without a window, as the README starts the game, and presses
 * its keys. The record store is kept in files under a fresh home, so that a second start reads it.
 */
final class Emulator {

    /**
     * MIDP number-key codes, the character codes of '2', '4', '5', '6' and '8'.
     */
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
    /**
     * The soft keys have negative device codes.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static {
        try {
            // This must run before any MIDlet starts, since the file record store lives under
            // user.home. It runs once per JVM, so every test in it shares this home.
            System.setProperty("user.home", Files.createTempDirectory("program-home").toString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static GameCanvas canvas;
    private static MIDlet midlet;

    /** Starts the MIDlet Main and returns its canvas, once the one started before has ended: the emulator would
     * take the end of an old one for the new one's. */
    static GameCanvas start() {
        GameCanvas before = canvas;
        MIDlet last = midlet;
        waitFor(() -> last == null || MIDletBridge.getMIDletContext(last) == null, "the last game to end");
        run("Main");
        // Comparing with the canvas from before keeps the old game's canvas from being taken as
        // the new one.
        waitFor(() -> current() instanceof GameCanvas && current() != before, "the game's canvas");
        canvas = (GameCanvas) current();
        midlet = MIDletBridge.getCurrentMIDlet();
        return canvas;
    }

    private static Object current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Only a Main has a game screen; the Idle MIDlet gives null.
        return midlet instanceof Main ? Display.getDisplay(midlet).getCurrent() : null;
    }

    /** Ends the running game from the main menu, as its exit does, and forgets what it stored. */
    static void stop() throws RecordStoreException {
        if (canvas.running) {
            settle(-6);
            // -9 set from the main menu is how the game ends the MIDlet.
            GameCanvas.latestState = -9;
            waitFor(() -> !canvas.running, "the MIDlet to end");
        }
        // MIDP returns null when there are no record stores. Deleting "Game" then would throw.
        if (RecordStore.listRecordStores() != null) {
            RecordStore.deleteRecordStore("Game");
        }
    }

    /** Starts a MIDlet that does nothing, for the device (fonts, images, record stores) alone. */
    static void device() {
        run("Emulator$Idle");
    }

    private static void run(String midlet) {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", midlet });
    }

    /** Presses and releases a key (a device key code), then lets the game read it. */
    static void press(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        // Two frames, so the loop has read the key before the caller looks at the state.
        frames(2);
    }

    /** Waits for n frames of the game's loop. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            long t = GameCanvas.lastTime;
            waitFor(() -> GameCanvas.lastTime != t, "a frame");
        }
    }

    static void waitFor(BooleanSupplier condition, String what) {
        // Gives up after 30 seconds: fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                fail(e);
            }
        }
    }

    /** Waits until a front screen has faded in and takes keys. */
    static void settle(int state) {
        // A screen takes keys only when its timer and animation have both run down to 0.
        waitFor(() -> GameCanvas.currentState == state && GameCanvas.stateTimer == 0 && canvas.animTimer == 0,
                "state " + state);
    }

    /** From a fresh start: sound on, through loading and the title, to the main menu. */
    static void toMainMenu() {
        settle(-3);
        press(KEY_5);
        waitFor(() -> GameCanvas.currentState == -5 && GameCanvas.stateTimer == 0, "the title");
        press(KEY_5);
        press(KEY_5);
        settle(-6);
    }

    /** Holds a key down for n frames, then lets it go. */
    static void hold(int code, int n) {
        canvas.keyPressed(code);
        frames(n);
        canvas.keyReleased(code);
        frames(2);
    }

    /** From the main menu: "new game", until level 0 is loaded and plays. */
    static Game newGame() {
        // With a saved game, the cursor starts on "continue" at 0. New game sits at 1.
        if (canvas.selectedIndex == 0) {
            press(KEY_8);
        }
        press(KEY_5);
        // State 41 is play.
        waitFor(() -> GameCanvas.currentState == -7 && GameCanvas.game.state == 41 && Game.levelId == 0, "a new game");
        return GameCanvas.game;
    }

    /** Ends the game as the in-game settings' exit does, and goes on to the main menu. */
    static void quitToMainMenu() {
        // -11 is the save list; the right soft key leaves it without saving.
        if (GameCanvas.currentState == -11) {
            settle(-11);
            press(RIGHT_SOFT);
            waitFor(() -> GameCanvas.currentState == -7 && GameCanvas.game.state == 41, "play");
        }
        // State 44 ends the game and leads to the title. Two presses of 5 go from there to the
        // main menu.
        GameCanvas.game.state = 44;
        waitFor(() -> GameCanvas.currentState == -5 && GameCanvas.stateTimer == 0, "the title");
        press(KEY_5);
        press(KEY_5);
        settle(-6);
    }

    /** Presses 5 through the dialog lines until the level changes to the given one, leaving the save list that
     * a story node brings up unsaved and the page that a service opens, until the game plays there with nothing
     * left to do. */
    static void talkThrough(int level) {
        Game game = GameCanvas.game;
        // The loop is capped at 2000 rounds. If it runs out first, the wait below fails with a
        // timeout.
        for (int i = 0; i < 2000 && !(Game.levelId == level && game.state == 41 && GameCanvas.currentState == -7
                && EventScheduler.isIdle() && !game.saveDue && game.dialog < 0); i++) {
            if (GameCanvas.currentState == -11 && GameCanvas.stateTimer == 0) {
                press(RIGHT_SOFT);
            } else if (game.state == 42) { // a page that a person's service opened
                press(RIGHT_SOFT);
                waitFor(() -> game.state != 42, "the service's page to close");
            } else if (game.dialog >= 0) {
                press(KEY_5);
            }
            frames(1);
        }
        waitFor(() -> Game.levelId == level && game.state == 41 && GameCanvas.currentState == -7, "level " + level);
    }

    /**
     * The emulator makes this MIDlet by name ("Emulator$Idle"), so it must be a public nested
     * class.
     */
    public static class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }
}
