/*
 * Shows a grid of English phonetic symbols read from a downloaded library file, plays each
 * symbol's sound, and keeps that file current. onCreate registers receivers for the music and
 * download services. InitInfo then compares the local version file with the server's and picks one
 * of three paths: exit with a no-network dialog, download through DownloadFileService behind a
 * progress dialog, or go straight to myStart. myStart runs InitKJ, which walks the four-level
 * library tree and builds one header and one grid per third-level category, storing each symbol's
 * tree path and a running position in parallel per-category lists. Clicks go through PlayPyMp3,
 * which extracts the symbol's audio to a fixed file and starts MusicServiceOne; the music receiver
 * chains playback through a whole category, and the download receiver advances the file queue.
 */
package com.talmevio.englishalphabet.learn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.talmevio.englishalphabet.NoScrollGridView;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State lives in fields shared by the click listeners, both receivers and the adapter; InitKJ must
 * have opened myBaseLib before any playback, since PlayPyMp3 navigates it.
 */
public class EnglishPhoneticLiteActivity extends AppCompatActivity {

    /**
     * The application object cast to Global; it supplies colors, font sizes, the shared music
     * intent and the file and network helpers used below.
     */
    Global global;
    ViewGroup myBanner;
    BaseLibClass myBaseLib;
    /**
     * Set by InitInfo to the remote library address and its local copy; LocalBookName is the file
     * InitKJ opens.
     */
    String UrlBookName, LocalBookName;

    /// Actionbar上的控件 ///
    ImageView kjEsc;

    /// 音标内容显示的控件和资源 ///
    ArrayList<HashMap<String, Object>>[] myListData = new ArrayList[20];
    /**
     * Parallel arrays indexed by category number: myListData holds symbol records, gvShowContent
     * the grid showing them, and myAdapter the adapter binding them. Capacity is 20 categories,
     * filled from slot 0 up to ListDataNum - 1.
     */
    NoScrollGridView[] gvShowContent = new NoScrollGridView[20];
    ListAllSimpleAdapter[] myAdapter = new ListAllSimpleAdapter[20];
    /**
     * Number of categories built by InitKJ; every loop over the parallel arrays stops here, so
     * unfilled slots are never read.
     */
    int ListDataNum = 0;
    /**
     * Global position of the highlighted symbol; -1 before any sound is played, which matches no
     * record because positions start at 0.
     */
    int CurrSelectHzPosition = -1;
    /**
     * Adapter that also sizes each cell and colors the selected symbol; it finds its own category
     * by comparing the parent grid with the entries of gvShowContent.
     */
    private class ListAllSimpleAdapter extends SimpleAdapter
    {
        public ListAllSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);

            // 设置单个Gridview子项的大小 //
            MyDensityUtil myDensityUtil = new MyDensityUtil();
            // Each cell is a square whose side is FontSizeDp[1] converted from dp to pixels.
            int pt = myDensityUtil.dip2px(EnglishPhoneticLiteActivity.this, global.FontSizeDp[1]);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pt, pt);
            v.setLayoutParams(layoutParams);

            // 获取当前汉字的位置 //
            int iCurrPosition = 0;
            // Maps the in-grid position to the global position by finding which category grid is
            // the parent. If no grid matches, iCurrPosition stays 0 and the cell is colored as if
            // it were position 0.
            for (int i = 0; i < ListDataNum; i++) {
                HashMap<String, Object> item;
                if (parent == gvShowContent[i]) {
                    item = myListData[i].get(position);
                    // hashCode of a boxed Integer is its int value, so this reads back the stored
                    // running position; the same idiom reads the other integer fields throughout.
                    iCurrPosition = item.get("position").hashCode();
                    break;
                }
            }

            TextView tvText = v.findViewById(R.id.tv_english_phonetic_lite_one_word_py);
            // Rebinding after notifyDataSetChanged re-evaluates this test, so only the cell whose
            // position equals CurrSelectHzPosition gets the selected color.
            if (CurrSelectHzPosition == iCurrPosition) {
                tvText.setTextColor(global.DefaultPySelectColor);
            } else {
                tvText.setTextColor(global.DefaultPyColor);
            }

            return v;
        }
    }

    /// 声音文件的相关资源 ///
    int PhoneticNum = 0;
    /**
     * Exclusive end of the position range in continuous play; set by a category speak button.
     */
    int iMaxMp3Num = 0;
    /**
     * Position of the symbol last started by PlayPyMp3; the music receiver increments it to chain
     * playback.
     */
    int iCurrMp3Position = 0;
    /**
     * 0 plays one symbol; 1 plays a whole category in sequence.
     */
    int iPlayMode = 0;
    ///// 连续播放 /////
    MyMusicReceiver receiverMusic = null;

    /// 下载页面 ///
    int iAllDownloadNum = 0;
    /**
     * Index in arrListDownloadFile of the file now downloading; the download receiver relies on it
     * to mark completion.
     */
    int iCurrDownloadNo = 0;
    FileSystemClass fsLib = new FileSystemClass();
    /**
     * Download queue; each entry has FileMode, Position, URLAddr, LocalAddr and HaveDownload,
     * which is 1 when the local file is already present.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    MyDownloadReceiver receiverDownload = null;
    /**
     * One Intent is reused for every start, so stopService with it targets the same
     * DownloadFileService.
     */
    final Intent intentDownloadFile = new Intent();
    NumProgressView kjDownloadFileProgress;
    View kjViewDownloadFile;
    AlertDialog kjDownloadFileDialog;

    /**
     * Ad objects handed to Global's banner method; onDestroy destroys the view when it is set.
     */
    NativeExpressAD bannerAd;
    NativeExpressADView nativeExpressAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_phonetic_lite);

        global = (Global) getApplicationContext();

        //////////////// actionbar ////////////////
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_phonetic_lite);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_phonetic_lite_esc);
            kjEsc.setOnClickListener(myClickListener);
        }

        //////////////// 注册音乐服务的广播 ////////////////
        receiverMusic = new MyMusicReceiver();
        IntentFilter filterMusic = new IntentFilter();
        filterMusic.addAction("com.talmevio.englishalphabet.musicserviceone");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app. Both receivers
        // must be registered before InitInfo runs, because the download path starts a service that
        // reports back to them.
        this.registerReceiver(receiverMusic, filterMusic, RECEIVER_NOT_EXPORTED);

        //////////////// 注册下载服务的广播 ////////////////
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filterDownload = new IntentFilter();
        filterDownload.addAction("com.talmevio.englishalphabet.downloadfileservice");
        this.registerReceiver(receiverDownload, filterDownload, RECEIVER_NOT_EXPORTED);

        // InitInfo returns 1 when the library is unusable and there is no network, 2 when a
        // download has been queued, and 0 when the local library can be opened now.
        int iInitInfoResult = InitInfo();
        if (iInitInfoResult == 1) {
            NoNetExit();
        } else if (iInitInfoResult == 2) {
            StartDownloadFile();
        } else {
            myStart();
        }
    }

    // 正式开始应用 //
    private void myStart() {
        // InitKJ runs first because the banner and every click handler assume the library is open
        // and the grids are built.
        InitKJ();

        myBanner = findViewById(R.id.ads_english_phonetic_lite);
        global.Tencent_ShowNativeAD(myBanner, bannerAd, nativeExpressAdView, 1);
    }

    /*************************************************************************************************************************************************
     //*******************************************************    界面控件基本信息操作(初始化)    *******************************************************
     *************************************************************************************************************************************************/
    // 音标的初始化信息 //
    private int InitInfo() {
        // Remote address and local path of the library; the version file beside it decides whether
        // the local copy is stale.
        UrlBookName = "http://downloads.example/uploads/englishlearn/Phonetic/Phonetic_base_lite.bin";
        LocalBookName = "/data/data/com.talmevio.englishalphabet/Phonetic/Phonetic_base_lite.bin";
        // Worked case: the network is up, the local version.txt holds one value and the server
        // holds another, so the folder is deleted and a download is queued. Because the book file
        // is gone, its entry gets HaveDownload 0.
        if (global.isNetworkAvailable(this)) {
            int iAppDownload = 0;
            // A missing local version file forces a download even if the book file exists. The
            // entry is then marked HaveDownload 1, and StartDownloadFile starts the display
            // without fetching the book.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/Phonetic/version.txt")) {
                String strServerVersion = global.ReadUrlLineContent("http://downloads.example/uploads/englishlearn/Phonetic/version.txt",0);
                String strLocalVersion = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/Phonetic/version.txt",0);
                if (strLocalVersion!=null) {
                    if (strServerVersion != null && !strLocalVersion.equals(strServerVersion)) {   // 读不到在线版本时保留本地内容 //
                        iAppDownload = 1;
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/Phonetic");
                    }
                } else {
                    iAppDownload = 1;
                }
            } else {
                iAppDownload = 1;
            }

            if (iAppDownload == 1) {
                // Recreates the folder removed above and fetches the server's version file so the
                // next launch has a local version to compare.
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/Phonetic");
                global.DownloadUrlFile("http://downloads.example/uploads/englishlearn/Phonetic/version.txt",
                        "/data/data/com.talmevio.englishalphabet/Phonetic/version.txt");
                // The queue is rebuilt from empty and holds exactly one entry, the library file.
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();
                HashMap<String, Object> hashMapOne = new HashMap<>();
                hashMapOne.put("FileMode", 0);
                hashMapOne.put("Position", 0);
                hashMapOne.put("URLAddr", UrlBookName);
                if (global.fileIsExists(LocalBookName)) {
                    hashMapOne.put("HaveDownload", 1);
                } else {
                    hashMapOne.put("HaveDownload", 0);
                }
                hashMapOne.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(hashMapOne);
                iAllDownloadNum++;

                return 2;       // 需要下载更新 //
            } else {
                return 0;
            }
        } else {
            // 如果没有网络的话，看是否存在下载内容 //
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/Phonetic")) {
                if (global.fileIsExists(LocalBookName)) {
                    return 0;   // 有需要更新的内容已经下载完成 //
                } else {
                    // 没有下载完,且无网络 //
                    return 1;
                }
            } else {
                return 1;
            }
        }
    }

    // 初始化音标显示内容 //
    private void InitKJ() {

        // 读取音标库 //
        int k = fsLib.fs_open(LocalBookName, 0);
        // fs_open returns 0 on success and Open returns -1 on failure; k is normalised so that 1
        // means the library is open and 0 means any failure.
        if (k == 0) {
            myBaseLib = new BaseLibClass();
            k =myBaseLib.Open(fsLib, 0);
            if (k == -1) {
                k = 0;
            } else {
                k = 1;
            }
        } else {
            k = 0;
        }

        // 显示音标库的内容 //
        if (k == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            LinearLayout ll_show = findViewById(R.id.ll_english_phonetic_lite_show);
            // Clears earlier views so the list is built from scratch.
            ll_show.removeAllViews();

            // The tree is walked depth-first. Every GoNextPath is paired with one GoPrePath at the
            // end of its loop body, so the cursor is back at the parent before the next sibling
            // index is used.
            myBaseLib.GoRoot();
            int iMaxTop = myBaseLib.GetMaxItem();           // 获取第一级的条目数 //
            // Level one gives the section titles, levels two and three are joined into each
            // category header, and level four holds the symbols themselves.
            for (int ii = 0; ii < iMaxTop; ii++) {
                int p = myBaseLib.GetData(ii);              // 读取第一级的条目 //
                String strItemTop = myBaseLib.ReadContentEx(p,0);

                // 添加第一级的标题 //
                View vTop = layoutInflater.inflate(R.layout.item_list_title, ll_show, false);
                TextView tvTop = vTop.findViewById(R.id.tv_list_title);
                tvTop.setText("✽✽✽ "+strItemTop+" ✽✽✽");
                ll_show.addView(vTop);

                myBaseLib.GoNextPath(ii);
                int iMaxTwo = myBaseLib.GetMaxItem();
                for (int jj=0; jj<iMaxTwo; jj++) {
                    int ip = myBaseLib.GetData(jj);             // 读取条目 //
                    String strItemTwo = myBaseLib.ReadContentEx(ip,0);

                    myBaseLib.GoNextPath(jj);
                    int iMaxThree = myBaseLib.GetMaxItem();
                    for (int kk=0; kk<iMaxThree; kk++) {
                        ip = myBaseLib.GetData(kk);             // 读取条目 //
                        String strItemThree = myBaseLib.ReadContentEx(ip,0);

                        // 获取并显示分类题示 //
                        View vs = layoutInflater.inflate(R.layout.item_english_phonetic_lite_title, ll_show, false);
                        TextView tvs = vs.findViewById(R.id.tv_english_phonetic_lite_title_prompt);
                        tvs.setText(strItemTwo + " • " + strItemThree);
                        ImageView ivs = vs.findViewById(R.id.iv_english_phonetic_lite_title_speak);
                        ivs.setOnClickListener(myClickListener);
                        // The tag is the category index, which the speak-button handler uses to
                        // find this category's list.
                        ivs.setTag(ListDataNum);
                        ll_show.addView(vs);

                        myListData[ListDataNum] = new ArrayList<>();
                        myListData[ListDataNum].clear();

                        // 显示音标 //
                        myBaseLib.GoNextPath(kk);
                        int iMaxFour = myBaseLib.GetMaxItem();
                        for (int ll=0; ll<iMaxFour; ll++) {
                            ip = myBaseLib.GetData(ll);             // 读取条目 //
                            String strItemFour = myBaseLib.ReadContentEx(ip,0);
                            // Each symbol is shown between slashes: stored text x is displayed as
                            // /x/.
                            strItemFour = "/" + strItemFour + "/";

                            HashMap<String, Object> item=new HashMap<>();
                            // The four indexes record the symbol's path in the tree so PlayPyMp3
                            // can navigate back to it. position is a running count across all
                            // categories, so positions inside one category are consecutive.
                            item.put("mulu0", ii);
                            item.put("mulu1", jj);
                            item.put("mulu2", kk);
                            item.put("mulu3", ll);
                            item.put("py", strItemFour);
                            item.put("position", PhoneticNum);
                            myListData[ListDataNum].add(item);

                            PhoneticNum++;
                        }

                        // 使用单个Gridview来显示每一个分类的内容 //
                        View v = layoutInflater.inflate(R.layout.item_list_content, ll_show, false);
                        gvShowContent[ListDataNum] = v.findViewById(R.id.gridview_list_content);
                        myAdapter[ListDataNum] = new ListAllSimpleAdapter(EnglishPhoneticLiteActivity.this,
                                myListData[ListDataNum],
                                R.layout.item_english_phonetic_lite_one_word,
                                new String[] {"py"},
                                new int[] {R.id.tv_english_phonetic_lite_one_word_py});
                        gvShowContent[ListDataNum].setAdapter(myAdapter[ListDataNum]);
                        gvShowContent[ListDataNum].setOnItemClickListener(myItemClickListener);
                        gvShowContent[ListDataNum].setSelection(0);

                        // The count grows only after the grid is wired, so the next category takes
                        // the next slot.
                        ListDataNum++;
                        ll_show.addView(v);
                        // Returns from the category node to its level-two parent; the next two
                        // GoPrePath calls close the outer levels.
                        myBaseLib.GoPrePath();
                    }
                    myBaseLib.GoPrePath();
                }
                myBaseLib.GoPrePath();
            }
        }

        // On failure the whole folder is deleted, version file included, so the next InitInfo with
        // a network finds no local version and downloads again.
        if (k==0) {
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/Phonetic");
        }
    }

    // 无网络退出时的提示 //
    private void NoNetExit() {
        // The dialog cannot be cancelled from outside; its only button leaves the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
        builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                EscActivity();   // 当点击退出时，关闭当前界面 //
            }
        });
        //取消弹出框的点击外部取消操作
        builder.setCancelable(false);
        builder.show();
    }

    // 下载文件的提示 //
    private void StartDownloadFile() {
        // Skips entries already marked as downloaded; iCurrDownloadNo stops at the first pending
        // one or at the queue size.
        iCurrDownloadNo = 0;
        while (iCurrDownloadNo<arrListDownloadFile.size()) {
            int iHaveDownload = arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode();
            if (iHaveDownload == 0) {
                break;
            } else {
                iCurrDownloadNo++;
            }
        }

        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // 首先要确认网络是否正常 //
            if (global.isNetworkAvailable(this)) {
                // The service starts before the dialog is built; progress and completion then
                // arrive through MyDownloadReceiver.
                DownloadOneFile(iCurrDownloadNo);
                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0f);

                // 标题 //
                TextView dialogTitle = new TextView(this);
                dialogTitle.setText(R.string.str_download_learn);
                dialogTitle.setPadding(20, 30, 20, 20);
                dialogTitle.setGravity(Gravity.CENTER);
                dialogTitle.setTextSize(32);
                dialogTitle.setTextColor(Color.MAGENTA);

                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(dialogTitle)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true for the back key consumes it, so the dialog stays
                                // open until the receiver dismisses it.
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        })
                        .create();

                // 设置点击外部无效 //
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();

                // 设置窗口的大小 //
                MyDensityUtil myDensityUtil = new MyDensityUtil();
                // Size is applied after show(): full width and half the screen height as returned
                // by MyDensityUtil.
                WindowManager.LayoutParams lp = kjDownloadFileDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = myDensityUtil.getScreenHeight(this) * 1 / 2;
                kjDownloadFileDialog.getWindow().setAttributes(lp);
            } else {
                NoNetExit();
            }
        } else {
            // 文件都已存在，直接开始 //
            myStart();
        }
    }

    // 下载单个文件 //
    private void DownloadOneFile(int iDownloadNo) {
        // Passes the source URL and target path; user_mode 30 is the value MyDownloadReceiver
        // filters on.
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode", 30);              // 下载文件的模式 //
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iDownloadNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(iDownloadNo).get("LocalAddr").toString());
            intentDownloadFile.setClass(EnglishPhoneticLiteActivity.this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    /*************************************************************************************************************************************************
     //*****************************************************************        各种按钮单击事件          ***************************************************
     *************************************************************************************************************************************************/
    // 单击Actionbar上或是下面列表中的控件 //
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The action bar close icon and every category speak icon share this listener and are
            // told apart by view id.
            int id = view.getId();
            if (id == R.id.actionbar_title_phonetic_lite_esc) {
                EscActivity();
            } else if (id == R.id.iv_english_phonetic_lite_title_speak) {
                // Worked case: a category whose first position is 12 and that holds 5 symbols
                // gives iMaxMp3Num 17, so playback runs through positions 12 to 16 and the music
                // receiver stops after 16.
                iPlayMode = 1;
                int iTag = view.getTag().hashCode();
                int iCurrFirstPlayPosition = myListData[iTag].get(0).get("position").hashCode();
                iMaxMp3Num = iCurrFirstPlayPosition + myListData[iTag].size();
                PlayPyMp3(iCurrFirstPlayPosition);
            }
        }
    };

    // 单击音标的操作 //
    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            int i = 0;
            int iCurrPosition = -1;
            // After the loop, i is the matched category index, and it is reused below to pass that
            // category's list.
            for (i = 0; i < ListDataNum; i++) {
                if (adapterView == gvShowContent[i]) {
                    iCurrPosition = myListData[i].get(position).get("position").hashCode();
                    break;
                }
            }

            if (iCurrPosition != -1) {
                // 播放音频 //
                iPlayMode = 0;
                PlayPyMp3(iCurrPosition);

                // 显示音标的详细介绍 //
                Intent intent = new Intent();
                // The detail screen receives the index inside the category and that category's own
                // list, not the global position.
                intent.putExtra("position", position);
                intent.putExtra("list", myListData[i]);
                intent.setClass(EnglishPhoneticLiteActivity.this, EnglishPhoneticLiteShowActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    };

    /*************************************************************************************************************************************************
     //*****************************************************************        播放单个音频的操作          ***************************************************
     *************************************************************************************************************************************************/
    private void PlayPyMp3(int iCurrMp3Position) {
        // 点击另一个音符时,退出已经在播放的声音 //
        if (global.MusicPlayMode == 1) {
            stopService(global.MusicIntentOne);
        }

        // The parameter shadows the field; the field is updated only when a record with this
        // position is found, and -1 here means none was.
        int iBrotherPos = -1;
        for (int ii = 0; ii < ListDataNum; ii++) {
            for (int jj=0; jj<myListData[ii].size(); jj++) {
                if (iCurrMp3Position == myListData[ii].get(jj).get("position").hashCode()) {
                    // Navigates to the symbol's parent node; mulu3 is kept as the symbol's index
                    // among its siblings for the extraction below. The break leaves only the inner
                    // loop, but no other record shares the same position.
                    myBaseLib.GoRoot();
                    myBaseLib.GoNextPath(myListData[ii].get(jj).get("mulu0").hashCode());
                    myBaseLib.GoNextPath(myListData[ii].get(jj).get("mulu1").hashCode());
                    myBaseLib.GoNextPath(myListData[ii].get(jj).get("mulu2").hashCode());
                    iBrotherPos = myListData[ii].get(jj).get("mulu3").hashCode();

                    this.iCurrMp3Position = iCurrMp3Position;
                    break;
                }
            }
        }

        if (iBrotherPos != -1) {
            // 修改当前汉字的选中色 //
            CurrSelectHzPosition = iCurrMp3Position;
            for (int ii = 0; ii < ListDataNum; ii++) {
                myAdapter[ii].notifyDataSetChanged();
            }

            // 播放音频文件 //
            global.MusicCurrPlayPosition = 0;
            // Each sound overwrites the same file in slot 0 of Global's play list;
            // ReadContentToFileByPosition writes the sibling at iBrotherPos from the current node
            // into it.
            global.MusicPlayNameOne[global.MusicCurrPlayPosition]= "/data/data/com.talmevio.englishalphabet/Phonetic/EngPhonetic0.mp3";
            myBaseLib.ReadContentToFileByPosition(iBrotherPos, 2, "/data/data/com.talmevio.englishalphabet/Phonetic/EngPhonetic0.mp3");
            if (global.MusicPlayNameOne != null) {
                global.MusicIntentOne = new Intent();
                // play_mode lets MyMusicReceiver ignore completions whose play mode differs.
                global.MusicIntentOne.putExtra("play_mode", Constants.MP3_PLAY_MODE_English_Phonetic_Lite);
                global.MusicIntentOne.setClass(EnglishPhoneticLiteActivity.this, MusicServiceOne.class);
                startService(global.MusicIntentOne);
            }
        }
    }

    /*************************************************************************************************************************************************
     //*******************************************************    退出应用时需要做的操作(收尾过程)    *******************************************************
     *************************************************************************************************************************************************/
    @Override
    protected void onDestroy() {
        // Both receivers are registered unconditionally in onCreate, so both are unregistered
        // here.
        unregisterReceiver(receiverDownload);
        unregisterReceiver(receiverMusic);

        // Stops any sound still playing.
        if (global.MusicIntentOne != null) {
            stopService(global.MusicIntentOne);   // 退出服务 //
        }

        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }

        super.onDestroy();
    }

    // 自定义的返回上一级Activity的操作 //
    private void EscActivity() {
        // Used by the close icon, the no-network dialog and a download error.
        finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    /*************************************************************************************************************************************************
     //*******************************************************    处理各个服务发送过来的信息    *******************************************************
     *************************************************************************************************************************************************/
    /////// 音频播放服务的广播 接受广播数据 ///////
    public class MyMusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int iMusic;
            Bundle bundle = intent.getExtras();
            // Only a music value of 1 is acted on; 0 and any other value are ignored.
            iMusic = bundle.getInt("music");

            if (iMusic == 0) {
            } else if (iMusic == 1) {
                // 播放完音频后,连续播放时继续播放下一个 //
                int iServicePlayMode = bundle.getInt("play_mode");
                if (iServicePlayMode == Constants.MP3_PLAY_MODE_English_Phonetic_Lite) {
                    if (iPlayMode == 1) {
                        // Advances through the consecutive positions of one category until
                        // iMaxMp3Num is reached.
                        iCurrMp3Position++;
                        if (iCurrMp3Position < iMaxMp3Num) {
                            PlayPyMp3(iCurrMp3Position);
                        }
                    }
                }
            }
        }
    }

    /////// 文件下载服务的广播 接受广播数据 ///////
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int iMode;
            Bundle bundle = intent.getExtras();
            int iUserMode = bundle.getInt("user_mode");
            // Mode 4 means the current file finished, mode 5 means it failed, and mode 6 carries
            // progress.
            if (iUserMode == 30) {
                iMode = bundle.getInt("mode");
                if (iMode == 4) {
                    // 下载完成后，把当前下载位置设置为已经下载，然后去关闭服务，如果还有未下载的，就继续下载 //
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);
                    if (global.isServiceRunning(EnglishPhoneticLiteActivity.this, DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }

                    iCurrDownloadNo++;
                    while (iCurrDownloadNo<arrListDownloadFile.size()) {
                        int iHaveDownload = arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode();
                        if (iHaveDownload == 0) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        } else {
                            iCurrDownloadNo++;
                        }
                    }

                    // With the queue exhausted, the dialog closes and the display starts through
                    // the same myStart as the no-download path.
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                        myStart();
                        kjDownloadFileProgress.setProgress(1f);
                    }
                } else if (iMode == 5) {
                    Toast.makeText(EnglishPhoneticLiteActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    // 连同版本文件一起删除，下次重新下载 //
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/Phonetic");
                    EscActivity();
                } else if (iMode == 6) {
                    float progress = bundle.getFloat("progress");
                    // The progress float goes straight to the progress view, which starts at 0 and
                    // is set to 1 on completion.
                    kjDownloadFileProgress.setProgress(progress);
                }
            }
        }
    }
}
