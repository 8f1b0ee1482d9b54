/*
 * Plays one children's song video from a local file path passed in the launching intent,
 * downloading it first when that file is missing. onCreate reads the extras, sets up the action
 * bar, registers a receiver for broadcasts from DownloadFileService, then lets InitInfo choose the
 * path: file missing and offline shows an exit dialog, file missing and online queues one entry
 * and starts the download under a progress dialog, and file present goes straight to myStart. The
 * receiver walks iCurrDownloadNo through arrListDownloadFile and calls myStart once every entry is
 * marked downloaded. myStart builds the player and, unless landscape was requested, fills the
 * native ad banner. onPause, onResume and onDestroy pause, resume and release the player, and Back
 * first leaves rotated landscape before closing.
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

public class EnglishSongsChildrenListenActivity extends AppCompatActivity {
    int iPosition;
    /**
     * LocalBookName is the path that is checked, downloaded to and played, UrlBookName is the
     * source it is downloaded from, and PictureName is decoded as the player's cover image.
     */
    String EngName,PictureName,UrlBookName,LocalBookName;
    Global global;
    FileSystemClass fsLib = new FileSystemClass();
    ActionBar actionBar;
    TextView kjName;
    ImageView kjEsc;

    /*--------------------------下载文件------------------------------*/
    View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;
    AlertDialog kjDownloadFileDialog;
    /**
     * iAllDownloadNum counts queued entries. iCurrDownloadNo is the index of the entry being
     * downloaded and is shared by StartDownloadFile, DownloadOneFile and the receiver.
     */
    int iAllDownloadNum = 0,iCurrDownloadNo = 0;
    /**
     * Each map holds FileMode, Position, URLAddr, HaveDownload and LocalAddr. Only URLAddr,
     * LocalAddr and HaveDownload are read, and HaveDownload is 0 while pending and 1 once done.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<>();
    MyDownloadReceiver receiverDownload = null;
    /**
     * One intent is reused for every startService and stopService call, so each stop targets the
     * same service that was started.
     */
    final Intent intentDownloadFile = new Intent();
    /*--------------------------下载文件------------------------------*/


    public StandardGSYVideoPlayer myVideoPlayer;
    OrientationUtils orientationUtils;

    /*-----------------------广点通-----------------------*/
    NativeExpressAD nativeAd;
    NativeExpressADView nativeAdView;
    ViewGroup myBanner;
    /*-----------------------广点通-----------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws, so the
        // landscape window setup has to come first.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //隐藏状态栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //刘海全屏设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // From API 28, short-edges mode lets the layout extend into the display cutout
                // area in landscape.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        setContentView(R.layout.activity_english_songs_children_listen);

        global = (Global) this.getApplicationContext();

        Intent intent = getIntent();
        iPosition = intent.getIntExtra("position",0);
        EngName = intent.getStringExtra("EngName");
        PictureName = intent.getStringExtra("PicAddr");
        UrlBookName = intent.getStringExtra("URLAddr");
        LocalBookName = intent.getStringExtra("LocalAddr");


        /*-----------------Actionbar------------------*/
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_songs_children_listen);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_english_songs_children_listen_esc);
            kjEsc.setOnClickListener(myClickListener);

            kjName = findViewById(R.id.actionbar_title_english_songs_children_listen_name);
            kjName.setText(EngName);
        }
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        actionBar.show();
        }
        else {
            actionBar.hide();
        }

        // The receiver is registered before InitInfo may start a download, so no early broadcast
        // is lost. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and onDestroy
        // unregisters it.
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        registerReceiver(receiverDownload, filter, Context.RECEIVER_NOT_EXPORTED);

        // InitInfo returns 0 when the file exists, 1 when it is missing with no network, and 2
        // when one download entry has been queued.
        int iRetInitInfo = InitInfo();
        if (iRetInitInfo == 1) {
            /*------------------Exit------------------*/
            NoNetExit();
            /*------------------Exit------------------*/
        }
        else if (iRetInitInfo == 2) {
            StartDownloadFile();
        }
        else {
            myStart();
        }
    }//End onCreate(Bundle savedInstanceState)

    /**
     * myStart is called directly from onCreate when the file exists, or from the receiver after
     * the last download finishes.
     */
    private void myStart() {
        InitKJ();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            /*----------------------------广点通-----------------------------*/
            myBanner = findViewById(R.id.ads_english_songs_children_listen) ;
            global.Tencent_ShowNativeAD(myBanner,nativeAd,nativeAdView,0);
            /*----------------------------广点通-----------------------------*/
        }
    }

    /*----------------------------------------------------------------------------------------*/
    /*----------------------------初始名单，错误退出，下载文件------------------------------------*/
    /*----------------------------------------------------------------------------------------*/
    private int InitInfo() {
        // When the file already exists the result stays 0 and the network is never checked.
        int retval = 0;

        if (!global.fileIsExists(LocalBookName)) {
           if (global.isNetworkAvailable(this)) {
               // The counter and list are reset so the queue holds exactly one entry, the video,
               // and iAllDownloadNum ends at 1.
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

               retval = 2;
           }
           else {
               retval = 1;
           }
        }

        return retval;
    }

    //视频初始化
    private void InitKJ() {
        boolean isInitSuccess = true;
        // fs_open returning 0 counts as success. Any other result only shows the open-error toast
        // and leaves myVideoPlayer null, which the null checks in onPause, onResume and
        // onBackPressed depend on.
        if (fsLib.fs_open(LocalBookName,0) == 0) {
        } else {
            isInitSuccess = false;
        }
        if (isInitSuccess) {//如果初始化成功，则打开
            myVideoPlayer = findViewById(R.id.english_songs_children_video_player);
            myVideoPlayer.setUp(LocalBookName, true, "");
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
            myVideoPlayer.setAutoFullWithSize(false);


            myVideoPlayer.getTitleTextView().setVisibility(View.GONE);//设置不显示title
            myVideoPlayer.getBackButton().setVisibility(View.VISIBLE);//设置返回键

            //增加封面
            Bitmap bm = BitmapFactory.decodeFile(PictureName);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bm);
            myVideoPlayer.setThumbImageView(imageView);

            //设置旋转
            orientationUtils = new OrientationUtils(this, myVideoPlayer);
            //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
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
            // The player is left paused, so nothing plays until the user starts it.
            myVideoPlayer.onVideoPause();
        }
        else {
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
        }
    }

    /*----------------------------------NoNetExit-------------------------------*/
    private void NoNetExit() {
        // The dialog can't be cancelled, so its Exit button, which finishes the activity, is the
        // only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
        builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EscActivity();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /*----------------------------------StartDownloadFile-------------------------------*/
    private void StartDownloadFile() {
        // The scan stops at the first entry whose HaveDownload is 0. Integer.hashCode returns the
        // value itself, so hashCode() == 0 matches the stored 0.
        iCurrDownloadNo = 0;
        while (iCurrDownloadNo < arrListDownloadFile.size()) {
            if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                break ;
            }
            iCurrDownloadNo++;
        }
        // If every entry is already marked downloaded, neither the dialog nor myStart is reached
        // from here.
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            if (global.isNetworkAvailable(this)) {
                DownloadOneFile(iCurrDownloadNo);
                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                final TextView kjTitle = new TextView(this);
                kjTitle.setText(R.string.str_download_learn);
                kjTitle.setPadding(20, 30, 20, 20);
                kjTitle.setGravity(Gravity.CENTER);
                kjTitle.setTextSize(32);
                kjTitle.setTextColor(Color.MAGENTA);
                // The key listener consumes Back. Together with setCanceledOnTouchOutside(false),
                // this leaves the receiver as the only code that dismisses the dialog.
                kjDownloadFileDialog = new AlertDialog.Builder(this).setCustomTitle(kjTitle).setView(kjViewDownloadFile).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();

                MyDensityUtil myDensityUtil = new MyDensityUtil();
                WindowManager.LayoutParams params = kjDownloadFileDialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The dialog is full width and half the screen height. For example, a
                // 1920-pixel-high screen gives 1920 * 1 / 2 = 960.
                params.height = myDensityUtil.getScreenHeight(this) * 1 / 2;
                kjDownloadFileDialog.getWindow().setAttributes(params);
            }
            else {
                NoNetExit();
            }
        }
    }

    /**
     * Callers always pass iCurrDownloadNo as iFileNo, so the bounds check covers the index that is
     * actually read.
     */
    private void DownloadOneFile(int iFileNo) {
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Songs_Children_listen);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iFileNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(iFileNo).get("LocalAddr").toString());
            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }
    /*---------------------接收互操作的广播消息--------------------*/
    public class MyDownloadReceiver extends BroadcastReceiver {
        /**
         * Broadcasts whose user_mode belongs to other screens are ignored. Mode 4 marks the
         * current entry done, 5 is an error, and 6 carries progress.
         */
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int iUserMode = bundle.getInt("user_mode");
            if (iUserMode == Constants.FILE_DOWNLOAD_MODE_English_Songs_Children_listen) {
                int iMode = bundle.getInt("mode");
                if (iMode == 4) {
                    // With the single queued entry, index 0 becomes 1 and iCurrDownloadNo becomes
                    // 1. The loop is skipped, and since 1 >= size 1 the dialog closes and myStart
                    // runs.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);//改变状态为已下载

                    // The service is stopped after each finished file, only while it is still
                    // running. The same intent starts it again for any next pending entry.
                    if (global.isServiceRunning(EnglishSongsChildrenListenActivity.this, DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }

                    iCurrDownloadNo++;
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {//未下载
                            DownloadOneFile(iCurrDownloadNo);
                            break ;
                        }
                        iCurrDownloadNo++;
                    }
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {//全部下载完毕，开始启动APP
                        kjDownloadFileDialog.dismiss();
                        kjDownloadFileProgress.setProgress(1);
                        myStart();
                    }
                }
                else if (iMode == 5) {//错误
                    // The toast shows the index of the entry that failed. The service is then
                    // stopped and the activity finishes.
                    Toast.makeText(EnglishSongsChildrenListenActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    EscActivity();
                }
                else if (iMode == 6) {//更新下载进度条
                    float progressnum = bundle.getFloat("progress");
                    kjDownloadFileProgress.setProgress(progressnum);
                }
            }
        }
    }

    /*-------------------------------------退出本页面-------------------------------------------*/
    private void EscActivity() {
        // overridePendingTransition right after finish gives the closing screen the back slide
        // animations.
        finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the action bar escape view is wired to this listener.
            if (v.getId() == R.id.actionbar_title_english_songs_children_listen_esc) {
                EscActivity();
            }
        }};

    @Override
    protected void onPause() {
        super.onPause();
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
        // onCreate registers the receiver on every path, so unregistering here always matches a
        // registration.
        unregisterReceiver(receiverDownload);

        // releaseAllVideos goes through the shared GSYVideoManager, so the player is released even
        // if its setup failed.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        super.onDestroy();


    }

    @Override
    public void onBackPressed() {
        // While orientationUtils reports landscape, Back clicks the fullscreen button, whose
        // listener calls resolveByClick to rotate back, and the activity stays open.
        if (orientationUtils != null && orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            myVideoPlayer.getFullscreenButton().performClick();
            return;
        }
        if (myVideoPlayer != null) {
            // Player callbacks are detached before the default Back handling finishes the
            // activity.
            myVideoPlayer.setVideoAllCallBack(null);
        }
        super.onBackPressed();
    }
}
