/*
 * Plays one stored lesson video beside its English word, phonetic and Chinese text, and first
 * fetches the video through a download service when the local file is missing. onCreate reads the
 * lesson fields from the launching Intent and registers a broadcast receiver. InitInfo's result
 * then picks one of three paths: a no-network dialog that closes the screen, a download behind a
 * progress dialog, or direct setup. Download progress, completion and failure arrive as broadcasts
 * to MyDownloadReceiver, which walks the shared arrListDownloadFile queue by iCurrDownloadNo and
 * calls myStart once no pending entry is left. myStart builds the player and, when not in
 * landscape, the text and an ad banner; the lifecycle callbacks then pause, resume and release the
 * player.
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

public class EnglishOral100VideoListenActivity extends AppCompatActivity {
    /**
     * Application object cast in onCreate; supplies the file-exists, network and service-running
     * checks and the ad display used throughout.
     */
    Global global;
    FileSystemClass fsLib = new FileSystemClass();

    ActionBar actionBar;
    int iPosition;
    ImageView kjEsc;
    TextView kjName;

    /**
     * PictureName is a local image path decoded as the player thumbnail, UrlBookName is the
     * download source, and LocalBookName is both the path checked for existence and the video
     * source handed to the player.
     */
    String PictureName;
    String UrlBookName;
    String LocalBookName;
    String EngWord;
    String ChiWord;
    String PhonWord;

    ViewGroup myBanner;
    NativeExpressAD nativeExpressAD;
    NativeExpressADView nativeExpressADView;

    // 下载需要
    int iAllDownloadNum = 0;
    /**
     * Index into arrListDownloadFile of the entry being downloaded, shared by StartDownloadFile,
     * DownloadOneFile and the receiver.
     */
    int iCurrDownloadNo = 0;
    AlertDialog kjDownloadFileDialog;
    View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;
    /**
     * Each entry holds FileMode, Position, URLAddr, HaveDownload (0 pending, 1 done) and
     * LocalAddr.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    MyDownloadReceiver receiverDownload = null;
    /**
     * One Intent is reused, so stopService in the receiver targets the same service class that
     * DownloadOneFile set on it.
     */
    final Intent intentDownloadFile = new Intent();

    /**
     * Stays null until InitKJ opens the local file, which is why onPause, onResume and
     * onBackPressed check it first.
     */
    public StandardGSYVideoPlayer myVideoPlayer;

    OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 横屏时全屏显示
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Window features must be requested before setContentView, so this block has to run
            // ahead of it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // Cutout mode exists only from API 28; short-edges mode lets the layout extend into
            // the notch area in landscape.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }

        }

        setContentView(R.layout.activity_english_oral_100_video_listen);
        global = (Global) getApplicationContext();

        Intent intent = this.getIntent();
        // A missing position defaults to 0, while missing string extras come back as null.
        iPosition = intent.getIntExtra("position", 0);
        PictureName = intent.getStringExtra("PicAddr");
        UrlBookName = intent.getStringExtra("URLAddr");
        LocalBookName = intent.getStringExtra("LocalAddr");
        EngWord = intent.getStringExtra("Eng");
        ChiWord = intent.getStringExtra("Chi");
        PhonWord = intent.getStringExtra("Phon");

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_oral_100_video_listen);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // These views come from the custom action bar layout set just above, so they can be
            // found only after setCustomView.
            kjEsc = findViewById(R.id.actionbar_title_english_oral_100_video_listen_esc);
            kjEsc.setOnClickListener(myClickListener);
            kjName = findViewById(R.id.actionbar_title_english_oral_100_video_listen_name);
            kjName.setText(EngWord);
        }

        // In landscape the action bar is hidden so the video gets the whole screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            actionBar.hide();
        } else {
            actionBar.show();
        }

        // 下载需要
        receiverDownload = new MyDownloadReceiver();
        final IntentFilter filterDownload = new IntentFilter();
        filterDownload.addAction("com.talmevio.englishalphabet.downloadfileservice");

        // Registered before InitInfo so no download broadcast is missed; not exported, so only
        // this app's broadcasts reach it, and onDestroy unregisters it.
        registerReceiver(receiverDownload, filterDownload, Context.RECEIVER_NOT_EXPORTED);

        // Traced: file present gives 0 and myStart; file missing while online gives 2 and a
        // download; file missing while offline gives 1 and the exit dialog.
        int iInitResult = InitInfo();
        if (iInitResult == 1) {
            NoNetExit();
        } else if (iInitResult == 2) {
            StartDownloadFile();
        } else {
            myStart();
        }
    }

    private void myStart() {
        InitKJ();
        // The ad banner is looked up and filled only when the screen is not landscape.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            myBanner = findViewById(R.id.ads_english_oral_100_video_listen);
            global.Tencent_ShowNativeAD(myBanner, nativeExpressAD, nativeExpressADView,2);
        }
    }

    // 下载需要: 返回 0 本地已有, 1 无网络, 2 需要下载
    private int InitInfo() {
        // Stays 0 whenever the file already exists, whatever the network state.
        int iRet = 0;

        if (!global.fileIsExists(LocalBookName)) {
            if (global.isNetworkAvailable(this)) {
                // The queue is reset first so it holds exactly one pending entry, leaving
                // iAllDownloadNum at 1.
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();
                HashMap<String, Object> map = new HashMap<String, Object>();
                //需要下载
                map.put("FileMode", 0);
                map.put("Position", 0);
                map.put("URLAddr", UrlBookName);
                map.put("HaveDownload", 0);
                map.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(map);
                iAllDownloadNum++;
                iRet = 2;
            } else {
                iRet = 1;
            }
        }

        return iRet;
    }

    private void InitKJ() {
        boolean bRet = true;

        // Setup goes ahead only when fs_open returns 0; any other value skips the player and shows
        // the open-error toast.
        if (fsLib.fs_open(LocalBookName, 0) == 0) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                TextView curObjEng = findViewById(R.id.tv_english_oral_100_video_listen_eng);
                curObjEng.setText(EngWord);
                TextView curObjPhon = findViewById(R.id.tv_english_oral_100_video_listen_phon);
                curObjPhon.setText(PhonWord);
                TextView curObjChi = findViewById(R.id.tv_english_oral_100_video_listen_chi);
                curObjChi.setText(ChiWord);
            }

            //增加封面
            myVideoPlayer = findViewById(R.id.english_oral_100_video_video_player);

            myVideoPlayer.setUp(LocalBookName, true, "");
            // The show type is a static GSY setting, so it applies to every GSY player in the
            // process, not only this one.
            GSYVideoType.setShowType(GSYVideoType.SCREEN_MATCH_FULL);
            myVideoPlayer.setAutoFullWithSize(false);

            //隐藏title
            myVideoPlayer.getTitleTextView().setVisibility(View.GONE);

            //设置返回键
            myVideoPlayer.getBackButton().setVisibility(View.VISIBLE);

            //设置旋转
            orientationUtils = new OrientationUtils(this, myVideoPlayer);

            // decodeFile returns null when the image cannot be decoded, which leaves the thumbnail
            // empty rather than failing.
            Bitmap bitmap = BitmapFactory.decodeFile(PictureName);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(bitmap);
            myVideoPlayer.setThumbImageView(imageView);

            //设置全屏按键功能,这是使用的是旋转屏幕，而不是全屏
            myVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rotates the screen instead of opening a separate full-screen window.
                    orientationUtils.resolveByClick();
                }
            });

            //是否可以滑动调整
            myVideoPlayer.setIsTouchWiget(true);
            //设置返回按键功能
            myVideoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routed through onBackPressed so that landscape is undone before the screen
                    // is left.
                    onBackPressed();
                }
            });

            myVideoPlayer.onVideoPause();
        } else {
            bRet = false;
        }

        if (!bRet) {
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void NoNetExit() {
        // Not cancelable, so the only way out is the exit button, which finishes the activity.
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        myBuilder.setTitle(R.string.str_not_net);
        myBuilder.setIcon(R.drawable.setting_tishi);
        myBuilder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EscActivity();
            }
        });
        myBuilder.setCancelable(false);
        myBuilder.show();
    }

    // 下载需要
    private void StartDownloadFile() {
        iCurrDownloadNo = 0;
        // 跳过已下载的文件
        while (iCurrDownloadNo < arrListDownloadFile.size()) {
            // Integer.hashCode returns the value itself, so iTmp is the HaveDownload flag, 0 or 1;
            // the loop stops at the first pending entry, which is index 0 for the single queued
            // file.
            int iTmp = arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode();
            if (iTmp == 0) {
                break;
            }
            iCurrDownloadNo++;
        }
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // The network is checked again right before the service starts, and a loss here gives
            // the same exit dialog.
            if (!global.isNetworkAvailable(this)) {
                NoNetExit();
            } else {
                // The service starts before the dialog is built; afterwards the receiver drives
                // the progress view and closes the dialog.
                DownloadOneFile(iCurrDownloadNo);

                LayoutInflater myLayoutInflater = LayoutInflater.from(this);
                kjViewDownloadFile = myLayoutInflater.inflate(R.layout.item_file_download, null);

                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                TextView titleTextView = new TextView(this);
                titleTextView.setText(R.string.str_download_learn);
                titleTextView.setPadding(20, 30, 20, 20);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextSize(32);
                titleTextView.setTextColor(Color.MAGENTA);

                // The back key is swallowed and outside touches are ignored, so only the
                // receiver's completion or error branch can dismiss this dialog.
                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(titleTextView)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                //对back按键拦截
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        })
                        .create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();
                //获取对话框所在的窗体
                Window dialogWindow = kjDownloadFileDialog.getWindow();
                MyDensityUtil dm = new MyDensityUtil();
                //获取屏幕尺寸
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;    //宽度
                // Half the screen height in integer math, e.g. 1920 px gives 960 px.
                layoutParams.height = dm.getScreenHeight(this) * 1 / 2;    //高度
                dialogWindow.setAttributes(layoutParams);
            }
        }
    }

    // 下载需要
    private void DownloadOneFile(int iNo) {
        // The guard tests the shared iCurrDownloadNo while the extras read entry iNo; every caller
        // passes iCurrDownloadNo, so both name the same entry.
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            // user_mode tags the job so the receiver can ignore broadcasts meant for other
            // screens.
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Oral_100_Video_listen);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(iNo).get("LocalAddr").toString());

            intentDownloadFile.setClass(EnglishOral100VideoListenActivity.this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.actionbar_title_english_oral_100_video_listen_esc) {
                EscActivity();
            }
        }
    };

    // 下载需要
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bl = intent.getExtras();
            // Only broadcasts tagged with this screen's mode are handled; mode 4 is completion, 5
            // failure and 6 a progress update.
            int iUserMode = bl.getInt("user_mode");
            if (iUserMode == Constants.FILE_DOWNLOAD_MODE_English_Oral_100_Video_listen) {
                int iMode = bl.getInt("mode");
                if (iMode == 4) {
                    // Marks the current entry done, stops the service if it still runs, then
                    // advances to the next pending entry and starts it. With one entry the index
                    // becomes 1, which equals the size, so the dialog closes and myStart builds
                    // the player.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);
                    if (global.isServiceRunning(EnglishOral100VideoListenActivity.this, DownloadFileService.class.getName())) {
                        stopService(intentDownloadFile);
                    }
                    iCurrDownloadNo++;
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        int iTmp = arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode();
                        if (iTmp == 0) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        }
                        iCurrDownloadNo++;
                    }
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        // 下载完毕
                        kjDownloadFileDialog.dismiss();
                        kjDownloadFileProgress.setProgress(1);
                        myStart();
                    }
                } else if (iMode == 5) {
                    // On failure the toast shows the failing index, the dialog and service are
                    // stopped, and the screen closes.
                    Toast.makeText(EnglishOral100VideoListenActivity.this, "下载错误 = " + iCurrDownloadNo,
                            Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    EscActivity();
                } else if (iMode == 6) {
                    float fProgress = bl.getFloat("progress");
                    // The broadcast's float progress value is passed straight to the progress
                    // view.
                    kjDownloadFileProgress.setProgress(fProgress);
                }
            }
        }
    }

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
        // 下载需要
        unregisterReceiver(receiverDownload);

        // Releases every GSY player, not only this one.
        GSYVideoManager.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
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
            // Callbacks are cleared before the activity finishes so the player no longer reports
            // to it.
            myVideoPlayer.setVideoAllCallBack(null);
        }
        super.onBackPressed();
    }

    private void EscActivity() {
        finish();
        // The exit animation is applied right after finish, so it plays as the screen closes.
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
}
