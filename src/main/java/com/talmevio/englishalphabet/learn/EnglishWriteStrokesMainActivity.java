/*
 * Shows a grid of entries read from a packed content file and lets the user open one in
 * EnglishWriteStrokesShowActivity. On creation, InitInfo decides whether content can open now,
 * must be downloaded first, or cannot be had offline. A download runs through DownloadFileService,
 * whose broadcasts MyDownloadReceiver handles one file at a time using arrListDownloadFile and the
 * shared index iCurrDownloadNo. Once every listed file is marked downloaded, InitKJ opens the
 * content, writes each entry's picture to a numbered jpg and fills the grid, whose adapter reloads
 * those pictures by position. Errors or a missing network end the activity through EscActivity, in
 * some cases after deleting the content folder so that the next start downloads afresh.
 */
package com.talmevio.englishalphabet.learn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.DownloadFileService;
import com.talmevio.englishalphabet.Global;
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

public class EnglishWriteStrokesMainActivity extends AppCompatActivity {
    Global global;

    /**
     * Selects where content comes from: 0 opens it through the link info held by Global, any other
     * value uses a file under the app's data folder that may be downloaded first. Nothing in this
     * class assigns it after initialization, so the value set here decides the whole flow.
     */
    int iFileExistMode = 0;//0:本机集中式  1:本地服务器分散式

    TextView kjName;
    ImageView kjEsc;
    NoScrollGridView myListBook;

    String UrlBookName,LocalBookName;
    /**
     * Replaced by a new instance when InitKJ opens the downloaded file, so the reader in use is
     * whichever one InitKJ last opened.
     */
    BaseLibClass myBaseLib=new BaseLibClass();
    FileSystemClass fsLib=new FileSystemClass();

    MySimpleAdapter myAdapter;
    /**
     * Backs the grid; the order of entries equals both the position passed to the show activity
     * and the number in each picture file name.
     */
    ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();

    /**
     * iCurrDownloadNo is shared by StartDownloadFile, DownloadOneFile and the receiver; it points
     * at the entry being downloaded, and a value at or past the list size means none are left.
     */
    int iAllDownloadNum=0,iCurrDownloadNo=0;
    /**
     * Each entry holds FileMode, Position, URLAddr, LocalAddr and HaveDownload, where HaveDownload
     * is an Integer 0 or 1.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    MyDownloadReceiver receiverDownload = null;
    /**
     * Reused for every download so that stopService can be called with the same intent that
     * started the service.
     */
    final Intent intentDownloadFile = new Intent();

    AlertDialog kjDownloadFileDialog;
    NumProgressView kjDownloadFileProgress;
    View kjViewDownloadFile;

    // 广告
    NativeExpressAD bannerAd;
    NativeExpressADView bannerAdView;
    ViewGroup myBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_write_strokes_main);
        global = (Global) getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_write_strokes_main);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_english_write_strokes_main_esc);
            kjEsc.setOnClickListener(myClickListener);

            kjName = findViewById(R.id.actionbar_title_english_write_strokes_main_name);
        }

        // Registered before InitInfo so that progress and completion broadcasts from a download
        // started below reach this activity; onDestroy unregisters it. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        registerReceiver(receiverDownload, filter, RECEIVER_NOT_EXPORTED);

        // Result 0 opens content now, 1 means no network and no usable local file, 2 means files
        // must be downloaded first.
        int iOpenFileRet=InitInfo();
        if( iOpenFileRet==1 ){
            NoNetExit();
        }
        else if( iOpenFileRet==2 ){
            StartDownloadFile();
        }
        else{
            InitKJ();

            myBanner = findViewById(R.id.ads_english_write_strokes_main);
            // The ad is shown only on the path that opens content at once; the download and
            // no-network paths skip it.
            global.Tencent_ShowNativeAD( myBanner,
                    bannerAd,
                    bannerAdView,
                    1);
        }
    }

    /**
     * Prepares the content folder and returns 0, 1 or 2 for onCreate. In mode 0 it only makes sure
     * the folder exists and returns 0.
     */
    private int InitInfo(){
        int iReturn=0;

        if( iFileExistMode==0 ) {
            if (!global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes")) {
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes");
            }
        }
        else{
            UrlBookName = "http://www.letters-app.example/uploads/englishlearn/EnglishWriteStrokes/EnglishWriteStrokes.bin";
            LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/EnglishWriteStrokes.bin";
            // 2.判断关键文件是否存在
            if( global.isNetworkAvailable(this) ) {
                int iNeedUpdate=0;

                // A local version.txt that is missing, unreadable or different from the server
                // copy forces a full reload. A matching version, or a server copy that cannot be
                // read, leaves the result at 0 and opens the existing file.
                if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/version.txt")) {
                    String sVersion, sVersionLocal;
                    sVersion = global.ReadUrlLineContent("http://www.letters-app.example/uploads/englishlearn/EnglishWriteStrokes/version.txt", 0);
                    sVersionLocal = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/version.txt", 0);
                    if( sVersionLocal!=null ){
                        if( sVersion!=null && !sVersionLocal.equals(sVersion) ){
                            // Only a real mismatch deletes the folder, so the book is gone and
                            // gets HaveDownload 0 below. Example: local 3 and server 4 triggers a
                            // reload; local 3 and a null server read keeps the old file.
                            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes");

                            iNeedUpdate=1;
                        }
                    }
                    else{
                        iNeedUpdate=1;
                    }
                }
                else{
                    iNeedUpdate=1;
                }

                if( iNeedUpdate==1 ){
                    // Recreates the folder, which may just have been deleted, before anything is
                    // written into it.
                    global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes");

                    // The new version.txt is fetched at once, before the book; if the later
                    // download fails, the receiver deletes the folder so this marker does not
                    // survive.
                    global.DownloadUrlFile("http://www.letters-app.example/uploads/englishlearn/EnglishWriteStrokes/version.txt",
                            "/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/version.txt");

                    // 2.加入列表
                    iAllDownloadNum = 0;

                    // The list holds one entry, the book; a book that already exists, for example
                    // when only version.txt was missing, is marked done and is not fetched again.
                    arrListDownloadFile.clear();
                    HashMap<String, Object> map = new HashMap<String, Object>();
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

                    // Returned even when the entry is already marked done; StartDownloadFile then
                    // finds nothing to fetch and opens the content directly.
                    iReturn = 2;
                }
            }
            else {
                // Offline, content can open only if both the folder and the book file are present;
                // otherwise result 1 leads to the exit dialog.
                if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes")) {
                    if (!global.fileIsExists(LocalBookName)) {
                        iReturn = 1;
                    }
                }
                else {
                    iReturn = 1;
                }
            }
        }
        return iReturn;
    }

    /**
     * Opens the reader for the current mode, then reads the title and the entries into myListData
     * and binds the grid. If opening fails, it shows an error and deletes the content folder,
     * leaving the grid empty.
     */
    private void InitKJ(){
        // 初始化界面
        boolean bOpenOK=false;
        if( iFileExistMode==0 ) {
            // Mode 0 reads through Global's shared handle and address, and its result is not
            // checked.
            myBaseLib.Open(global.myBaseLibClass.linkinfo_english_write_strokes.fp,
                    global.myBaseLibClass.linkinfo_english_write_strokes.Addr);
            bOpenOK = true;
        }
        else{
            // fs_open must return 0 and Open must not return -1; either failure falls to the error
            // branch.
            if( fsLib.fs_open(LocalBookName,0)==0 ) {
                myBaseLib = new BaseLibClass();
                if (myBaseLib.Open(fsLib, 0) != -1) {
                    bOpenOK=true;
                }
            }
        }

        if ( bOpenOK ) {
            myListData.clear();

            // The title is read from offset 0 at the root level; GoNextPath(0) then moves down to
            // the level that holds the entries.
            myBaseLib.GoRoot();
            // 标题
            int iStart=0;
            iStart=myBaseLib.GetData(0);
            kjName.setText(myBaseLib.ReadContentEx(iStart,0));

            myBaseLib.GoNextPath(0);

            int itemIndex;
            // Reads 26 entries spaced 4 slots apart: slot itemIndex*4 gives the name's start and,
            // with argument 2, the picture bytes written to itemIndex.jpg. For itemIndex 3 these
            // are slot 12 and file 3.jpg.
            for( itemIndex =0;itemIndex<26;itemIndex++){
                iStart=myBaseLib.GetData(itemIndex*4);
                String sName=myBaseLib.ReadContentEx(iStart,0);

                // getView rebuilds the same path pattern from the position, so the two must stay
                // in step.
                String sPicAddr="/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/"+itemIndex+".jpg";

                myBaseLib.ReadContentToFileByPosition(itemIndex*4,2,sPicAddr);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Eng", sName);
                map.put("PicAddr", sPicAddr);
                myListData.add(map);
            }

            myListBook= findViewById(R.id.gridview_english_write_strokes_list_content);
            // SimpleAdapter binds only the Eng text; the picture is set in getView.
            myAdapter = new MySimpleAdapter(this, myListData,
                    R.layout.item_list_english_write_strokes_main,
                    new String[] {
                            "Eng",
                    },
                    new int[] { R.id.tv_english_write_strokes_list_title}
            );
            myListBook.setAdapter(myAdapter);
            myListBook.setOnItemClickListener(myItemClickListener);
        }
        else{
            Toast.makeText(this, getString(R.string.str_open_error),Toast.LENGTH_SHORT).show();
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes");
        }
    }

    /**
     * A non-cancelable dialog whose only button closes the activity, so the user is not left on an
     * empty screen.
     */
    private void NoNetExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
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
     * Handles DownloadFileService broadcasts tagged with this screen's user_mode and ignores all
     * others. Mode 4 is treated as completion of the current file, 5 as an error and 6 as
     * progress.
     */
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle receivedBundle = intent.getExtras();
            int iUserMode = receivedBundle.getInt("user_mode");
            if (iUserMode == Constants.FILE_DOWNLOAD_MODE_English_Write_Strokes_main) {
                int iMode = receivedBundle.getInt("mode");
                if (iMode == 4) {
                    // Marks the finished file and stops the service before the next file is
                    // started, since DownloadOneFile starts the service again with new extras.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);

                    if (global.isServiceRunning(EnglishWriteStrokesMainActivity.this, DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }

                    // 3:检查是否下载完成了？没完，继续下一个文件
                    iCurrDownloadNo++;
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        // Skips entries already marked 1. HaveDownload holds an Integer, whose
                        // hashCode is its value, so this test checks for 0.
                        if (0 == arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode()) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        } else {
                            iCurrDownloadNo++;
                        }
                    }
                    //关闭下载列表，打开第一页
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        // With every file done, the dialog closes and InitKJ opens the freshly
                        // downloaded content.
                        kjDownloadFileDialog.dismiss();
                        InitKJ();
                        // 设置最终进度
                        kjDownloadFileProgress.setProgress(1.0f);
                    }
                } else if (iMode == 5) {//错误
                    Toast.makeText(EnglishWriteStrokesMainActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    // Removing the folder with its version.txt makes the next launch download again.
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes");
                    // Closes the activity after an error, so the user must reopen it to try again.
                    EscActivity();
                } else if (iMode == 6) {//进度
                    float fProgress = receivedBundle.getFloat("progress");

                    kjDownloadFileProgress.setProgress(fProgress);
                }
            }
        }
    }

    /**
     * Finds the first entry whose HaveDownload is 0. If every entry is already marked as
     * downloaded, nothing is started, no dialog is shown and the content opens at once.
     */
    private void StartDownloadFile(){
        iCurrDownloadNo = 0;
        while(iCurrDownloadNo<arrListDownloadFile.size() ){
            if( 0 == arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() ){
                break;
            }
            ++iCurrDownloadNo;
        }
        if( iCurrDownloadNo<arrListDownloadFile.size() ){
            // The network is checked again here because the connection may have dropped since
            // InitInfo ran.
            if( !global.isNetworkAvailable(EnglishWriteStrokesMainActivity.this) ){
                NoNetExit();
            }
            else {
                // Starts the first missing file; each later file is started by MyDownloadReceiver
                // when the previous one completes.
                DownloadOneFile(iCurrDownloadNo);

                // 2.显示进度对话框
                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);

                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0.0f);

                TextView myTitle = new TextView(this);
                myTitle.setText(R.string.str_download_learn);
                myTitle.setPadding(20, 30, 20, 20);
                myTitle.setGravity(Gravity.CENTER);
                myTitle.setTextSize(32);
                myTitle.setTextColor(Color.MAGENTA);

                // The back key is consumed and touching outside does nothing, so the dialog stays
                // open until the receiver dismisses it on completion or error.
                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(myTitle)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        })
                        .create();
                // 不可取消
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);

                kjDownloadFileDialog.show();
                MyDensityUtil myUtil=new MyDensityUtil();
                // The window size is set after show(). On a screen 1920 pixels high, the dialog
                // gets full width and 960 pixels of height.
                WindowManager.LayoutParams p = kjDownloadFileDialog.getWindow().getAttributes();
                //高度设置为屏幕的1/2
                p.width = LinearLayout.LayoutParams.MATCH_PARENT;
                p.height = 1*myUtil.getScreenHeight(this)/2;
                kjDownloadFileDialog.getWindow().setAttributes(p);
            }
        }
        else{
            InitKJ();
        }
    }

    /**
     * Fills the shared intent with entry iNo's source and target paths and starts
     * DownloadFileService. Callers pass iCurrDownloadNo, the index the bound check uses.
     */
    final private void DownloadOneFile(int iNo){
        if( iCurrDownloadNo<arrListDownloadFile.size() ) {
            intentDownloadFile.putExtra("user_mode",Constants.FILE_DOWNLOAD_MODE_English_Write_Strokes_main);//70:下载服务 in_file为网络地址,out_file为本地地址
            intentDownloadFile.putExtra("in_file",arrListDownloadFile.get(iNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file",arrListDownloadFile.get(iNo).get("LocalAddr").toString());
            intentDownloadFile.setClass(EnglishWriteStrokesMainActivity.this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        unregisterReceiver(receiverDownload);

        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        super.onDestroy();
    }

    private void EscActivity(){
        this.finish();
        // Called right after finish, so it sets the exit animation for this close.
        this.overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
    }

    /**
     * Adds a picture to each row that SimpleAdapter fills with text.
     */
    public class MySimpleAdapter extends SimpleAdapter {
        private Context myContext;

        public MySimpleAdapter(Context context,
                              List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.myContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            ImageView iv_pic = (ImageView) view
                    .findViewById(R.id.iv_english_write_strokes_list_pic);
            // Decoded from file on every call with no cache; if the file is missing or unreadable,
            // decodeFile returns null and the image is cleared.
            iv_pic.setImageBitmap(BitmapFactory.decodeFile("/data/data/com.talmevio.englishalphabet/EnglishWriteStrokes/" + position + ".jpg"));

            return view;
        }

    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_english_write_strokes_main_esc) {
                EscActivity();
            }
        }
    };

    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // 打开所选项
            Intent intent=new Intent();
            intent.setClass(EnglishWriteStrokesMainActivity.this,EnglishWriteStrokesShowActivity.class);
            // Passes the grid position as Position, which matches the entry order read in InitKJ.
            intent.putExtra("Position",position);
            startActivity(intent);
        }
    };

}
