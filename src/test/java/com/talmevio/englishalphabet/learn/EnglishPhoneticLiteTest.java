/*
 * Opens the phonetic chart, which is downloaded on first open. It checks symbol taps, the symbol
 * detail screen with its sound and clip, and a group speaker that plays its symbols in turn.
 * Sounds go to EngPhonetic0.mp3 and clips to EngPhonetic1.mp4. Their bytes are compared with
 * fields of Phonetic_base_lite.bin to tell which symbol is active.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.NoScrollGridView;
import com.talmevio.englishalphabet.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EnglishPhoneticLiteTest extends AppTestBase {
    static final String BIN = APP + "/Phonetic/Phonetic_base_lite.bin";
    static final String SOUND = APP + "/Phonetic/EngPhonetic0.mp3";

    /** The chart's views with id, top to bottom: group speakers or symbol grids. */
    private List<View> chart(EnglishPhoneticLiteActivity phonetic, int id) {
        LinearLayout chart = phonetic.findViewById(R.id.ll_english_phonetic_lite_show);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < chart.getChildCount(); i++) {
            // Rows lacking the id are skipped, so index k of the result is the k-th row that has
            // one, not the k-th child.
            View view = chart.getChildAt(i).findViewById(id);
            if (view != null) views.add(view);
        }
        return views;
    }

    private EnglishPhoneticLiteActivity open() {
        EnglishPhoneticLiteActivity phonetic = start(EnglishPhoneticLiteActivity.class);
        waitForDownloads();
        return phonetic;
    }

    @Test
    public void firstOpenDownloadsTheChartAndASymbolOpensWithItsSoundAndClips() throws Exception {
        EnglishPhoneticLiteActivity phonetic = open();
        assertTrue(screen(phonetic), screen(phonetic).startsWith("✽✽✽ 元音 ✽✽✽\n单元音 • 长元音\n/iː/\n/ɑː/\n/uː/\n"
                + "单元音 • 短元音\n/ɪ/\n/æ/\n✽✽✽ 辅音 ✽✽✽\n爆破音 • 清辅音\n/p/\n"));

        // Grid 0 holds the long vowels /iː/, /ɑː/ and /uː/. Position 1 is /ɑː/: its sound is field
        // 0,2,0,0,0,1, and the tap also opens its detail screen.
        NoScrollGridView longVowels = (NoScrollGridView) chart(phonetic, R.id.gridview_list_content).get(0);
        longVowels.performItemClick(longVowels.getChildAt(1), 1, 1);
        idle(0);
        assertArrayEquals(field(BIN, 0, 2, 0, 0, 0, 1), read(SOUND));
        EnglishPhoneticLiteShowActivity show = (EnglishPhoneticLiteShowActivity) startNext(phonetic);
        assertEquals("/ɑː/", ((TextView) show.findViewById(R.id.tv_phonetic_lite_show_name)).getText().toString());

        // The first sound is ended before the detail screen's speaker replays the same field.
        playToEnd();
        show.findViewById(R.id.iv_phonetic_lite_show_speak).performClick();
        idle(0);
        assertEquals(1, global().MusicPlayMode);
        assertArrayEquals(field(BIN, 0, 2, 0, 0, 0, 1), read(SOUND));

        // Creating the clip surface unpacks field 0,4,0,0,0,1 to the clip path and plays it. The
        // play icon stays visible until it is clicked.
        createSurface(show.findViewById(R.id.surface_phonetic_lite_kx1));
        String clip = APP + "/Phonetic/EngPhonetic1.mp4";
        assertArrayEquals(field(BIN, 0, 4, 0, 0, 0, 1), read(clip));
        assertTrue(played(clip));
        View play = show.findViewById(R.id.iv_phonetic_lite_kx_play1);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
    }

    @Test
    public void aGroupsSpeakerPlaysItsSymbolsInTurnAndStopsAtItsEnd() throws Exception {
        EnglishPhoneticLiteActivity phonetic = open();
        // Speaker 1 belongs to the short vowels, listed as /ɪ/ then /æ/. It plays them in that
        // order and colours the symbol now playing with DefaultPySelectColor.
        chart(phonetic, R.id.iv_english_phonetic_lite_title_speak).get(1).performClick();
        idle(0);
        assertArrayEquals(field(BIN, 0, 2, 0, 0, 1, 0), read(SOUND));
        playToEnd();
        assertArrayEquals(field(BIN, 0, 2, 0, 0, 1, 1), read(SOUND));
        NoScrollGridView shortVowels = (NoScrollGridView) chart(phonetic, R.id.gridview_list_content).get(1);
        TextView symbol = shortVowels.getChildAt(1).findViewById(R.id.tv_english_phonetic_lite_one_word_py);
        assertEquals(global().DefaultPySelectColor, symbol.getCurrentTextColor());
        // After the group's last symbol the speaker stops with mode 0 instead of going on to the
        // consonants, so SOUND keeps the last symbol's bytes.
        playToEnd();
        assertEquals(0, global().MusicPlayMode);
        assertArrayEquals(field(BIN, 0, 2, 0, 0, 1, 1), read(SOUND));
    }
}
