/*
 * Wraps one Mobile Media API player for MIDI resources named by a number and loaded from
 * "/<number>.mid" on the classpath. load replaces any current player and moves the new one to the
 * prefetched state. It keeps the track number, so asking again for the loaded number does nothing.
 * start, pause, rewind, seek and setVolume then act on that single player, and close releases it
 * and clears the track number. Most calls swallow exceptions, so a failing device call leaves the
 * game silent rather than throwing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    private InputStream stream;     // audio input stream
    private Player player;           // Mobile Media API player
    public int currentTrack = -1;     // number of the loaded track
    public int trackType;
    private VolumeControl volumeControl; // volume control
    private String resourcePath;
    private String cachedName;

    /**
     * Reload a file
     */
    public boolean load(int type, int file) {
        // Returning false here keeps a track that is already loaded from restarting. close resets
        // currentTrack to -1, so after a close the same number loads again.
        if (file == currentTrack) {
            return false;
        }
        try {
            // A started player is stopped and deallocated first, because close only deallocates
            // players in the PREFETCHED or UNREALIZED states.
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
                player.deallocate();
            }
            close();

            // create a dataInput stream
            stream = this.getClass().getResourceAsStream("/" + file + ".mid");

            // create a Player instance
            player = Manager.createPlayer(stream, "audio/midi");

            // Realizing and prefetching now means a later start has less work to do before sound
            // begins.
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }

            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }

            // getControl returns null when the device offers no volume control, and setVolume
            // checks for that.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");

            currentTrack = file;
            trackType = type;
            stream = null;
            System.gc();
            return true;
        } catch (Exception e) {
            // On any failure the partly built player is closed, which also resets currentTrack to
            // -1, and load returns false.
            close();
        }
        return false;
    }

    /**
     * Play a sound.
     */
    public void start(int loops) {
        // With no player, or one already playing, start does nothing, so repeated calls never
        // restart a track.
        if (player == null || player.getState() == Player.STARTED) {
            return;
        }

        try {
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }
            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }

            // Set the loop count if one was given
            if (loops != 0) {
                // A loops value of 0 leaves the player's loop count as it is. MMAPI treats -1 as
                // looping forever.
                player.setLoopCount(loops);
            }

            // run player
            player.start();

        } catch (Exception e) {
        }
    }

    /**
     * Pause a sound.
     */
    public void pause() {
        try {
            if (player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Setting time to the beginning of music.
     */
    public void rewind() {
        try {
            if (player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            // rewind leaves the player stopped at time 0, so start must be called to hear it
            // again.
            player.setMediaTime(0);
        } catch (Exception e) {
        }
    }

    /**
     * Set sound level.
     */
    public void setVolume(int volume) {
        try {
            if (volumeControl != null) {
                // The level is scaled by 9, so a volume of 5 becomes 45. VolumeControl clamps the
                // level to 0–100.
                volumeControl.setLevel(volume * 9);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Close a player.
     */
    public void close() {
        if (player == null) {
            return;
        }

        // Only PREFETCHED and UNREALIZED players are deallocated here; a player in any other state
        // goes straight to close.
        if (player.getState() == Player.PREFETCHED) {
            player.deallocate();
        }

        if (player.getState() == Player.UNREALIZED) {
            player.deallocate();
        }

        player.close();
        player = null;
        currentTrack = -1;
        stream = null;
        System.gc();
    }

    public void seek(long seekPos) {
        try {
            // With no player loaded, the exception raised here is caught and its message is
            // printed.
            player.setMediaTime(seekPos);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

    }

    public int getState() {
        if (player == null) {
            // -1 means no player is loaded; otherwise the value is a Player state constant.
            return -1;
        } else {
            return player.getState();
        }

    }
}
