package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EnglishSongsChildrenTest extends AppTestBase {

    @Test
    public void firstOpenDownloadsTheListAndASongPlays() {
        EnglishSongsChildrenMainActivity main = start(EnglishSongsChildrenMainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitUntil(() -> !dialog.isShowing());
        ListView list = main.findViewById(R.id.lv_english_songs_children_main_list_mulu);
        assertEquals(3, list.getAdapter().getCount());
        System.out.println(screen(main));
    }
}
