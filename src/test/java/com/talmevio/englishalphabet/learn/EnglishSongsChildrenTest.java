/*
 * Runs the children's songs screens under Robolectric against the files in the served folder. The
 * tests cover a first open that downloads and plays a song, a second open at the same version and
 * a new served version, no network, a library missing on the server, and a local library that
 * cannot be opened. Tests that change version.txt or rename the .bin in the served folder put it
 * back in a finally block, so later tests see the usual served content again.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The songs module, and the version check and error paths that every downloading module shares. */
public class EnglishSongsChildrenTest extends AppTestBase {
    /**
     * Local folder of the module; the checks on version.txt, old.mp4 and the played song path all
     * look here.
     */
    static final String DIR = APP + "/EnglishSongsChildren";

    /**
     * Path of a file in the served tree below server.root(); changing a file here changes what the
     * next open downloads.
     */
    private File served(String name) {
        return new File(server.root(), "uploads/englishlearn/EnglishSongsChildren/" + name);
    }

    private ListView songs(EnglishSongsChildrenMainActivity main) {
        return main.findViewById(R.id.lv_english_songs_children_main_list_mulu);
    }

    @Test
    public void firstOpenDownloadsTheListAndASongPlaysAndTurns() {
        EnglishSongsChildrenMainActivity main = start(EnglishSongsChildrenMainActivity.class);
        waitForDownloads();
        assertEquals(3, songs(main).getAdapter().getCount());
        // Passing the screen text as the message shows the whole screen when the check fails; each
        // row gives the English title, then the Chinese one.
        assertTrue(screen(main), screen(main).startsWith("Hello Song\n你好歌\nABC Song\n字母歌\n"));

        // Position 1 is the second row, and the check below expects song2.mp4 for it.
        songs(main).performItemClick(songs(main).getChildAt(1), 1, 1);
        EnglishSongsChildrenListenActivity listen = (EnglishSongsChildrenListenActivity) startNext(main);
        // The listen screen downloads too, so the test waits again before tapping the player.
        waitForDownloads();
        StandardGSYVideoPlayer player = listen.findViewById(R.id.english_songs_children_video_player);
        tap(player, "播放");
        assertTrue(played(DIR + "/song2.mp4"));

        player.getFullscreenButton().performClick();
        // Order matters here: fullscreen asks for landscape, the first back press leaves
        // fullscreen and returns to portrait without finishing, and only the second back press
        // finishes the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, listen.getRequestedOrientation());
        listen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, listen.getRequestedOrientation());
        assertFalse(listen.isFinishing());
        listen.onBackPressed();
        assertTrue(listen.isFinishing());
    }

    @Test
    public void sameVersionOpensTheLocalCopyAndANewOneDownloadsAgain() throws Exception {
        EnglishSongsChildrenMainActivity main = start(EnglishSongsChildrenMainActivity.class);
        waitForDownloads();
        // Closing and starting again is the second open, with the first open's files still in DIR.
        close(main);
        main = start(EnglishSongsChildrenMainActivity.class);
        // At the same version the latest dialog is not showing, and the three rows come from the
        // local copy without a waitForDownloads.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, songs(main).getAdapter().getCount());
        close(main);

        // old.mp4 is a marker that does not belong to the module; it has to be gone once a new
        // version is seen.
        write(new File(DIR, "old.mp4"), "old");
        write(served("version.txt"), "2\n");
        try {
            main = start(EnglishSongsChildrenMainActivity.class);
            // Checked before waiting for downloads, so DIR is cleared while the activity starts,
            // ahead of the new download.
            assertFalse(new File(DIR, "old.mp4").exists());
            waitForDownloads();
        } finally {
            // Puts the served version back to 1 even when an assertion fails, so the other tests
            // start from version 1.
            write(served("version.txt"), "1\n");
        }
        assertEquals(3, songs(main).getAdapter().getCount());
        assertEquals("2", global().ReadLocalLineContent(DIR + "/version.txt", 0));
    }

    @Test
    public void noNetworkAndNothingDownloadedShowsTheNoNetworkDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and DIR is still empty, so there is
        // no local copy to fall back on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EnglishSongsChildrenMainActivity main = start(EnglishSongsChildrenMainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.str_not_net), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs the tasks the button click posted before the test checks that the activity is
        // finishing.
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFileMissingOnTheServerEndsInTheErrorToast() {
        File bin = served("EnglishSongsChildren.bin");
        File away = served("away.bin");
        // With the library renamed, the server answers 404 for it, and the open ends with the
        // activity finishing and the download error toast.
        assertTrue(bin.renameTo(away));
        try {
            EnglishSongsChildrenMainActivity main = start(EnglishSongsChildrenMainActivity.class);
            waitUntil(main::isFinishing);
            assertEquals("下载错误 = 0", ShadowToast.getTextOfLatestToast());
        } finally {
            away.renameTo(bin);
        }
    }

    @Test
    public void aLocalFileThatIsNoLibraryShowsTheOpenErrorAndIsCleared() throws Exception {
        // The local version matches the served "1", so no download happens and the app opens the
        // local .bin, which holds plain text instead of a packed library.
        write(new File(DIR, "version.txt"), "1\n");
        write(new File(DIR, "EnglishSongsChildren.bin"), "no library");
        EnglishSongsChildrenMainActivity main = start(EnglishSongsChildrenMainActivity.class);
        assertEquals(main.getString(R.string.str_open_error), ShadowToast.getTextOfLatestToast());
        // After the open error, the whole module folder is removed.
        assertFalse(new File(DIR).exists());
    }
}
