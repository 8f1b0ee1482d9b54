/*
 * Opens the Hello China list, which fills from downloaded data. The tests check that the list
 * loads more entries at its bottom, that an entry opens its listen screen and plays its video, and
 * that a server without a version file leaves the downloaded list in place.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.BorderScrollView;
import com.talmevio.englishalphabet.R;

import org.junit.Test;

import java.io.File;

public class EnglishHelloChinaTest extends AppTestBase {

    @Test
    public void listGrowsAtItsBottomAndAnItemOpensAndPlays() {
        EnglishHelloChinaMainActivity main = start(EnglishHelloChinaMainActivity.class);
        waitForDownloads();
        ListView list = main.findViewById(R.id.lv_english_hello_china_main_list_mulu);
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(screen(main), screen(main).startsWith("The Great Wall\n长城\nTea\n茶\n"));
        BorderScrollView scroll = main.findViewById(R.id.sv_english_hello_china_main);
        // Scrolling to the content's full height reaches the bottom and loads two more entries,
        // taking the count from 10 to 12.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle(100);
        assertEquals(12, list.getAdapter().getCount());

        // Entry 11, the twelfth, opens its listen screen, and the play control there starts
        // hello12.mp4 under APP.
        list.performItemClick(list.getChildAt(11), 11, 11);
        EnglishHelloChinaListenActivity listen = (EnglishHelloChinaListenActivity) startNext(main);
        waitForDownloads();
        assertTrue(screen(listen), screen(listen).contains("Dragon\n龙\n"));
        tap(listen.findViewById(R.id.english_hello_china_video_player), "播放");
        assertTrue(played(APP + "/EnglishHelloChina/hello12.mp4"));
    }

    @Test
    public void anUnreadableServerVersionKeepsTheDownloadedList() {
        EnglishHelloChinaMainActivity main = start(EnglishHelloChinaMainActivity.class);
        waitForDownloads();
        close(main);
        File version = new File(server.root(), "uploads/englishlearn/EnglishHelloChina/version.txt");
        File away = new File(version.getParent(), "away.txt");
        // version.txt is renamed away so the server has none when the screen reopens; the finally
        // block renames it back.
        assertTrue(version.renameTo(away));
        try {
            main = start(EnglishHelloChinaMainActivity.class);
        } finally {
            away.renameTo(version);
        }
        // The list still has its 10 entries, and the local version.txt is kept.
        assertEquals(10, ((ListView) main.findViewById(R.id.lv_english_hello_china_main_list_mulu)).getAdapter().getCount());
        assertTrue(new File(APP + "/EnglishHelloChina/version.txt").exists());
    }
}
