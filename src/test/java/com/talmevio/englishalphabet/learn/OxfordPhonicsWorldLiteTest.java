/*
 * Checks the phonics book module against the served book content. The main screen shows one book
 * at a time, with arrows to step between them, and its cover opens the contents. A lesson picked
 * there downloads and shows its words, phrases and video, saving audio, video and an image into
 * DIR under numeric names. Other tests open a book whose version.txt is missing, retry after a
 * failed download, open a local file that is no library, start a lesson without its book, and set
 * the progress bar to a max of zero. The failed-download test renames the served base library and
 * puts it back in a finally block.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.MyProgress;
import com.talmevio.englishalphabet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class OxfordPhonicsWorldLiteTest extends AppTestBase {
    /**
     * The checks on played files, saved images and version.txt all look in this local folder.
     */
    static final String DIR = APP + "/OxfordPhonicsWorld";

    @Test
    public void bookCoverOpensItsContentsAndALessonItsWordsPhrasesAndVideo() throws Exception {
        OxfordPhonicsWorldLiteMainActivity main = start(OxfordPhonicsWorldLiteMainActivity.class);
        waitForDownloads();
        assertTrue(screen(main), screen(main).startsWith("1\nBook 1\n字母\n"));
        main.findViewById(R.id.iv_oxford_phonics_world_lite_main_right).performClick();
        assertTrue(screen(main), screen(main).startsWith("2\nBook 2\n短元音\n"));
        // Stepping back to book 1 is needed because the cover click below is expected to open book
        // 1's contents.
        main.findViewById(R.id.iv_oxford_phonics_world_lite_main_left).performClick();

        main.findViewById(R.id.iv_oxford_phonics_world_lite_main_pic).performClick();
        OxfordPhonicsWorldLiteMuluActivity contents = (OxfordPhonicsWorldLiteMuluActivity) startNext(main);
        assertTrue(screen(contents), screen(contents).startsWith("Unit 1 Aa to Dd\nAa Bb 字母Aa Bb\nCc Dd 字母Cc Dd\n"
                + "Unit 2 Ee to Ff\nEe Ff 字母Ee Ff\n"));
        // The contents end with a line naming the numbered book.
        assertTrue(screen(contents), screen(contents).endsWith("1. Book 1 字母\n"));

        LinearLayout units = contents.findViewById(R.id.ll_oxford_phonics_world_lite_mulu);
        // The grid inside the child at index 1 is clicked at item 1, which the lesson checks below
        // show to be the Cc Dd lesson.
        GridView unit1 = units.getChildAt(1).findViewById(R.id.gridview_list_content);
        unit1.performItemClick(unit1.getChildAt(1), 1, 1);
        OxfordPhonicsWorldLiteShowActivity lesson = (OxfordPhonicsWorldLiteShowActivity) startNext(contents);
        waitForDownloads();
        String screen = screen(lesson);
        // Each word row shows the word, its phonetics, its part of speech and its meaning, in that
        // order.
        assertTrue(screen, screen.contains("cat\n/kæt/\nn.\n猫\ndog\n/dɒg/\nn.\n狗\n"));
        assertTrue(screen, screen.contains("a red cat\n一只红色的猫\nmy dog\n我的狗\n"));
        assertTrue(screen, screen.contains("Cc Dd\n字母Cc Dd\n"));

        // Served files of this lesson; the local audio copies must match them byte for byte.
        String served = server.root() + "/uploads/englishlearn/Oxford Phonics World/Book1/L2/";
        lesson.findViewById(R.id.actionbar_title_oxford_phonics_world_lite_show_speak).performClick();
        idle(0);
        assertTrue(played(DIR + "/00000000000100020000.mp3"));
        // The saved lesson audio must be an exact copy of lesson.mp3, so nothing was cut short or
        // changed.
        assertArrayEquals(read(served + "lesson.mp3"), read(DIR + "/00000000000100020000.mp3"));
        ListView words = lesson.findViewById(R.id.lv_oxford_lite_list_main_words_show);
        // Row 1 is dog, and its speaker saves dog.mp3 under a name of its own in DIR.
        words.getChildAt(1).findViewById(R.id.iv_oxford_lite_show_word_speak).performClick();
        idle(0);
        assertArrayEquals(read(served + "dog.mp3"), read(DIR + "/00000000000100040001.mp3"));
        assertTrue(played(DIR + "/00000000000100040001.mp3"));

        StandardGSYVideoPlayer player = lesson.findViewById(R.id.video_oxford_phonics_world_lite_player);
        tap(player, "播放");
        assertTrue(played(DIR + "/00000000000100000000.mp4"));
        // The image file must exist once the lesson has opened, although the test never shows it.
        assertTrue(new File(DIR + "/00000000000100010000.png").exists());
    }

    @Test
    public void aBookLeftWithoutItsVersionFileOpensAsItIs() {
        OxfordPhonicsWorldLiteMainActivity main = start(OxfordPhonicsWorldLiteMainActivity.class);
        waitForDownloads();
        close(main);
        // Only version.txt is removed; the open that follows must still show book 1 without
        // waiting for downloads.
        assertTrue(new File(DIR, "version.txt").delete());
        main = start(OxfordPhonicsWorldLiteMainActivity.class);
        assertTrue(screen(main), screen(main).startsWith("1\nBook 1\n字母\n"));
    }

    @Test
    public void aFailedBookDownloadIsFetchedAgainOnTheNextOpen() {
        File bin = new File(server.root(), "uploads/englishlearn/Oxford Phonics World/Oxford_Phonics_World_base.bin");
        File away = new File(bin.getParent(), "away.bin");
        // With the base library renamed, the server answers 404, and the first open ends with the
        // activity finishing.
        assertTrue(bin.renameTo(away));
        try {
            OxfordPhonicsWorldLiteMainActivity main = start(OxfordPhonicsWorldLiteMainActivity.class);
            waitUntil(main::isFinishing);
        } finally {
            away.renameTo(bin);
        }
        // This second open must download again and show book 1, so the failed download left
        // nothing that stops a retry.
        OxfordPhonicsWorldLiteMainActivity main = start(OxfordPhonicsWorldLiteMainActivity.class);
        waitForDownloads();
        assertTrue(screen(main), screen(main).startsWith("1\nBook 1\n字母\n"));
    }

    @Test
    public void aLocalFileThatIsNoLibraryShowsTheOpenErrorAndIsCleared() throws Exception {
        // Version 1 matches the served version, so no download happens and the plain-text .bin is
        // opened as it stands.
        write(new File(DIR, "version.txt"), "1\n");
        write(new File(DIR, "Oxford_Phonics_World_base.bin"), "no library");
        OxfordPhonicsWorldLiteMainActivity main = start(OxfordPhonicsWorldLiteMainActivity.class);
        assertEquals(main.getString(R.string.str_open_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DIR).exists());
    }

    @Test
    public void aLessonOpenedWithoutItsBookShowsTheOpenErrorAndGoesBack() {
        // Started directly with no book in DIR, the lesson screen shows the open error and stays
        // until back is pressed.
        OxfordPhonicsWorldLiteShowActivity lesson = start(OxfordPhonicsWorldLiteShowActivity.class);
        assertEquals(lesson.getString(R.string.str_open_error), ShadowToast.getTextOfLatestToast());
        lesson.onBackPressed();
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void theBooksProgressBarTakesAnEmptyCount() {
        OxfordPhonicsWorldLiteMainActivity main = start(OxfordPhonicsWorldLiteMainActivity.class);
        waitForDownloads();
        MyProgress bar = main.findViewById(R.id.progress_oxford_phonics_lite_world_main);
        // A max of 0 followed by progress 0 has to go through, and reading the progress back has
        // to give 0.
        bar.setMax(0);
        bar.setProgress(0);
        assertEquals(0, bar.getProgress());
    }
}
