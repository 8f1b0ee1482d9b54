/*
 * Opens the first text of the reading list and checks its tappable sentences, the control bar for
 * a selected sentence, play-through of the whole text, and a broken text file. Each chapter is a
 * SpanTextView child of the listen layout with one ClickableSpan per sentence, and view 0 is the
 * title. The tests call each span's onClick themselves. Sounds go to 1.mp3 and are compared with
 * fields of Text1.bin to tell which sentence is playing.
 */
package com.talmevio.englishalphabet.learn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevio.englishalphabet.AppTestBase;
import com.talmevio.englishalphabet.R;
import com.talmevio.englishalphabet.SpanTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class EnglishReader70PieceTest extends AppTestBase {
    static final String TEXT = APP + "/EnglishReader70Piece/Text1.bin";
    static final String SOUND = APP + "/EnglishReader70Piece/1.mp3";

    private EnglishReader70PieceListenActivity openFirstText() {
        EnglishReader70PieceMainActivity main = start(EnglishReader70PieceMainActivity.class);
        // Both the list and the text are downloaded, so the test waits before and again after
        // opening entry 0.
        waitForDownloads();
        ListView texts = main.findViewById(R.id.lv_70_piece_main_list_mulu);
        assertTrue(screen(main), screen(main).startsWith("A Good Friend\n好朋友\nMy School\n我的学校\n"));
        texts.performItemClick(texts.getChildAt(0), 0, 0);
        EnglishReader70PieceListenActivity listen = (EnglishReader70PieceListenActivity) startNext(main);
        waitForDownloads();
        return listen;
    }

    /** The tappable sentences of chapter view i (0 is the title), in text order. */
    private ClickableSpan[] sentences(EnglishReader70PieceListenActivity listen, int i) {
        SpanTextView view = (SpanTextView) ((LinearLayout) listen.findViewById(R.id.ll_english_reader_70_piece_listen)).getChildAt(i);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorting by start position makes index n the n-th sentence in the text, whatever order
        // getSpans returns the spans in.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    private String spanText(EnglishReader70PieceListenActivity listen, int i, int n) {
        SpanTextView view = (SpanTextView) ((LinearLayout) listen.findViewById(R.id.ll_english_reader_70_piece_listen)).getChildAt(i);
        Spanned text = (Spanned) view.getText();
        ClickableSpan span = sentences(listen, i)[n];
        // Gives the span's start-end and the text it covers; the title span 0-13 covers the 13
        // characters of A Good Friend.
        return text.getSpanStart(span) + "-" + text.getSpanEnd(span) + " " + text.subSequence(text.getSpanStart(span), text.getSpanEnd(span));
    }

    @Test
    public void aTextShowsItsSentencesAndATappedOneIsSelectedPlayedAndCopied() throws Exception {
        EnglishReader70PieceListenActivity listen = openFirstText();
        assertEquals("0-13 A Good Friend", spanText(listen, 0, 0));
        // Chapter sentences begin at offset 5. Adding the 22 characters of Tom is my good friend.
        // gives an end of 27, and the next sentence begins at 28 after one separating character.
        // That sentence runs 20 characters, to 48.
        assertEquals("5-27 Tom is my good friend.", spanText(listen, 1, 0));
        assertEquals("28-48 He lives next to me.", spanText(listen, 1, 1));
        assertEquals("5-35 We play football after school.", spanText(listen, 2, 0));
        View control = listen.findViewById(R.id.ll_english_reader_70_piece_listen_control);
        // The control bar stays hidden until a sentence is picked.
        assertEquals(View.GONE, control.getVisibility());

        View chapter1 = ((LinearLayout) listen.findViewById(R.id.ll_english_reader_70_piece_listen)).getChildAt(1);
        // Tapping sentence 1 of chapter 1 shows the bar and fills
        // tv_english_reader_70_piece_listen_chi. Play then writes field 0,2,0,0,0,1 to SOUND, and
        // copy puts the English and that line, joined by a newline, on the clipboard.
        sentences(listen, 1)[1].onClick(chapter1);
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals("他住在我隔壁。", ((TextView) listen.findViewById(R.id.tv_english_reader_70_piece_listen_chi)).getText().toString());
        listen.findViewById(R.id.iv_70_piece_listen_one_play).performClick();
        idle(0);
        assertTrue(played(SOUND));
        assertArrayEquals(field(TEXT, 0, 2, 0, 0, 0, 1), read(SOUND));
        listen.findViewById(R.id.iv_70_piece_listen_one_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) listen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("He lives next to me.\n他住在我隔壁。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Picking sentence 1 of chapter 2 keeps the bar but hides its play icon; tapping the same
        // sentence again hides the bar.
        sentences(listen, 2)[1].onClick(chapter1);
        assertEquals(View.GONE, listen.findViewById(R.id.iv_70_piece_listen_one_play).getVisibility());
        sentences(listen, 2)[1].onClick(chapter1);
        assertEquals(View.GONE, control.getVisibility());
    }

    @Test
    public void playReadsEverySentenceWithSoundInTurnThenStops() throws Exception {
        EnglishReader70PieceListenActivity listen = openFirstText();
        View play = listen.findViewById(R.id.actionbar_title_70_piece_listen_play);
        play.performClick();
        idle(0);
        // Play starts with field 0,2,0. Each time a sound ends it moves on through the sentence
        // paths below, and after the third the text is done. The mode then returns to 0, the bar
        // hides and the button shows the play selector again.
        assertArrayEquals(field(TEXT, 0, 2, 0), read(SOUND));
        // Paths of the sentences that get a sound, in the order they are played.
        int[][] sentences = {{0, 0, 0, 0}, {0, 0, 0, 1}, {0, 0, 1, 0}};
        for (int[] sentence : sentences) {
            playToEnd();
            assertArrayEquals(field(TEXT, 0, 2, sentence), read(SOUND));
        }
        playToEnd();
        assertEquals(0, global().MusicPlayMode);
        assertEquals(View.GONE, listen.findViewById(R.id.ll_english_reader_70_piece_listen_control).getVisibility());
        assertEquals(R.drawable.selector_title_music_play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aTextFileThatIsNoLibraryShowsTheOpenErrorAndGoesBack() throws Exception {
        EnglishReader70PieceMainActivity main = start(EnglishReader70PieceMainActivity.class);
        waitForDownloads();
        // Text1.bin is overwritten only after the list has loaded, so the list still opens, but
        // the text screen shows str_open_error and finishes.
        write(new File(TEXT), "no library");
        ListView texts = main.findViewById(R.id.lv_70_piece_main_list_mulu);
        texts.performItemClick(texts.getChildAt(0), 0, 0);
        EnglishReader70PieceListenActivity listen = (EnglishReader70PieceListenActivity) startNext(main);
        assertEquals(listen.getString(R.string.str_open_error), ShadowToast.getTextOfLatestToast());
        assertTrue(listen.isFinishing());
    }
}
