/*
 * Opens the screen the launcher starts and checks its letter list, its sound playback and the
 * back-key exit. Every sound played here is written to the single SOUND path. Comparing those
 * bytes with a field of the bundled english_alphabet.bin therefore tells which entry played last.
 * global().MusicPlayMode reads 1 while a sound plays and 0 once playback stops.
 */
package com.talmevio.englishalphabet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EnglishAlphabetMainActivityTest extends AppTestBase {
    static final String BASE = APP + "/english_alphabet.bin";
    static final String SOUND = APP + "/Alphabet/EngAlphabet0.mp3";

    private EnglishAlphabetMainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talmevio.englishalphabet");
        // Fails if the launch intent for the package resolves to anything but the main activity.
        assertEquals(EnglishAlphabetMainActivity.class.getName(), launcher.getComponent().getClassName());
        return start(EnglishAlphabetMainActivity.class, launcher);
    }

    private View row(EnglishAlphabetMainActivity main, int i) {
        NoScrollGridView grid = main.findViewById(R.id.gridview_english_alphabet_main_list_content);
        return grid.getChildAt(i);
    }

    @Test
    public void launcherListsTheLettersFromTheBundledFile() {
        EnglishAlphabetMainActivity main = launch();
        NoScrollGridView grid = main.findViewById(R.id.gridview_english_alphabet_main_list_content);
        assertEquals(26, grid.getAdapter().getCount());
        String screen = screen(main);
        assertTrue(screen, screen.contains("/eɪ/\n字母A\n"));
        assertTrue(screen, screen.contains("/zed/\n字母Z\n"));
        ImageView picture = row(main, 25).findViewById(R.id.iv_english_alphabet_main_list_pic);
        // Row 25's picture decodes to a bitmap 96 pixels wide, and the ad container has no
        // children.
        assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ads_english_alphabet_main)).getChildCount());
    }

    @Test
    public void speakerPlaysTheLetterAndPlayAllGoesOnUntilTappedAgain() throws Exception {
        EnglishAlphabetMainActivity main = launch();
        row(main, 1).findViewById(R.id.iv_english_alphabet_main_list_speak).performClick();
        idle(0);
        assertTrue(played(SOUND));
        assertArrayEquals(field(BASE, 0, 2, 0, 1), read(SOUND));
        // While the sound plays, the mode is 1 and that row's speaker shows an animation; after
        // playToEnd both go back.
        assertEquals(1, global().MusicPlayMode);
        assertTrue(row(main, 1).findViewById(R.id.iv_english_alphabet_main_list_speak).getBackground() instanceof AnimationDrawable);
        playToEnd();
        assertEquals(0, global().MusicPlayMode);
        assertFalse(row(main, 1).findViewById(R.id.iv_english_alphabet_main_list_speak).getBackground() instanceof AnimationDrawable);

        View play = main.findViewById(R.id.actionbar_title_english_alphabet_main_play);
        // Play-all starts with entry 0. When that sound ends it moves to entry 1, stays in mode 1
        // and shows the stop selector on the button.
        play.performClick();
        idle(0);
        assertArrayEquals(field(BASE, 0, 2, 0, 0), read(SOUND));
        playToEnd();
        assertArrayEquals(field(BASE, 0, 2, 0, 1), read(SOUND));
        assertEquals(1, global().MusicPlayMode);
        assertEquals(R.drawable.selector_title_music_stop, shadowOf(play.getBackground()).getCreatedFromResId());

        // A second tap stops play-all: the mode returns to 0, the play selector comes back, and
        // ending the player no longer advances, so SOUND still holds entry 1's bytes.
        play.performClick();
        idle(0);
        assertEquals(0, global().MusicPlayMode);
        assertEquals(R.drawable.selector_title_music_play, shadowOf(play.getBackground()).getCreatedFromResId());
        playToEnd();
        assertArrayEquals(field(BASE, 0, 2, 0, 1), read(SOUND));
    }

    @Test
    public void letterOpensItsDetailAndBackTwiceQuicklyLeaves() throws InterruptedException {
        EnglishAlphabetMainActivity main = launch();
        NoScrollGridView grid = main.findViewById(R.id.gridview_english_alphabet_main_list_content);
        // Position 2 opens the detail screen, whose word list includes cat with its phonetics and
        // part of speech.
        grid.performItemClick(row(main, 2), 2, 2);
        EnglishAlphabetShowActivity show = (EnglishAlphabetShowActivity) startNext(main);
        assertTrue(screen(show), screen(show).contains("cat\n/kæt/\nn.\n猫\n"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press shows the exit toast without finishing. After the 2.1-second pause
        // another press still does not finish, and only a second press right after it does, so the
        // exit window is shorter than 2.1 seconds.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.str_main_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2100);  // the app reads the wall clock
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
