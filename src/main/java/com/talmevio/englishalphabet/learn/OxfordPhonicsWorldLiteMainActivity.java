/*
 * Makes sure a local data bundle is on the device, opens it with the library classes, then shows
 * its items one at a time. When online, it compares the local version file with the online one to
 * decide whether to download again. Downloads run in DownloadFileService, and results come back as
 * broadcasts to MyDownloadReceiver. Each item shows a picture extracted to a file, two name parts,
 * a one-based number and a progress bar. The left and right buttons, or a horizontal fling, move
 * through the items and wrap at the ends. Tapping the picture opens a detail activity. iCurrItem
 * and iMaxItem are shared by every display method, and the download list with iCurrDownloadNo is
 * shared between StartDownloadFile, DownloadOneFile and the receiver.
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.talmevio.englishalphabet.MyProgress;
import com.talmevio.englishalphabet.NumProgressView;
import com.talmevio.englishalphabet.R;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.util.ArrayList;
import java.util.HashMap;

public class OxfordPhonicsWorldLiteMainActivity extends AppCompatActivity implements View.OnTouchListener {

    ImageView kjEsc; //退出
    Global global;

    /**
     * Created only in InitKJ after the bundle opens; onTouch passes every touch on the picture to
     * it.
     */
    GestureDetector mGesture = null; //手势
    /**
     * Set by onTouch to the touch position converted into the drawable's own pixel coordinates.
     */
    int originalImageOffsetX;
    int originalImageOffsetY;

    /**
     * Both are assigned in InitInfo before any download or open uses them.
     */
    String UrlBookName, LocalBookName;  //下载文件名称
    BaseLibClass myBaseLib; //数据库库，相当于管理员
    /**
     * Item count read at the bundle's root; navigation keeps iCurrItem within 0..iMaxItem-1.
     */
    int iMaxItem; //最大项
    /**
     * Zero-based; the number label and the progress bar show iCurrItem+1.
     */
    int iCurrItem = 0;  //当前项

    FileSystemClass fsLib = new FileSystemClass(); //文件系统库，

    ImageView kjOxfordPhonicsWorldPic,kjLeft,kjRight;
    MyProgress kjProgressOxfordPhonicsWorld;
    TextView kjName0,kjName1,kjNo;

    //----------------------------------------------------------------------------------------------------------
    int iAllDownloadNum = 0;
    /**
     * Index of the entry being downloaded; the receiver advances it after each completed file.
     */
    int iCurrDownloadNo = 0;
    /**
     * Download queue. Each map holds FileMode, Position, URLAddr, LocalAddr and HaveDownload,
     * where HaveDownload is an Integer 0 (pending) or 1 (present). InitInfo adds one entry.
     */
    ArrayList<HashMap<String,Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    NumProgressView kjDownloadFileProgress;
    AlertDialog kjDownloadFileDialog;
    View kjViewDownloadFile;
    MyDownloadReceiver receiverDownload = null;
    /**
     * One intent is reused for every download, so stopService in the receiver targets the same
     * service that startService launched.
     */
    final Intent intentDownloadFile = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oxford_phonics_world_lite_main);
        // The cast holds only when the application class is Global.
        global = ((Global)getApplicationContext());


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_oxford_phonics_world_lite_main);	//自定义ActionBar实现key功能
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_main_esc);
            kjEsc.setOnClickListener(myClickListener);
        }

        // Registered before InitInfo and StartDownloadFile so that download broadcasts are caught;
        // RECEIVER_NOT_EXPORTED limits delivery to this app. onDestroy unregisters it.
        receiverDownload = new MyDownloadReceiver(); //接受下载文件服务完成的广播接收
        IntentFilter filterDownload = new IntentFilter();
        filterDownload.addAction("com.talmevio.englishalphabet.downloadfileservice");
        registerReceiver(OxfordPhonicsWorldLiteMainActivity.this.receiverDownload, filterDownload, RECEIVER_NOT_EXPORTED);

        // 1 means offline with no usable bundle, 2 means a download is queued, and 0 means the
        // local bundle can be opened now.
        int resultInt = InitInfo();
        if(resultInt==1){
            NoNetExit();
        }else if(resultInt==2){
            StartDownloadFile();
        }else{
            myStart();
        }
    }

    private void myStart(){
        // On failure InitKJ has already shown the error toast and deleted the data directory, so
        // nothing is displayed.
        if(!InitKJ()) return;  //资源打开失败
        ShowPyPic();  //-------------------------------实现功能------------------------
        kjProgressOxfordPhonicsWorld.setProgress(iCurrItem+1);
    }

    private int InitInfo(){
        // Starts at 0, so being online with no update needed, or offline with the bundle present,
        // opens the local bundle.
        int iRetInt = 0;  //1 没有联网，退出；2，需要升级；0，正常开始
        boolean isNetworkAvailable = global.isNetworkAvailable(this);
        UrlBookName = "http://downloads.example/uploads/englishlearn/Oxford Phonics World/Oxford_Phonics_World_base.bin";
        LocalBookName = "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/Oxford_Phonics_World_base.bin";

        if (isNetworkAvailable) {  //有网络
            boolean isCanUpdate=false;
            // No local version file counts as never downloaded, so an update is forced.
            if(!global.fileIsExists("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/version.txt")){
                isCanUpdate = true;
            }else{
                String currVersion = global.ReadUrlLineContent("http://downloads.example/uploads/englishlearn/Oxford Phonics World/version.txt", 0);
                String myVersion = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/version.txt", 0);
                // An unreadable local version forces a download. An unreadable online version, or
                // equal versions, keeps the current files.
                if(myVersion==null){
                    isCanUpdate = true;
                }else if(currVersion==null||myVersion.equals(currVersion)){
                    isCanUpdate = false;  //版本相同，或读不到在线版本时保留本地资源
                }else{
                    // Versions differ, so the whole directory is removed, and the bundle check
                    // below then records HaveDownload 0.
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld");
                    isCanUpdate = true;
                }
            }

            if (isCanUpdate) { //需要升级

                global.fileMkDir("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld");  //建立目录
                // The new version file is fetched before the bundle is queued. If the bundle
                // download fails, the receiver deletes the directory, version file included, so
                // the next online launch downloads again.
                global.DownloadUrlFile("http://downloads.example/uploads/englishlearn/Oxford Phonics World/version.txt", "/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/version.txt");
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();

                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("FileMode", 0);
                map2.put("Position", 0);
                map2.put("URLAddr", UrlBookName);
                // The bundle may still be present, for example when only the version file was
                // missing. Then HaveDownload is 1 and StartDownloadFile goes straight to myStart.
                if (global.fileIsExists(LocalBookName)) {
                    map2.put("HaveDownload",1);
                } else {
                    map2.put("HaveDownload",0);
                }
                map2.put("LocalAddr", LocalBookName);
                arrListDownloadFile.add(map2);
                iAllDownloadNum++;


                // Returns 2 even when the bundle exists; StartDownloadFile decides whether
                // anything is left to fetch.
                iRetInt = 2;
            }
        } else {   //没有网络
            // Offline, both the directory and the bundle file must exist, otherwise 1 is returned.
            // No version check is possible here.
            if (!global.fileIsExists("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld")) {
                iRetInt = 1;
            }else{
                if(!global.fileIsExists(LocalBookName)){
                    iRetInt = 1;
                }
            }
        }
        return iRetInt;
    }

    private boolean InitKJ(){
        boolean okSign = true;
        // A non-zero return from fs_open, or -1 from Open, is treated as failure.
        int retInt = fsLib.fs_open(LocalBookName, 0);
        if(retInt!=0){
            okSign = false;
        }else{
            myBaseLib = new BaseLibClass();
            retInt = myBaseLib.Open(fsLib, 0);
            if(retInt==-1)
                okSign = false;
        }

        if(okSign){
            // The item count is taken at the root level, so GoRoot must come before GetMaxItem.
            myBaseLib.GoRoot();
            iMaxItem = myBaseLib.GetMaxItem(); //得到最大项
        }

        if (okSign) {
            kjOxfordPhonicsWorldPic = findViewById(R.id.iv_oxford_phonics_world_lite_main_pic);
            kjOxfordPhonicsWorldPic.setOnClickListener(myClickListener);
            // Clicks open the detail screen, while raw touches feed the gesture detector for
            // flings. Long-clickable keeps the view receiving the full touch sequence.
            kjOxfordPhonicsWorldPic.setOnTouchListener(this);
            kjOxfordPhonicsWorldPic.setLongClickable(true);

            kjProgressOxfordPhonicsWorld = findViewById(R.id.progress_oxford_phonics_lite_world_main);
            // Max equals the item count, so progress runs from 1 to iMaxItem.
            kjProgressOxfordPhonicsWorld.setMax(iMaxItem);

            kjName0 = findViewById(R.id.tv_oxford_phonics_world_lite_main_name0);
            kjName1 = findViewById(R.id.tv_oxford_phonics_world_lite_main_name1);
            kjNo = findViewById(R.id.iv_oxford_phonics_world_lite_main_no);

            kjLeft = findViewById(R.id.iv_oxford_phonics_world_lite_main_left);
            kjLeft.setOnClickListener(myClickListener);
            kjRight = findViewById(R.id.iv_oxford_phonics_world_lite_main_right);
            kjRight.setOnClickListener(myClickListener);

            mGesture = new GestureDetector(this, new GestureListener());
        }

        if(!okSign){
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            // Deleting the directory also removes the version file, so the next online launch
            // queues a fresh download.
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld");
        }
        return okSign;
    }

    private void NoNetExit(){  //没有网络，退出
        // The dialog cannot be cancelled; its only button finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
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

    private View.OnClickListener myClickListener = new View.OnClickListener(){  //单击事件
        @Override
        public void onClick(View v) {
            int id = v.getId(); //得到控件ID
            if (id == R.id.actionbar_title_oxford_phonics_world_lite_main_esc) {
                EscActivity();
            } else if(id==R.id.iv_oxford_phonics_world_lite_main_pic){
                Intent intentItem = new Intent();
                // Passes the zero-based index and a title such as "3. " followed by both name
                // parts.
                intentItem.putExtra("mulu",iCurrItem);
                String Title = (iCurrItem+1)+". "+kjName0.getText()+" "+kjName1.getText();
                intentItem.putExtra("title",Title);
                intentItem.setClass(OxfordPhonicsWorldLiteMainActivity.this, OxfordPhonicsWorldLiteMuluActivity.class);
                startActivity(intentItem);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }  else if (id == R.id.iv_oxford_phonics_world_lite_main_left) {
                ToLeft();
            } else if (id == R.id.iv_oxford_phonics_world_lite_main_right) {
                ToRight();
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void StartDownloadFile(){
        int iFirst=0;
        // Skips entries already present. HaveDownload is an Integer whose hashCode equals its
        // value, so a non-zero result means done. With one entry marked 1, iFirst becomes 1, which
        // equals the list size, so myStart runs.
        while((iFirst<arrListDownloadFile.size())&&(arrListDownloadFile.get(iFirst).get("HaveDownload").hashCode()!=0))
            iFirst++;

        iCurrDownloadNo=iFirst;
        if(iCurrDownloadNo<arrListDownloadFile.size()){
            boolean isNetworkAvailable = global.isNetworkAvailable(this);
            if(!isNetworkAvailable){//没有网络
                NoNetExit();
            }else{
                // The service starts before the dialog is built; progress broadcasts later update
                // kjDownloadFileProgress inside it.
                DownloadOneFile(iCurrDownloadNo);
                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0.0f);

                TextView titleTextView = new TextView(this);
                titleTextView.setText(R.string.str_download_learn);
                titleTextView.setPadding(20, 30, 20, 20);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextSize(32);
                titleTextView.setTextColor(Color.MAGENTA);

                //自定义AlertDialog的标题
                kjDownloadFileDialog = new AlertDialog.Builder(this).setCustomTitle(titleTextView).setView(kjViewDownloadFile).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).create();
                // Touches outside the dialog do not close it either.
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();


                MyDensityUtil densityUtil = new MyDensityUtil();
                WindowManager.LayoutParams lp = kjDownloadFileDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.FILL_PARENT; //宽度 ，FILL_PARENT填充父窗口
                // Integer arithmetic: a 1920-pixel screen height gives 1920*1/2 = 960 pixels.
                lp.height = densityUtil.getScreenHeight(this) *1/2; //高度
                kjDownloadFileDialog.getWindow().setAttributes(lp);
            }
        }else{  //文件都已存在，直接开始
            myStart();
        }
    }

    private void DownloadOneFile(int iNo){
        // Both callers pass iCurrDownloadNo as iNo, so the guard covers the entry being read.
        if(iCurrDownloadNo<arrListDownloadFile.size()) {
            // The user_mode tag comes back in the service's broadcasts; the receiver ignores any
            // broadcast whose mode differs.
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_Oxford_Phonics_World_Lite_main);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(iNo).get("URLAddr").toString());  //下载地址
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(iNo).get("LocalAddr").toString());    //本地地址
            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    /**
     * Handles three broadcast modes from the download service: 4 finished, 5 error and 6 progress.
     */
    public class MyDownloadReceiver extends BroadcastReceiver //自己的广播
    {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            int user_mode = bundle.getInt("user_mode");
            if(user_mode==Constants.FILE_DOWNLOAD_MODE_Oxford_Phonics_World_Lite_main) {
                int mode = bundle.getInt("mode");
                if (mode == 4) {//下载完
                    // Marks the current entry as present, stops the service if it is still
                    // running, then looks for the next pending entry.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);

                    boolean isServiceRunning = global.isServiceRunning(OxfordPhonicsWorldLiteMainActivity.this, DownloadFileService.class.getName());
                    if (isServiceRunning) {
                        stopService(intentDownloadFile);
                    }

                    iCurrDownloadNo++;
                    // Starts at most one download and breaks out; the next mode 4 broadcast
                    // continues the scan.
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        }
                        iCurrDownloadNo++;
                    }

                    // With the single entry, iCurrDownloadNo goes from 0 to 1, which equals the
                    // size, so the dialog closes and the bundle is opened.
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                        myStart();
                        kjDownloadFileProgress.setProgress(1.0f);
                    }
                } else if (mode == 5) {//下载错误
                    // The toast shows the index of the entry that failed.
                    Toast.makeText(OxfordPhonicsWorldLiteMainActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    // Removing the directory along with the version file makes the next online
                    // launch see no version file and download again.
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld");  //连同版本文件删除，下次重新下载
                    EscActivity();
                } else if (mode == 6) {//显示下载进度
                    float fProgress = bundle.getFloat("progress");
                    // The bar is set to 0.0f when the dialog is built and to 1.0f on completion.
                    kjDownloadFileProgress.setProgress(fProgress);
                }
            }
        }
    }

//--------------------------------------------------------------------------------------------------
    private void ShowPyPic(){
        // Writes the current item's picture to one fixed file, overwritten for each item, then
        // decodes it from there.
        myBaseLib.ReadContentToFileByPosition(iCurrItem, 1, "/data/data/com.talmevio.englishalphabet/OxfordBook0.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile("/data/data/com.talmevio.englishalphabet/OxfordBook0.jpg");
        kjOxfordPhonicsWorldPic.setImageBitmap(bitmap);
        kjOxfordPhonicsWorldPic.setScaleType(ImageView.ScaleType.FIT_XY);

        // The item's text holds two parts split at the ➤ character. For example, "A➤apple" gives
        // "A" and "apple"; the single-character marker is why iPos0+1 starts the second part.
        int iPos = myBaseLib.GetData(iCurrItem);
        String strTemp = myBaseLib.ReadContentEx(iPos, 0);
        int iPos0 = strTemp.indexOf("➤");
        kjName0.setText(strTemp.substring(0,iPos0));
        kjName1.setText(strTemp.substring(iPos0+1,strTemp.length()));

        kjNo.setText("" + (iCurrItem + 1));
    }

    private void ToLeft() {
        // Wraps backward: with iMaxItem 10, moving left from 0 goes to 9.
        if (iCurrItem == 0)
            iCurrItem = iMaxItem - 1;
        else
            iCurrItem--;

        kjProgressOxfordPhonicsWorld.setProgress(iCurrItem + 1);
        ShowPyPic();
    }

    private void ToRight() {
        // Increments first and then wraps: with iMaxItem 10, 9 becomes 10, which is ≥ 10, so it
        // resets to 0.
        if (++iCurrItem >= iMaxItem)
            iCurrItem = 0;

        kjProgressOxfordPhonicsWorld.setProgress(iCurrItem + 1);
        ShowPyPic();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Maps the touch into the image's intrinsic pixels. With bounds 1080 wide and an intrinsic
        // width of 540, a touch at x 200 gives 200*0.5 = 100.
        Drawable iv_Drawable = kjOxfordPhonicsWorldPic.getDrawable();
        Rect bounds = iv_Drawable.getBounds();

        int iHeight = iv_Drawable.getIntrinsicHeight();
        int iWidth = iv_Drawable.getIntrinsicWidth();
        int iActualHeight = bounds.height();
        int iActualWidth = bounds.width();

        int iXOffset = (int)(event.getX() - bounds.left);
        int iYOffset = (int)(event.getY() - bounds.top);

        originalImageOffsetX = (int)(iXOffset * ((float)iWidth / iActualWidth));
        originalImageOffsetY = (int)(iYOffset * ((float)iHeight / iActualHeight));

        // The event is then passed on, so the detector can recognise flings.
        return mGesture.onTouchEvent(event);
    }

    /**
     * Only onFling adds behaviour; the other overrides return the base class result.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener{//手势事件

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A swipe more than 100 pixels to the left shows the next item, and one to the right
            // shows the previous item. Shorter swipes do nothing, and the fling is still reported
            // as handled.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
                ToRight();
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
                ToLeft();
            }
            return true;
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
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(OxfordPhonicsWorldLiteMainActivity.this.receiverDownload);
        super.onDestroy();
    }

    /**
     * Shared exit path for the close button, the no-network dialog and a download error; it plays
     * the reverse slide animation.
     */
    private void EscActivity(){
        finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

}
