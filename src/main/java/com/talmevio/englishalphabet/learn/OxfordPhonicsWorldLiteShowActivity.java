/*
 * Builds a lesson screen for one item of a content tree stored in a local binary file, picked by
 * three indexes passed in the Intent. InitInfo reads that item's video, cover picture and
 * whole-lesson mp3 paths plus its child word and phrase records, and fills the two lists. It also
 * builds arrListDownloadFile, one entry per needed file in a fixed order. StartDownloadFile and
 * MyDownloadReceiver then fetch missing entries one at a time through DownloadFileService,
 * updating the player, cover and word pictures as each file lands. Speaker taps go through
 * PlayPyMp3, which plays the local copy when present and the remote address otherwise.
 */
package com.talmevio.englishalphabet.learn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.DownloadFileService;
import com.talmevio.englishalphabet.Global;
import com.talmevio.englishalphabet.MusicServiceOne;
import com.talmevio.englishalphabet.MyDensityUtil;
import com.talmevio.englishalphabet.NoScrollListView;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity owns the download queue and the index of the file in flight, and the receiver and
 * adapters read both. Anything that reorders arrListDownloadFile must keep the fixed slots that
 * LoadVideoKJ and the receiver read.
 */
public class OxfordPhonicsWorldLiteShowActivity extends AppCompatActivity {
    /**
     * Created and opened in InitInfo. It is a cursor into the tree: GoRoot and GoNextPath move it,
     * so the order of navigation calls matters.
     */
    BaseLibClass myBaseLib;
    ListWordAllSimpleAdapter myListWordAdapter;
    ListPhraseAllSimpleAdapter myListPhraseAdapter;
    NoScrollListView myListWordView;
    NoScrollListView myListPhraseView;

    /**
     * Handle on the base file. InitInfo opens it and hands it to myBaseLib.Open.
     */
    FileSystemClass fsLib = new FileSystemClass();

    Global global;

    public StandardGSYVideoPlayer myVideoPlayer;
    String strVideoPicAddr;
    String strVideoMp3Addr;
    String strVideoMp4Addr;

    NumProgressView kjDownloadFileProgress;
    TextView kjName0;
    TextView kjName1;
    ImageView kjTitleSpeak;

    /**
     * Taken from the Intent extras, defaulting to 0. The first two choose the path into the tree,
     * the third chooses the item. All three also form the first twelve digits of every cached file
     * name.
     */
    int iCurrMulu0, iCurrMulu1, iCurrMulu2;
    /**
     * Child count of the current item, read after InitInfo descends into it. It bounds the loop
     * that splits children into words and phrases.
     */
    int iMaxItem;

    /**
     * Rows for the word list, keyed MainWord, Phon, POS, Exp, PictureAddr and Mp3Addr. The row
     * index here is the Position stored in matching download entries.
     */
    ArrayList<HashMap<String, Object>> arrListWordData = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows for the phrase list. They use the same keys, but Phon and POS are always empty strings.
     */
    ArrayList<HashMap<String, Object>> arrListPhraseData = new ArrayList<HashMap<String, Object>>();

    /**
     * Incremented once per entry added to arrListDownloadFile, so after InitInfo it equals that
     * list's size.
     */
    int iAllDownloadNum = 0;
    /**
     * Index of the entry currently being downloaded. The receiver reads it to know which entry a
     * completion broadcast belongs to, so only one download may run at a time.
     */
    int iCurrDownloadNo = 0;
    /**
     * Each entry holds FileMode, Position, URLAddr, LocalAddr and HaveDownload (0 or 1). The order
     * is fixed: index 0 is the lesson mp3, 1 the video, 2 the cover picture, then word pictures,
     * word mp3s and phrase mp3s.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    MyDownloadReceiver receiverDownload = null;

    /**
     * A single Intent is reused for every download, so stopService in the receiver names the same
     * service component that startService started.
     */
    final Intent intentDownloadFile = new Intent();

    AlertDialog kjDownloadFileDialog;
    View kjViewDownloadFile;
    ImageView kjEsc;

    NativeExpressAD nativeAd;//广告
    NativeExpressADView nativeAdView;//广告
    ViewGroup myBanner;

    //0为视频mp4，1视频封面大图，2为整段视频mp3，4为单词mp3，5为短语mp3
    private static final int OxfordPhonicsDownloadFileMode_Main_Mp4 = 0;
    private static final int OxfordPhonicsDownloadFileMode_Main_Mp4_Picture = 1;
    private static final int OxfordPhonicsDownloadFileMode_Main_Mp3 = 2;
    /**
     * Value 3 marks per-word pictures. Each mode value also becomes the fourth four-digit field of
     * the local file name, keeping files of different kinds apart.
     */
    private static final int OxfordPhonicsDownloadFileMode_Word_Picture = 3;
    private static final int OxfordPhonicsDownloadFileMode_Word_Mp3 = 4;
    private static final int OxfordPhonicsDownloadFileMode_Phrase_Mp3 = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oxford_phonics_world_lite_show);

        global = (Global)getApplicationContext();

        Intent intent = getIntent();
        // Missing extras fall back to 0, which opens the first branch and the first item.
        iCurrMulu0 = intent.getIntExtra("mulu0", 0);
        iCurrMulu1 = intent.getIntExtra("mulu1", 0);
        iCurrMulu2 = intent.getIntExtra("position", 0);

        //自定义带返回键的标题栏
        ActionBar actionBar = getSupportActionBar();
        // When there is no action bar, kjName0, kjName1 and the speak button are never assigned,
        // yet InitInfo writes to the name views.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_oxford_phonics_world_lite_show);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            //返回按钮
            kjEsc = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_show_esc);
            kjEsc.setOnClickListener(myClickListener);
            //标题
            kjName0 = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_show_name0);
            kjName1 = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_show_name1);
            //整段朗读
            kjTitleSpeak = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_show_speak);
            kjTitleSpeak.setOnClickListener(myClickListener);
        }

        // The receiver is registered before StartDownloadFile starts the first download, so the
        // first completion broadcast cannot arrive unheard. RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering to it.
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filterDownload = new IntentFilter();
        filterDownload.addAction("com.talmevio.englishalphabet.downloadfileservice");
        registerReceiver(receiverDownload, filterDownload, Context.RECEIVER_NOT_EXPORTED);

        // Runs before InitInfo because it may delete the cache folder, and the HaveDownload flags
        // that InitInfo sets must reflect what is left on disk afterwards.
        InitTempMulu();//获得在线内容当前版本

        InitInfo();
        // Must follow InitInfo, which builds the queue this call scans.
        StartDownloadFile();//开始下载文件

        myBanner  = findViewById(R.id.ads_oxford_phonics_world_lite_show);
        // Hands the banner container and the two ad fields to global, which does the loading.
        // onDestroy releases nativeAdView if it is set.
        global.Tencent_ShowNativeAD(myBanner, nativeAd, nativeAdView,  2);
    }

    /**
     * Opens the base file, reads the chosen item and its children, binds both lists and builds the
     * download queue. When the file fails to open or to parse, a short error toast is shown and
     * the lists and queue stay empty.
     */
    private void InitInfo() {
        boolean bReturn = false;
        // Only a return of 0 counts as opened. Any other value skips everything and leads to the
        // error toast.
        if (fsLib.fs_open("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/Oxford_Phonics_World_base.bin",
                0) == 0) {
            myBaseLib = new BaseLibClass();

            if (myBaseLib.Open(fsLib, 0) != -1) {
                myBaseLib.GoRoot();
                // Moves down two levels, by iCurrMulu0 and then iCurrMulu1. GetData below then
                // maps the item index iCurrMulu2 at that level to a record handle.
                myBaseLib.GoNextPath(iCurrMulu0);
                myBaseLib.GoNextPath(iCurrMulu1);

                int iCurrentSelect = myBaseLib.GetData(iCurrMulu2);

                // Fields 2, 4 and 6 of the item record are relative paths. Each is appended to the
                // same remote base path to form the cover, lesson mp3 and video addresses.
                strVideoPicAddr = "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + myBaseLib.ReadContentEx(iCurrentSelect, 2);
                strVideoMp3Addr = "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + myBaseLib.ReadContentEx(iCurrentSelect, 4);
                strVideoMp4Addr = "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + myBaseLib.ReadContentEx(iCurrentSelect, 6);

                // Field 7 must contain a comma. For "A,B", kjName0 shows "A" and kjName1 shows
                // "B". Without a comma, indexOf returns -1 and substring throws.
                String strTemp = myBaseLib.ReadContentEx(iCurrentSelect, 7);
                int k = strTemp.indexOf(",");
                kjName0.setText(strTemp.substring(0, k));
                kjName1.setText(strTemp.substring(k + 1, strTemp.length()));

                arrListWordData.clear();
                arrListPhraseData.clear();
                //下面来处理集合word/phrase的信息
                myBaseLib.GoNextPath(iCurrMulu2);
                iMaxItem = myBaseLib.GetMaxItem();
                for (int i = 0; i < iMaxItem; i++) {
                    iCurrentSelect = myBaseLib.GetData(i);
                    // Field 0 equal to "1" puts a child in the word list. Every other value,
                    // including an empty field, puts it in the phrase list.
                    if (myBaseLib.ReadContentEx(iCurrentSelect, 0).equals("1")) {
                        String strPictureAddr = myBaseLib.ReadContentEx(iCurrentSelect, 2);
                        String strMp3Addr = myBaseLib.ReadContentEx(iCurrentSelect, 4);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        strTemp = myBaseLib.ReadContentEx(iCurrentSelect, 8);
                        // bag➤[bæg]➤n.➤包
                        k = strTemp.indexOf("➤", 0);
                        // Angle-bracket highlighting is turned into HTML in two passes. For
                        // "b<a>g": the first pass gives "b(font color='red')a(/font)g", the second
                        // gives "b<font color='red'>a</font>g". Any literal parentheses already in
                        // the text also become angle brackets.
                        map.put("MainWord", strTemp.substring(0, k).replaceAll("<", "(font color='red')").replaceAll(">", "(/font)").replace("(", "<").replace(")", ">"));
                        int j = k + 1;
                        k = strTemp.indexOf("➤", j);
                        // Applies the same highlight conversion, then swaps square brackets for
                        // slashes, so "[bæg]" shows as "/bæg/".
                        map.put("Phon", strTemp.substring(j, k).replaceAll("<", "(font color='red')").replaceAll(">", "(/font)").replace("(", "<").replace(")", ">").replace("[", "/").replace("]", "/"));
                        j = k + 1;
                        k = strTemp.indexOf("➤", j);
                        map.put("POS", strTemp.substring(j, k));
                        j = k + 1;
                        // Everything after the third mark becomes Exp, including any further ➤
                        // characters.
                        map.put("Exp", strTemp.substring(j, strTemp.length()));
                        map.put("PictureAddr", "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + strPictureAddr);
                        map.put("Mp3Addr", "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + strMp3Addr);
                        arrListWordData.add(map);
                    } else {
                        String strPictureAddr = myBaseLib.ReadContentEx(iCurrentSelect, 2);
                        String strMp3Addr = myBaseLib.ReadContentEx(iCurrentSelect, 4);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        strTemp = myBaseLib.ReadContentEx(iCurrentSelect, 8);
                        // A phrase record has only one mark, so it splits into the highlighted
                        // phrase and its explanation.
                        k = strTemp.indexOf("➤", 0);
                        map.put("MainWord", strTemp.substring(0, k).replaceAll("<", "(font color='red')").replaceAll(">", "(/font)").replace("(", "<").replace(")", ">"));
                        map.put("Phon", "");
                        map.put("POS", "");
                        map.put("Exp", strTemp.substring(k + 1, strTemp.length()));
                        map.put("PictureAddr", "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + strPictureAddr);
                        map.put("Mp3Addr", "http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/" + strMp3Addr);
                        arrListPhraseData.add(map);
                    }
                }

                //导入单词、短语的列表
                LayoutInflater inflater = LayoutInflater.from(this);
                LinearLayout viewMain = findViewById(R.id.ll_oxford_phonics_world_lite_show_word);
                // Inflated with viewMain as parent but not attached, so the layout params come
                // from viewMain. The addView call below then attaches it.
                View viewListMainWord = inflater.inflate(R.layout.item_list_content_oxford_lite_word_show, viewMain, false);
                myListWordView = viewListMainWord.findViewById(R.id.lv_oxford_lite_list_main_words_show);
                myListWordAdapter = new ListWordAllSimpleAdapter(OxfordPhonicsWorldLiteShowActivity.this, arrListWordData, R.layout.item_word_list_oxford_lite_word_show,
                        new String[]{"MainWord", "Phon", "POS", "Exp"}, new int[]{R.id.tv_oxford_lite_show_main_word, R.id.tv_oxford_lite_show_word_phon, R.id.tv_oxford_lite_show_word_pos, R.id.tv_oxford_lite_show_word_chi});
                myListWordView.setAdapter(myListWordAdapter);
                //此句把列表滚动到顶部
                myListWordView.setSelection(0);
                // An empty footer view, added after setAdapter.
                myListWordView.addFooterView(new View(this));

                viewMain.addView(viewListMainWord);//把列表加到本视图中

                View viewListMainPhrase = inflater.inflate(R.layout.item_list_content_oxford_lite_phrase_show, viewMain, false);
                myListPhraseView = viewListMainPhrase.findViewById(R.id.lv_oxford_lite_list_main_phrase_show);
                myListPhraseAdapter = new ListPhraseAllSimpleAdapter(OxfordPhonicsWorldLiteShowActivity.this, arrListPhraseData, R.layout.item_word_list_oxford_lite_phrase_show,
                        new String[]{"MainWord", "Exp"}, new int[]{R.id.tv_oxford_lite_show_main_phrase, R.id.tv_oxford_lite_show_main_phrase_exp});
                myListPhraseView.setAdapter(myListPhraseAdapter);
                //此句把列表滚动到顶部
                myListPhraseView.setSelection(0);
                myListPhraseView.addFooterView(new View(this));

                viewMain.addView(viewListMainPhrase);//把列表加到本视图中

                //初始化下载文件----------------------------------------------------------------------------------
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();

                HashMap<String, Object> map1 = new HashMap<String, Object>();
                //0为视频mp4，1视频封面大图，2为整段视频mp3，4为单词mp3，5为短语mp3
                map1.put("FileMode", OxfordPhonicsDownloadFileMode_Main_Mp3);
                map1.put("Position", 0);
                map1.put("URLAddr", strVideoMp3Addr);
                // The five indexes are zero-padded to four digits each. For mulu0 1, mulu1 2, item
                // 3, the lesson mp3 (mode 2) at position 0, the name is
                // "/00010002000300020000.mp3".
                String strLocalAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld" +
                        String.format("/%04d%04d%04d%04d%04d.mp3", iCurrMulu0, iCurrMulu1, iCurrMulu2, OxfordPhonicsDownloadFileMode_Main_Mp3, 0);
                // A file already on disk is marked 1 so StartDownloadFile skips it. No size or
                // integrity check is done.
                if (global.fileIsExists(strLocalAddr)) {
                    map1.put("HaveDownload", 1);
                } else {
                    map1.put("HaveDownload", 0);//0为未下载完
                }
                map1.put("LocalAddr", strLocalAddr);
                arrListDownloadFile.add(map1);//把此标记增加到数组中记录
                iAllDownloadNum++;

                // The video entry, always at index 1, which LoadVideoKJ and the check below read.
                map1 = new HashMap<String, Object>();
                map1.put("FileMode", OxfordPhonicsDownloadFileMode_Main_Mp4);
                map1.put("Position", 0);
                map1.put("URLAddr", strVideoMp4Addr);
                strLocalAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld" +
                        String.format("/%04d%04d%04d%04d%04d.mp4", iCurrMulu0, iCurrMulu1, iCurrMulu2, OxfordPhonicsDownloadFileMode_Main_Mp4, 0);
                if (global.fileIsExists(strLocalAddr)) {
                    map1.put("HaveDownload", 1);
                } else {
                    map1.put("HaveDownload", 0);//0为未下载完
                }
                map1.put("LocalAddr", strLocalAddr);
                arrListDownloadFile.add(map1);//把此标记增加到数组中记录
                iAllDownloadNum++;

                // The cover picture entry, always at index 2.
                map1 = new HashMap<String, Object>();
                map1.put("FileMode", OxfordPhonicsDownloadFileMode_Main_Mp4_Picture);
                map1.put("Position", 0);
                map1.put("URLAddr", strVideoPicAddr);
                strLocalAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld" +
                        String.format("/%04d%04d%04d%04d%04d.png", iCurrMulu0, iCurrMulu1, iCurrMulu2, OxfordPhonicsDownloadFileMode_Main_Mp4_Picture, 0);
                if (global.fileIsExists(strLocalAddr)) {
                    map1.put("HaveDownload", 1);
                } else {
                    map1.put("HaveDownload", 0);//0为未下载完
                }
                map1.put("LocalAddr", strLocalAddr);
                arrListDownloadFile.add(map1);//把此标记增加到数组中记录
                iAllDownloadNum++;

                // One picture entry per word. Position is the word's row index, which the word
                // adapter matches against when drawing rows.
                for (int i = 0; i < arrListWordData.size(); i++) {
                    map1 = new HashMap<String, Object>();
                    map1.put("FileMode", OxfordPhonicsDownloadFileMode_Word_Picture);
                    map1.put("Position", i);
                    map1.put("URLAddr", arrListWordData.get(i).get("PictureAddr").toString());
                    strLocalAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld" +
                            String.format("/%04d%04d%04d%04d%04d.png", iCurrMulu0, iCurrMulu1, iCurrMulu2, OxfordPhonicsDownloadFileMode_Word_Picture, i);
                    if (global.fileIsExists(strLocalAddr)) {
                        map1.put("HaveDownload", 1);
                    } else {
                        map1.put("HaveDownload", 0);//0为未下载完
                    }
                    map1.put("LocalAddr", strLocalAddr);
                    arrListDownloadFile.add(map1);//把此标记增加到数组中记录
                    iAllDownloadNum++;
                }

                // One mp3 entry per word. PlayPyMp3 finds it by mode 4 and row index.
                for (int i = 0; i < arrListWordData.size(); i++) {
                    map1 = new HashMap<String, Object>();
                    map1.put("FileMode", OxfordPhonicsDownloadFileMode_Word_Mp3);
                    map1.put("Position", i);
                    map1.put("URLAddr", arrListWordData.get(i).get("Mp3Addr").toString());
                    strLocalAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld" +
                            String.format("/%04d%04d%04d%04d%04d.mp3", iCurrMulu0, iCurrMulu1, iCurrMulu2, OxfordPhonicsDownloadFileMode_Word_Mp3, i);
                    if (global.fileIsExists(strLocalAddr)) {
                        map1.put("HaveDownload", 1);
                    } else {
                        map1.put("HaveDownload", 0);//0为未下载完
                    }
                    map1.put("LocalAddr", strLocalAddr);
                    arrListDownloadFile.add(map1);//把此标记增加到数组中记录
                    iAllDownloadNum++;
                }

                // One mp3 entry per phrase, found in the same way with mode 5.
                for (int i = 0; i < arrListPhraseData.size(); i++) {
                    map1 = new HashMap<String, Object>();
                    map1.put("FileMode", OxfordPhonicsDownloadFileMode_Phrase_Mp3);
                    map1.put("Position", i);
                    map1.put("URLAddr", arrListPhraseData.get(i).get("Mp3Addr").toString());
                    strLocalAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld" +
                            String.format("/%04d%04d%04d%04d%04d.mp3", iCurrMulu0, iCurrMulu1, iCurrMulu2, OxfordPhonicsDownloadFileMode_Phrase_Mp3, i);
                    if (global.fileIsExists(strLocalAddr)) {
                        map1.put("HaveDownload", 1);
                    } else {
                        map1.put("HaveDownload", 0);//0为未下载完
                    }
                    map1.put("LocalAddr", strLocalAddr);
                    arrListDownloadFile.add(map1);//把此标记增加到数组中记录
                    iAllDownloadNum++;
                }

                //设置播放视频
                myVideoPlayer = findViewById(R.id.video_oxford_phonics_world_lite_player);
                // The hashCode of a boxed Integer is its int value, so this reads the flag. The
                // player is set up now only if the video is cached; otherwise the receiver calls
                // LoadVideoKJ once the video download finishes.
                if (arrListDownloadFile.get(1).get("HaveDownload").hashCode() == 1) {
                    LoadVideoKJ();
                }

                bReturn = true;
            }
        }
        // Reached when fs_open or Open fails. The lists and the queue then stay empty.
        if (!bReturn) {
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Points the player at the cached video in entry 1 and, if entry 2 is cached too, sets it as
     * the cover. It is called from InitInfo or the receiver, and only once the video file exists.
     */
    private void LoadVideoKJ() {
        //设置播放URL
        myVideoPlayer.setUp(arrListDownloadFile.get(1).get("LocalAddr").toString(), true, "");

        // A static setting, so it affects every player in the process, not just this one.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);

        myVideoPlayer.setAutoFullWithSize(false);

        //隐藏不需要的控件
        myVideoPlayer.getTitleTextView().setVisibility(View.GONE);
        myVideoPlayer.getBackButton().setVisibility(View.GONE);

        //设置播放封面
        if (arrListDownloadFile.get(2).get("HaveDownload").hashCode() == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(arrListDownloadFile.get(2).get("LocalAddr").toString());
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            myVideoPlayer.setThumbImageView(imageView);
        }

        myVideoPlayer.setIsTouchWiget(true);
        // Leaves the player paused, so playback waits for the user.
        myVideoPlayer.onVideoPause();
    }

    /**
     * With the network up, the local cache folder is reset and version.txt fetched again in three
     * cases: no local version file, a local file that reads null, or a remote version that was
     * read and differs. Offline, nothing is touched.
     */
    private void InitTempMulu() {
        //在线视频开始检测，更新本地文件（先检查本地有没有此文件夹，若有，则检查版本号是否一致，若不一致则全部删除，若不存在则都从网络拉）------------------------------------
        boolean bNetworkActive = global.isNetworkAvailable(this);
        if (bNetworkActive) {
            String strVersionAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/version.txt";
            boolean bReinitDir = false;
            if (global.fileIsExists(strVersionAddr)) {
                //下载该文件进行对比，若版本号不同，则删除文件夹，重新创建文件夹（读不到在线版本时保留）
                String strNetVersion = global.ReadUrlLineContent("http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/version.txt", 0);
                String strLocalVersion = global.ReadLocalLineContent(strVersionAddr, 0);
                if (strLocalVersion != null) {
                    if (strNetVersion != null && !strLocalVersion.equals(strNetVersion)) {
                        bReinitDir = true;
                        String strDirAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld";
                        // The whole folder is removed. Every file in it has to be downloaded
                        // again, and fileMkDir below recreates the folder.
                        global.deleteDirectory(strDirAddr);
                    }
                } else {
                    bReinitDir = true;
                }
            } else {
                bReinitDir = true;
            }
            if (bReinitDir) {
                String strDirAddr = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld";
                global.fileMkDir(strDirAddr);
                global.DownloadUrlFile("http://www.learning-content.example/uploads/englishlearn/Oxford Phonics World/version.txt", strVersionAddr);
            }
        }
    }

    /**
     * Finds the first entry with HaveDownload 0. When there is none, no dialog is shown at all.
     * Offline, a dialog that cannot be cancelled offers only exit. Otherwise the first download
     * starts and a progress dialog is shown, which the receiver then advances and dismisses.
     */
    private void StartDownloadFile() {
        iCurrDownloadNo = 0;
        boolean bFind = false;
        // Leaves iCurrDownloadNo at the first missing entry. The receiver continues from that
        // index.
        while (iCurrDownloadNo < arrListDownloadFile.size()) {
            if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                bFind = true;
                break;
            }
            iCurrDownloadNo++;
        }
        if (bFind) {
            if (!global.isNetworkAvailable(OxfordPhonicsWorldLiteShowActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(R.string.str_not_net);
                builder.setIcon(R.drawable.setting_tishi);
                builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EscActivity();
                    }
                });
                builder.setCancelable(false);//不允许取消
                builder.show();
            } else {
                // The service is started before the dialog is built. Its completion is a
                // broadcast, delivered on the main thread only after this method returns, so
                // kjDownloadFileDialog is set by then.
                DownloadOneFile(iCurrDownloadNo);
                //下面是进度条
                LayoutInflater inflater = LayoutInflater.from(this);
                kjViewDownloadFile = inflater.inflate(R.layout.item_file_download, null);

                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                // Progress is the one-based index of the current entry over the queue size. Entry
                // index 2 of 10 shows 3/10 = 0.3.
                kjDownloadFileProgress.setProgress((float)(iCurrDownloadNo + 1) / (float)arrListDownloadFile.size());
                //------------------------------------------------------------------------
                TextView title = new TextView(this);
                title.setText(R.string.str_download_learn);
                title.setPadding(20, 30, 20, 20);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(32);
                title.setTextColor(Color.MAGENTA);
                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(title)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true for the back key consumes it, so the dialog
                                // cannot be closed while downloads run.
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        })
                        .create();
                //点击对话框外面窗口不会消失
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);

                kjDownloadFileDialog.show();
                MyDensityUtil myDensityUtil = new MyDensityUtil();
                // The size is changed after show(), once the dialog window exists. It takes full
                // width and half the screen height.
                WindowManager.LayoutParams params = kjDownloadFileDialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = myDensityUtil.getScreenHeight(this) * 1 / 2;
                kjDownloadFileDialog.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * Starts DownloadFileService for entry iNo, passing the remote address as in_file and the
     * local name as out_file. user_mode lets the receiver ignore broadcasts meant for other
     * screens.
     */
    private void DownloadOneFile(int iNo) {
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_Oxford_Phonics_World_Lite_show);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(iNo).get("LocalAddr").toString());
            intentDownloadFile.setClass(OxfordPhonicsWorldLiteShowActivity.this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            //启动服务
            startService(intentDownloadFile);
        }
    }

    /**
     * Drives the download chain. Each completion marks the current entry done, refreshes whatever
     * uses that file, stops the service, and starts the next entry whose HaveDownload is 0. A
     * failure ends the screen.
     */
    public class MyDownloadReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Several screens share the same broadcast action, so only broadcasts carrying this
            // screen's user_mode are handled.
            if (bundle.getInt("user_mode") == Constants.FILE_DOWNLOAD_MODE_Oxford_Phonics_World_Lite_show) {
                int iMode = bundle.getInt("mode");
                // Mode 4 is handled as a finished file and mode 5 as a failure. Any other mode is
                // ignored.
                if (iMode == 4) {
                    // The broadcast carries no index, so the finished file is taken to be the
                    // entry at iCurrDownloadNo.
                    int iFileMode = arrListDownloadFile.get(iCurrDownloadNo).get("FileMode").hashCode();
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);

                    // A finished video is loaded into the player. A finished cover replaces the
                    // player thumbnail. A finished word picture refreshes the word list, whose
                    // adapter now finds the file with flag 1.
                    if (iFileMode == OxfordPhonicsDownloadFileMode_Main_Mp4) {
                        LoadVideoKJ();
                    } else if (iFileMode == OxfordPhonicsDownloadFileMode_Main_Mp4_Picture) {
                        Bitmap bitmap = BitmapFactory.decodeFile(arrListDownloadFile.get(iCurrDownloadNo).get("LocalAddr").toString());
                        ImageView imageView = new ImageView(OxfordPhonicsWorldLiteShowActivity.this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);
                        myVideoPlayer.setThumbImageView(imageView);
                    } else if (iFileMode == OxfordPhonicsDownloadFileMode_Word_Picture) {
                        myListWordAdapter.notifyDataSetChanged();
                    }

                    // The service is stopped before the next one starts, so each file gets a fresh
                    // start with new extras.
                    if (global.isServiceRunning(OxfordPhonicsWorldLiteShowActivity.this,DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }

                    // Skips entries that are already cached. The loop exits either having started
                    // the next missing file or having passed the end.
                    iCurrDownloadNo++;
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        }
                        iCurrDownloadNo++;
                    }
                    // Past the end, the dialog closes. Otherwise the bar moves to the new index;
                    // jumping from index 3 to 7 of 20 gives 8/20 = 0.4.
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                    } else {
                        kjDownloadFileProgress.setProgress((float) (iCurrDownloadNo + 1) / (float) arrListDownloadFile.size());
                    }
                } else if (iMode == 5) {
                    // The toast shows the index of the entry that failed. The dialog and service
                    // are then closed and the screen exits.
                    Toast.makeText(OxfordPhonicsWorldLiteShowActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    EscActivity();
                }
            }
        }
    }

    /**
     * Finds the entry matching both file mode and position, then restarts the shared music service
     * for it. Slot 0 of global.MusicPlayNameOne gets the local path if the file is cached, or the
     * remote address otherwise. With no match, nothing plays.
     */
    private void PlayPyMp3(int iPosition, int iFileMode) {
        for (int i = 0; i < arrListDownloadFile.size(); i++) {
            int iModeTemp = arrListDownloadFile.get(i).get("FileMode").hashCode();
            int iPositionTemp = arrListDownloadFile.get(i).get("Position").hashCode();
            int iHaveDownload = arrListDownloadFile.get(i).get("HaveDownload").hashCode();
            if (iModeTemp == iFileMode && iPositionTemp == iPosition) {
                // MusicPlayMode 1 is the only case in which the running service is stopped before
                // starting again.
                if (global.MusicPlayMode == 1) {
                    this.stopService(global.MusicIntentOne);
                }
                String strURLAddr = arrListDownloadFile.get(i).get("URLAddr").toString();
                String strLocalAddr = arrListDownloadFile.get(i).get("LocalAddr").toString();
                global.MusicCurrPlayPosition = 0;
                if ( iHaveDownload == 1 ) {
                    global.MusicPlayNameOne[global.MusicCurrPlayPosition] = strLocalAddr;
                } else {
                    global.MusicPlayNameOne[global.MusicCurrPlayPosition] = strURLAddr;
                }
                //----------------------------------------------------------------------------
                if (global.MusicPlayNameOne != null) {
                    global.MusicIntentOne = new Intent();
                    // The play_mode extra tells MusicServiceOne which screen the request comes
                    // from.
                    global.MusicIntentOne.putExtra("play_mode", Constants.MP3_PLAY_MODE_Oxford_Phonics_World_Lite_show);
                    global.MusicIntentOne.setClass(this, MusicServiceOne.class);
                    this.startService(global.MusicIntentOne);
                }
                ///----------------------------------------------------------------------------
                break;
            }
        }
    }

    /**
     * Only calls super, adding no behaviour.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // myVideoPlayer stays null when InitInfo failed before the player lookup, so both
        // lifecycle hooks check it first.
        if (myVideoPlayer != null) {
            myVideoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myVideoPlayer != null) {
            myVideoPlayer.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no download broadcast reaches this activity while
        // it is being torn down.
        unregisterReceiver(receiverDownload);

        if (global.MusicPlayMode == 1) {
            stopService(global.MusicIntentOne);
        }

        // Releases every player the library manages, not only this screen's.
        GSYVideoManager.releaseAllVideos();

        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (myVideoPlayer != null) {
            // Clears the player callbacks before the default back handling finishes the activity.
            myVideoPlayer.setVideoAllCallBack(null);
        }
        super.onBackPressed();
    }

    /**
     * Adds to SimpleAdapter binding: renders the word and phonetic markup as HTML, tags each speak
     * button with its row, and shows the word picture once its download entry is flagged 1.
     */
    private class ListWordAllSimpleAdapter extends SimpleAdapter {
        public ListWordAllSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView kjMainWord = view.findViewById(R.id.tv_oxford_lite_show_main_word);
            // SimpleAdapter has already set the raw markup as plain text. Html.fromHtml re-reads
            // it so the red font tags show as colour.
            kjMainWord.setText(Html.fromHtml(kjMainWord.getText().toString()));

            TextView kjPhon = view.findViewById(R.id.tv_oxford_lite_show_word_phon);
            kjPhon.setText(Html.fromHtml(kjPhon.getText().toString()));

            ImageView kjWordSpeak = view.findViewById(R.id.iv_oxford_lite_show_word_speak);
            kjWordSpeak.setOnClickListener(myClickListener);
            // The shared click listener reads this tag to know which row was tapped.
            kjWordSpeak.setTag(position);//这里很关键，没有这句，无法获取对应position

            ImageView kjPicture = view.findViewById(R.id.iv_oxford_lite_show_word_picture);
            // A linear search of the whole queue on every row draw. The first cached picture
            // matching mode 3 and this position is used.
            for (int i = 0; i < arrListDownloadFile.size(); i++) {
                int iModeTemp = arrListDownloadFile.get(i).get("FileMode").hashCode();
                int iPositionTemp = arrListDownloadFile.get(i).get("Position").hashCode();
                int iHaveDownload = arrListDownloadFile.get(i).get("HaveDownload").hashCode();
                if (iModeTemp == OxfordPhonicsDownloadFileMode_Word_Picture && iPositionTemp == position && iHaveDownload == 1) {
                    Bitmap bitmap = BitmapFactory.decodeFile(arrListDownloadFile.get(i).get("LocalAddr").toString());
                    kjPicture.setImageBitmap(bitmap);
                    break;
                }
            }
            return view;
        }
    }

    /**
     * Renders the phrase markup as HTML and tags each speak button with its row. Phrase rows carry
     * no picture.
     */
    private class ListPhraseAllSimpleAdapter extends SimpleAdapter {
        public ListPhraseAllSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView kjMainPhrase = view.findViewById(R.id.tv_oxford_lite_show_main_phrase);
            kjMainPhrase.setText(Html.fromHtml(kjMainPhrase.getText().toString()));

            ImageView kjPhraseSpeak = view.findViewById(R.id.iv_oxford_lite_show_phrase_speak);
            kjPhraseSpeak.setOnClickListener(myClickListener);
            kjPhraseSpeak.setTag(position);//这里很关键，没有这句，无法获取对应position
            return view;
        }
    }

    //退出
    private void EscActivity() {
        this.finish();
        // Applies the back slide animation to this finish.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    /**
     * One listener serves the exit button, the lesson speak button and every row speaker. It tells
     * them apart by view id.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.actionbar_title_oxford_phonics_world_lite_show_esc) {
                EscActivity();
            } else if (id == R.id.actionbar_title_oxford_phonics_world_lite_show_speak) {
                // The lesson mp3 is the only mode 2 entry, always at position 0.
                PlayPyMp3(0, OxfordPhonicsDownloadFileMode_Main_Mp3);

            } else if (id == R.id.iv_oxford_lite_show_word_speak) {
                // Row tags are boxed Integers, so hashCode returns the row index set by the
                // adapter.
                int iPosition = view.getTag().hashCode();
                PlayPyMp3(iPosition, OxfordPhonicsDownloadFileMode_Word_Mp3);
            } else if (id == R.id.iv_oxford_lite_show_phrase_speak) {
                int iPosition = view.getTag().hashCode();
                PlayPyMp3(iPosition, OxfordPhonicsDownloadFileMode_Phrase_Mp3);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

}
