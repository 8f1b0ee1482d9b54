/*
 * Checks the writing-model screens against the served content. On a first open the list downloads
 * with three words, and the third row opens a screen that plays write3.mp4. An open after the
 * local version.txt is deleted still lists all three from the files already downloaded.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.R;

import org.junit.Test;

import java.io.File;

public class EnglishWriteModelTest extends AppTestBase {

    @Test
    public void firstOpenListsTheModelsAndOnePlays() {
        EnglishWriteModelMainActivity main = start(EnglishWriteModelMainActivity.class);
        waitForDownloads();
        ListView list = main.findViewById(R.id.lv_english_write_model_main_list_mulu);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(screen(main), screen(main).startsWith("Apple\n苹果\nBook\n书\nCat\n猫\n"));

        // Position 2 is the third row, Cat, and the checks that follow expect its text and
        // write3.mp4.
        list.performItemClick(list.getChildAt(2), 2, 2);
        EnglishWriteModelListenActivity listen = (EnglishWriteModelListenActivity) startNext(main);
        waitForDownloads();
        assertTrue(screen(listen), screen(listen).contains("Cat\n"));
        tap(listen.findViewById(R.id.english_write_model_video_player), "播放");
        assertTrue(played(APP + "/EnglishWriteModel/write3.mp4"));
    }

    @Test
    public void aBookLeftWithoutItsVersionFileOpensAsItIs() {
        EnglishWriteModelMainActivity main = start(EnglishWriteModelMainActivity.class);
        waitForDownloads();
        close(main);
        // Only version.txt is deleted and the downloaded library stays, so the next open has local
        // data but no version to compare.
        assertTrue(new File(APP + "/EnglishWriteModel/version.txt").delete());
        main = start(EnglishWriteModelMainActivity.class);
        // No waitForDownloads here: the three rows are present right after start.
        assertEquals(3, ((ListView) main.findViewById(R.id.lv_english_write_model_main_list_mulu)).getAdapter().getCount());
    }
}
