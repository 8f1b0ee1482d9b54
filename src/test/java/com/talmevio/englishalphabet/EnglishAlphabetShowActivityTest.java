/*
 * Reaches the letter detail screen by tapping an entry on the main screen. It then checks the
 * heading, the word list, sound playback, the letter picker and the stroke screen. Sounds here are
 * written to EngAlphabet1.mp3, and their bytes are compared with fields of the bundled
 * english_alphabet.bin, so a letter's sound and a word's sound can be told apart.
 */
package com.talmevio.englishalphabet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.talmevio.englishalphabet.learn.EnglishWriteStrokesShowActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EnglishAlphabetShowActivityTest extends AppTestBase {
    static final String BASE = APP + "/english_alphabet.bin";
    static final String SOUND = APP + "/Alphabet/EngAlphabet1.mp3";

    /**
     * Clicking grid position letter opens the detail screen for that letter; the new activity is
     * taken from those that main started.
     */
    private EnglishAlphabetShowActivity show(int letter) {
        EnglishAlphabetMainActivity main = start(EnglishAlphabetMainActivity.class);
        NoScrollGridView grid = main.findViewById(R.id.gridview_english_alphabet_main_list_content);
        grid.performItemClick(grid.getChildAt(letter), letter, letter);
        return (EnglishAlphabetShowActivity) startNext(main);
    }

    @Test
    public void listsTheLettersWordsAndPlaysTheLetterAndAWord() throws Exception {
        EnglishAlphabetShowActivity show = show(1);
        assertEquals("Bb", ((TextView) show.findViewById(R.id.tv_title_english_alphabet_show_alphabet)).getText().toString());
        NoScrollGridView words = show.findViewById(R.id.gridview_english_alphabet_show_list_content);
        // Letter B has three words. The screen text runs: the letter's phonetic line and label,
        // then each word with its phonetics, part of speech and meaning.
        assertEquals(3, words.getAdapter().getCount());
        assertTrue(screen(show), screen(show).startsWith("/biː/\n字母B\nbag\n/bæɡ/\nn.\n包\nball\n"));

        show.findViewById(R.id.iv_english_alphabet_show_speak).performClick();
        idle(0);
        assertTrue(played(SOUND));
        assertArrayEquals(field(BASE, 0, 2, 0, 1), read(SOUND));
        assertTrue(show.findViewById(R.id.iv_english_alphabet_show_speak).getBackground() instanceof AnimationDrawable);
        playToEnd();
        assertEquals(0, global().MusicPlayMode);

        // Child 2 of the word list plays the sound at the deeper path 0,2,0,1,2 and sets the mode
        // back to 1.
        words.getChildAt(2).performClick();
        idle(0);
        assertEquals(1, global().MusicPlayMode);
        assertArrayEquals(field(BASE, 0, 2, 0, 1, 2), read(SOUND));
    }

    @Test
    public void letterPickerSwitchesLetterAndPenOpensItsStrokes() {
        EnglishAlphabetShowActivity show = show(0);
        show.findViewById(R.id.ll_title_english_alphabet_show_alphabet).performClick();
        GridView letters = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gridview_show_all_alphabet_content);
        assertEquals(26, letters.getAdapter().getCount());
        // Picking position 25 in the dialog switches the screen to Z. idle(100) is needed before
        // the heading shows the change.
        letters.performItemClick(null, 25, 25);
        idle(100);
        assertEquals("Zz", ((TextView) show.findViewById(R.id.tv_title_english_alphabet_show_alphabet)).getText().toString());
        assertTrue(screen(show), screen(show).contains("\nzebra\n"));

        // The pen opens the stroke screen for the letter now shown, Z, not for the letter the
        // screen first opened with.
        show.findViewById(R.id.iv_english_alphabet_show_pen).performClick();
        EnglishWriteStrokesShowActivity strokes = (EnglishWriteStrokesShowActivity) startNext(show);
        String screen = screen(strokes);
        assertTrue(screen, screen.contains("大写字母 Z\n"));
        assertTrue(screen, screen.contains("字母笔画 - Z"));
    }
}
