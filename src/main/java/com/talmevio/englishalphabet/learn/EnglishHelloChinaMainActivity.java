/*
 * Shows a scrollable list of English phrases with Chinese text and pictures, read from a packed
 * data file that is first downloaded or refreshed from a web server. On creation it compares a
 * local version file with the online one and decides whether to open the local file, download it,
 * or ask the user to go online. Downloads run in DownloadFileService, and its broadcasts drive the
 * progress dialog and, once every queued file is marked downloaded, the list setup in InitKJ. The
 * list fills ten rows at a time as the scroll view reaches its bottom, and tapping a row passes
 * that row's fields to EnglishHelloChinaListenActivity.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.BorderScrollView;
import com.talmevio.englishalphabet.DownloadFileService;
import com.talmevio.englishalphabet.Global;
import com.talmevio.englishalphabet.MyDensityUtil;
import com.talmevio.englishalphabet.NoScrollListView;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishHelloChinaMainActivity extends AppCompatActivity {
    private static final int UI_SHOW_LINE_NUM = 10; //每次加载10行
    FileSystemClass fsLib = new FileSystemClass();
    /**
     * Reader over the opened book file; it is created only in InitKJ, so LoadMyUI and the scroll
     * listener must not run before InitKJ succeeds.
     */
    BaseLibClass myBaseLib;

    BorderScrollView svMain;
    ViewGroup myBanner;
    NativeExpressAD nativeAd;
    NativeExpressADView nativeAdView;

    NoScrollListView myListBook;
    ListSimpleAdapter myAdapter;
    /**
     * Backing rows for the list adapter; each map holds the keys Eng, Chi, PicAddr, URLAddr and
     * LocalAddr, which the adapter, the picture lookup and the click handler all read by position.
     */
    ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();

    /**
     * Index of the next record to load; LoadMyUI advances it by UI_SHOW_LINE_NUM on every call,
     * even when some records in the batch are skipped.
     */
    int StartShowLine=0;
    /**
     * 0 while more records may remain, 1 once LoadMyUI has gone past the last record; the
     * bottom-of-scroll listener only loads while it is 0.
     */
    int UILoadFlag=0;

    int iAllDownloadNum=0;
    int iCurrDownloadNo=0;
    /**
     * Download queue; each map holds FileMode, Position, URLAddr, LocalAddr and HaveDownload (0 or
     * 1), and iCurrDownloadNo indexes the entry being fetched.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();

    MyDownloadReceiver receiverDownload = null;
    /**
     * One Intent is reused for starting and stopping the service, so stopService targets the same
     * component that startService launched.
     */
    final Intent intentDownloadFile = new Intent();

    AlertDialog kjDownloadFileDialog;
    View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;
    /** 标题区域布局 */
    TextView kjName;
    ImageView kjEsc;

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.actionbar_title_english_hello_china_main_esc:
                    EscActivity();
                    break;
            }
        }
    };

    String LocalBookName;
    String UrlBookName;
    Global global;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_hello_china_main);
        global = (Global) getApplicationContext();

        //设置标题
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_hello_china_main);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_english_hello_china_main_esc);
            kjEsc.setOnClickListener(myClickListener);
            kjName = findViewById(R.id.actionbar_title_english_hello_china_main_name);
        }

        receiverDownload = new MyDownloadReceiver();
        IntentFilter filterHandle = new IntentFilter();
        filterHandle.addAction("com.talmevio.englishalphabet.downloadfileservice");
        // The receiver is registered before any download starts, so progress and completion
        // broadcasts from the service are not missed; RECEIVER_NOT_EXPORTED limits it to
        // broadcasts from this app.
        registerReceiver(receiverDownload, filterHandle, Context.RECEIVER_NOT_EXPORTED);


        // InitInfo returns 1 when there is no network and no local copy, 2 when a download is
        // queued, and 0 when the local file can be opened now.
        int iDownState = InitInfo();
        if (iDownState == 1) {
            NoNetExit();
        } else if (iDownState == 2) {
            StartDownloadFile();
        } else {
            InitKJ();

            // The ad banner is only shown on the direct-open path; after a download, InitKJ is
            // called from the receiver without the banner.
            myBanner = findViewById(R.id.ads_english_hello_china_main);
            global.Tencent_ShowNativeAD(myBanner, nativeAd, nativeAdView, 1);
        }
    }

    /**
     * Decides whether the book must be fetched: with network, the file is downloaded unless a
     * local version file exists and its first line matches the online one, or the online version
     * cannot be read; without network, the local folder and book must both exist.
     */
    private int InitInfo(){
        UrlBookName = "http://www.alphabetlearn.example/uploads/englishlearn/EnglishHelloChina/EnglishHelloChina.bin";
        LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishHelloChina/EnglishHelloChina.bin";
        if (global.isNetworkAvailable(this)) {
            boolean bNeedDown = false;
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishHelloChina/version.txt")) {
                String sNewVersion = global.ReadUrlLineContent("http://www.alphabetlearn.example/uploads/englishlearn/EnglishHelloChina/version.txt", 0);
                String sOldVersion = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/EnglishHelloChina/version.txt", 0);
                if (sOldVersion != null) {
                    // A null online version keeps the local copy, so a failed read of the server
                    // file does not wipe working content.
                    if (sNewVersion == null || sOldVersion.equals(sNewVersion)) {
                        //版本没有变化，或读不到在线版本时保留本地内容
                        bNeedDown = false;
                    } else {
                        //数据发生变化，删除文件夹，重新下载文件
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishHelloChina");
                        bNeedDown = true;
                    }
                } else {
                    bNeedDown = true;
                }
            } else {
                bNeedDown = true;
            }

            if (bNeedDown == true) {
                //版本发生变化，重新下载文件
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishHelloChina");
                // The version file is fetched before the book is queued, so the next start
                // compares against this new version.
                global.DownloadUrlFile("http://www.alphabetlearn.example/uploads/englishlearn/EnglishHelloChina/version.txt",
                        "/data/data/com.talmevio.englishalphabet/EnglishHelloChina/version.txt");

                iAllDownloadNum = 0;
                arrListDownloadFile.clear();

                HashMap<String, Object> map = new HashMap<String, Object>();
                // Exactly one entry is queued; HaveDownload is 1 if the book file is already
                // present, which lets StartDownloadFile skip straight to InitKJ.
                map.put("FileMode", 0);
                map.put("Position", 0);
                map.put("URLAddr", UrlBookName);
                if (global.fileIsExists(LocalBookName)) {
                    map.put("HaveDownload", 1);
                } else {
                    map.put("HaveDownload", 0);
                }
                map.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(map);
                iAllDownloadNum++;
                return 2;
            } else {
                //版本没有变化，不需要下载文件
                return 0;
            }
        } else {
            //没有网络，判断文件是否存在，如果文件不存在，要求用户连接网络
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishHelloChina")
                    && global.fileIsExists(LocalBookName)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Opens the book file and, on success, loads the first batch of rows, binds the adapter and
     * installs the scroll listener; on failure it shows an error and deletes the whole folder,
     * version file included, so the next start downloads again.
     */
    private void InitKJ(){
        int iResult = 1;

        if (iResult == 1) {
            // fs_open returning 0 and Open not returning -1 are both required; either failure
            // leaves iResult at 0.
            if (fsLib.fs_open(LocalBookName, 0) == 0) {
                myBaseLib = new BaseLibClass();
                if (myBaseLib.Open(fsLib, 0) != -1) {
                    iResult = 1;
                } else {
                    iResult = 0;
                }
            } else {
                iResult = 0;
            }
        }

        if (iResult == 1) {
            myListData.clear();
            // StartShowLine is 0 here on first use, so the first ten records are loaded before the
            // adapter is attached.
            UILoadFlag = LoadMyUI(StartShowLine);
            myListBook = findViewById(R.id.lv_english_hello_china_main_list_mulu);
            //创建SimpleAdapter适配器将数据绑定到item显示控件上
            myAdapter = new ListSimpleAdapter (this, myListData,
                    R.layout.item_list_english_hello_china_main,
                    new String[] {"Eng", "Chi"},
                    new int[] {R.id.tv_english_hello_china_main_eng, R.id.tv_english_hello_china_main_chi}
            );
            //实现列表的显示
            myListBook.setAdapter(myAdapter);
            //设置列表项点击事件
            myListBook.setOnItemClickListener(myItemClickListener);

            svMain = findViewById(R.id.sv_english_hello_china_main);

            // 监听顶部和底部，滑到底部时加载下一批
            svMain.setOnBorderListener(new BorderScrollView.OnBorderListener() {

                @Override
                public void onBottom() {
                    // Each bottom event loads the next batch and refreshes the adapter; once
                    // UILoadFlag is 1 further scrolling does nothing.
                    if (UILoadFlag ==0) {
                        UILoadFlag = LoadMyUI(StartShowLine);
                        myAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTop() {
                }

            });
        } else {
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishHelloChina");
        }
    }

    /**
     * Reads the title from the root record into the action bar, then moves to the child list and
     * appends up to ten rows starting at iStartShow, extracting each row's picture to a file named
     * by its record index.
     */
    private int LoadMyUI(int iStartShow) {
        int iResult = 0;
        myBaseLib.GoRoot();
        String sName;
        int iData = myBaseLib.GetData(0);
        sName = myBaseLib.ReadContentEx(iData, 0);
        kjName.setText(sName);
        myBaseLib.GoNextPath(0);
        // Example with 25 records: calls load 0-9, 10-19 and 20-24, leaving StartShowLine at 10,
        // 20 and 30; only the third exceeds 25, so it returns 1. With exactly 20 records the
        // second call still returns 0, and a third call adds no rows and returns 1.
        int iAllNum = myBaseLib.GetMaxItem();

        int iStart = iStartShow;
        int iEnd = iStartShow+ UI_SHOW_LINE_NUM;
        for (int i=iStart; (i< iAllNum) && (i<iEnd); i++) {
            iData = myBaseLib.GetData(i);
            //取出标题
            String sEng, sChi, sPicAddr, sURLAddr, sLocalAddr;
            sEng = myBaseLib.ReadContentEx(iData, 0);
            sChi = myBaseLib.ReadContentEx(iData, 1);

            // Field 3 holds a relative path; the URL uses it unchanged, while the local path keeps
            // only the part after the first backslash, for example "a\\b.mp3" becomes "b.mp3";
            // with no backslash indexOf gives -1, so the whole string is kept.
            sLocalAddr = myBaseLib.ReadContentEx(iData, 3);
            sURLAddr = "http://www.alphabetlearn.example/uploads/englishlearn/EnglishHelloChina/"+sLocalAddr;
            sLocalAddr = "/data/data/com.talmevio.englishalphabet/EnglishHelloChina/"+
                    sLocalAddr.substring(sLocalAddr.indexOf("\\", 0)+1, sLocalAddr.length());
            // Rows whose local path resolves outside the book folder are dropped, so myListData
            // positions can differ from record indexes.
            if (!isInsideFolder("/data/data/com.talmevio.englishalphabet/EnglishHelloChina", sLocalAddr)) {
                continue;
            }

            sPicAddr = "/data/data/com.talmevio.englishalphabet/EnglishHelloChina/"+ String.valueOf(i)+".jpg";
            // Field 2 of record i is written straight to a file, which the adapter later decodes
            // as the row picture.
            myBaseLib.ReadContentToFileByPosition(i, 2, sPicAddr);

            //以下放在数据显示区域
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("Eng", sEng);
            map.put("Chi", sChi);
            map.put("PicAddr", sPicAddr);
            map.put("URLAddr", sURLAddr);
            map.put("LocalAddr", sLocalAddr);

            myListData.add(map);
        }
        StartShowLine = StartShowLine + UI_SHOW_LINE_NUM;
        if (StartShowLine>iAllNum) {
            iResult = 1;
        }
        return iResult;
    }

    /**
     * Compares canonical paths so ".." segments and links are resolved first; the base folder
     * itself does not match because the target must start with the base plus a separator, and any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String sBaseDir, String sPath) {
        try {
            String sBase = new File(sBaseDir).getCanonicalPath();
            String sTarget = new File(sPath).getCanonicalPath();
            return sTarget.startsWith(sBase + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds the row picture on top of SimpleAdapter's text binding for Eng and Chi.
     */
    public class ListSimpleAdapter extends SimpleAdapter{
        private Context myContext;

        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.myContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //获取行项
            View row = super.getView(position, convertView, parent);

            //显示图片
            ImageView img =  row.findViewById(R.id.iv_english_hello_china_main_picture);
            String sPicAddr = myListData.get(position).get("PicAddr").toString();
            // The picture is decoded from file on every getView call; if the file is missing,
            // decodeFile yields null and the image view is cleared.
            Bitmap bmImg = BitmapFactory.decodeFile(sPicAddr);
            img.setImageBitmap(bmImg);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            return row;
        }
    };

    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the tapped row's position and all five fields to the listen page, which needs
            // the URL and local path to fetch and play that item.
            Intent inEng = new Intent();
            inEng.setClass(EnglishHelloChinaMainActivity.this, EnglishHelloChinaListenActivity.class);
            inEng.putExtra("position", position);
            inEng.putExtra("Eng", myListData.get(position).get("Eng").toString());
            inEng.putExtra("Chi", myListData.get(position).get("Chi").toString());
            inEng.putExtra("PicAddr", myListData.get(position).get("PicAddr").toString());
            inEng.putExtra("URLAddr", myListData.get(position).get("URLAddr").toString());
            inEng.putExtra("LocalAddr", myListData.get(position).get("LocalAddr").toString());

            EnglishHelloChinaMainActivity.this.startActivity(inEng);
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in onCreate.
        unregisterReceiver(receiverDownload);
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();
    }

    private void NoNetExit() {
        // Non-cancelable dialog whose only button leaves the page, so the user cannot stay on a
        // page with no data.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
        /**
         * 设置中立按钮，点击后退出当前页面
         */
        builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EscActivity();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Starts at the first queue entry with HaveDownload 0 and downloads it behind a progress
     * dialog; if every entry is already downloaded it opens the book directly.
     */
    private void StartDownloadFile() {
        iCurrDownloadNo = 0;
        while (iCurrDownloadNo < arrListDownloadFile.size()) {
            // Integer.hashCode returns the value itself, so this reads the stored 0 or 1.
            int iHaveDownload = arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode();
            if (iHaveDownload == 0) {
                break;
            } else {
                iCurrDownloadNo++;
            }
        }

        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // The network is checked again because time may have passed since InitInfo.
            if (!global.isNetworkAvailable(EnglishHelloChinaMainActivity.this)) {
                NoNetExit();
            } else {
                DownloadOneFile(iCurrDownloadNo);

                kjViewDownloadFile = LayoutInflater.from(EnglishHelloChinaMainActivity.this).inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress =  kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                TextView textTitle = new TextView(EnglishHelloChinaMainActivity.this);
                textTitle.setText(R.string.str_download_learn);
                textTitle.setPadding(20, 30, 20, 20);
                textTitle.setGravity(Gravity.CENTER);
                textTitle.setTextSize(32);
                textTitle.setTextColor(Color.MAGENTA);

                kjDownloadFileDialog = new AlertDialog.Builder(EnglishHelloChinaMainActivity.this)
                        .setCustomTitle(textTitle).setView(kjViewDownloadFile).setOnKeyListener(
                                new DialogInterface.OnKeyListener() {
                                    // The back key is consumed and touches outside are ignored, so
                                    // the dialog stays until the receiver dismisses it.
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            return true;
                                        }
                                        return false;
                                    }
                                }).create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();

                MyDensityUtil util = new MyDensityUtil();
                WindowManager.LayoutParams params =  kjDownloadFileDialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;    //对话框宽度
                // Dialog height is half the screen height, for example 960 for a 1920-pixel
                // screen.
                params.height = (util.getScreenHeight(EnglishHelloChinaMainActivity.this) * 1/2);    //对话框高度
                kjDownloadFileDialog.getWindow().setAttributes(params);
            }
        } else {
            //文件都已存在，直接打开
            InitKJ();
        }
    }

    /**
     * Starts the download service for queue entry iNo; the guard checks iCurrDownloadNo, and every
     * caller passes that same value.
     */
    private void DownloadOneFile(int iNo) {
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // user_mode tags the request so the broadcasts coming back can be matched to this
            // page.
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Hello_China_main);

            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(iNo).get("LocalAddr").toString());
            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    /**
     * Handles service broadcasts for this page only, ignoring those with another user_mode: mode 4
     * marks the current entry done and moves on, mode 5 aborts, and mode 6 updates the progress
     * bar.
     */
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //得到Extras数据包
            Bundle bData = intent.getExtras();
            int iMode = bData.getInt("user_mode");

            if (iMode == Constants.FILE_DOWNLOAD_MODE_English_Hello_China_main) {
                int iAction = bData.getInt("mode");

                if (iAction == 4) {
                    // Marks the entry done before searching, so a later StartDownloadFile would
                    // not fetch it again.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);

                    if (global.isServiceRunning(EnglishHelloChinaMainActivity.this,
                            DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }

                    iCurrDownloadNo++;

                    // Starts the next undownloaded entry, skipping any already present; with the
                    // single queued book this loop ends at once.
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        int iHaveDownload = arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode();
                        if (iHaveDownload == 0) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        } else {
                            iCurrDownloadNo++;
                        }
                    }

                    // When the queue is exhausted, the dialog closes and the list is built from
                    // the freshly downloaded file.
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                        InitKJ();

                        kjDownloadFileProgress.setProgress(1);
                    }
                } else if (iAction == 5) {
                    Toast.makeText(EnglishHelloChinaMainActivity.this,
                            "下载错误 = "+iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    //连同版本文件删除，下次重新下载
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishHelloChina");
                    EscActivity();
                } else if (iAction == 6) {
                    float fPer = bData.getFloat("progress");
                    // The service's progress value is passed to the bar unchanged, in whatever
                    // scale the service sends.
                    kjDownloadFileProgress.setProgress(fPer);
                }
            }
        }
    }

    /**
     * 退出当前页面
     */
    private void EscActivity() {
        // The closing animation is applied after finish so it replaces the default exit
        // transition.
        finish();
        // 设置activity的启动和结束动画
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
}
