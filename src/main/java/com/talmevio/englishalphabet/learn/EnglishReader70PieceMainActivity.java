/*
 * Lists the listening pieces of a book file and opens a player activity for the tapped one.
 * onCreate registers a receiver, then InitInfo picks one of three paths: show a no-network dialog
 * and exit, queue the book file for download, or read the local book at once. Downloads run one
 * file at a time through DownloadFileService. MyDownloadReceiver advances the queue held in
 * arrListDownloadFile and iCurrDownloadNo as the service reports, and calls InitKJ once every
 * entry is marked done. InitKJ reads the book's catalogue through FileSystemClass and BaseLibClass
 * into myListData, which backs both the list adapter and the click handler.
 */
package com.talmevio.englishalphabet.learn;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

/*
初中英文70篇的听力目录
 */

public class EnglishReader70PieceMainActivity extends AppCompatActivity {
    /**
     * Holds the open book file; InitKJ opens it and hands it to BaseLibClass, which reads the
     * catalogue from it.
     */
    FileSystemClass fsLib = new FileSystemClass();
    /**
     * Created anew on each InitKJ call; GoRoot and GoNextPath move its position, so each read
     * depends on the calls made before it.
     */
    BaseLibClass myBaseLib;

    Global global;
    ImageView kjEsc;
    TextView kjName;

    /**
     * Set only by InitKJ after the book parses; when parsing fails it stays null and no list is
     * shown.
     */
    NoScrollListView myListBook;
    /**
     * InitInfo sets both before any other method reads them; LocalBookName is also the download
     * target of the single queued entry.
     */
    String UrlBookName,LocalBookName;

    ListSimpleAdapter myAdapter;
    /**
     * One map per row, with keys Eng and Chi for display and URLAddr and LocalAddr for the click
     * handler; skipped entries are never added, so row positions equal indexes here.
     */
    ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();

    //腾讯广告参数
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;
    ViewGroup myBanner;

    //多文件下载控件
    int iAllDownloadNum = 0;//有多少个文件要下载
    /**
     * Index into arrListDownloadFile of the file being fetched; a value equal to the list size
     * means the queue is finished.
     */
    int iCurrDownloadNo = 0;//当前在下载第几个文件
    /**
     * Download queue of maps with FileMode, Position, URLAddr, LocalAddr and HaveDownload, where
     * HaveDownload is 0 for pending and 1 for done; InitInfo puts exactly one entry here, the book
     * file.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();

    /**
     * Built by StartDownloadFile; the receiver dismisses it when the queue completes or a download
     * fails.
     */
    AlertDialog kjDownloadFileDialog;
    private View kjViewDownloadFile;
    NumProgressView kjDownloadFileProgress;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    MyDownloadReceiver receiverDownload = null;

    /**
     * The same Intent is used for every start and stop, so stopService names the component that
     * startService launched.
     */
    final Intent intentDownloadFile = new Intent();//下载文件服务的intent

    /****************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_reader_70_piece_main);
        // The cast throws unless the application object is a Global.
        global = (Global) getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_english_reader_70_piece_main);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_70_piece_main_esc);
            kjEsc.setOnClickListener(myClickListener);

            kjName = findViewById(R.id.actionbar_title_70_piece_main_name);
        }

        //注册接收广播
        receiverDownload = new MyDownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        // Registering before any download starts means the receiver exists before the service can
        // broadcast; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(receiverDownload,filter,Context.RECEIVER_NOT_EXPORTED);

        int iret = InitInfo();
        if (iret==1) {//无网络
            NoNetExit();
        }else if (iret==2){//需要下载
            StartDownloadFile();
        }else {
            InitKJ();

            // The banner is requested only when the book is already local; after a download, the
            // receiver builds the list without this call.
            myBanner = this.findViewById(R.id.ads_english_reader_70_piece_main);
            global.Tencent_ShowNativeAD(myBanner, nativeExpressAd, nativeExpressAdView,2);
        }
    }//onCreate

    //返回值，0-不需要联网下载，1-无网络，2-需要联网下载
    private int InitInfo(){
        //在这里可以改 url 地址
        UrlBookName = "http://www.learnfiles.example/uploads/englishlearn/English Reader Middle School 70 Piece/EnglishReaderMiddleSchool70Piece.bin";
        LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishReader70Piece/EnglishReaderMiddleSchool70Piece.bin";
        if (global.isNetworkAvailable(this)){//有网络
            boolean isUpdate = false;
            // A changed version means the whole book directory is wiped and fetched again. A
            // matching version, or a server version that cannot be read, keeps the local copy.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece/version.txt")){//目录下本地版本文件存在
                String netVer = global.ReadUrlLineContent("http://www.learnfiles.example/uploads/englishlearn/English Reader Middle School 70 Piece/version.txt",0);
                String localVer = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece/version.txt",0);
                if (localVer != null) {
                    if (netVer == null || localVer.equals(netVer))
                        isUpdate = false;
                    else {
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece");
                        isUpdate = true;
                    }
                } else {
                    // A local version.txt that reads as null queues the book again without wiping
                    // the directory.
                    isUpdate = true;
                }
            } else {//目录下本地版本文件不存在
                isUpdate = true;
            }

            if (isUpdate) {//更新
                //创建这个目录
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece");
                //下载最新版本文件
                global.DownloadUrlFile("http://www.learnfiles.example/uploads/englishlearn/English Reader Middle School 70 Piece/version.txt","/data/data/com.talmevio.englishalphabet/EnglishReader70Piece/version.txt");

                // version.txt is written before the book is queued; if the book download fails,
                // the receiver removes the whole directory, so the new version file does not stay
                // behind without a book.
                iAllDownloadNum = 0;
                arrListDownloadFile.clear();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("FileMode", 0);//文件模式

                map.put("Position", 0);//位置
                map.put("URLAddr",UrlBookName);//网络路径
                // If version.txt was missing but the book file survived, HaveDownload is 1 and
                // StartDownloadFile goes straight to InitKJ; after a version change the directory
                // was wiped, so the flag is 0.
                if (global.fileIsExists(LocalBookName))
                    map.put("HaveDownload", 1);
                else
                    map.put("HaveDownload", 0);
                map.put("LocalAddr", LocalBookName);//本地路径
                arrListDownloadFile.add(map);
                iAllDownloadNum++;

                return 2;
            } else  {
                return 0;
            }
        }//end of 有网络
        else {//无网络
            // Offline, a present directory holding the book falls through to 0; a directory
            // without the book, or no directory, gives 1.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece")) {
                if (!global.fileIsExists(LocalBookName)) {
                    return 1;
                }
            } else {//没有文件
                return 1;
            }
        }//end of 无网络

        return 0;
    }//end of function

    //初始化界面显示
    private void InitKJ(){
        // Stays false unless both the file open and the catalogue open succeed; the cleanup below
        // depends on it.
        boolean isOK = false;
        if (fsLib.fs_open(LocalBookName,0)==0){//文件打开成功
            myBaseLib = new BaseLibClass();
            int iret = myBaseLib.Open(fsLib,0);
            if (iret != -1){
                //读出目录各项内容
                myListData.clear();
                // Item 0 of the root supplies the action bar heading, which needs kjName to have
                // been set in the action bar branch of onCreate; the first child directory then
                // holds one item per piece.
                myBaseLib.GoRoot();//返回到根目录
                int data = myBaseLib.GetData(0);
                String DirName = myBaseLib.ReadContentEx(data,0);
                kjName.setText(DirName);

                myBaseLib.GoNextPath(0);//进入第一个目录

                // Fields 0 and 1 of each item fill the Eng and Chi columns, and field 3 is a
                // relative path that is also appended to the server folder to form the remote
                // address.
                int maxItem = myBaseLib.GetMaxItem();
                for (int i = 0; i < maxItem; i++){
                    data = myBaseLib.GetData(i);
                    String EngName = myBaseLib.ReadContentEx(data,0);
                    String ChiName = myBaseLib.ReadContentEx(data,1);
                    String LocAddr = myBaseLib.ReadContentEx(data,3);
                    String WanAddr = "http://www.learnfiles.example/uploads/englishlearn/English Reader Middle School 70 Piece/"+LocAddr;

                    // Drops everything up to and including the first backslash, so Audio\01.mp3
                    // becomes 01.mp3 under the book directory; with no backslash indexOf gives -1,
                    // the start becomes 0 and the field is kept whole.
                    LocAddr = LocAddr.substring(LocAddr.indexOf("\\",0)+1,LocAddr.length());
                    LocAddr = "/data/data/com.talmevio.englishalphabet/EnglishReader70Piece/"+LocAddr;
                    // An entry whose resolved path leaves the book directory, such as one
                    // containing ../, is dropped, so the list can hold fewer rows than maxItem.
                    if (!isInsideDir("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece", LocAddr)) {
                        continue;
                    }

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("Eng", EngName);
                    map.put("Chi", ChiName);
                    map.put("URLAddr",WanAddr);
                    map.put("LocalAddr", LocAddr);
                    myListData.add(map);
                }

                isOK = true;
            }
        }

        // On failure the whole directory, version.txt included, is removed so the next online
        // start fetches the book again.
        if (!isOK){
            Toast.makeText(EnglishReader70PieceMainActivity.this,getString(R.string.str_open_error),Toast.LENGTH_SHORT).show();
            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece");
            return;
        }

        //准备列表
        myListBook = findViewById(R.id.lv_70_piece_main_list_mulu);
        // Only Eng and Chi are bound to row views; the two address keys travel along for the click
        // handler.
        myAdapter = new ListSimpleAdapter(
                this,
                myListData,
                R.layout.item_list_70_piece_main,
                new String[] { "Eng", "Chi" },
                new int[] { R.id.tv_70_piece_main_eng, R.id.tv_70_piece_main_chi });

        myListBook.setAdapter(myAdapter);
        myListBook.setOnItemClickListener(myItemClickListener);

    }//end of function

    //判断路径是否位于指定目录之内
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            // Canonical paths resolve .. segments and symbolic links, so a path that climbs out of
            // the base compares as outside; an I/O error while resolving also counts as outside.
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator keeps a sibling such as EnglishReader70PieceX from matching, and
            // also makes the base directory itself count as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //无网络
    private void NoNetExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);

        builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EscActivity();//退出activity
            }
        });

        // With cancel disabled, the button is the only way out, and it closes the activity.
        builder.setCancelable(false);
        builder.show();
    }//end of function

    //开始下载联网文件function
    private void StartDownloadFile(){
        //找到仍然需要下载文件的列表号
        iCurrDownloadNo = 0;
        // Finds the first entry whose HaveDownload is still 0; Integer.hashCode returns the
        // wrapped value, so this is a zero check.
        while (iCurrDownloadNo<arrListDownloadFile.size()){
            if(arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode()==0){
                break;
            }
            iCurrDownloadNo++;
        }

        if (iCurrDownloadNo<arrListDownloadFile.size()) {
            if (!global.isNetworkAvailable(this)) {
                NoNetExit();
            } else {
                DownloadOneFile(iCurrDownloadNo);

                kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);
                kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
                kjDownloadFileProgress.setProgress(0);

                TextView title = new TextView(this);
                title.setText(R.string.str_download_learn);//设置标题的内容
                title.setPadding(20,30,20,20);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(32);
                title.setTextColor(Color.MAGENTA);
                // Back is consumed and outside touches are ignored, so only the receiver closes
                // this dialog, on completion or error.
                kjDownloadFileDialog = new AlertDialog.Builder(this)
                        .setCustomTitle(title)
                        .setView(kjViewDownloadFile)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {//拦截back,不让退出
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK){//监听BACK按键
                                    return true;
                                }
                                return false;
                            }
                        })
                        .create();
                kjDownloadFileDialog.setCanceledOnTouchOutside(false);

                kjDownloadFileDialog.show();
                //!!!设置大小需要在dialog show 之后再进行，否则不起作用！！！
                MyDensityUtil dm = new MyDensityUtil();
                WindowManager.LayoutParams lp = kjDownloadFileDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Integer arithmetic: a 1921-pixel screen gives 1921*1/2 = 960 pixels.
                lp.height = dm.getScreenHeight(this)*1/2;
                kjDownloadFileDialog.getWindow().setAttributes(lp);
            }//end of if
        } else {//文件都已存在，直接打开
            InitKJ();
        }//end of if
    }//end of fuction

    //下载一个文件
    private void DownloadOneFile(int no){
        // The guard tests iCurrDownloadNo while the extras use no; every caller passes
        // iCurrDownloadNo, so the two agree.
        if (iCurrDownloadNo<arrListDownloadFile.size()) {
            intentDownloadFile.putExtra("user_mode",Constants.FILE_DOWNLOAD_MODE_English_Reader_70_Piece_main);
            intentDownloadFile.putExtra("in_file", arrListDownloadFile.get(no).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file", arrListDownloadFile.get(no).get("LocalAddr").toString());
            intentDownloadFile.setClass(this, DownloadFileService.class);
            // The receiver acts only on broadcasts carrying this same user_mode value, which keeps
            // downloads started by other screens from moving this queue.
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }//end of function

    //接收下载的消息广播
    public class MyDownloadReceiver extends BroadcastReceiver{
        public MyDownloadReceiver() {
        }

        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Mode 4 finishes the current file, 5 aborts, 6 updates progress; any other mode, or
            // another user_mode, is ignored.
            Bundle bundle = intent.getExtras();
            if (bundle.getInt("user_mode") == Constants.FILE_DOWNLOAD_MODE_English_Reader_70_Piece_main ) {
                int iNotifyMode = bundle.getInt("mode");
                // After the current entry is marked done and the service stopped, the index moves
                // to the next pending entry and that download starts; with the single queued book
                // the loop ends at once, and the index equals the size.
                if (iNotifyMode == 4){//开始下一个文件下载
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload",1);
                    if (global.isServiceRunning(EnglishReader70PieceMainActivity.this,DownloadFileService.class.getName())){
                        stopService(intentDownloadFile);
                    }

                    iCurrDownloadNo++;
                    while (iCurrDownloadNo < arrListDownloadFile.size()) {
                        if (arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload").hashCode() == 0) {
                            DownloadOneFile(iCurrDownloadNo);
                            break;
                        }

                        iCurrDownloadNo++;
                    }

                    if (iCurrDownloadNo >= arrListDownloadFile.size()) {//完成下载
                        kjDownloadFileDialog.dismiss();
                        InitKJ();
                        kjDownloadFileProgress.setProgress(1);
                    }
                } else if (iNotifyMode == 5) {//下载错误退出
                    // The toast shows the index of the failed entry, which is 0 for the single
                    // book.
                    Toast.makeText(EnglishReader70PieceMainActivity.this,"下载错误 = "+iCurrDownloadNo,Toast.LENGTH_SHORT).show();
                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    // The directory goes with its version.txt, so the next online start downloads
                    // the book again.
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishReader70Piece");
                    EscActivity();
                } else if (iNotifyMode==6) {//更新进度条
                    float progress = bundle.getFloat("progress");
                    kjDownloadFileProgress.setProgress(progress);
                }
            }
        }//end of onReceive
    }//end of class

    /****************************************************************************************************/
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate and runs on every exit path, including
        // EscActivity after an error.
        unregisterReceiver(receiverDownload);

        if (nativeExpressAdView!=null){
            nativeExpressAdView.destroy();
        }

        super.onDestroy();
    }//end of onDestroy

    private void EscActivity(){
        // Called right after finish so the given animations apply to this exit.
        finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    // 定义OnClickListener监听器
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_70_piece_main_esc){
                EscActivity();
            }
        }
    };

    /*****************************************************************************************************/
    public class ListSimpleAdapter extends SimpleAdapter {
        private Context mContext;

        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super(context, data, resource, from, to);

            this.mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows come from SimpleAdapter unchanged, with text bound from the Eng and Chi keys.
            convertView = super.getView(position, convertView, parent);

            return convertView;
        }
    }

    //listview点击响应
    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            final Intent intent = new Intent();

            intent.setClass(EnglishReader70PieceMainActivity.this,EnglishReader70PieceListenActivity.class);
            intent.putExtra("position", position);
            // Position indexes myListData directly, which holds because rows map one to one onto
            // its entries; the listen activity receives the row index and both addresses.
            intent.putExtra("URLAddr", myListData.get(position).get("URLAddr").toString());
            intent.putExtra("LocalAddr", myListData.get(position).get("LocalAddr").toString());
            startActivity(intent);
        }
    };

}//end of activity
