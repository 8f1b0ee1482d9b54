/*
 * Shows a list of English words with their Chinese meanings and pictures, read from a book file
 * kept in the app's data folder, and downloads that file first when it is missing or its version
 * has changed. onCreate registers MyDownloadReceiver, then InitInfo chooses one of three outcomes:
 * an exit dialog when offline with no content, a download queued in arrListDownloadFile, or
 * opening the content directly. StartDownloadFile starts DownloadFileService for the first pending
 * entry and shows a blocking progress dialog. The receiver marks entries done, advances
 * iCurrDownloadNo, and calls InitKJ once every entry is done. InitKJ parses the book into
 * myListData, which the adapter and the item click listener both index by list position.
 */
package com.talmevio.englishalphabet.learn;

import android.annotation.SuppressLint;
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

public class EnglishWriteModelMainActivity extends AppCompatActivity {

    Global global;
    //声明控制及变量
    ImageView kjEsc;
    TextView kjName;
    //------------变量名字
    FileSystemClass fsLib = new FileSystemClass();
    /**
     * myListData is filled only by InitKJ, which clears it first, and a row's position in the list
     * is its index here.
     */
    ListSimpleAdapter myAdapter;
    ArrayList<HashMap<String, Object>> myListData = new ArrayList<>();
    NoScrollListView myListBook;
    ViewGroup myBanner;
    //--------------腾讯广告
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;
    BaseLibClass myBaseLib;
    //--------------腾讯广告
    String UrlBookName, LocalBookName;        //(服务器端)书名、本地端名称
    //---------设置下载相关变量
    int iAllDownloadNum = 0;                     //总共下载的文件总数
    /**
     * Index of the entry the receiver treats as currently downloading; both StartDownloadFile and
     * the receiver move it forward.
     */
    int iCurrDownloadNo = 0;                     //当前下载的文件序号
    /**
     * Each entry holds FileMode, Position, URLAddr, LocalAddr and HaveDownload, where HaveDownload
     * is 0 while pending and 1 once the file is present.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<>();
    //---------设置下载相关变量

    AlertDialog kjDownloadFileDialog;
    View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;                  //下载结果显示-进度条

    //定义接收广播
    MyDownloadReceiver receiverDownload = null;
    /**
     * One Intent object is reused for startService and stopService, so both calls name the same
     * DownloadFileService component.
     */
    final Intent intentDownloadFile = new Intent();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_write_model_main);
        global = (Global) getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_write_model_main);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = this.findViewById(R.id.actionbar_title_english_write_model_main_esc);
            kjEsc.setOnClickListener(myClickListener);
            kjName = this.findViewById(R.id.actionbar_title_english_write_model_main_name);
        }

        // The receiver is registered before any download starts, so no progress or completion
        // broadcast is missed. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it, and
        // onDestroy unregisters it.
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        registerReceiver(receiverDownload, filter,
                Context.RECEIVER_NOT_EXPORTED);

        // 0 means the content is ready, 1 means offline with no usable content, and 2 means
        // arrListDownloadFile holds a file still to fetch.
        int iRetDownload = InitInfo();               //首次运行生成基本信息
        if (iRetDownload == 1)
            NoNetExit();
        else if (iRetDownload == 2)             //需要下载文件
            StartDownloadFile();            //开始下载内容
        else {
            InitKJ();                       //初始化控件
            myBanner = findViewById(R.id.ads_english_write_model_main);
            // The banner ad loads only on the path where content opens at once.
            global.Tencent_ShowNativeAD(myBanner, nativeExpressAd, nativeExpressAdView, 1);
        }
    }
    //定义按钮事件==========================================================================
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.actionbar_title_english_write_model_main_esc)
                EscActivity();
        }
    };
    //定义列表选择事件======================================================================
    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(EnglishWriteModelMainActivity.this, EnglishWriteModelListenActivity.class);
            intent.putExtra("position", position);      //第几项
            // The extras come from the tapped row's map, so the next screen gets that word's text,
            // picture file, and remote and local media paths.
            intent.putExtra("EngName", myListData.get(position).get("Eng").toString());       //当前英语
            intent.putExtra("PicAddr", myListData.get(position).get("PicAddr").toString());       //当前图片路径
            intent.putExtra("URLAddr", myListData.get(position).get("URLAddr").toString());       //当前服务器地址
            intent.putExtra("LocalAddr", myListData.get(position).get("LocalAddr").toString());       //当前本地端地址
            startActivity(intent);
        }
    };
    //运行初始化函数---------------------------------------------------------------------------
    //--------------------返回1：不联网且没有内容--------------------
    private int InitInfo() {
        UrlBookName = "http://www.learnfiles.example/uploads/englishlearn/EnglishWriteModel/EnglishWriteModel.bin";
        LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishWriteModel/EnglishWriteModel.bin";
        int iNeedUpdate = 0;
        boolean bNet = global.isNetworkAvailable(this);
        // When offline, existing content is used without any version check, as long as both the
        // folder and the book file exist.
        if (!bNet) {
            if (!global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishWriteModel") || !global.fileIsExists(LocalBookName))
                return 1;
        } else {
            // An update is needed when the local version file is missing or gives null, or when
            // the server version differs from it. For example, local "3" and server "4" leads to
            // an update, while a null server version keeps the local content.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishWriteModel/version.txt")) {
                String myServerVersion = global.ReadUrlLineContent("http://www.learnfiles.example/uploads/englishlearn/EnglishWriteModel/version.txt", 0);
                String myLocalVersion = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/EnglishWriteModel/version.txt", 0);

                if (myLocalVersion != null) {
                    if (myServerVersion != null && !myLocalVersion.equals(myServerVersion)) {   //读不到在线版本时保留本地内容
                        iNeedUpdate = 1;              //需要升级
                        // The folder is deleted only when the two versions differ. In the null or
                        // missing local version cases the folder stays, so an existing book can be
                        // marked as already downloaded below.
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishWriteModel");
                    }
                } else
                    iNeedUpdate = 1;              //需要升级
            } else
                iNeedUpdate = 1;              //需要升级

            if (iNeedUpdate == 1) {
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishWriteModel");
                // The version file is fetched before the book, so a later run compares against the
                // new version.
                global.DownloadUrlFile("http://www.learnfiles.example/uploads/englishlearn/EnglishWriteModel/version.txt", "/data/data/com.talmevio.englishalphabet/EnglishWriteModel/version.txt");

                iAllDownloadNum = 0;
                arrListDownloadFile.clear();
                HashMap<String, Object> itemDownloadFile = new HashMap<>();
                {
                    itemDownloadFile.put("FileMode", 0);
                    itemDownloadFile.put("Position", 0);
                    itemDownloadFile.put("URLAddr", UrlBookName);
                    // If the book file survived, HaveDownload=1 makes StartDownloadFile skip the
                    // download and go straight to InitKJ.
                    if (global.fileIsExists(LocalBookName))
                        itemDownloadFile.put("HaveDownload", 1);
                    else
                        itemDownloadFile.put("HaveDownload", 0);
                    itemDownloadFile.put("LocalAddr", LocalBookName);
                }
                arrListDownloadFile.add(itemDownloadFile);
                iAllDownloadNum++;

                return 2;                   //需要下载文件
            }
        }

        return 0;
    }
    //--------------------初始化控件--------------------
    private void InitKJ() {
        // Stays true only when fs_open returns 0 and BaseLibClass.Open does not return -1.
        boolean bRealReturn = true;

        //首先检查文件是否能正常打开===============================
        int ret = fsLib.fs_open(LocalBookName, 0);
        if (ret == 0) {                 //表示文件打开正常
            myBaseLib = new BaseLibClass();
            ret = myBaseLib.Open(fsLib, 0);
            if (ret == -1)
                bRealReturn = false;
        } else
            bRealReturn = false;

        //只有文件正常才执行下边的程序块====================
        if (bRealReturn) {
            myListData.clear();
            myBaseLib.GoRoot();
            // The root node's first item is the book title, shown in the action bar.
            int iRootID = myBaseLib.GetData(0);        //第一个是根结点
            String oStr = myBaseLib.ReadContentEx(iRootID, 0);
            kjName.setText(oStr);

            myBaseLib.GoNextPath(0);                   //得到字典单词结点编号
            int iCount = myBaseLib.GetMaxItem();       //当前结点的子项数目
            for (int i = 0; i < iCount; i++) {         //序号从0开始
                int iContentID = myBaseLib.GetData(i); //0-翻译；2-图片；3-文件相对地址

                oStr = myBaseLib.ReadContentEx(iContentID, 0);
                // Each word record reads English, then a full-width colon, then Chinese. For
                // example, "apple：苹果" gives ilen=5, sEng="apple" and sChi="苹果".
                int ilen = oStr.indexOf("：", 0);
                String sEng = oStr.substring(0, ilen);         //得到英文
                String sChi = oStr.substring(ilen + 1, oStr.length());  //得到中文

                String sURLAddr = myBaseLib.ReadContentEx(iContentID, 3);
                String sURLAddrEx = "http://www.learnfiles.example/uploads/englishlearn/EnglishWriteModel/" + sURLAddr;     //得到URL地址
                // Only the part after the first backslash of the stored relative path is kept, so
                // dir\a.mp3 becomes EnglishWriteModel/a.mp3. With no backslash, indexOf gives -1
                // and the whole path is kept.
                String sLocalAddr = "/data/data/com.talmevio.englishalphabet/EnglishWriteModel/" + sURLAddr.substring(sURLAddr.indexOf("\\", 0) + 1, sURLAddr.length()); //得到本地地址
                // A record whose resolved local path leaves the content folder gets no row, so a
                // row's position can differ from the record index i.
                if (!isInsideFolder("/data/data/com.talmevio.englishalphabet/EnglishWriteModel", sLocalAddr))
                    continue;

                // Pictures are named by record index i and rewritten from the book each time
                // InitKJ runs.
                String strImagePath = "/data/data/com.talmevio.englishalphabet/EnglishWriteModel/" + Integer.toString(i) + ".jpg";
                myBaseLib.ReadContentToFileByPosition(i, 2, strImagePath);

                HashMap<String, Object> item = new HashMap<>();
                item.put("Eng", sEng);
                item.put("Chi", sChi);
                item.put("PicAddr", strImagePath);
                item.put("URLAddr", sURLAddrEx);
                item.put("LocalAddr", sLocalAddr);

                myListData.add(item);
            }

            myListBook = this.findViewById(R.id.lv_english_write_model_main_list_mulu);
            // Only Eng and Chi are bound by SimpleAdapter mapping; the picture is set in
            // ListSimpleAdapter.getView.
            myAdapter = new ListSimpleAdapter(
                    this,
                    myListData,
                    R.layout.item_list_english_write_model_main,
                    new String[]{"Eng", "Chi"},
                    new int[]{R.id.tv_english_write_model_main_eng, R.id.tv_english_write_model_main_chi});

            myListBook.setAdapter(myAdapter);
            myListBook.setOnItemClickListener(myItemClickListener);
        } else {                     //重新开启时，没有相关内容，需要重新下载
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            // Deleting the folder also removes version.txt, so the next InitInfo treats the
            // content as missing and downloads it again.
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishWriteModel");
        }
    }
    //--------------------判断路径是否位于指定目录内--------------------
    private boolean isInsideFolder(String baseDir, String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before comparing. Appending the
            // separator stops a sibling such as EnglishWriteModelX from matching, and the base
            // folder itself returns false.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // An unresolvable path counts as outside, so its record is skipped.
            return false;
        }
    }
    //--------------------不联网，且没有资料，提示为空并等待退出--------------------
    private void NoNetExit() {
        // The dialog cannot be cancelled, so its exit button is the only way forward.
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
    //--------------------开始下载资料--------------------
    private void StartDownloadFile() {
        int i = 0;
        // For a boxed Integer, hashCode equals its value, so this skips entries whose HaveDownload
        // is not 0.
        while ((i < arrListDownloadFile.size()) && (arrListDownloadFile.get(i).get("HaveDownload").hashCode() != 0))
            i++;
        iCurrDownloadNo = i;                //从第一个未下载的文件开始下载

        if (i < arrListDownloadFile.size()) {
            // Network is checked again, since it may have dropped after InitInfo ran.
            boolean bNet = global.isNetworkAvailable(this);
            if (!bNet)
                NoNetExit();
            else {
                // The service starts before the dialog is built. Receiver callbacks run on the
                // main thread only after this method returns, so kjDownloadFileDialog and
                // kjDownloadFileProgress already exist when the first broadcast arrives.
                DownloadOneFile(iCurrDownloadNo);
                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);

                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                TextView mTitle = new TextView(this);
                mTitle.setText(R.string.str_download_learn);
                mTitle.setPadding(20, 30, 20, 20);
                mTitle.setGravity(Gravity.CENTER);
                mTitle.setTextSize(32);
                mTitle.setTextColor(Color.MAGENTA);

                // The back key is swallowed and outside touches are ignored, so only the receiver
                // can dismiss the dialog.
                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(mTitle)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {   //屏蔽返回键
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK)
                                    return true;    //表示屏蔽返回键
                                return false;
                            }
                        })
                        .create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);
                kjDownloadFileDialog.show();                //显示对话框

                //设置对话框的宽和高
                MyDensityUtil MyDensity = new MyDensityUtil();
                // Window attributes are changed after show, giving full width and half the screen
                // height, for example 960 px on a 1920 px screen.
                WindowManager.LayoutParams lp = kjDownloadFileDialog.getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = MyDensity.getScreenHeight(this) * 1 / 2;
                kjDownloadFileDialog.getWindow().setAttributes(lp);
            }
        } else                             //文件都已存在，直接打开
            InitKJ();
    }
    //--------------------下载一个文件--------------------
    private void DownloadOneFile(int downloadNo) {
        // The bound check uses iCurrDownloadNo, and every caller in this class passes that same
        // value as downloadNo.
        if (iCurrDownloadNo < arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode", Constants.FILE_DOWNLOAD_MODE_English_Write_Model_main);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(downloadNo).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(downloadNo).get("LocalAddr").toString());

            // The explicit class picks the target service; the action string is only carried
            // along.
            intentDownloadFile.setClass(this, DownloadFileService.class);//指定哪个组件接收
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            this.startService(intentDownloadFile);
        }
    }
    //退出时注销广播------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Pairs with the single registerReceiver call in onCreate.
        unregisterReceiver(receiverDownload);

        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }

        super.onDestroy();
    }
    //退出Activity---------------------------------------------------------------------------
    private void EscActivity() {
        this.finish();
        // Sets the exit animation for this finish.
        this.overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }
    //接收下载服务的广播===========================================================
    public class MyDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts from DownloadFileService for other screens share the action, so user_mode
            // filters out those not meant for this screen.
            if (bundle.getInt("user_mode") == Constants.FILE_DOWNLOAD_MODE_English_Write_Model_main) {
                int iMode = bundle.getInt("mode");
                if (iMode == 4) {           //下载完成
                    // The service is stopped after each completed file, and DownloadOneFile starts
                    // it again for the next one.
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload", 1);
                    //---------------------------
                    //判断下载服务是否还在开启，如果开启则停止
                    if (global.isServiceRunning(EnglishWriteModelMainActivity.this, DownloadFileService.class.getName()))
                        EnglishWriteModelMainActivity.this.stopService(intentDownloadFile);
                    //---------------------------
                    //查找下一个未下载的文件并开始下载，全部下载完毕则打开内容
                    iCurrDownloadNo = iCurrDownloadNo + 1;
                    // Moves to the next entry still at HaveDownload 0. With the single queued
                    // book, iCurrDownloadNo goes from 0 to 1, the loop does not run, and 1 >= size
                    // 1 opens the content.
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                            DownloadOneFile(iCurrDownloadNo);                //不是全部下载完毕
                            break;
                        } else
                            iCurrDownloadNo++;
                    }
                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {
                        kjDownloadFileDialog.dismiss();
                        //打开最后的书籍------------------------------------
                        InitKJ();
                        // The progress view is updated after its dialog is already dismissed.
                        kjDownloadFileProgress.setProgress(1);
                    }
                } else if (iMode == 5)      //下载错误
                {
                    Toast.makeText(EnglishWriteModelMainActivity.this, "下载错误 = " + iCurrDownloadNo, Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    // Removing version.txt together with the partial content makes the next launch
                    // start the download again.
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishWriteModel");     //连同版本文件删除，下次重新下载
                    EscActivity();
                } else if (iMode == 6)      //正在下载且进度修改
                {
                    float fProgress = bundle.getFloat("progress");
                    // The service sends progress as a float, passed straight to NumProgressView.
                    kjDownloadFileProgress.setProgress(fProgress);
                }
            }
        }
    }

    //使用重载类--------------------------------------------------------------------------
    public class ListSimpleAdapter extends SimpleAdapter {

        /**
         * Kept from the constructor, but getView does not use it.
         */
        private Context mContext;
        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                 int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mContext = context;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class binds the two text fields and reuses convertView. The picture is then
            // decoded from that row's PicAddr file each time the row is drawn.
            View view = super.getView(position, convertView, parent);

            ImageView RealPic;
            RealPic = view.findViewById(R.id.iv_english_write_model_main_picture);
            //使用本地图片路径加载
            Bitmap bitmapImage = BitmapFactory.decodeFile(myListData.get(position).get("PicAddr").toString());
            RealPic.setImageBitmap(bitmapImage);
            RealPic.setScaleType(ImageView.ScaleType.FIT_XY);        //会拉伸图片，使图片的长和宽都正好为ImageView的大小，不能保证图片的比例

            return view;
        }

    }

}
