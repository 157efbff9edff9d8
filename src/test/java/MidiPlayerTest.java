/*
 * Checks that MidiPlayer.load returns true when it loads a track, false when that track is already
 * loaded, and true again once close has been called.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MidiPlayerTest {

    @BeforeAll
    static void device() {
        Emulator.device();
    }

    @Test
    void aTrackLoadsOnceAndAgainAfterItsPlayerIsClosed() {
        MidiPlayer midi = new MidiPlayer();
        assertTrue(midi.load(0, 1));
        assertFalse(midi.load(0, 1), "already loaded");
        midi.close();
        assertTrue(midi.load(0, 1));
    }
}
