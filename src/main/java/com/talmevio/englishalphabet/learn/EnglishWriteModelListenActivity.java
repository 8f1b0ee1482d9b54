/*
 * Plays a lesson video from local storage and downloads it first when the file is missing.
 * onCreate reads the video, cover and address extras from the launching intent, sets up the window
 * and action bar for the requested orientation, and registers MyDownloadReceiver. InitInfo then
 * picks one of three paths: exit on no network, start a download, or go straight to myStart.
 * During a download, StartDownloadFile and DownloadOneFile start DownloadFileService, and the
 * receiver advances through arrListDownloadFile until every entry is done, then calls myStart to
 * build the player. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.talmevio.englishalphabet.learn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.Constants;
import com.talmevio.englishalphabet.DownloadFileService;
import com.talmevio.englishalphabet.Global;
import com.talmevio.englishalphabet.MyDensityUtil;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.xhp.mylibrary.commonfunc.FileSystemClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the paths passed in by the launching intent, the player, the ad views and the download
 * state shared between the setup methods and the broadcast receiver.
 */
public class EnglishWriteModelListenActivity extends AppCompatActivity {
    Global global;
    FileSystemClass fsLib = new FileSystemClass();
    ActionBar actionBar;
    public StandardGSYVideoPlayer myVideoPlayer;
    OrientationUtils orientationUtils;
    int iPosition;
    String EngName;//视频名称
    String PictureName;//图片路径名称
    String UrlBookName;//URL地址
    String LocalBookName;//本地保存地址
    //广告**********************************
    ViewGroup myBanner;                         //广告
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;
    //下载文件******************************
    int iAllDownloadNum = 0;                          //要下载文件总数量
    /**
     * Index into arrListDownloadFile of the entry being fetched; StartDownloadFile,
     * DownloadOneFile and the receiver all read and advance it.
     */
    int iCurrDownloadNo = 0;                          //当前下载文件序号
    View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;
    AlertDialog kjDownloadFileDialog;
    /**
     * Each map has the keys FileMode, Position, URLAddr, HaveDownload and LocalAddr; only URLAddr,
     * LocalAddr and HaveDownload (0 pending, 1 done) are read in this class.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<>();//要下载的文件信息
    MyDownloadReceiver receiverDownload = null;
    /**
     * One Intent is reused for every start, so the stopService calls in the receiver name the same
     * service component that startService launched.
     */
    final Intent intentDownloadFile = new Intent();
    //**************************************
    ImageView kjEsc;
    TextView kjName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When landscape is requested, the title bar is removed and the window goes fullscreen,
        // drawing into the cutout on Android 9 and later; requestWindowFeature has to run before
        // setContentView below.
        if (getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        setContentView(R.layout.activity_english_write_model_listen);

        // The cast holds only if the application class declared for the app is Global.
        global = (Global) this.getApplicationContext();
        //取得传递参数
        Intent intent = getIntent();
        // getIntExtra falls back to 0, while the string extras are null when the caller leaves
        // them out.
        iPosition = intent.getIntExtra("position", 0);
        EngName = intent.getStringExtra("EngName");
        PictureName = intent.getStringExtra("PicAddr");
        UrlBookName = intent.getStringExtra("URLAddr");
        LocalBookName = intent.getStringExtra("LocalAddr");

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_write_model_listen);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_english_write_model_listen_esc);
            kjEsc.setOnClickListener(myClickListener);
            kjName = findViewById(R.id.actionbar_title_english_write_model_listen_name);
            kjName.setText(EngName);
        }
        // The action bar is shown only in portrait, which matches the ad banner being loaded only
        // in portrait in myStart.
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            actionBar.show();
        }else{
            actionBar.hide();
        }

        //注册下载文件服务服务***************************
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach the receiver, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from inside this app.
        filter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        //监听com.talmevio.englishalphabet.downloadfileservice类型的Intent
        //注册广播接收器
        registerReceiver(receiverDownload, filter,RECEIVER_NOT_EXPORTED);

        //检查是否要进行文件下载
        int iRetDownload = InitInfo();
        // On return 2 myStart is not called here; the receiver calls it after the last file
        // finishes downloading.
        if (iRetDownload == 1)
            NoNetExit();//程序退出
        else if (iRetDownload == 2)
            StartDownloadFile();//下载文件
        else
            //继续程序启动
            myStart();
    }
    //程序启动*********************************************
    private void myStart(){
        // The player is built first; the native ad goes into the banner container only when the
        // activity is not in landscape.
        InitKJ();
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //显示首部广告
            myBanner = findViewById(R.id.ads_english_write_model_listen);
            global.Tencent_ShowNativeAD(myBanner, nativeExpressAd, nativeExpressAdView,2);
        }
    }

    /**
     * 检查本地文件，准备要下载的文件信息
     *
     * @return 0：程序正常，1：网络不通，终止程序，2：下载文件
     */
    private int InitInfo() {
        // Example: LocalAddr is missing and the network is up, so one entry is queued and 2 is
        // returned; file missing and no network returns 1; file present returns 0.
        int iReturn = 0;

        //检查是否要对文件进行下载********************************************
        if (!global.fileIsExists(LocalBookName)) {
            //本地没有文件，要下载
            if (global.isNetworkAvailable(this)) {
                //网络已连接*****************************************************************
                iAllDownloadNum = 0;//文件数量清零
                //初始化要下载的文件信息
                arrListDownloadFile.clear();
                // A single entry is built, for the video at URLAddr to be saved at LocalAddr, with
                // HaveDownload 0 so the download loops treat it as pending.
                HashMap<String, Object> itemDownloadFile = new HashMap<>();
                itemDownloadFile.put("FileMode", 0);
                itemDownloadFile.put("Position", 0);
                itemDownloadFile.put("URLAddr", UrlBookName);
                itemDownloadFile.put("HaveDownload", 0);
                itemDownloadFile.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(itemDownloadFile);
                iAllDownloadNum++;
                iReturn = 2;
            } else {
                //网络不通*****************************************************************
                iReturn = 1;
            }
        } else {
            iReturn = 0;
        }
        return iReturn;
    }
    //视频播放器初始化
    private void InitKJ(){
        boolean bOpenFile = false;

        // 打开视频文件*******************************
        if (fsLib.fs_open(LocalBookName, 0) == 0){
            bOpenFile = true;
            myVideoPlayer = findViewById(R.id.english_write_model_video_player);
            // The local path is given as the source, with an empty title.
            myVideoPlayer.setUp(LocalBookName, true, "");
            // setShowType is a static setter, so the full-match scaling applies to the player
            // library as a whole, not only to this view.
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
            myVideoPlayer.setAutoFullWithSize(false);
            //隐藏title
            myVideoPlayer.getTitleTextView().setVisibility(View.GONE);
            //设置返回键
            myVideoPlayer.getBackButton().setVisibility(View.VISIBLE);
            //设置封面图片
            Bitmap bitmap = BitmapFactory.decodeFile(PictureName);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            myVideoPlayer.setThumbImageView(imageView);
            //************************
            //外部辅助的旋转，帮助全屏
            orientationUtils = new OrientationUtils(this, myVideoPlayer);
            //全屏按钮切换横竖屏
            myVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orientationUtils.resolveByClick();
                }
            });
            //是否可以滑动调整
            myVideoPlayer.setIsTouchWiget(true);
            //设置返回按键功能
            myVideoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Leaves the player paused after setup, so playback waits for the user.
            myVideoPlayer.onVideoPause();
        } else {
            //文件打开错误
            bOpenFile = false;
        }

        if (!bOpenFile)
            Toast.makeText(EnglishWriteModelListenActivity.this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
    }

    /***
     * 网络不通，终止程序
     */
    private void NoNetExit(){
        // The dialog cannot be cancelled and has one button, so the only way out is EscActivity,
        // which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net)
                .setIcon(R.drawable.setting_tishi)
                .setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EscActivity();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /***
     * 文件下载起动
     */
    private void StartDownloadFile() {
        boolean bIsOK = false;

        // Scans from the start for the first entry whose HaveDownload is still 0; an Integer's
        // hashCode equals its value, so hashCode() == 0 means pending. Example: entries [1, 0]
        // stop the scan at index 1.
        iCurrDownloadNo = 0;
        while (true) {
            if (iCurrDownloadNo < arrListDownloadFile.size()) {
                if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                    break;
                }
            } else {
                break;
            }
            iCurrDownloadNo++;
        }
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            bIsOK = true;
        }

        // If every entry is already marked 1, this method returns without starting a download or
        // calling myStart.
        if (bIsOK) {
            //网络状态检查
            if (!global.isNetworkAvailable(this)) {
                NoNetExit();
            } else {
                //上面准备完毕，启动下载
                //下载第一个文件
                DownloadOneFile(iCurrDownloadNo);
                //对话框准备好
                LayoutInflater factory = LayoutInflater.from(this);
                kjViewDownloadFile = factory.inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);
                //设置对话标题
                TextView titleTV = new TextView(this);
                titleTV.setText(R.string.str_download_learn);
                titleTV.setPadding(20, 30, 20, 20);
                titleTV.setGravity(Gravity.CENTER);
                titleTV.setTextSize(32);
                titleTV.setTextColor(Color.MAGENTA);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setCustomTitle(titleTV)
                        .setView(kjViewDownloadFile)
                        //屏蔽返回功能
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        });
                kjDownloadFileDialog = builder.create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();
                //设置对话框大小
                MyDensityUtil myScreen = new MyDensityUtil();
                WindowManager.LayoutParams layoutParams = kjDownloadFileDialog.getWindow().getAttributes();
                //设置对话框水平宽度
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Half the screen height as reported by MyDensityUtil; for example, 1920 pixels
                // gives a dialog 960 pixels high.
                layoutParams.height = myScreen.getScreenHeight(this) * 1 / 2;
                kjDownloadFileDialog.getWindow().setAttributes(layoutParams);
            }
        }
    }

    /**
     * Both callers pass iCurrDownloadNo, so the bounds check and the list lookup refer to the same
     * entry.
     */
    private void DownloadOneFile(int index) {
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // The service echoes this user_mode in its broadcasts, and the receiver uses it to
            // ignore downloads started by other screens.
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Write_Model_listen);//用户自定义模式
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(index).get("URLAddr").toString());
            //保存下载文件地址和名称
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(index).get("LocalAddr").toString());
            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    /***
     * 接收下载文件广播
     */
    //创建自定义的BroadcastReceiver接收文件下载消息**********
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts whose user_mode belongs to another screen are ignored; the mode value
            // then selects progress, completion or error handling.
            if (bundle.getInt("user_mode") == Constants.FILE_DOWNLOAD_MODE_English_Write_Model_listen) {
                switch (bundle.getInt("mode")) {
                    case 6:
                        //下载进度
                        float fProgress = bundle.getFloat("progress");
                        // The float from the broadcast is passed unchanged to the progress view.
                        kjDownloadFileProgress.setProgress(fProgress);
                        break;
                    case 4:
                        //下载完成
                        arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);        //某个文件下载已完成
                        if (global.isServiceRunning(EnglishWriteModelListenActivity.this, DownloadFileService.class.getName())) {
                            stopService(intentDownloadFile);
                        }
                        iCurrDownloadNo++;
                        // Example: with the single entry from InitInfo, the index becomes 1, the
                        // loop is skipped, and the completion branch below runs.
                        while (iCurrDownloadNo < arrListDownloadFile.size()) {
                            if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                                DownloadOneFile(iCurrDownloadNo);
                                break;
                            }
                            iCurrDownloadNo++;
                        }
                        //检查下载是不是结束
                        if (iCurrDownloadNo >= arrListDownloadFile.size()){
                            kjDownloadFileDialog.dismiss();
                            kjDownloadFileProgress.setProgress(1);
                            // The file now exists at LocalBookName, so myStart can open it and
                            // build the player.
                            myStart();
                        }
                        break;
                    case 5:
                        //下载错误
                        Toast.makeText(EnglishWriteModelListenActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                        kjDownloadFileDialog.dismiss();
                        stopService(intentDownloadFile);
                        EscActivity();
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // myVideoPlayer stays null while a download is running or if the file failed to open, so
        // both lifecycle hooks check it.
        if(myVideoPlayer!=null){
            myVideoPlayer.onVideoPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(myVideoPlayer!=null){
            myVideoPlayer.onVideoResume();
        }
    }

    @Override
    protected void onDestroy() {
        //卸载下载文件广播
        unregisterReceiver(receiverDownload);
        //释放视频
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();

        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            myVideoPlayer.getFullscreenButton().performClick();
            return;
        }
        //释放所有
        if (myVideoPlayer != null) {
            // Callbacks are cleared before the activity closes.
            myVideoPlayer.setVideoAllCallBack(null);
        }
        super.onBackPressed();
    }

    /**
     * Handles only the escape icon in the custom action bar; clicks from any other view id do
     * nothing.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_english_write_model_listen_esc) {
                EscActivity();
            }
        }
    };

    private void EscActivity(){
        finish();
        // The custom exit animation is applied right after finish() so it replaces the default
        // transition.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
}
