/*
 * Shows a book file as tappable sentence spans, lets the user select one sentence to see its Chi
 * text, replay its clip or copy both texts, and can play every clip in turn. onCreate registers
 * two broadcast receivers and then takes one of three routes: a no-network exit dialog, a download
 * of the missing book file through DownloadFileService, or a direct call to myStart. myStart,
 * reached directly or after the last download finishes, builds parallel row arrays in InitKJ that
 * ShowTextView repaints on every selection change. Auto-play hands each clip to MusicServiceOne
 * through fields on the shared Global object, and MyMusicReceiver moves to the next clip each time
 * that service reports back. When the last item is reached this way, playback stops and an
 * interstitial ad is shown if one was loaded.
 */
package com.talmevio.englishalphabet.learn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.DownloadFileService;
import com.talmevio.englishalphabet.Global;
import com.talmevio.englishalphabet.MusicServiceOne;
import com.talmevio.englishalphabet.MyDensityUtil;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.talmevio.englishalphabet.SpanTextView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.util.ArrayList;
import java.util.HashMap;

public class EnglishReader70PieceListenActivity extends AppCompatActivity {

    /**
     * Application object cast in onCreate; it also carries the music service intent, play list and
     * play mode that are shared with MusicServiceOne.
     */
    Global global;

    FileSystemClass fsLib = new FileSystemClass();
    BaseLibClass myBaseLib;
    int iPosition;
    String UrlBookName ;
    String LocalBookName ;
    /**
     * One fixed file path that every clip is written to just before it is played, so each new clip
     * overwrites the previous one.
     */
    String LocalMp3Name;

    ImageView kjEsc;
    ImageView kjPlay;

    int iAllDownloadNum = 0;
    int iCurrDownloadNo = 0;
    /**
     * Download queue; each map holds FileMode, Position, URLAddr, LocalAddr and HaveDownload,
     * where HaveDownload is 0 until the file finishes and 1 after.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    MyDownloadReceiver receiverDownload = null;
    /**
     * The same Intent object is used to start and to stop the download service, so stopService
     * always names the one that was started.
     */
    final Intent intentDownloadFile = new Intent();
    View kjViewDownloadFile;
    AlertDialog kjDownloadFileDialog;
    NumProgressView kjDownloadFileProgress;

    /**
     * iChapterNum counts the filled rows of the two parallel arrays below, and iMaxItemNum counts
     * items across all rows. An item's number is its position in reading order over the whole
     * page, not within its row.
     */
    int iChapterNum = 0;
    int iMaxItemNum = 0;
    /**
     * Both arrays hold at most 100 rows, so the title row, the chapter rows and the trailing blank
     * row together must not exceed 100.
     */
    SpanTextView[] mySpanTextViewContent = new SpanTextView[100];
    ArrayList<HashMap<String, Object>>[] myArrayListContent = new ArrayList[100];
    /**
     * Item number of the selected sentence, or -1 when nothing is selected; during auto-play it is
     * the item currently playing.
     */
    int iSelectItemNo = -1;
    TextView kjShowChi;
    LinearLayout kjControl;
    ImageView kjOnePlay;
    ImageView kjCopy;
    /**
     * Filled in by ShowTextView for the selected item and read by the copy button, so they stay
     * stale until ShowTextView has run for a new selection.
     */
    String strCurrEng = "";
    String strCurrChi = "";

    MyMusicReceiver receiverMusic = null;
    /**
     * 1 while auto-play is running, 0 otherwise; StopPyMp3 is the only place that sets it back to
     * 0.
     */
    int iPlayMode = 0;

    UnifiedInterstitialAD iad;

    // 构建Activity用于接收Service 发送的广播数据
    public class MyDownloadReceiver extends BroadcastReceiver {
        /**
         * Acts only on broadcasts tagged with this screen's user mode. Mode 4 marks the current
         * entry downloaded, stops the service and starts the next pending entry, or opens the book
         * once none remain. Mode 5 leaves the screen, and mode 6 moves the progress bar. With the
         * single queued book, entry 0 is marked, the index becomes 1, which equals the list size,
         * so the dialog closes and myStart runs.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();             //调用Bundle
            int Mode = bundle.getInt("user_mode");          //取出Mode
            // The download service may serve other screens, so broadcasts carrying another user
            // mode are ignored here.
            if (Mode == Constants.FILE_DOWNLOAD_MODE_English_Reader_70_Piece_listen) {
                int iNotifyMode = bundle.getInt("mode");          //取出Mode
                if (iNotifyMode == 4) {
                    // 下载完成
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);
                    // 是否有Service在运行
                    if (global.isServiceRunning(EnglishReader70PieceListenActivity.this, DownloadFileService.class.getName())) {
                        // The service is stopped before the next file is requested, so every file
                        // gets its own start through the shared intent.
                        stopService(intentDownloadFile);        //停Service
                    }
                    //去下载下一个
                    iCurrDownloadNo++;
                    // Skips entries already marked; Integer.hashCode returns the stored int, so a
                    // nonzero HaveDownload means done.
                    while ((iCurrDownloadNo < arrListDownloadFile.size()) &&
                            (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() != 0)){
                        iCurrDownloadNo++;
                    }
                    if (iCurrDownloadNo < arrListDownloadFile.size()) {
                        DownloadOneFile(iCurrDownloadNo);
                    }
                    //全部下载完毕
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                        kjDownloadFileProgress.setProgress(1);
                        myStart();
                    }

                } else if (iNotifyMode == 5) {
                    // 下载错误
                    Toast.makeText(EnglishReader70PieceListenActivity.this,"下载错误 = " + iCurrDownloadNo,Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    // A failed download leaves the screen instead of retrying, since nothing can
                    // be shown without the book file.
                    EscActivity();
                } else if (iNotifyMode == 6) {
                    // 下载进度
                    float progress = bundle.getFloat("progress");
                    kjDownloadFileProgress.setProgress(progress);
                }
            }
        }
    }

    //按钮点击
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        // Handles the close button, the play/stop toggle, the single-clip replay button and the
        // copy button, which are told apart by view id.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_title_70_piece_listen_esc) {                //主界面跳出
                EscActivity();
            } else if (id == R.id.actionbar_title_70_piece_listen_play) {
                // Pressing play while auto-play runs stops it and clears the selection; otherwise
                // auto-play starts from the selected item, or from item 0 when none is selected.
                if (iPlayMode == 1) {
                    //双语自动播放时
                    StopPyMp3();
                    iSelectItemNo = -1;
                    ShowTextView();
                } else {
                    if (iSelectItemNo == -1) {
                        iSelectItemNo = 0;
                    }
                    iPlayMode = 1;
                    kjPlay.setBackgroundResource(R.drawable.selector_title_music_stop);
                    // Skips items that have no clip, meaning GetMp3Data returns -1. If the search
                    // runs off the end, playback stops at once and the selection is cleared.
                    while (iSelectItemNo < iMaxItemNum) {
                        if (GetMp3Data(iSelectItemNo) != -1) {
                            break;
                        }
                        iSelectItemNo++;
                    }
                    if (iSelectItemNo < iMaxItemNum) {
                        PlayPyMp3(iSelectItemNo,0);
                        ShowTextView();
                    } else {
                        StopPyMp3();
                        iSelectItemNo = -1;
                        ShowTextView();
                    }
                }
            } else if (id == R.id.iv_70_piece_listen_one_play) {
                // The replay button is only visible when the selected item has a clip and
                // auto-play is off, as set in ShowTextView.
                if (GetMp3Data(iSelectItemNo) != -1) {
                    PlayPyMp3(iSelectItemNo,0);
                }
            } else if (id == R.id.iv_70_piece_listen_one_copy) {
                // Copies the Eng and Chi text of the selection, separated by a newline, from the
                // values ShowTextView stored last.
                Global.copyTextToSystem(EnglishReader70PieceListenActivity.this,strCurrEng + "\n" + strCurrChi);
                Toast.makeText(getApplicationContext(),R.string.str_file_copy,Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * extraData is the item number that ShowTextView attached to the span. Tapping the selected
     * item again clears the selection. During auto-play this also changes where the next finished
     * clip continues from: a cleared selection goes to -1, and MyMusicReceiver's increment then
     * restarts at item 0.
     */
    private SpanTextView.onTextLinkClickListener myTextClickListener = new SpanTextView.onTextLinkClickListener() {
        @Override
        public void onTextLinkClick(View textView, String clickText, int start, String extraData) {
            int iSel = Integer.parseInt(extraData);
            if (iSel == iSelectItemNo) {
                iSelectItemNo = -1;
            } else {
                iSelectItemNo = iSel;
            }
            ShowTextView();
        }
    };

    /**
     * The three-argument registerReceiver call used below exists from API 26, which is why this
     * method and its callers carry this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_reader_70_piece_listen);

        global = (Global)getApplicationContext();

        final Intent intent = getIntent();
        iPosition = intent.getIntExtra("position",0);
        UrlBookName = intent.getStringExtra("URLAddr");
        LocalBookName = intent.getStringExtra("LocalAddr");
        LocalMp3Name = "/data/data/com.talmevio.englishalphabet/EnglishReader70Piece/1.mp3";

        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, kjEsc and kjPlay are never found and stay null.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_reader_70_piece_listen);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_70_piece_listen_esc);
            kjEsc.setOnClickListener(myClickListener);
            kjPlay = findViewById(R.id.actionbar_title_70_piece_listen_play);
            kjPlay.setOnClickListener(myClickListener);
        }
        //接收广播
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filterDownload = new IntentFilter();//创建IntentFilter对象
        filterDownload.addAction("com.talmevio.englishalphabet.downloadfileservice");
        // Both receivers are registered before any download or playback can start, so no broadcast
        // from either service is missed.
        registerReceiver(receiverDownload, filterDownload,Context.RECEIVER_NOT_EXPORTED);                 //注册Broadcast Receiver

        receiverMusic = new MyMusicReceiver();
        IntentFilter filterMusic = new IntentFilter();//创建IntentFilter对象
        filterMusic.addAction("com.talmevio.englishalphabet.musicserviceone");
        registerReceiver(receiverMusic, filterMusic,Context.RECEIVER_NOT_EXPORTED);                 //注册Broadcast Receiver


        // Return codes come from InitInfo: 1 means no book file and no network, 2 means a queued
        // download, and 0 means the file is already on disk.
        int retCode = InitInfo();
        if (retCode == 1) {
            NoNetExit();
        } else if (retCode == 2) {
            StartDownloadFile();
        } else {
            myStart();
        }
    }
    /**
     * Must run only after the book file exists. It builds the views, paints the spans and preloads
     * the interstitial ad. A book that cannot be opened leaves the screen after the error toast.
     */
    private void myStart() {
        if (!InitKJ()) {
            EscActivity();
            return;
        }
        ShowTextView();
        Tencent_LoadInterstitialAD(0);
    }
    //======================================================================================================================================================
    //************************************************************* 初始化应用信息 **************************************************************************
    //======================================================================================================================================================
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int InitInfo()       //0:正常  1:网络错误退出  2:要下载文件
    {
        int retCode = 0;


        // A download is queued only when the book file is missing and the network is up, and the
        // queue is rebuilt from empty with that single entry.
        boolean bok = global.fileIsExists(LocalBookName);

        if (!bok) {
            if (global.isNetworkAvailable(this)) {
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("FileMode", 0);
                map.put("Position", 0);
                map.put("URLAddr", UrlBookName);
                map.put("HaveDownload", 0);
                map.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(map);
                iAllDownloadNum++;

                retCode = 2;
            } else {
                retCode = 1;
            }
        } else {
            retCode = 0;
        }

        return retCode;
    }
    //======================================================================================================================================================
    //************************************************************** 初始化界面内容 ***************************************************************************
    //======================================================================================================================================================
    private boolean InitKJ() {
        // Both library results are reduced to retCode 1 for success or 0 for failure: fs_open must
        // return 0, and Open must return anything but -1.
        int retCode = fsLib.fs_open(LocalBookName, 0);
        if (retCode == 0) {
            myBaseLib = new BaseLibClass();
            retCode = myBaseLib.Open(fsLib,0);
            if (retCode != -1) {
                retCode = 1;
            } else {
                retCode = 0;
            }
        } else {
            retCode = 0;
        }

        if (retCode == 1) {
            LayoutInflater inflater = LayoutInflater.from(EnglishReader70PieceListenActivity.this);
            LinearLayout ll_Content = findViewById(R.id.ll_english_reader_70_piece_listen);
            // Row 0 is built from the root node: a single mode 0 item whose span covers the whole
            // Eng title text. Its Mp3Data is the node's data handle with no further check.
            myBaseLib.GoRoot();

            int iData = myBaseLib.GetData(0);
            String strEng = myBaseLib.ReadContentEx(iData,0);
            String strChi = myBaseLib.ReadContentEx(iData,1);

            myArrayListContent[iChapterNum] = new ArrayList<HashMap<String, Object>>();
            myArrayListContent[iChapterNum].clear();
            int iStart = 0;
            int iEnd = strEng.length();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("mode", 0);
            map.put("item", iMaxItemNum);
            map.put("Eng", strEng);
            map.put("Chi", strChi);
            map.put("Mp3Data", iData);
            map.put("iStart", iStart);
            map.put("iEnd", iEnd);
            myArrayListContent[iChapterNum].add(map);
            iMaxItemNum++;

            View ViewContent = inflater.inflate(R.layout.item_english_reader_file_name, ll_Content, false);
            mySpanTextViewContent[iChapterNum] = ViewContent.findViewById(R.id.tv_english_reader_file_name);
            mySpanTextViewContent[iChapterNum].setText(strEng);
            iChapterNum++;
            ll_Content.addView(ViewContent);

            // After moving to child 0, chapter rows are built only when that level reports exactly
            // one item. Otherwise the page holds just the title row, with no trailing blank row.
            myBaseLib.GoNextPath(0);
            int iHaveBookName = myBaseLib.GetMaxItem();
            if (iHaveBookName == 1) {
                myBaseLib.GoNextPath(0);

                int iAllChapter = myBaseLib.GetMaxItem();
                for(int i = 0; i < iAllChapter; i++){
                    myArrayListContent[iChapterNum] = new ArrayList<HashMap<String, Object>>();
                    myArrayListContent[iChapterNum].clear();
                    // Each chapter is entered with GoNextPath(i) and left with GoPrePath below, so
                    // the next GoNextPath(i + 1) starts again from the chapter list level.
                    myBaseLib.GoNextPath(i);
                    // A row's text starts with four spaces, and each sentence is preceded by one
                    // more space, giving span offsets into the joined string. With the sentences
                    // "Hi." and "Go.", "Hi." spans 5 to 8 and "Go." spans 9 to 12.
                    String strContent = "    ";
                    int iMaxItem = myBaseLib.GetMaxItem();
                    for(int j = 0; j < iMaxItem; j++){
                        strContent = strContent + " ";
                        iData = myBaseLib.GetData(j);

                        strEng = myBaseLib.ReadContentEx(iData,0);
                        strChi = myBaseLib.ReadContentEx(iData,1);
                        String strMp3File  = myBaseLib.ReadContentEx(iData,4);

                        iStart = strContent.length();
                        strContent = strContent + strEng;
                        iEnd = strContent.length();


                        map = new HashMap<String, Object>();
                        map.put("mode", 1);
                        map.put("item", iMaxItemNum);
                        map.put("Eng", strEng);
                        map.put("Chi", strChi);
                        // An item gets its data handle as Mp3Data when field 4 reads back null and
                        // -1 otherwise. -1 is the value that GetMp3Data, the play loops and
                        // ShowTextView treat as having no clip.
                        if (strMp3File == null) {
                            map.put("Mp3Data", iData);
                        } else {
                            map.put("Mp3Data", -1);
                        }
                        map.put("iStart", iStart);
                        map.put("iEnd", iEnd);
                        myArrayListContent[iChapterNum].add(map);
                        iMaxItemNum++;
                    }

                    View ViewContent2 = inflater.inflate(R.layout.item_english_reader_content, ll_Content, false);
                    mySpanTextViewContent[iChapterNum] = ViewContent2.findViewById(R.id.tv_english_reader_content);
                    mySpanTextViewContent[iChapterNum].setText(strContent);
                    iChapterNum++;
                    ll_Content.addView(ViewContent2);
                    // Returns to the chapter list level; without this step the following chapters
                    // would be looked up inside the previous chapter.
                    myBaseLib.GoPrePath();
                }

                // Adds a final row with no items and only line breaks. It still counts in
                // iChapterNum, so ShowTextView visits it and finds an empty list.
                myArrayListContent[iChapterNum] = new ArrayList<HashMap<String, Object>>();
                myArrayListContent[iChapterNum].clear();
                View ViewContent2 = inflater.inflate(R.layout.item_english_reader_content, ll_Content, false);
                mySpanTextViewContent[iChapterNum] = ViewContent2.findViewById(R.id.tv_english_reader_content);
                mySpanTextViewContent[iChapterNum].setText("\n\n\n\n");
                iChapterNum++;
                ll_Content.addView(ViewContent2);
            }

            //********************** 下面是句子显示 ********************************
            kjShowChi = findViewById(R.id.tv_english_reader_70_piece_listen_chi);
            kjControl = findViewById(R.id.ll_english_reader_70_piece_listen_control);
            // The panel below the text stays hidden until a sentence is selected.
            kjControl.setVisibility(View.GONE);

            kjOnePlay = findViewById(R.id.iv_70_piece_listen_one_play);
            kjOnePlay.setOnClickListener(myClickListener);
            kjCopy = findViewById(R.id.iv_70_piece_listen_one_copy);
            kjCopy.setOnClickListener(myClickListener);
        }

        if (retCode == 0) {
            Toast.makeText(this, getString(R.string.str_open_error),Toast.LENGTH_SHORT).show();
        }
        return retCode == 1;
    }

    /**
     * Clears and rebuilds every span on every call, giving the selected item the highlight flag
     * and color and the others a color by mode. As a side effect it stores the selected item's Eng
     * and Chi text for the copy button and the panel.
     */
    private void ShowTextView() {
        for (int i = 0; i < iChapterNum; i++) {
            mySpanTextViewContent[i].clearAllSpan();
            for (int j = 0; j < myArrayListContent[i].size(); j++) {
                // The map values are boxed Integers, and Integer.hashCode returns the int itself,
                // so these reads give the stored numbers.
                int imode = myArrayListContent[i].get(j).get("mode").hashCode();
                int iitem = myArrayListContent[i].get(j).get("item").hashCode();
                int iStart = myArrayListContent[i].get(j).get("iStart").hashCode();
                int iEnd = myArrayListContent[i].get(j).get("iEnd").hashCode();
                if (iitem == iSelectItemNo) {
                    strCurrEng = myArrayListContent[i].get(j).get("Eng").toString();
                    strCurrChi = myArrayListContent[i].get(j).get("Chi").toString();
                    mySpanTextViewContent[i].setSpanTextLink(iStart, iEnd, "" + iitem,
                            true, getResources().getColor(R.color.english_reader_color_select));
                } else {
                    if (imode == 0) {
                        mySpanTextViewContent[i].setSpanTextLink(iStart, iEnd, "" + iitem,
                                false, getResources().getColor(R.color.english_reader_color_file_name));
                    } else {
                        mySpanTextViewContent[i].setSpanTextLink(iStart, iEnd, "" + iitem,
                                false, getResources().getColor(R.color.english_reader_color_content0));
                    }
                }
            }
            // Set again after clearAllSpan, so the newly added spans pass taps to
            // myTextClickListener.
            mySpanTextViewContent[i].setOnTextLinkClickListener(myTextClickListener);
        }
        if (iSelectItemNo != -1) {
            kjControl.setVisibility(View.VISIBLE);
            kjShowChi.setText(strCurrChi);
            // During auto-play only the Chi text is shown; the replay and copy buttons are hidden
            // until playback stops.
            if (iPlayMode == 1) {
                kjOnePlay.setVisibility(View.GONE);
                kjCopy.setVisibility(View.GONE);
            } else {
                if (GetMp3Data(iSelectItemNo) != -1) {
                    kjOnePlay.setVisibility(View.VISIBLE);
                } else {
                    kjOnePlay.setVisibility(View.GONE);
                }
                kjCopy.setVisibility(View.VISIBLE);
            }
        } else {
            kjControl.setVisibility(View.GONE);
        }
    }
    /**
     * Searches all rows in order for the given global item number and returns its Mp3Data. It
     * returns -1 both for an item stored with -1 and for a number that matches no item, such as -1
     * or iMaxItemNum.
     */
    private int GetMp3Data(int iSelectItemNo) {
        for (int i = 0; i < iChapterNum; i++) {
            for (int j = 0; j < myArrayListContent[i].size(); j++) {
                int iitem = myArrayListContent[i].get(j).get("item").hashCode();
                if (iitem == iSelectItemNo) {
                    return myArrayListContent[i].get(j).get("Mp3Data").hashCode();
                }
            }
        }
        return -1;
    }

    /**
     * Stops any clip the shared music service is playing, writes the item's clip to LocalMp3Name
     * and starts MusicServiceOne on slot 0 of the shared play list. The file is written before the
     * service starts, so the service reads the new clip.
     */
    private void PlayPyMp3(int iPlayFileNo, int iMode) {
        if (global.MusicPlayMode == 1) {
            stopService(global.MusicIntentOne);
        }
        global.MusicCurrPlayPosition = 0;
        global.MusicPlayNameOne[global.MusicCurrPlayPosition] = LocalMp3Name;
        int imp3 = GetMp3Data(iPlayFileNo);
        // The clip comes from field 2 of the item's data handle, the same handle GetMp3Data
        // returns.
        myBaseLib.ReadContentToFile(imp3,2, LocalMp3Name);
        if (global.MusicPlayNameOne != null) {
            global.MusicIntentOne = new Intent();           //实例化
            // This play mode lets MyMusicReceiver ignore reports from music played by other
            // screens.
            global.MusicIntentOne.putExtra("play_mode", Constants.MP3_PLAY_MODE_English_Reader_70_Piece_Listen);   //传值
            global.MusicIntentOne.setClass(this, MusicServiceOne.class);      //设置类名
            startService(global.MusicIntentOne);                                   //启动Service
        }
    }

    /**
     * Ends auto-play and puts the play icon back on the title button; it is also called from
     * onDestroy so that music stops when the screen goes away.
     */
    private void StopPyMp3() {
        iPlayMode = 0;

        if (global.MusicPlayMode == 1) {
            stopService(global.MusicIntentOne);
        }

        kjPlay.setBackgroundResource(R.drawable.selector_title_music_play);
    }
    // 构建Activity用于接收Service 发送的广播数据
    public class MyMusicReceiver extends BroadcastReceiver {
        /**
         * A music value of 1 with this screen's play mode is taken as the end of the current clip,
         * and it advances only while auto-play is on. With items 0 to 4 where item 3 has no clip,
         * finishing item 2 skips 3 and plays 4. Finishing 4 makes the index 5, which equals
         * iMaxItemNum, so playback stops and the ad is shown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();             //调用Bundle
            int music = bundle.getInt("music");          //取出music
            if (music != 0) {
                if (music == 1) {
                    int musicPlayMode = bundle.getInt("play_mode");          //取出Mode
                    if (musicPlayMode == Constants.MP3_PLAY_MODE_English_Reader_70_Piece_Listen) {
                        if (iPlayMode == 1) {
                            iSelectItemNo++;
                            if (iSelectItemNo < iMaxItemNum) {
                                while (iSelectItemNo < iMaxItemNum) {
                                    if (GetMp3Data(iSelectItemNo) != -1) {
                                        break;
                                    }
                                    iSelectItemNo++;
                                }
                                // When the skip loop runs past the end because the last items have
                                // no clip, playback stops without showing the ad; only the direct
                                // step past the end reaches the ad branch below.
                                if (iSelectItemNo < iMaxItemNum) {
                                    PlayPyMp3(iSelectItemNo,0);
                                    ShowTextView();
                                } else {
                                    StopPyMp3();
                                    iSelectItemNo = -1;
                                    ShowTextView();
                                }
                            } else {
                                StopPyMp3();
                                iSelectItemNo = -1;
                                ShowTextView();

                                Tencent_ShowInterstitialAD();

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Modal dialog whose only button leaves the screen; back and outside taps cannot dismiss it.
     */
    private void NoNetExit() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle(R.string.str_not_net);
        alertDialog.setIcon(R.drawable.setting_tishi);
        alertDialog.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EscActivity();
            }
        });
        alertDialog.setCancelable(false);   // 点击返回键为True可取消弹窗
        alertDialog.show();
    }

    /**
     * Starts the first queued file that is not yet marked, after checking the network again, and
     * shows a progress dialog. When every entry is already marked, it does nothing.
     */
    private void StartDownloadFile() {
        iCurrDownloadNo = 0;
        //看本次是否需要下载
        while ((iCurrDownloadNo < arrListDownloadFile.size()) &&
                (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() != 0)){
            iCurrDownloadNo++;
        }
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            if (!global.isNetworkAvailable(this)) {
                NoNetExit();
            } else {
                // The service is started before the dialog exists. Receiver callbacks run on the
                // main thread only after this method returns, so kjDownloadFileDialog and
                // kjDownloadFileProgress are set by the first progress broadcast.
                DownloadOneFile(iCurrDownloadNo);

                LayoutInflater inflater = LayoutInflater.from(this);
                kjViewDownloadFile = inflater.inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                TextView textTitle = new TextView(this);
                textTitle.setText(R.string.str_download_learn);
                textTitle.setPadding(20, 30, 20, 20);
                textTitle.setGravity(Gravity.CENTER);
                textTitle.setTextSize(32);
                textTitle.setTextColor(Color.MAGENTA);
                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(textTitle)
                        .setView(kjViewDownloadFile)
                        //点击Back键的处理方法
                        .setOnKeyListener(new DialogInterface.OnKeyListener(){
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {

                                // Consumes the back key, so the dialog can only close through the
                                // download receiver.
                                if (keyCode == KeyEvent.KEYCODE_BACK){
                                    return true;
                                }
                                return false;
                            }
                        })
                        .create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();
                MyDensityUtil myDensityUtil = new MyDensityUtil();
                android.view.WindowManager.LayoutParams params = kjDownloadFileDialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Widens the dialog to full width and half the screen height; the window
                // attributes are changed after show, once the window has been set up.
                params.height = (myDensityUtil.getScreenHeight(this) * 1) / 2;
                kjDownloadFileDialog.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * Reuses the single shared intent and passes the source and target paths as in_file and
     * out_file. The guard checks iCurrDownloadNo, which callers always pass as ifileno.
     */
    private void DownloadOneFile(int ifileno) {
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Reader_70_Piece_listen);            //设定用户方式
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(ifileno).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(ifileno).get("LocalAddr").toString());
            intentDownloadFile.setClass(this, DownloadFileService.class);             //设置类名
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);                                                      //启动Service
        }
    }

    //======================================================================================================================================================
    //****************************************************************** 以下是广告 ***************************************************************************
    //======================================================================================================================================================
    void Tencent_ShowInterstitialAD() {
        // Shows the ad only when ads are turned on globally and a loaded ad reports itself valid;
        // otherwise it just logs.
        if (global.ADFlag == 1) {
            if (iad != null && iad.isValid()) {
                iad.show();
            } else {
                Log.i("Ad", "请加载广告后再进行展示 ！ ");
            }
        }
    }
    void Tencent_LoadInterstitialAD(int iFlag) {
        // Any earlier ad is closed and destroyed before a new one is created, so at most one
        // instance is held.
        if (global.ADFlag == 1) {
            if (iad != null) {
                iad.close();
                iad.destroy();
            }
            iad = new UnifiedInterstitialAD(this, "YOUR_TENCENT_AD_POS_ID", new UnifiedInterstitialADListener() {
                // Every listener callback only writes to the log; no screen state depends on them.
                @Override
                public void onADReceive() {
                    Log.i("Ad", "onADReceive");
                }

                @Override
                public void onVideoCached() {
                    Log.i("Ad", "onVideoCached");
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i("Ad", "onNoAD=" + adError);
                }

                @Override
                public void onADOpened() {
                    Log.i("Ad", "onADOpened");
                }

                @Override
                public void onADExposure() {
                    Log.i("Ad", "onADExposure");
                }

                @Override
                public void onADClicked() {
                    Log.i("Ad", "onADClicked");
                }

                @Override
                public void onADLeftApplication() {
                    Log.i("Ad", "onADLeftApplication");
                }

                @Override
                public void onADClosed() {
                    Log.i("Ad", "onADClosed");
                }

                @Override
                public void onRenderSuccess() {
                    Log.i("Ad", "onRenderSuccess");
                }

                @Override
                public void onRenderFail() {
                    Log.i("Ad", "onRenderFail");
                }
            });

            // Video options are set on the new instance before loadAD requests the ad.
            setVideoOption();
            iad.loadAD();
        }
    }
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption videoOption = builder.setAutoPlayMuted(false)//可选，设置视频是否自动静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)//可选，设置在什么网络情况下自动播放
                .setDetailPageMuted(false)//可选，设置detail页视频是否自动静音
                .build();
        // Must be applied before loadAD, which Tencent_LoadInterstitialAD calls right after this.
        iad.setVideoOption(videoOption);
        iad.setMinVideoDuration(5);
        iad.setMaxVideoDuration(10);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onDestroy() {             //回收资源
        // Unregisters the two receivers registered in onCreate, which must be paired with them,
        // before stopping playback and releasing the ad.
        unregisterReceiver(receiverDownload);             //关闭广播接收
        unregisterReceiver(receiverMusic);             //关闭广播接收

        StopPyMp3();

        if (iad != null) {
            iad.destroy();
        }

        super.onDestroy();
    }
    //======================================================================================================================================================
    //*********************************************************************** 退出函数 *************************************************************************
    //======================================================================================================================================================
    private void EscActivity() {   //退出
        //结束Activity
        finish();
        // Applies the backward slide animation to the close started by finish; receivers stay
        // registered until onDestroy runs.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

}
