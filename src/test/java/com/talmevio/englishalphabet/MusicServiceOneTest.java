/*
 * Starts MusicServiceOne on a sound placed in the shared app state, then checks its broadcasts and
 * play mode over one full play and one play stopped midway. The sound path is put at position 0 of
 * MusicPlayNameOne with MusicCurrPlayPosition at 0, and the test checks that this path is played.
 */
package com.talmevio.englishalphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MusicServiceOneTest extends AppTestBase {

    /** "music,play_mode" of each broadcast the service sent. */
    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.talmevio.englishalphabet.musicserviceone".equals(intent.getAction())) {
                sent.add(intent.getIntExtra("music", -1) + "," + intent.getIntExtra("play_mode", -1));
            }
        }
        return sent;
    }

    @Test
    public void broadcastsStartFinishAndStop() {
        Application app = RuntimeEnvironment.getApplication();
        String sound = APP + "/one.mp3";
        global().MusicCurrPlayPosition = 0;
        global().MusicPlayNameOne[0] = sound;
        // The play_mode 9 comes back unchanged in every broadcast, so each entry ends in ,9.
        Intent intent = new Intent(app, MusicServiceOne.class).putExtra("play_mode", 9);

        app.startService(intent);
        idle(0);
        assertTrue(played(sound));
        assertEquals(1, global().MusicPlayMode);
        assertEquals(List.of("0,9"), broadcasts());
        // The service sends music 0 when playback starts and music 1 when the sound ends, with the
        // mode dropping back to 0.
        playToEnd();
        assertEquals(0, global().MusicPlayMode);
        assertEquals(List.of("0,9", "1,9"), broadcasts());

        app.startService(intent);
        idle(0);
        // Stopping the service mid-play sends music 2 and leaves the mode at 0.
        app.stopService(intent);
        idle(0);
        assertEquals(0, global().MusicPlayMode);
        assertEquals(List.of("0,9", "1,9", "0,9", "2,9"), broadcasts());
    }
}
