/*
 * Loads /sound/<name>.mid as a resource into one MMAPI Player, loops it forever or a given number
 * of times, and starts or stops it on request. Starting happens only while
 * GameScreen.instance.musicOn is set.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer {
    private Player player;

    public MidiPlayer(String resourceName) {
        InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(resourceName).append(".mid").toString());
        // On failure the player stays null; play() and stop() then do nothing.
        try {
            player = Manager.createPlayer(stream, "audio/midi");
            player.setLoopCount(-1);
        } catch (MediaException e) {
        } catch (IOException e) {
        }
    }

    public MidiPlayer(String resourceName, int loopCount) {
        InputStream stream = getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(resourceName).append(".mid").toString());
        try {
            player = Manager.createPlayer(stream, "audio/midi");
            // The count goes to setLoopCount unchanged. Under MMAPI, -1 means endless looping and
            // 0 is rejected with IllegalArgumentException, which these handlers do not catch.
            player.setLoopCount(loopCount);
        } catch (MediaException e) {
        } catch (IOException e) {
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public final void play() {
        // musicOn is read only when play is called. Clearing it later leaves a running player
        // going until stop is called.
        if (GameScreen.instance.musicOn) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }
}
