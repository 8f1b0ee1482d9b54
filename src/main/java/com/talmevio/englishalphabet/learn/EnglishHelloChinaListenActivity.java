/*
 * Plays one locally stored lesson video with its English and Chinese words, fetching the video
 * first when it is not on the device. onCreate reads the paths and words from the launching
 * intent, registers a receiver for the download service's broadcasts, then uses the code from
 * InitInfo to take one of three paths: the no-network dialog, the download queue, or straight to
 * myStart. The queue is arrListDownloadFile, walked by iCurrDownloadNo; StartDownloadFile starts
 * the first pending entry and shows a progress dialog, and MyDownloadReceiver advances the index
 * on each finish and calls myStart once it runs past the end. When landscape is requested, the
 * title, action bar and ad are not shown.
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

public class EnglishHelloChinaListenActivity extends AppCompatActivity {
    Global global;
    int iPosition;
    /**
     * PictureName is a file path decoded into the video cover, and LocalBookName is both the file
     * checked for existence and the source handed to the player.
     */
    String PictureName;
    String UrlBookName;
    String LocalBookName;
    String EngWord;
    String ChiWord;


    /**
     * 腾讯广告
     */
    ViewGroup myBanner;
    /**
     * These two are handed to the global native-ad helper in myStart; the view is destroyed in
     * onDestroy if it is set.
     */
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;

    /**
     * 文件访问对象
     */
    FileSystemClass fsLib = new FileSystemClass();

    /**
     * Stays null until InitKJ opens the video, so the lifecycle methods and onBackPressed check it
     * before use.
     */
    public StandardGSYVideoPlayer myVideoPlayer;
    OrientationUtils orientationUtils;
    /**
     *
     * 控件
     */
    ActionBar actionBar;

    //文件下载FileDownload
    AlertDialog kjDownloadFileDialog;
    /**
     * The dialog view and progress bar are created only in StartDownloadFile and are later used by
     * MyDownloadReceiver.
     */
    View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;

    ImageView kjEsc;
    TextView kjName;

    /**
     * 变量
     */
    int iAllDownloadNum = 0;
    /**
     * Index of the queue entry being downloaded, shared by StartDownloadFile, DownloadOneFile and
     * MyDownloadReceiver.
     */
    int iCurrDownloadNo = 0;
    /**
     * Each entry maps FileMode, Position, URLAddr, HaveDownload (0 pending, 1 done) and LocalAddr;
     * InitInfo builds at most one entry.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<>();
    //下载广播指示器
    MyDownloadReceiver receiverDownload = null;

    //设置下载intent
    final Intent intentDownloadFile = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and flags must be set before setContentView, because
        // requestWindowFeature throws once content has been added.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The display-cutout mode field exists only from API 28, so the version check keeps
            // older devices from touching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }

        setContentView(R.layout.activity_english_hello_china_listen);//设置当前的Acitvity界面使用的布局

        global = (Global) getApplicationContext();

        //得到传递过来的参数
        Intent intent = getIntent();
        iPosition = intent.getIntExtra("position", 0);
        PictureName = intent.getStringExtra("PicAddr");
        UrlBookName = intent.getStringExtra("URLAddr");
        LocalBookName = intent.getStringExtra("LocalAddr");
        EngWord = intent.getStringExtra("Eng");
        ChiWord = intent.getStringExtra("Chi");

        actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setCustomView(R.layout.actionbar_title_english_hello_china_listen);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_english_hello_china_listen_esc);
            kjEsc.setOnClickListener(myClickListener);

            kjName = findViewById(R.id.actionbar_title_english_hello_china_listen_name);
            kjName.setText(EngWord);

        }

        // Portrait shows the custom action bar, while landscape hides it so the video fills the
        // screen.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            actionBar.show();
        } else {
            actionBar.hide();
        }

        //启动广播接受者，监听下载指令的状态
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, and the action
        // string must match the one the download service sends.
        registerReceiver(receiverDownload, filter, Context.RECEIVER_NOT_EXPORTED);

        //初始化
        int iNetType = InitInfo();
        // For example, a missing file with a working network returns 2, so the download starts and
        // the player is built only after it finishes.
        if (iNetType == 1) {

            NoNetExit();

        } else if (iNetType == 2) {

            StartDownloadFile();

        } else {

            myStart();

        }

    }

    /**
     * Reached either directly from onCreate or from the receiver once every download is done, so
     * the video file exists whenever it runs.
     */
    private void myStart() {

        InitKJ();

        //横屏时不展示广告
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            myBanner = findViewById(R.id.ads_english_hello_china_listen);
            global.Tencent_ShowNativeAD(myBanner, nativeExpressAd, nativeExpressAdView, 2);
        }
    }

    //初始化
    private int InitInfo() {
        int iNetType = 0;//0文件已存在，1网络断开，2制定下载列表

        HashMap<String, Object> map;

        // Only a missing file leads to the network check; an existing file returns 0 without
        // looking at the network.
        if (global.fileIsExists(LocalBookName) == false) {

            if (global.isNetworkAvailable(this) == true) {

                // Clearing the queue first keeps repeated calls from stacking duplicate entries.
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();

                map = new HashMap<String, Object>();
                map.put("FileMode", 0);
                map.put("Position", 0);
                map.put("URLAddr", UrlBookName);//下载地址
                map.put("HaveDownload", 0);//是不是已经下载
                map.put("LocalAddr", LocalBookName);//本地地址

                arrListDownloadFile.add(map);
                iAllDownloadNum++;

                iNetType = 2;

            } else {

                //提示网络断开
                iNetType = 1;

            }//End if(global.isNetworkAvailable(this) == true)

        }

        return iNetType;
    }

    /**
     * Treats a return of 0 from fs_open as success, then wires the player, cover image, fullscreen
     * button and back button.
     */
    private void InitKJ() {
        boolean boolOpened = false;
        Toast toast;

        //打开视频
        if (fsLib.fs_open(LocalBookName, 0) == 0) {
            boolOpened = true;
        }

        //显示视频
        if (boolOpened == true) {

            // The word text views are filled only in portrait, matching the portrait-only ad and
            // action bar.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                TextView tv_eng = findViewById(R.id.tv_english_hello_china_listen_eng);
                tv_eng.setText(EngWord);
                TextView tv_chi = findViewById(R.id.tv_english_hello_china_listen_chi);
                tv_chi.setText(ChiWord);
            }

            myVideoPlayer = findViewById(R.id.english_hello_china_video_player);
            // The true argument asks the player to cache while playing; the title is empty because
            // the title view is hidden below.
            myVideoPlayer.setUp(LocalBookName, true, "");
            // setShowType is a static setting, so it changes the scaling for every GSY player in
            // the process, not just this one.
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
            myVideoPlayer.setAutoFullWithSize(false);
            myVideoPlayer.getTitleTextView().setVisibility(View.GONE);
            myVideoPlayer.getBackButton().setVisibility(View.VISIBLE);

            //封面
            Bitmap bitmap = BitmapFactory.decodeFile(PictureName);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);

            myVideoPlayer.setThumbImageView(imageView);

            // OrientationUtils ties the fullscreen button to rotating the activity; onBackPressed
            // reads its screen type to decide whether to leave.
            orientationUtils = new OrientationUtils(this, myVideoPlayer);
            myVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orientationUtils.resolveByClick();
                }
            });

            myVideoPlayer.setIsTouchWiget(true);

            myVideoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            myVideoPlayer.onVideoPause();

        }

        // A failed open only shows a toast; the activity stays open with no player set up, so
        // myVideoPlayer remains null.
        if (boolOpened == false) {
            toast = Toast.makeText(this, getString(R.string.str_open_error),
                    Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

    }

    //程序不能运行
    private void NoNetExit() {

        // The dialog cannot be cancelled, so its single button, which calls EscActivity, is the
        // only way out.
        AlertDialog.Builder bNetError = new AlertDialog.Builder(EnglishHelloChinaListenActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        bNetError.setTitle(R.string.str_not_net);
        bNetError.setIcon(R.drawable.setting_tishi);
        bNetError.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EscActivity();
            }
        });
        bNetError.setCancelable(false);
        bNetError.show();

    }

    //网络下载文件
    private void StartDownloadFile() {

        // Skips finished entries: Integer.hashCode equals the int value, so HaveDownload 0 means
        // pending; with entries [1, 0] the loop stops at index 1.
        iCurrDownloadNo = 0;
        while ((iCurrDownloadNo < arrListDownloadFile.size())
                && (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() != 0)) {
            iCurrDownloadNo++;
        }

        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // The network is checked again because it may have dropped since InitInfo ran.
            if (global.isNetworkAvailable(this) == false) {//没网

                NoNetExit();

            } else {//有网络，执行下载命令

                // The service starts before the dialog is built; broadcasts reach the receiver on
                // the main thread, so they are handled after this method has created the dialog.
                DownloadOneFile(iCurrDownloadNo);

                //网络状态正常
                LayoutInflater inflater = LayoutInflater
                        .from(EnglishHelloChinaListenActivity.this);
                kjViewDownloadFile = inflater.inflate(R.layout.item_file_download, null);

                kjDownloadFileProgress = (NumProgressView) kjViewDownloadFile
                        .findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                //标题
                TextView tvTitle = new TextView(this);
                tvTitle.setText(R.string.str_download_learn);
                tvTitle.setPadding(20, 30, 20, 20);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setTextSize(32);
                tvTitle.setTextColor(Color.MAGENTA);

                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(tvTitle)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Swallowing the back key keeps the dialog open until the download
                                // finishes or fails.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                }
                                return false;
                            }
                        }).create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();

                MyDensityUtil myDensityUtil = new MyDensityUtil();
                Window window = kjDownloadFileDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The height is half the screen, e.g. a 1920 px screen gives 960 px.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = 1 * myDensityUtil.getScreenHeight(this) / 2;
                kjDownloadFileDialog.getWindow().setAttributes(lp);

            }
        }

    }

    /**
     * Fills the shared intentDownloadFile with the entry's URL and local path; the receiver later
     * passes this same object to stopService.
     */
    private void DownloadOneFile(int DownloadNo)
    {
        String MyURLString;
        String MyLocalString;

        if (iCurrDownloadNo < arrListDownloadFile.size()) {

            // The user_mode extra comes back in the service's broadcasts and lets the receiver
            // ignore downloads started by other screens.
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Hello_China_listen);
            MyURLString = arrListDownloadFile.get(DownloadNo).get("URLAddr").toString();
            MyLocalString = arrListDownloadFile.get(DownloadNo).get(
                    "LocalAddr").toString();
            intentDownloadFile.putExtra("in_file", MyURLString);
            intentDownloadFile.putExtra("out_file", MyLocalString);

            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    //当activiy Pause的时候需要停止视频
    @Override
    protected void onPause() {
        super.onPause();
        // myVideoPlayer is null while downloading or after a failed open, so pause and resume do
        // nothing then.
        if (myVideoPlayer != null) {
            myVideoPlayer.onVideoPause();
        }
    }

    //继续播放视频
    @Override
    protected void onResume() {
        super.onResume();
        if (myVideoPlayer != null) {
            myVideoPlayer.onVideoResume();
        }
    }

    //销毁播放器
    @Override
    protected void onDestroy() {
        //退出广播指示器
        unregisterReceiver(receiverDownload);
        // releaseAllVideos acts on the player manager as a whole, not just this activity's player.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }
        super.onDestroy();
    }

    //当做按下手机的返回键也需要将视频停止回收
    @Override
    public void onBackPressed() {
        // In landscape, back presses the fullscreen button instead of leaving. Only a later back,
        // once the screen is no longer landscape, leaves the screen.
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //当屏幕是横屏的时候
            //设置竖屏
            myVideoPlayer.getFullscreenButton().performClick();
            return;
        } else {
            if (myVideoPlayer != null) {
                // Callbacks are cleared before leaving so the player does not call back into a
                // finishing activity.
                myVideoPlayer.setVideoAllCallBack(null);
            }
            super.onBackPressed();
        }
    }

    /**
     * Handles only the action bar's escape icon, which leaves through EscActivity with its back
     * animation.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_english_hello_china_listen_esc) {
                EscActivity();
            }
        }
    };

    //退出当前界面
    private void EscActivity() {

        // overridePendingTransition must follow finish so the exit uses the back-left and
        // back-right animations.
        finish();//关闭当前的Activity界面
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);

    }

    /**      * 动态注册广播接收器      */
    public class MyDownloadReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, so it can touch the dialog and views directly.
         */
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only broadcasts tagged with this screen's download mode are handled; all others fall
            // through untouched.
            if (bundle.getInt("user_mode") == Constants.FILE_DOWNLOAD_MODE_English_Hello_China_listen) {
                int iMode = bundle.getInt("mode");

                if (iMode == 4) {//下载结束
                    // Marks the current entry done before moving on, so the skip loop below passes
                    // it.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);
                    //关闭服务
                    if (global.isServiceRunning(EnglishHelloChinaListenActivity.this, DownloadFileService.class.getName()) == true) {
                        stopService(intentDownloadFile);
                    }
                    //下载下一个文件
                    iCurrDownloadNo++;
                    while ((iCurrDownloadNo < arrListDownloadFile.size())
                            && (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() != 0)) {
                        iCurrDownloadNo++;
                    }
                    if (iCurrDownloadNo < arrListDownloadFile.size()) {

                        DownloadOneFile(iCurrDownloadNo);

                    }
                    //全部下载完成
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {

                        // Closes the dialog, then myStart builds the player from the file that now
                        // exists.
                        kjDownloadFileDialog.dismiss();
                        kjDownloadFileProgress.setProgress(1);

                        myStart();

                    }

                } else if (iMode == 5) {//下载错误

                    // The toast shows the index of the entry that failed; the dialog is closed,
                    // the service stopped and the activity finished.
                    Toast toast = Toast.makeText(EnglishHelloChinaListenActivity.this, "下载错误 = " + Integer.toString(iCurrDownloadNo), Toast.LENGTH_SHORT);
                    toast.show();

                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    EscActivity();

                } else if (iMode == 6) {//更新进度条

                    float progress;

                    // The progress value from the broadcast is passed to the progress view as-is,
                    // with no scaling.
                    progress = bundle.getFloat("progress");
                    kjDownloadFileProgress.setProgress(progress);

                }

            }

        }

    }

}
