/*
 * Shows one page at a time from a downloaded resource bundle as a picture, plays that page's
 * audio, and pages through the bundle by horizontal swipes. onCreate registers a music receiver
 * and a download receiver, then InitInfo picks one of three paths: an exit dialog when offline
 * with no local bundle, a download run, or a direct myStart. On the download path,
 * DownloadFileService fetches one list entry at a time, and MyDownloadReceiver advances through
 * the list until every entry is present, then calls myStart. myStart opens the bundle in InitKJ
 * and shows the first picture. ShowPyPic, PlayPyMp3, the fling handler and the music receiver all
 * share the index iCurrItem. In continuous mode (iPlayMode 1) the music receiver advances the page
 * after each clip finishes, and swipes are ignored.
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
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.DownloadFileService;
import com.talmevio.englishalphabet.Global;
import com.talmevio.englishalphabet.MusicServiceOne;
import com.talmevio.englishalphabet.MyDensityUtil;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the touch listener so each touch on the picture can be turned into coordinates on the
 * original bitmap before the click handler runs.
 */
public class EnglishAlphabetLiteActivity extends AppCompatActivity implements View.OnTouchListener{

    /**
     * Application object cast once. It holds the shared music-service state (intent, play mode,
     * file name array) and the network, file and ad helpers used throughout.
     */
    Global global;

    String UrlBookName; //下载文件的URL
    String LocalBookName; //下载文件的本地地址

    /**
     * 0 plays one clip and stops. 1 plays continuously: each finished clip advances the page, and
     * the play button shows the stop image.
     */
    int iPlayMode = 0; //播放模式
    MyMusicReceiver receiverMusic = null; //音频广播接收器
    BaseLibClass myBaseLib; //读写基石库文件类
    int iMaxItem; //库文件总个数
    /**
     * Always kept in the range 0 to iMaxItem-1. Both swipe directions and the music receiver wrap
     * around at the ends.
     */
    int iCurrItem = 0; //当前库文件列表位置
    FileSystemClass fsLib = new FileSystemClass();//文件系统

    ImageView kjAlphabetPic; //英文音标图片
    ImageView kjEsc; //返回
    ImageView kjPlay; //音频播放
    ImageView kjSpeak; //单单播放

    GestureDetector mGesture = null; //触屏对象

    int iAllDownloadNum = 0; //指定下载的总资源数
    int iCurrDownloadNo = 0;//当前下载的资源序号
    /**
     * Each entry holds FileMode, Position, URLAddr, LocalAddr and HaveDownload (0 or 1).
     * iCurrDownloadNo points at the entry the service is currently fetching, and the download
     * receiver relies on that when it marks success.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>(); //指定下载的资源列表
    MyDownloadReceiver receiverDownload = null; //下载广播接收器
    /**
     * One intent object is reused for every download, so the stopService calls in the receiver
     * target the same service that startService launched.
     */
    final Intent intentDownloadFile = new Intent(); //下载意图
    AlertDialog kjDownloadFileDialog; //资源下载对话框
    NumProgressView kjDownloadFileProgress; //资源下载进度
    View kjViewDownloadFile;
    /**
     * Counts page switches. Tencent_ShowInterstitialAD uses it to show an ad only on every fifth
     * switch.
     */
    int iLearnNum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_alphabet_lite);

        global=(Global) getApplicationContext();
        //添加标题栏
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {

            actionBar.setCustomView(R.layout.actionbar_title_english_alphabet_lite); //给自定义的View加载布局
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); //设置自定义的View，同时也取消左侧原有的图片，使左侧空白

            kjEsc=findViewById(R.id.actionbar_title_alphabet_lite_esc);
            kjEsc.setOnClickListener(myClickListener);
            kjPlay=findViewById(R.id.actionbar_title_alphabet_lite_play);
            kjPlay.setOnClickListener(myClickListener);
            kjSpeak=findViewById(R.id.actionbar_title_alphabet_lite_speak);
            kjSpeak.setOnClickListener(myClickListener);
        }

        //添加动态广播监听
        receiverMusic = new MyMusicReceiver();
        IntentFilter intentFilterMusic = new IntentFilter();
        intentFilterMusic.addAction("com.talmevio.englishalphabet.musicserviceone");
        //创建监听
        registerReceiver(receiverMusic, intentFilterMusic, Context.RECEIVER_NOT_EXPORTED);

        //添加动态广播监听
        receiverDownload= new MyDownloadReceiver();
        IntentFilter intentFilterDownload = new IntentFilter();
        intentFilterDownload.addAction("com.talmevio.englishalphabet.downloadfileservice");
        //创建监听
        registerReceiver(receiverDownload, intentFilterDownload, Context.RECEIVER_NOT_EXPORTED);

        // The bundle must exist locally before myStart, so the download path calls myStart only
        // from StartDownloadFile or the download receiver once everything is present.
        int iRet=InitInfo();
        if(iRet==1){//网络不通，文件不存在
            NoNetExit();
        }else if(iRet==2){//网络正常，出现文件不存在或者是版本号不同的情况
            StartDownloadFile();
        }else{
            myStart();
        }
    }


    /**
     * Runs once the bundle file is on disk. If InitKJ cannot open it, the activity finishes before
     * any view that depends on myBaseLib is used.
     */
    private void myStart(){
        //资源下载成功后，初始化界面，显示信息
        if(!InitKJ()){//资源打开失败，退出
            EscActivity();
            return;
        }
        ShowPyPic();
        // The banner is shown into its container, and the interstitial is loaded now so it is
        // ready by the fifth page switch.
        myBannerView=this.findViewById(R.id.ads_english_alphabet_lite);
        global.Tencent_ShowBanner2AD(this,myBannerView,bv,0);
        Tencent_LoadInterstitialAD(0);
    }

    //设置按钮点击事件的监听器
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int myId = v.getId();

            if (myId == R.id.actionbar_title_alphabet_lite_esc) {
                EscActivity();
            } else if (myId == R.id.actionbar_title_alphabet_lite_speak) {
                // Speaking forces single mode, so the end of this clip does not make the music
                // receiver advance the page.
                iPlayMode=0;
                PlayPyMp3(0,0);
            } else if (myId == R.id.actionbar_title_alphabet_lite_play) {
                // The play button toggles. In continuous mode a press stops playback; otherwise it
                // switches to continuous mode, shows the stop image and plays the current page.
                if (iPlayMode == 1) {
                    StopPyMp3();
                } else {
                    iPlayMode=1;
                    kjPlay.setBackgroundResource(R.drawable.selector_title_music_stop);
                    PlayPyMp3(0,0);
                }
            } else if (myId == R.id.iv_eng_alphabet_lite_pic) {
                //按点击在原图上的位置，读取音频文件，单独播放
                if(originalImageOffsetX>=120&&originalImageOffsetX<478
                        &&originalImageOffsetY>=640&&originalImageOffsetY<804){
                    PlayPyMp3(0,1);
                }else if(originalImageOffsetX>=114&&originalImageOffsetX<507
                        &&originalImageOffsetY>=75&&originalImageOffsetY<310){
                    PlayPyMp3(0,0);
                }
            }
        }
    };


    /**
     * 检查网络状态和版本信息，按需启动下载
     * 返回值: 1，表示网络无法连接
     *        2，表示需要增加下载
     *        0，什么都不做
     */
    private int InitInfo(){
        // The remote bundle and its local copy under the app's private data directory are fixed
        // paths. The version file sits in the same local directory.
        UrlBookName="http://www.appvendor.example/uploads/englishlearn/Alphabet/Alphabet_base_lite.bin";
        LocalBookName="/data/data/com.talmevio.englishalphabet/AlphabetLite/Alphabet_base_lite.bin";

        // Result codes: 0 means open the local bundle now, 1 means offline with no usable bundle,
        // and 2 means the download list has been filled and a download run is needed.
        int myRet = 0;
        if (global.isNetworkAvailable(this)) {
            //network is ok
            //检测版本号
            boolean bPullBook=false;
            // Local resources are kept when the local version matches the server's, or when the
            // server version cannot be read. A different version deletes the whole local
            // directory, bundle included. If the local version file exists but reads as null, a
            // pull happens without deleting.
            if(global.fileIsExists("/data/data/com.talmevio.englishalphabet/AlphabetLite/version.txt")) {
                //读取在线的版本信息
                String strServerVersion=global.ReadUrlLineContent("http://www.appvendor.example/uploads/englishlearn/Alphabet/version.txt",0);
                //读取本地的版本信息
                String strLocalVersion=global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/AlphabetLite/version.txt",0);
                if (strLocalVersion!=null){
                    // When the server cannot be read, the result stays 0 even if the bundle file
                    // is absent. InitKJ then fails to open it, deletes the directory and finishes,
                    // so the next online launch sees no version file and pulls again.
                    if(strServerVersion==null||strLocalVersion.equals(strServerVersion)){
                        bPullBook=false;//版本号相同，或读不到在线版本时保留本地资源
                    }else{
                        bPullBook=true;//版本号不相同
                        //先删除原有的本地资源
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/AlphabetLite");
                    }
                }else{
                    bPullBook=true;
                }
            }else{
                bPullBook=true;//版本号文件不存在
            }

            // A pull recreates the directory and fetches the version file synchronously. It then
            // builds a one-entry download list. The entry is already marked downloaded when the
            // bundle file exists (for example, when only the version file was missing), so
            // StartDownloadFile goes straight to myStart.
            if(bPullBook==true){
                //版本信息文件夹创建
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/AlphabetLite");
                //下载版本信息文件
                global.DownloadUrlFile("http://www.appvendor.example/uploads/englishlearn/Alphabet/version.txt","/data/data/com.talmevio.englishalphabet/AlphabetLite/version.txt");
                //初始化下载全局变量
                iAllDownloadNum=0;
                arrListDownloadFile.clear();
                //指定下载的本地文件，同时保持下载标志为未下载
                HashMap<String, Object> map=new HashMap<String, Object>();
                map.put("FileMode",0);//文件类型
                map.put("Position",0);//位置
                map.put("URLAddr",UrlBookName);//下载地址
                if(global.fileIsExists(LocalBookName)){
                    map.put("HaveDownload",1);//已经下载过该资源
                }else {
                    map.put("HaveDownload", 0);//该资源未被下载
                }
                map.put("LocalAddr",LocalBookName);//本地地址
                arrListDownloadFile.add(map);//指定下载的资源列表
                iAllDownloadNum++;//指定下载的总资源数
                myRet=2;
            }
        }else{
            //network is failed
            //判断数据文件是否存在
            if(global.fileIsExists("/data/data/com.talmevio.englishalphabet/AlphabetLite")){
                if(global.fileIsExists(LocalBookName)){
                    myRet=0;
                }else{
                    myRet=1;
                }
            }else{
                myRet=1;
            }
        }
        return myRet;
    }


    //初始化基件
    private boolean InitKJ(){
        // Opens the file with fsLib, then the bundle on top of it. It moves to the root and into
        // its first path, where iMaxItem counts the pages. The picture's listeners and the gesture
        // detector are set up only on success. On any failure the whole local directory, version
        // file included, is deleted so the next online launch downloads again.
        boolean isOpenOK =true;
        if (fsLib.fs_open(LocalBookName,0)==0) {
            myBaseLib = new BaseLibClass();
            if(myBaseLib.Open(fsLib,0)!=-1){
                myBaseLib.GoRoot();
                myBaseLib.GoNextPath(0);
                iMaxItem=myBaseLib.GetMaxItem();

                //初始化英文音标图片信息
                kjAlphabetPic = findViewById(R.id.iv_eng_alphabet_lite_pic);
                kjAlphabetPic.setOnClickListener(myClickListener);
                kjAlphabetPic.setOnTouchListener(this);
                kjAlphabetPic.setLongClickable(true);
                // The detector is created before onTouch can be called, because the touch listener
                // is attached in this same branch.
                mGesture = new GestureDetector(this, new GestureListener());
            }else{
                isOpenOK=false;
            }
        }else{
            isOpenOK=false;
        }
        if(isOpenOK==false){
            Toast.makeText(EnglishAlphabetLiteActivity.this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/AlphabetLite");
        }
        return isOpenOK;
    }

    //弹出无法联网提示对话框，退出
    private void NoNetExit(){
        // The dialog cannot be cancelled by back or an outside touch. Its only button finishes the
        // activity.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
        builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EscActivity();
            }
        });
        //对话框不能被取消，只能点击退出按钮
        builder.setCancelable(false);
        builder.show();
    }

    //启动下载服务
    private void StartDownloadFile(){
        // Finds the first entry still marked 0. An Integer's hashCode equals its value, so
        // hashCode()==0 means "not downloaded".
        iCurrDownloadNo=0;
        while(iCurrDownloadNo<arrListDownloadFile.size()){
            if(arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode()==0){//该文件未被下载
                break;
            }
            iCurrDownloadNo += 1;
        }

        if(iCurrDownloadNo<arrListDownloadFile.size()){
            // Network availability is checked again before starting the service. Losing it leads
            // to the same exit dialog as startup.
            if(global.isNetworkAvailable(this)==false) {
                NoNetExit();
            }else{
                // The service starts before the dialog is built. Broadcasts from registerReceiver
                // are handled on the main thread, so progress updates can only arrive after this
                // method returns, when the dialog and progress view already exist.
                DownloadOneFile(iCurrDownloadNo);

                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download,null);
                kjDownloadFileProgress=kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0.0f);

                TextView tvTitle=new TextView(this);
                tvTitle.setText(R.string.str_download_learn);
                tvTitle.setPadding(20, 30, 20, 20);// 设置偏移
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setTextSize(32);// 设置字体大小
                tvTitle.setTextColor(Color.MAGENTA);

                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(tvTitle)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if(keyCode== KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        })
                        .create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();

                MyDensityUtil densityUtil = new MyDensityUtil();
                // The window attributes are changed after show(). The dialog fills the width and
                // takes half the screen height; for example, a screen 1920 pixels tall gives a
                // 960-pixel dialog.
                WindowManager.LayoutParams layoutParams = kjDownloadFileDialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = densityUtil.getScreenHeight(this) * 1 / 2;
                kjDownloadFileDialog.getWindow().setAttributes(layoutParams);
            }
        }else{//资源都已存在，直接开始
            myStart();
        }
    }

    //下载资源
    private void DownloadOneFile(int iNow){
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // user_mode 20 is the value MyDownloadReceiver filters on, so only replies to this
            // request are acted on.
            intentDownloadFile.putExtra("user_mode", 20);//文件下载
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iNow).get("URLAddr").toString());//源文件路径 URL
            intentDownloadFile.putExtra("out_file",arrListDownloadFile.get(iNow).get("LocalAddr").toString());//保存路径
            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);//启动服务
        }
    }

    //显示指定序号的英文音标图片
    private void ShowPyPic(){
        // Extracts content 1 of the current page to a fixed jpg path that each page overwrites,
        // then decodes it at full size. FIT_XY stretches the image to the view, which is why
        // onTouch rescales touches per axis.
        myBaseLib.ReadContentToFileByPosition(iCurrItem,1,"/data/data/com.talmevio.englishalphabet/AlphabetLite/EngAlphabet0.jpg");
        Bitmap imgBitmap = BitmapFactory.decodeFile("/data/data/com.talmevio.englishalphabet/AlphabetLite/EngAlphabet0.jpg");
        kjAlphabetPic.setImageBitmap(imgBitmap);
        kjAlphabetPic.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void PlayPyMp3(int position,int iTwice){
        // Any running playback is stopped first. The chosen clip is then written to a single fixed
        // mp3 path in slot 0 of the shared name array, and MusicServiceOne is started with the
        // play-mode constant that MyMusicReceiver later checks.
        if(global.MusicPlayMode==1){
            stopService(global.MusicIntentOne);
        }
        global.MusicCurrPlayPosition=0;
        global.MusicPlayNameOne[global.MusicCurrPlayPosition]="/data/data/com.talmevio.englishalphabet/AlphabetLite/EngAlphabet0.mp3";

        if(iTwice==1){
            myBaseLib.ReadContentToFileByPosition(iCurrItem, 4, "/data/data/com.talmevio.englishalphabet/AlphabetLite/EngAlphabet0.mp3");
        }else {
            myBaseLib.ReadContentToFileByPosition(iCurrItem, 2, "/data/data/com.talmevio.englishalphabet/AlphabetLite/EngAlphabet0.mp3");
        }
        if(global.MusicPlayNameOne!=null) {
            global.MusicIntentOne = new Intent();
            global.MusicIntentOne.putExtra("play_mode", Constants.MP3_PLAY_MODE_English_Alphabet_Lite);  // 音频播放
            global.MusicIntentOne.setClass(this, MusicServiceOne.class);
            startService(global.MusicIntentOne);//启动服务
        }
    }

    //播放结束
    private void StopPyMp3(){
        // Resetting the mode to 0 first means a late completion broadcast no longer advances the
        // page.
        iPlayMode=0;
        kjPlay.setBackgroundResource(R.drawable.selector_title_music_play);
        if(global.MusicPlayMode==1){
            stopService(global.MusicIntentOne);
        }
    }

    /**
     * The last touch position in the bitmap's own pixel coordinates. It is written by onTouch and
     * read by the picture's click handler.
     */
    int originalImageOffsetX;
    int originalImageOffsetY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable d = kjAlphabetPic.getDrawable();
        Rect imageBounds = d.getBounds();
        // original height and width of the bitmap
        int intrinsicHeight = d.getIntrinsicHeight();
        int intrinsicWidth = d.getIntrinsicWidth();

        // height and width of the visible (scaled) image
        int scaledHeight = imageBounds.height();
        int scaledWidth = imageBounds.width();

        // Find the ratio of the original image to the scaled image
        // Should normally be equal unless a disproportionate scaling
        // (e.g. fitXY) is used.
        float heightRatio = intrinsicHeight
                / (float) scaledHeight;
        float widthRatio = intrinsicWidth
                / (float) scaledWidth;

        // do whichever touch event you want
        int touchPositionX = (int) (event.getX() - imageBounds.left);
        int touchPositionY = (int) (event.getY() - imageBounds.top);
        originalImageOffsetX = (int) (touchPositionX * widthRatio);
        originalImageOffsetY = (int) (touchPositionY * heightRatio);

        // While this returns false, the view's own click handling still receives the events, which
        // is how taps reach myClickListener. A recognised fling returns true on the up event, so
        // no click follows the swipe.
        return mGesture.onTouchEvent(event);
    }

    //手势事件处理
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A swipe of more than 100 pixels to the left moves forward, and one to the right
            // moves back, both wrapping around. With iMaxItem 10, forward from 9 goes to 0 and
            // back from 0 goes to 9. In continuous mode the swipe is ignored, and each accepted
            // switch counts toward the interstitial.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
                if (iPlayMode == 0) {
                    iCurrItem++;
                    if (iCurrItem >= iMaxItem) {
                        iCurrItem = 0;
                    }
                    ShowPyPic();
                    Tencent_ShowInterstitialAD();
                }
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
                if (iPlayMode == 0) {
                    if (iCurrItem == 0) {
                        iCurrItem = iMaxItem - 1;
                    } else {
                        iCurrItem--;
                    }
                    ShowPyPic();
                    Tencent_ShowInterstitialAD();
                }
            }
            return true;
        }
    }


    //用于音频播放监听
    public class MyMusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only status 1 with this screen's play mode, in continuous mode, moves to the next
            // page and plays it. That completion then triggers the next step, so the chain runs
            // until StopPyMp3 resets the mode.
            int status = bundle.getInt("music");
            if(status!=0) {
                if (status == 1) {
                    int mode = bundle.getInt("play_mode");
                    if (mode == Constants.MP3_PLAY_MODE_English_Alphabet_Lite) { // 英文音标
                        if(iPlayMode==1) {
                            iCurrItem++;
                            if (iCurrItem >= iMaxItem) {
                                iCurrItem = 0;
                            }
                            ShowPyPic();
                            PlayPyMp3(0,0);
                        }
                    }
                }
            }
        }
    }

    //资源下载进度
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // On mode 4 the current entry is marked done, the service is stopped, and the search
            // resumes after the current entry. The dialog closes and myStart runs only when no
            // entry is left.
            int user_mode=bundle.getInt("user_mode");
            if(user_mode==20) { //加载学习模式
                int mode=bundle.getInt("mode");
                if(mode==4){ //下载成功
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);//已经下载过该资源

                    //停止下载线程
                    if (global.isServiceRunning(EnglishAlphabetLiteActivity.this, DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }

                    //是否还需要下载
                    iCurrDownloadNo += 1;
                    while(iCurrDownloadNo<arrListDownloadFile.size()){
                        if(arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode()==0){//找到一个未下载的包
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        }
                        iCurrDownloadNo += 1;
                    }

                    //退出
                    if(iCurrDownloadNo>=arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                        myStart();
                        kjDownloadFileProgress.setProgress(1.0f);
                    }

                }else if(mode==5){//下载失败
                    // On mode 5 the whole local directory, version file included, is deleted, so
                    // the next launch finds no version file and downloads again before the
                    // activity finishes.
                    Toast.makeText(EnglishAlphabetLiteActivity.this, "下载错误 = "+iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    //删除本地资源（含版本号文件），下次重新下载
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/AlphabetLite");
                    EscActivity();
                }else if(mode==6){ //显示进度
                    // Mode 6 carries a float that is passed straight to the progress view.
                    float progress=bundle.getFloat("progress");
                    kjDownloadFileProgress.setProgress(progress);
                }
            }
        }
    }

    //------------------------------广告----英语谐音字母表---开始------------------------------
    /** 插屏广告加载成功后，调用 UnifiedInterstitialAD.show() 展示插屏
     */
    UnifiedInterstitialAD iad;
    //横幅广告
    UnifiedBannerView bv;
    //横幅广告容器
    ViewGroup myBannerView;

    /* 显示插屏广告
     注意：“插屏广告加载完成，EnglishAlphabet界面也即将展示给用户” 就是调用 UnifiedInterstitialAD.show()
           的合理时机*/
    void Tencent_ShowInterstitialAD() {
        // Ads run only when ADFlag is 1. The counter rises on each page switch, and the ad is
        // shown on the 5th, 10th and so on, but only if one has loaded and is still valid.
        if(global.ADFlag==1) {
            iLearnNum++;//每切换5次展示一次插屏广告
            if(iLearnNum%5==0) {
                if (iad != null && iad.isValid()) {//广告成功加载
                    iad.show();
                } else {
                    //广告尚未加载成功
                    Log.i("Ad", "请加载广告后再进行展示 ！ ");
                }
            }
        }
    }

    /** 加载插屏广告
     */
    void Tencent_LoadInterstitialAD(int position){
        if(global.ADFlag==1) {
            // Any earlier instance is closed and destroyed before a new one replaces it, so only
            // one interstitial is held at a time.
            if (iad != null) {
                iad.close();
                iad.destroy();
            }

            // Every listener callback only logs, so none of them changes this screen's state.
            iad = new UnifiedInterstitialAD(this, "YOUR_INTERSTITIAL_POS_ID", new UnifiedInterstitialADListener() {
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

                /** 插屏广告展开后调用
                 */
                @Override
                public void onADOpened() {
                    Log.i("Ad", "onADOpened");
                }

                /** 插屏广告曝光时调用
                 */
                @Override
                public void onADExposure() {
                    Log.i("Ad", "onADExposure");
                }

                /** 插屏广告点击时调用
                 */
                @Override
                public void onADClicked() {
                    Log.i("Ad", "onADClicked");
                }

                /**
                 * 点击插屏广告导致应用进入后台时调用
                 */
                @Override
                public void onADLeftApplication() {
                    Log.i("Ad", "onADLeftApplication");
                }

                /**
                 * 插屏广告关闭时调用
                 */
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


            //设置视频广告的视频播放策略
            setVideoOption();
            // Loading starts only after the video options are applied to the new instance.
            iad.loadAD();
        }
    }

    /** 设置视频的相关策略
     */
    private void setVideoOption(){
        VideoOption videoOption =new VideoOption.Builder().build();

        // Video ads autoplay with sound only on Wi-Fi, the detail page is not muted, and the video
        // duration is limited to between 5 and 10.
        videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setDetailPageMuted(false)
                .build();
        iad.setVideoOption(videoOption);
        iad.setMinVideoDuration(5);/* 最小视频时长*/
        iad.setMaxVideoDuration(10); /* 最大视频时长*/
    }

    /**
     * 注销广播接收器，停止播放，销毁广告实例
     */
    @Override
    protected void onDestroy() {
        // Both receivers are always registered in onCreate, so both are unregistered here. Any
        // playback service started for this screen is stopped, and the ad objects are released
        // before the activity goes away.
        unregisterReceiver(receiverDownload);
        unregisterReceiver(receiverMusic);
        if(global.MusicIntentOne!=null){
            stopService(global.MusicIntentOne);
        }
        if (bv!= null) {
            bv.destroy();
        }
        if (iad != null) {
            iad.destroy();
        }
        super.onDestroy();
    }

    /**
     * Every exit path finishes the activity and plays the back slide animation.
     */
    private void EscActivity(){
        //返回上一个界面
        finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
}
