/*
 * Shows a paged list of English speaking sentences with phonetics, translations and pictures, all
 * read from one packed data file that is downloaded and version-checked before use. onCreate
 * registers a download receiver, then InitInfo picks one of three paths: exit when offline with no
 * usable data, queue a download, or build the list at once. StartDownloadFile and
 * MyDownloadReceiver share arrListDownloadFile and iCurrDownloadNo to fetch pending files one at a
 * time through DownloadFileService, then call InitKJ. InitKJ opens the file, and LoadMyUI appends
 * ten rows per call whenever the scroll view reaches its bottom; tapping a row opens the listen
 * screen with that row's fields.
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
import android.text.Html;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishOral100VideoMainActivity extends AppCompatActivity {
    ListSimpleAdapter myAdapter;
    Global global;
    ImageView kjEsc;           //返回键ImageView
    TextView kjName;           //标题TextView
    BorderScrollView svMain;
    NoScrollListView myListBook;
    BaseLibClass myBaseLib;
    /**
     * Opened on the local book file in InitKJ and then handed to BaseLibClass.Open, so myBaseLib
     * reads every title, row and picture through this object.
     */
    FileSystemClass fsLib = new FileSystemClass();

    NativeExpressAD nativeAd;
    NativeExpressADView nativeAdView ;
    ViewGroup myBanner ;
    private static final int UI_SHOW_LINE_NUM = 10;   //一屏显示10个句子
    ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();
    int StartShowLine = 0;  //开始显示行号
    /**
     * 0 while LoadMyUI still has rows to append, 1 once StartShowLine has passed the item count;
     * the bottom-of-scroll listener loads more only while this is 0.
     */
    int UILoadFlag = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_oral_100_video_main);

        // The cast only succeeds if the application object is a Global; its helpers do all the
        // network, file and ad work in this screen.
        global = (Global)getApplicationContext();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setCustomView(R.layout.actionbar_title_english_oral_100_video_main);
            // With DISPLAY_SHOW_CUSTOM as the only flag, the bar shows just the custom layout, so
            // the back image and title text set here replace the default title and home button.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_english_oral_100_video_main_esc);
            kjEsc.setOnClickListener(myClickListener);       //返回键监听
            kjName = findViewById(R.id.actionbar_title_english_oral_100_video_main_name);
        }

        //打开下载文件广播信息服务
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter0 = new IntentFilter();
        filter0.addAction("com.talmevio.englishalphabet.downloadfileservice");
        // Registered before any download can start, so no completion or progress broadcast from
        // DownloadFileService is missed; RECEIVER_NOT_EXPORTED limits delivery to this app, and
        // onDestroy unregisters it.
        registerReceiver(receiverDownload, filter0, Context.RECEIVER_NOT_EXPORTED);

        //初始化
        int iInitResult = InitInfo();
        if (iInitResult == 1){
            NoNetExit();  //退出
        }else if (iInitResult == 2){
            StartDownloadFile();  //开始下载文件
        }else {
            //显示界面
            InitKJ();
            myBanner = findViewById(R.id.ads_english_oral_100_video_main);
            // The ad is requested only on this path; when a download runs first, the list is built
            // later from the receiver without an ad call.
            global.Tencent_ShowNativeAD(myBanner, nativeAd, nativeAdView,1);
        }

    }

    /**
     * Decides whether local content can be shown, must be downloaded, or cannot be had at all, and
     * fills UrlBookName and LocalBookName that InitKJ and the download queue depend on.
     */
    private int InitInfo(){
        int iStatus = 0 ;
        UrlBookName = "http://www.alphabet-lessons.example/uploads/englishlearn/EnglishOral100Video/EnglishOral100Video.bin";   //下载文件URL名称
        LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishOral100Video/EnglishOral100Video.bin" ;  //本地文件地址

        if (global.isNetworkAvailable(this)){
            boolean HaveNewTask = false;
            String strUrlVersion ;
            String strLocalVersion ;
            // Online, a new task is needed when the local version file is absent, unreadable, or
            // differs from the remote one; a differing version also wipes the whole content
            // directory first.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishOral100Video/version.txt")){
                strUrlVersion = global.ReadUrlLineContent("http://www.alphabet-lessons.example/uploads/englishlearn/EnglishOral100Video/version.txt",0) ;
                strLocalVersion = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/EnglishOral100Video/version.txt",0) ;
                if (strLocalVersion != null){
                    if (strUrlVersion != null && !strLocalVersion.equals(strUrlVersion)){  //读不到在线版本时保留本地内容
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishOral100Video");
                        HaveNewTask = true;
                    }
                }else {
                    HaveNewTask = true;
                }
            }else {
                HaveNewTask = true;
            }

            //判断是否有新任务({新用户，版本更新})
            if (HaveNewTask == true){
                //新建相应的文件夹
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishOral100Video");
                // The version file is written before the book is queued; if the book then fails,
                // the error branch deletes the directory, version file included, so the next
                // launch sees no version and downloads again.
                global.DownloadUrlFile("http://www.alphabet-lessons.example/uploads/englishlearn/EnglishOral100Video/version.txt",
                        "/data/data/com.talmevio.englishalphabet/EnglishOral100Video/version.txt");

                iAllDownloadNum = 0 ;
                arrListDownloadFile.clear();
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("FileMode", 0);
                map1.put("Position", 0);
                map1.put("URLAddr", UrlBookName);
                // When the version file was only missing or unreadable the directory was not
                // deleted, so an existing book is marked done and StartDownloadFile goes straight
                // to InitKJ.
                if (global.fileIsExists(LocalBookName) == true){
                    map1.put("HaveDownload", 1);  //不需要下载
                }else {
                    map1.put("HaveDownload", 0);
                }
                map1.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(map1);
                iAllDownloadNum = iAllDownloadNum + 1 ;

                iStatus = 2;
            }

        }else {
            // Offline, the stored copy is used whatever its version; status 1 only when the
            // directory or the book file is missing.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishOral100Video") == false){
                iStatus = 1;
            }else {
                //判断文件是否存在
                if (global.fileIsExists(LocalBookName) == false) {
                    iStatus = 1;
                }
            }
        }
        return iStatus;
    }

    String UrlBookName;
    String LocalBookName;
    /**
     * Opens the book through fsLib and myBaseLib, then binds the first page of rows to the list
     * and hooks the scroll view so later pages load at the bottom.
     */
    private void InitKJ(){
        boolean flag = true;
        if (fsLib.fs_open(LocalBookName, 0) != 0){
            flag = false;
        }else {
            myBaseLib = new BaseLibClass();
            if (myBaseLib.Open(fsLib, 0) == -1){
                flag = false;
            }
        }

        if (flag == false){
            Toast.makeText(EnglishOral100VideoMainActivity.this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            // Nothing is bound on failure; deleting the directory forces a fresh version check and
            // download on the next launch.
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishOral100Video");  //重新下载文件
        }else {
            myListData.clear();
            // StartShowLine is 0 here on first open, so this loads rows 0 to 9 and advances it to
            // 10.
            UILoadFlag = LoadMyUI(StartShowLine);
            myListBook = findViewById(R.id.lv_english_oral_100_video_main_list_mulu);
            myAdapter = new ListSimpleAdapter(EnglishOral100VideoMainActivity.this,myListData,
                    R.layout.item_list_english_oral_100_video_main,
                    new String[]{"Eng","Phon","Chi"},
                    new int[]{R.id.tv_english_oral_100_video_main_eng, R.id.tv_english_oral_100_video_main_phon, R.id.tv_english_oral_100_video_main_chi});
            myListBook.setAdapter(myAdapter);
            myListBook.setOnItemClickListener(myItemClickListener);

            //设置滚动监听
            svMain = findViewById(R.id.sv_english_oral_100_video_main);
            svMain.setOnBorderListener(new BorderScrollView.OnBorderListener() {
                @Override
                public void onBottom() {
                    // The flag stops further loads once every item has been appended, so repeated
                    // bottom events add no duplicate rows.
                    if (UILoadFlag == 0) {
                        UILoadFlag = LoadMyUI(StartShowLine);
                        myAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onTop() {
                }
            });
        }
    }

    /**
     * Appends up to UI_SHOW_LINE_NUM rows starting at BeginNo to myListData and returns 1 when the
     * end is passed; callers must pass StartShowLine, which this method advances by ten each call.
     */
    private int LoadMyUI(int BeginNo){
        int iStatus = 0;
        int iLineNo ;
        String strEng,strChi,strPhon,strVideoAddr,strURLAddr,strLocalAddr,strPicAddr;

        // Each call returns to the root to reread the title from field 0 of its first entry before
        // stepping into the item level.
        myBaseLib.GoRoot();
        iLineNo = myBaseLib.GetData(0);
        strChi = myBaseLib.ReadContentEx(iLineNo, 0);  //Name
        kjName.setText(strChi);

        //按list刷新数据
        myBaseLib.GoNextPath(0);
        int iItemNo, iMaxItem;
        // GetMaxItem counts the items at the level entered by GoNextPath(0); rows are indexed from
        // 0 up to this count.
        iMaxItem = myBaseLib.GetMaxItem();
        iItemNo = BeginNo;
        while (iItemNo < iMaxItem) {
            iLineNo = myBaseLib.GetData(iItemNo);

            strEng = myBaseLib.ReadContentEx(iLineNo, 0);    //英文
            strChi = myBaseLib.ReadContentEx(iLineNo, 1);    //中文
            strPhon = myBaseLib.ReadContentEx(iLineNo, 4);  //音标
            // Square brackets become slashes, so a value such as [ə] displays as /ə/.
            strPhon = strPhon.replace("[","/");
            strPhon = strPhon.replace("]","/");
            strVideoAddr = myBaseLib.ReadContentEx(iLineNo,3) ;    //视频名称
            strPicAddr = "/data/data/com.talmevio.englishalphabet/EnglishOral100Video/"+ String.valueOf(iItemNo) + ".jpg" ;
            // Field 2 of the item is written out as a picture named by its index, for example item
            // 3 becomes 3.jpg in the content directory, and the adapter later decodes that file.
            myBaseLib.ReadContentToFileByPosition(iItemNo,2,strPicAddr);   //从内存中读到文件

            strURLAddr = "http://www.alphabet-lessons.example/uploads/englishlearn/EnglishOral100Video/"+ strVideoAddr ;    //视频URL地址
            // Keeps only the text after the first backslash, so "v\a.mp4" becomes "a.mp4"; with no
            // backslash indexOf gives -1, the start becomes 0 and the whole name is kept.
            strLocalAddr = "/data/data/com.talmevio.englishalphabet/EnglishOral100Video/"+
                    strVideoAddr.substring(strVideoAddr.indexOf("\\",0)+1, strVideoAddr.length()) ;

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Eng", strEng);
            map.put("Chi", strChi);
            map.put("Phon", strPhon);
            map.put("PicAddr", strPicAddr);
            map.put("URLAddr", strURLAddr);
            map.put("LocalAddr", strLocalAddr);
            myListData.add(map);
            iItemNo = iItemNo + 1;
            // Stops after ten rows; with BeginNo 10 the loop handles items 10 to 19 at most.
            if (iItemNo >= (BeginNo + UI_SHOW_LINE_NUM)) {
                break;
            }
        }
        StartShowLine = StartShowLine + UI_SHOW_LINE_NUM ;
        // With 25 items, calls end with StartShowLine 10, 20 and 30; only the third exceeds 25, so
        // it returns 1 after adding items 20 to 24.
        if (StartShowLine > iMaxItem){
            iStatus = 1;
        }

        return iStatus ;
    }

    /**
     * Not cancelable, so the only way out is the exit button, which finishes the activity.
     */
    private void NoNetExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
        builder.setNeutralButton(R.string.str_exit,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EscActivity();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    int iAllDownloadNum = 0 ;
    int iCurrDownloadNo = 0 ;
    View kjViewDownloadFile;
    AlertDialog kjDownloadFileDialog;
    NumProgressView kjDownloadFileProgress;
    /**
     * Finds the first queue entry still marked 0, starts its download and shows a blocking
     * progress dialog, or builds the list when every entry is already present.
     */
    private void StartDownloadFile(){
        iCurrDownloadNo = 0 ;
        while (iCurrDownloadNo < arrListDownloadFile.size()){
            // HaveDownload holds an Integer, whose hashCode equals its value, so 0 selects an
            // entry not yet downloaded.
            if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0){
                break;
            }

            iCurrDownloadNo = iCurrDownloadNo + 1 ;
        }

        //开始下载文件
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            if (!global.isNetworkAvailable(this)) {
                NoNetExit();  //退出
            } else {
                //开始下载文件
                DownloadOneFile(iCurrDownloadNo);

                //显示下载文件进度条
                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                TextView titleTextView = new TextView(this);
                titleTextView.setText(R.string.str_download_learn);
                titleTextView.setPadding(20, 30, 20, 20);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextSize(32);
                titleTextView.setTextColor(Color.MAGENTA);
                kjDownloadFileDialog = new AlertDialog.Builder(this).setCustomTitle(titleTextView).setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dia, int keyCode, KeyEvent event) {
                                // Returning true for the back key consumes it, so together with
                                // setCanceledOnTouchOutside(false) the dialog can only be closed
                                // by the receiver.
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        }).create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();
                //设置窗口大小
                MyDensityUtil myDensity = new MyDensityUtil();
                WindowManager.LayoutParams layoutParams = kjDownloadFileDialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Full width and half the screen height; layout params are set after show so the
                // window already exists.
                layoutParams.height = 1 * myDensity.getScreenHeight(EnglishOral100VideoMainActivity.this) / 2;
                kjDownloadFileDialog.getWindow().setAttributes(layoutParams);
            }
        }else {
            //文件都已存在，直接显示界面
            InitKJ();
        }
    }

    /**
     * One shared Intent is reused for every start, so stopService in the receiver targets the same
     * service component.
     */
    Intent intentDownloadFile = new Intent();
    /**
     * Callers always pass iCurrDownloadNo as No, so the guard checks the same index whose URL and
     * output path go into the service extras.
     */
    private void DownloadOneFile(int No){
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Oral_100_Video_main);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(No).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(No).get("LocalAddr").toString());
            intentDownloadFile.setClass(EnglishOral100VideoMainActivity.this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    MyDownloadReceiver receiverDownload = null;
    /**
     * Handles the service's broadcasts for this screen's mode: completion advances the shared
     * queue index, an error wipes the content and leaves, and progress updates the dialog bar.
     */
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle myBundle = intent.getExtras();
            int iUserMode = myBundle.getInt("user_mode");
            if (iUserMode == Constants.FILE_DOWNLOAD_MODE_English_Oral_100_Video_main){
                int iMode = myBundle.getInt("mode");
                if (iMode == 4) {        //下载完成
                    //修改下载文件标记
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload",1);

                    //关闭下载文件服务
                    if (global.isServiceRunning(EnglishOral100VideoMainActivity.this, DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }
                    iCurrDownloadNo = iCurrDownloadNo + 1 ;

                    //开始下载下一个文件
                    while (iCurrDownloadNo < arrListDownloadFile.size()){
                        if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0){
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        }

                        iCurrDownloadNo = iCurrDownloadNo + 1 ;
                    }

                    // Reached only when no pending entry remains, so the list is built once, after
                    // the last file lands.
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        //关闭下载对话框
                        kjDownloadFileDialog.dismiss();
                        InitKJ();
                        kjDownloadFileProgress.setProgress(1);
                    }
                }else if(iMode == 5) {   //下载错误
                    Toast.makeText(EnglishOral100VideoMainActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishOral100Video");  //连同版本文件删除，下次重新下载
                    EscActivity();
                }else if (iMode == 6){   //下载进度
                    float fPercent = myBundle.getFloat("progress");
                    // The float from the service is passed to the bar unchanged.
                    kjDownloadFileProgress.setProgress(fPercent);
                }
            }
        }
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.actionbar_title_english_oral_100_video_main_esc:
                    EscActivity();
                    break;
                default:
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(EnglishOral100VideoMainActivity.this, EnglishOral100VideoListenActivity.class);
            // The tapped position indexes myListData directly, the same list the adapter displays,
            // and every field of that row is copied into the extras.
            intent.putExtra("position", position);
            intent.putExtra("Eng", myListData.get(position).get("Eng").toString());
            intent.putExtra("Chi", myListData.get(position).get("Chi").toString());
            intent.putExtra("Phon", myListData.get(position).get("Phon").toString());
            intent.putExtra("PicAddr", myListData.get(position).get("PicAddr").toString());
            intent.putExtra("URLAddr", myListData.get(position).get("URLAddr").toString());
            intent.putExtra("LocalAddr", myListData.get(position).get("LocalAddr").toString());

            startActivity(intent);
        }
    };

    /**
     * Binds Eng, Phon and Chi by key through SimpleAdapter, then post-processes each row for
     * markup and its picture.
     */
    public class ListSimpleAdapter extends SimpleAdapter {
        private Context myContext;
        public ListSimpleAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.myContext = context;
        }
        public View getView(int position,View convertView,ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);

            TextView text_phon = view.findViewById(R.id.tv_english_oral_100_video_main_phon);
            // The phonetic text is parsed as HTML after binding, so any markup stored in that
            // field is rendered instead of shown as tags.
            text_phon.setText(Html.fromHtml(text_phon.getText().toString()));

            ImageView kjPic = view.findViewById(R.id.iv_english_oral_100_video_main_picture);
            // The picture file written by LoadMyUI is decoded again on every getView call for that
            // position.
            kjPic.setImageBitmap(BitmapFactory.decodeFile(myListData.get(position).get("PicAddr").toString()));
            kjPic.setScaleType(ImageView.ScaleType.FIT_XY);
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the unconditional registration in onCreate, so this runs on every path,
        // including the no-network and download ones.
        unregisterReceiver(receiverDownload);
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();
    }

    private void EscActivity() {
        this.finish();
        // Called right after finish so the closing uses the custom back animations instead of the
        // default transition.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
}
