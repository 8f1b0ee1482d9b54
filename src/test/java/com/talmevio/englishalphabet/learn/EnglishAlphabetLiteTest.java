/*
 * Opens the picture-book screen, which downloads its library file on first open. It then checks
 * tap-to-play, page turning, and how a reopened or broken local copy is handled. Sounds and page
 * pictures are unpacked to fixed paths under AlphabetLite, so their bytes are compared with fields
 * of Alphabet_base_lite.bin to tell which entry is active.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class EnglishAlphabetLiteTest extends AppTestBase {
    static final String BIN = APP + "/AlphabetLite/Alphabet_base_lite.bin";
    static final String SOUND = APP + "/AlphabetLite/EngAlphabet0.mp3";

    /** Taps the page at a point given in the picture's own pixels. */
    private void tap(ImageView page, int x, int y) {
        // The divisors treat the picture as 520 by 820 pixels, so a point is scaled by the view's
        // size; in a 1040-pixel-wide view, x 300 becomes 600. x times the width is computed in int
        // before the float division.
        float px = x * page.getWidth() / 520f, py = y * page.getHeight() / 820f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        // An up event 50 ms after the down event at the same point makes a single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle(0);
    }

    @Test
    public void firstOpenDownloadsThePagesAndATapPlaysThePartTapped() throws Exception {
        EnglishAlphabetLiteActivity lite = start(EnglishAlphabetLiteActivity.class);
        waitForDownloads();
        ImageView page = lite.findViewById(R.id.iv_eng_alphabet_lite_pic);
        assertEquals(520, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        assertEquals(0, ((ViewGroup) lite.findViewById(R.id.ads_english_alphabet_lite)).getChildCount());

        // A point low on the page plays the sound at 0,4,0,0, and a point high up plays the one at
        // 0,2,0,0. The first sound is played to its end before the second tap.
        tap(page, 300, 700);
        assertTrue(played(SOUND));
        assertArrayEquals(field(BIN, 0, 4, 0, 0), read(SOUND));
        playToEnd();
        tap(page, 300, 200);
        assertArrayEquals(field(BIN, 0, 2, 0, 0), read(SOUND));
    }

    @Test
    public void playTurnsThePagesUntilTappedAgain() throws Exception {
        EnglishAlphabetLiteActivity lite = start(EnglishAlphabetLiteActivity.class);
        waitForDownloads();
        // Play starts with sound 0,2,0,0. When it ends the next page comes in, with sound 0,2,0,1
        // and its picture 0,1,0,1 written to EngAlphabet0.jpg.
        lite.findViewById(R.id.actionbar_title_alphabet_lite_play).performClick();
        idle(0);
        assertArrayEquals(field(BIN, 0, 2, 0, 0), read(SOUND));
        playToEnd();
        assertArrayEquals(field(BIN, 0, 2, 0, 1), read(SOUND));
        assertArrayEquals(field(BIN, 0, 1, 0, 1), read(APP + "/AlphabetLite/EngAlphabet0.jpg"));

        // Tapping play again stops: the mode goes to 0, and ending the player no longer advances.
        lite.findViewById(R.id.actionbar_title_alphabet_lite_play).performClick();
        idle(0);
        assertEquals(0, global().MusicPlayMode);
        playToEnd();
        assertArrayEquals(field(BIN, 0, 2, 0, 1), read(SOUND));
    }

    @Test
    public void aBookLeftWithoutItsVersionFileOpensAsItIs() {
        EnglishAlphabetLiteActivity lite = start(EnglishAlphabetLiteActivity.class);
        waitForDownloads();
        close(lite);
        // Without version.txt, the book already on disk opens as it is, with no dialog showing and
        // a picture in place.
        assertTrue(new File(APP + "/AlphabetLite/version.txt").delete());
        lite = start(EnglishAlphabetLiteActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((ImageView) lite.findViewById(R.id.iv_eng_alphabet_lite_pic)).getDrawable() != null);
    }

    @Test
    public void aLocalFileThatIsNoLibraryShowsTheOpenErrorAndLeaves() throws Exception {
        // A version file next to a book that is plain text makes the screen show str_open_error,
        // finish, and delete the bad file.
        write(new File(APP + "/AlphabetLite/version.txt"), "1\n");
        write(new File(BIN), "no library");
        EnglishAlphabetLiteActivity lite = start(EnglishAlphabetLiteActivity.class);
        assertEquals(lite.getString(R.string.str_open_error), ShadowToast.getTextOfLatestToast());
        assertTrue(lite.isFinishing());
        assertFalse(new File(BIN).exists());
    }
}
