/*
 * Opens the spoken-sentence video list and checks two things. Scrolling to its bottom grows the
 * list from 10 to 12 entries. Entry 11 opens a listen screen with its sentence, phonetics and
 * meaning, and its play control starts oral12.mp4 under APP.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.BorderScrollView;
import com.talmevio.englishalphabet.R;

import org.junit.Test;

public class EnglishOral100VideoTest extends AppTestBase {

    @Test
    public void listGrowsAtItsBottomAndASentenceOpensAndPlays() {
        EnglishOral100VideoMainActivity main = start(EnglishOral100VideoMainActivity.class);
        waitForDownloads();
        ListView list = main.findViewById(R.id.lv_english_oral_100_video_main_list_mulu);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(screen(main), screen(main).startsWith("Hi\n/haɪ/\n嗨\nHello\n"));
        BorderScrollView scroll = main.findViewById(R.id.sv_english_oral_100_video_main);
        // Scrolling to the full height of the scroll view's child reaches the bottom, which
        // triggers loading the next two entries.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle(100);
        assertEquals(12, list.getAdapter().getCount());

        list.performItemClick(list.getChildAt(11), 11, 11);
        EnglishOral100VideoListenActivity listen = (EnglishOral100VideoListenActivity) startNext(main);
        waitForDownloads();
        assertTrue(screen(listen), screen(listen).contains("See you\n/siː juː/\n回头见\n"));
        tap(listen.findViewById(R.id.english_oral_100_video_video_player), "播放");
        assertTrue(played(APP + "/EnglishOral100Video/oral12.mp4"));
    }
}
