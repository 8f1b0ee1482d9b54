/*
 * Checks the letter-stroke screens, which read the library english_alphabet.bin under APP without
 * any download wait. The grid lists 26 letters, and clicking C opens the show screen with its
 * titles. The speak button writes bytes from the library to temp.mp3 and plays them. Creating the
 * player surface writes and plays temp2.mp4, and the play picture then stays hidden until the
 * surface is clicked.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.R;

import org.junit.Test;

public class EnglishWriteStrokesTest extends AppTestBase {
    /**
     * The files written by the show screen are compared byte for byte with bytes that field reads
     * from this library.
     */
    static final String BASE = APP + "/english_alphabet.bin";
    static final String DIR = APP + "/EnglishWriteStrokes";

    @Test
    public void listsTheBundledLettersAndALetterPlaysItsNameAndStrokes() throws Exception {
        EnglishWriteStrokesMainActivity main = start(EnglishWriteStrokesMainActivity.class);
        GridView letters = main.findViewById(R.id.gridview_english_write_strokes_list_content);
        // There is no wait for downloads, so all 26 letters are listed right after start.
        assertEquals(26, letters.getAdapter().getCount());
        assertTrue(screen(main), screen(main).startsWith("A\nB\nC\n"));
        assertTrue(screen(main), screen(main).endsWith("英文字母笔画\n"));

        letters.performItemClick(letters.getChildAt(2), 2, 2);
        EnglishWriteStrokesShowActivity show = (EnglishWriteStrokesShowActivity) startNext(main);
        assertTrue(screen(show), screen(show).startsWith("大写字母 C\n"));
        assertTrue(screen(show), screen(show).contains("字母笔画 - C"));

        show.findViewById(R.id.iv_english_write_strokes_show_speak).performClick();
        idle(0);
        assertArrayEquals(field(BASE, 1, 5, 0, 8), read(DIR + "/temp.mp3"));
        assertTrue(played(DIR + "/temp.mp3"));

        // The stroke clip is only written and played after the surface is created, so the two
        // checks below follow createSurface.
        createSurface(show.findViewById(R.id.surface_english_write_strokes_show_player_2));
        assertArrayEquals(field(BASE, 1, 4, 0, 10), read(DIR + "/temp2.mp4"));
        assertTrue(played(DIR + "/temp2.mp4"));
        View play = show.findViewById(R.id.iv_english_write_strokes_show_picture_2);
        // While the clip plays the play picture is hidden, and a click on the surface shows it
        // again.
        assertEquals(View.GONE, play.getVisibility());
        show.findViewById(R.id.surface_english_write_strokes_show_player_2).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
