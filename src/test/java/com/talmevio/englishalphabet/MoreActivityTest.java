/*
 * Opens the more screen from the main screen's action bar and checks where each of its rows leads.
 * Row targets are read from the activity's own started-activity queue, while market and share
 * intents are read from the application's queue through appStarted(). The update row depends on
 * the version.txt the server offers. With 1.1.0 it shows str_check_update_new and starts nothing.
 * With 1.2.0 it names the new version and opens the market page.
 */
package com.talmevio.englishalphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talmevio.englishalphabet.learn.EnglishAlphabetLiteActivity;
import com.talmevio.englishalphabet.learn.EnglishHelloChinaMainActivity;
import com.talmevio.englishalphabet.learn.EnglishOral100VideoMainActivity;
import com.talmevio.englishalphabet.learn.EnglishPhoneticLiteActivity;
import com.talmevio.englishalphabet.learn.EnglishReader70PieceMainActivity;
import com.talmevio.englishalphabet.learn.EnglishSongsChildrenMainActivity;
import com.talmevio.englishalphabet.learn.EnglishWriteModelMainActivity;
import com.talmevio.englishalphabet.learn.EnglishWriteStrokesMainActivity;
import com.talmevio.englishalphabet.learn.OxfordPhonicsWorldLiteMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MoreActivityTest extends AppTestBase {

    private MoreActivity more() {
        EnglishAlphabetMainActivity main = start(EnglishAlphabetMainActivity.class);
        main.findViewById(R.id.actionbar_title_english_alphabet_main_more).performClick();
        return (MoreActivity) startNext(main);
    }

    /**
     * Each call takes the next started intent off the application's queue, or returns null when
     * none is left.
     */
    private Intent appStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        MoreActivity more = more();
        // Each pair holds a row id and the activity class a click on that row must start. The rows
        // are clicked in this order, and each check consumes one started intent.
        Object[][] rows = {
                {R.id.rl_english_learn_alphabet_lite, EnglishAlphabetLiteActivity.class},
                {R.id.rl_english_learn_phonetic_lite, EnglishPhoneticLiteActivity.class},
                {R.id.rl_english_learn_oxford, OxfordPhonicsWorldLiteMainActivity.class},
                {R.id.rl_english_read_70_piece, EnglishReader70PieceMainActivity.class},
                {R.id.rl_english_songs_children, EnglishSongsChildrenMainActivity.class},
                {R.id.rl_english_oral_100_video, EnglishOral100VideoMainActivity.class},
                {R.id.rl_english_write_model, EnglishWriteModelMainActivity.class},
                {R.id.rl_english_write_strokes, EnglishWriteStrokesMainActivity.class},
                {R.id.rl_english_hello_china, EnglishHelloChinaMainActivity.class},
                {R.id.settings_rl_about, AboutActivity.class}};
        for (Object[] row : rows) {
            more.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void commentShareAndUpdateGoToTheMarket() throws Exception {
        MoreActivity more = more();
        TextView update = more.findViewById(R.id.settings_tv_check_update);
        assertEquals(more.getString(R.string.str_check_update_new), update.getText().toString());
        more.findViewById(R.id.settings_rl_check_update).performClick();
        // With no newer version on the server, the update row starts nothing.
        assertNull(appStarted());

        more.findViewById(R.id.settings_rl_comment_app).performClick();
        assertEquals("market://details?id=com.talmevio.englishalphabet", appStarted().getDataString());
        more.findViewById(R.id.settings_rl_share_app).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent share = appStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("英语字母 http://www.talmevio.example/", share.getStringExtra(Intent.EXTRA_TEXT));

        // global().onCreate() runs again so the app rereads version.txt while it says 1.2.0. The
        // finally block writes 1.1.0 back even if that start fails, so later tests see the old
        // version.
        write(new File(server.root(), "uploads/MyAndroidApp/EnglishAlphabet/version.txt"), "1.2.0\n");
        try {
            global().onCreate();
            more = more();
        } finally {
            write(new File(server.root(), "uploads/MyAndroidApp/EnglishAlphabet/version.txt"), "1.1.0\n");
        }
        update = more.findViewById(R.id.settings_tv_check_update);
        assertEquals("发现新版本：V1.2.0", update.getText().toString());
        more.findViewById(R.id.settings_rl_check_update).performClick();
        assertEquals("market://details?id=com.talmevio.englishalphabet", appStarted().getDataString());

        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, and the comment row then shows the no-market toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.findViewById(R.id.settings_rl_comment_app).performClick();
        assertEquals(more.getString(R.string.str_no_market), ShadowToast.getTextOfLatestToast());
    }
}
