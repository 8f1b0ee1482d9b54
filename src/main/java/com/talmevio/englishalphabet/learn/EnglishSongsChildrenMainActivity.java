/*
 * Shows the children's song list from a packed data file kept in the app's private storage and
 * refreshed from a server. onCreate registers a broadcast receiver, then InitInfo compares the
 * local and online version files and picks one of three paths: an exit dialog when offline with no
 * data, a queued download through StartDownloadFile, or a direct call to InitKJ. Downloads run one
 * at a time in DownloadFileService, and MyDownloadReceiver moves iCurrDownloadNo through
 * arrListDownloadFile and calls InitKJ once the queue is exhausted. InitKJ reads titles, pictures
 * and media paths into myListData, which the list adapter and the item click handler both read.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishSongsChildrenMainActivity extends AppCompatActivity
{
    ImageView kjEsc;
    TextView kjName;

    /**
     * Reader for the packed data file; fs_open must succeed on it before myBaseLib.Open is given
     * it.
     */
    FileSystemClass fsLib = new FileSystemClass();
    /**
     * Walks the records inside the file opened by fsLib; a new instance is made on each open
     * attempt in InitKJ.
     */
    BaseLibClass myBaseLib;

    NoScrollListView myListBook;
    ListSimpleAdapter myAdapter;
    /**
     * One map per song with keys Eng, Chi, PicAddr, URLAddr and LocalAddr; a list position indexes
     * straight into it, so its order must match the adapter's rows.
     */
    ArrayList<HashMap<String, Object>> myListData = new ArrayList<HashMap<String, Object>>();

    String LocalBookName, UrlBookName;
    Global global;

    int iAllDownloadNum = 0;

    /**
     * Index into arrListDownloadFile of the file being fetched now; the receiver uses it to mark
     * that entry done and then moves it forward.
     */
    int iCurrDownloadNo = 0;
    /**
     * Download queue; each entry holds FileMode, Position, URLAddr, LocalAddr and HaveDownload,
     * where HaveDownload 1 means the file is already local and is skipped.
     */
    ArrayList<HashMap<String, Object>> arrListDownloadFile = new ArrayList<HashMap<String, Object>>();
    MyDownloadReceiver receiverDownload = null;
    /**
     * The same intent starts each download and is later passed to stopService in the receiver.
     */
    final Intent intentDownloadFile = new Intent();

    View kjViewDownloadFile;
    AlertDialog kjDownloadFileDialog;
    NumProgressView kjDownloadFileProgress;

    /**
     * Container for the native ad; it is looked up only when the local data is ready at startup.
     */
    ViewGroup myBanner;
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_songs_children_main);

        global = (Global) getApplicationContext();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            actionBar.setCustomView(R.layout.actionbar_title_english_songs_children_main);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_english_songs_children_main_esc);
            kjEsc.setOnClickListener(myClickListener);

            kjName = findViewById(R.id.actionbar_title_english_songs_children_main_name);
        }

        receiverDownload = new MyDownloadReceiver();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.talmevio.englishalphabet.downloadfileservice");
        // Registered before any download starts, so no progress or completion broadcast from
        // DownloadFileService is missed; RECEIVER_NOT_EXPORTED limits it to broadcasts from within
        // the app.
        registerReceiver(receiverDownload,ifilter,Context.RECEIVER_NOT_EXPORTED);

        // Example: offline with the data file present gives 0 and the list is built at once;
        // online with a changed version gives 2, and the list is built only after the download
        // finishes.
        int iInitResult = InitInfo();
        if(iInitResult==1)
        {
            NoNetExit();
        }
        else if(iInitResult==2)
        {
            StartDownloadFile();
        }
        else
        {
            InitKJ();

            myBanner = findViewById(R.id.ads_english_songs_children_main);
            // The banner is requested only on this path; after a download, InitKJ runs from the
            // receiver and no ad is loaded.
            global.Tencent_ShowNativeAD(myBanner,nativeExpressAd,nativeExpressAdView,0);
        }
    }

    // Returns 0 when the local data is ready, 1 when there is no network and no local data, 2 when a download is needed
    private int InitInfo()
    {
        UrlBookName = "http://www.songsapp.example/uploads/englishlearn/EnglishSongsChildren/EnglishSongsChildren.bin";
        LocalBookName = "/data/data/com.talmevio.englishalphabet/EnglishSongsChildren/EnglishSongsChildren.bin";

        // The version check and download run only when a network is reported; offline, the code
        // only checks that the directory and data file exist.
        if (global.isNetworkAvailable(this))
        {
            Integer iHaveDownload;
            boolean bNeedDown = true;
            String strUrlVersion;

            // With no local version file, bNeedDown stays true and the data file is queued; the
            // same happens when the local version reads as null.
            if (global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren/version.txt"))
            {
                strUrlVersion = global.ReadUrlLineContent("http://www.songsapp.example/uploads/englishlearn/EnglishSongsChildren/version.txt", 0);

                String strLocalVersion = global.ReadLocalLineContent("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren/version.txt", 0);
                if(strLocalVersion!=null)
                {
                    if (strUrlVersion == null || strLocalVersion.equals(strUrlVersion))
                    {
                        //已经是最新版本，或读不到在线版本时保留本地内容
                        bNeedDown = false;
                    } else
                    {
                        // A version mismatch removes the whole directory, data file and extracted
                        // pictures included, so the HaveDownload check below finds nothing and the
                        // data file is queued.
                        global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren");
                        bNeedDown = true;
                    }
                }
            }

            if (bNeedDown)
            {
                global.fileMkDir("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren");
                // The version file is written before the data file is fetched, which is why the
                // receiver's failure branch removes the whole directory.
                global.DownloadUrlFile("http://www.songsapp.example/uploads/englishlearn/EnglishSongsChildren/version.txt", "/data/data/com.talmevio.englishalphabet/EnglishSongsChildren/version.txt");

                iAllDownloadNum = 0;

                // Clearing first keeps the queue to this single entry.
                arrListDownloadFile.clear();

                HashMap<String, Object> map = new HashMap<String, Object>();

                iHaveDownload = 0;
                // HaveDownload is 1 when the data file is still present, for example when only the
                // version file was missing; StartDownloadFile then skips the download and opens it
                // directly.
                if (global.fileIsExists(LocalBookName)) iHaveDownload = 1;

                map.put("FileMode", 0);
                map.put("Position", 0);
                map.put("URLAddr", UrlBookName);
                map.put("HaveDownload", iHaveDownload);
                map.put("LocalAddr", LocalBookName);

                arrListDownloadFile.add(map);
                iAllDownloadNum++;
                // Returning 2 here skips the final return 0.
                return 2;
            }
        }
        else
        {
            // Offline, both the directory and the data file must exist; either one missing gives 1
            // and the exit dialog.
            if(!global.fileIsExists("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren") || !global.fileIsExists(LocalBookName))
            {
                return 1;
            }
        }

        return 0;
    }

    private void InitKJ()
    {
        // Turns false when the file cannot be opened or parsed; then an error toast is shown and
        // the directory is deleted, so the next start downloads again.
        boolean bResult = true;

        int iNum ;

        // Any non-zero return from fs_open counts as failure.
        if(fsLib.fs_open(LocalBookName,0)!=0)
        {
            bResult = false;
        }
        else
        {
            myBaseLib = new BaseLibClass();
            // Open returns -1 on failure; any other value goes on to read the records.
            if(myBaseLib.Open(fsLib,0)==-1)
            {
                bResult = false;
            }
            else
            {
                myListData.clear();

                // The root record's first data item holds the title shown in the action bar.
                myBaseLib.GoRoot();
                iNum = myBaseLib.GetData(0);
                kjName.setText(myBaseLib.ReadContentEx(iNum,0));

                // Moving to the first child path gives the song records; GetMaxItem counts them
                // and GetData(i) maps each index to the line read by ReadContentEx.
                myBaseLib.GoNextPath(0);
                iNum = myBaseLib.GetMaxItem();
                for(int i=0;i<iNum;i++)
                {
                    // Columns 0, 1 and 3 of each line give the English name, the second text and
                    // the relative media path; column 2 is written out as the picture below.
                    int iLineNo = myBaseLib.GetData(i);
                    String strEng = myBaseLib.ReadContentEx(iLineNo,0);
                    String strChi = myBaseLib.ReadContentEx(iLineNo,1);
                    String strAddr = myBaseLib.ReadContentEx(iLineNo,3);

                    String strURLAddr = "http://www.songsapp.example/uploads/englishlearn/EnglishSongsChildren/" + strAddr;
                    // Only the part after the first backslash names the local file: a value of
                    // music\abc.mp3 gives abc.mp3 in the local directory, while a value with no
                    // backslash gives indexOf -1, plus 1 is 0, so the whole string is kept. The
                    // URL keeps the full value.
                    String strLocalAddr = "/data/data/com.talmevio.englishalphabet/EnglishSongsChildren/" + strAddr.substring(strAddr.indexOf("\\",0)+1,strAddr.length());
                    // Pictures are named by list index, so entry 3 becomes 3.jpg; they are written
                    // again each time the list is built.
                    String strPicAddr = "/data/data/com.talmevio.englishalphabet/EnglishSongsChildren/" + i + ".jpg";

                    myBaseLib.ReadContentToFileByPosition(i,2,strPicAddr);

                    HashMap<String,Object> map = new HashMap<String, Object>();

                    map.put("Eng",strEng);
                    map.put("Chi",strChi);
                    map.put("PicAddr",strPicAddr);
                    map.put("URLAddr",strURLAddr);
                    map.put("LocalAddr",strLocalAddr);

                    myListData.add(map);
                }

                myListBook = findViewById(R.id.lv_english_songs_children_main_list_mulu);

                // The from and to arrays bind Eng and Chi to the two text views; the picture is
                // filled in by ListSimpleAdapter.getView.
                myAdapter = new ListSimpleAdapter(this, myListData,
                        R.layout.item_list_english_songs_children_main,
                        new String[]{"Eng", "Chi"},
                        new int[]{R.id.tv_english_songs_children_main_eng,
                                R.id.tv_english_songs_children_main_chi});
                myListBook.setAdapter(myAdapter);

                myListBook.setOnItemClickListener(myItemClickListener);
            }
        }

        if(!bResult)
        {
            Toast.makeText(this,getString(R.string.str_open_error),Toast.LENGTH_SHORT).show();

            global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren");
        }
    }

    private void NoNetExit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_not_net);
        builder.setIcon(R.drawable.setting_tishi);
        builder.setNeutralButton(R.string.str_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EscActivity();
            }
        });
        // Not cancellable, so the exit button, which closes the activity, is the only way out.
        builder.setCancelable(false);
        builder.show();
    }

    private void StartDownloadFile()
    {
        // Finds the first entry whose HaveDownload is 0; if there is none, the data is already
        // local and InitKJ opens it.
        iCurrDownloadNo = 0;
        while(iCurrDownloadNo<arrListDownloadFile.size())
        {
            if((int)arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload")==0)
            {
                break;
            }

            iCurrDownloadNo++;
        }

        if(iCurrDownloadNo<arrListDownloadFile.size())
        {
            // The network is checked again before the service starts; offline, the exit dialog is
            // shown instead of the progress dialog.
            if(!global.isNetworkAvailable(this))
            {
                NoNetExit();
                return;
            }

            // The service starts before the dialog is built; broadcasts reach onReceive on the
            // main thread only after this method returns, so kjDownloadFileProgress and
            // kjDownloadFileDialog are set before the receiver uses them.
            DownloadOneFile(iCurrDownloadNo);

            kjViewDownloadFile = LayoutInflater.from(this).inflate(R.layout.item_file_download, null);
            kjDownloadFileProgress = kjViewDownloadFile.findViewById(R.id.progress_file_dwonload);
            kjDownloadFileProgress.setProgress(0.0f);

            TextView title = new TextView(this);
            title.setText(R.string.str_download_learn);
            title.setPadding(20, 30, 20, 20);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(32);
            title.setTextColor(Color.MAGENTA);

            // The back key is swallowed so the download dialog cannot be dismissed
            kjDownloadFileDialog = new AlertDialog.Builder(this).setCustomTitle(title).setView(kjViewDownloadFile).
                    setOnKeyListener(new DialogInterface.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
                        {
                            if(keyCode==KeyEvent.KEYCODE_BACK) return  true;
                            else return false;
                        }
                    }).create();
            kjDownloadFileDialog.setCanceledOnTouchOutside(false);
            kjDownloadFileDialog.show();

            MyDensityUtil dm;
            WindowManager.LayoutParams params;

            dm = new MyDensityUtil();
            params = kjDownloadFileDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The dialog takes full width and half the screen height, for example 960 pixels on a
            // 1920-pixel-tall screen.
            params.height = dm.getScreenHeight(this) * 1 / 2;
            kjDownloadFileDialog.getWindow().setAttributes(params);
        }
        else
        {
            //文件都已存在，直接打开
            InitKJ();
        }
    }

    private void DownloadOneFile(int iPosition)
    {
        if(iCurrDownloadNo<arrListDownloadFile.size())
        {
            // user_mode tags the request so the receiver can ignore broadcasts meant for other
            // screens; in_file and out_file are the source and destination of the entry at
            // iPosition.
            intentDownloadFile.putExtra("user_mode",Constants.FILE_DOWNLOAD_MODE_English_Songs_Children_main);
            intentDownloadFile.putExtra("in_file",arrListDownloadFile.get(iPosition).get("URLAddr").toString());
            intentDownloadFile.putExtra("out_file",arrListDownloadFile.get(iPosition).get("LocalAddr").toString());

            intentDownloadFile.setClass(this, DownloadFileService.class);
            intentDownloadFile.setAction("ITOP.MOBILE.SIMPLE.SERVICE.SENSORSERVICE");
            startService(intentDownloadFile);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate and runs on every exit path, including the exit
        // dialog and a failed download.
        unregisterReceiver(receiverDownload);

        if(nativeExpressAdView!=null) nativeExpressAdView.destroy();

        super.onDestroy();
    }

    private void EscActivity()
    {
        finish();

        // Replaces the default transition with the back animations; Android requires this call
        // right after finish.
        overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
    }

    private View.OnClickListener myClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.actionbar_title_english_songs_children_main_esc)
            {
                EscActivity();
            }
        }
    };

    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            Intent intent = new Intent();
            intent.setClass(EnglishSongsChildrenMainActivity.this, EnglishSongsChildrenListenActivity.class);
            // Each extra is taken from myListData at the clicked position, which matches the
            // adapter's row order.
            intent.putExtra("position", position);
            intent.putExtra("EngName", myListData.get(position).get("Eng").toString());
            intent.putExtra("PicAddr", myListData.get(position).get("PicAddr").toString());
            intent.putExtra("URLAddr", myListData.get(position).get("URLAddr").toString());
            intent.putExtra("LocalAddr", myListData.get(position).get("LocalAddr").toString());
            startActivity(intent);
        }
    };

    public class MyDownloadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();

            int iMode;

            // Broadcasts from DownloadFileService that carry another user_mode are ignored.
            if(bundle.getInt("user_mode")==Constants.FILE_DOWNLOAD_MODE_English_Songs_Children_main)
            {
                iMode = bundle.getInt("mode");
                // Mode 4 is handled as the current file finishing: the entry is marked done, the
                // service is stopped if still running, and the index moves past entries already
                // present.
                if(iMode==4)
                {
                    arrListDownloadFile.get(iCurrDownloadNo).put("HaveDownload",1);
                    if(global.isServiceRunning(EnglishSongsChildrenMainActivity.this, DownloadFileService.class.getName()))
                    {
                        stopService(intentDownloadFile);
                    }

                    // Example with one queued file: the index goes from 0 to 1, which equals the
                    // queue size, so no further download starts and the list is built.
                    iCurrDownloadNo++;
                    while(iCurrDownloadNo<arrListDownloadFile.size())
                    {
                        if((int)arrListDownloadFile.get(iCurrDownloadNo).get("HaveDownload")==0) break;

                        iCurrDownloadNo++;
                    }

                    if(iCurrDownloadNo<arrListDownloadFile.size())
                    {
                        DownloadOneFile(iCurrDownloadNo);
                    }

                    // Once the queue is exhausted, the progress dialog is closed and InitKJ reads
                    // the new data file.
                    if(iCurrDownloadNo>=arrListDownloadFile.size())
                    {
                        kjDownloadFileDialog.dismiss();

                        InitKJ();

                        kjDownloadFileProgress.setProgress(1.0f);
                    }
                }
                else if(iMode==5)
                {
                    // Mode 5 is handled as a failure; the toast shows the queue index of the file
                    // that failed.
                    Toast.makeText(EnglishSongsChildrenMainActivity.this,"下载错误 = " + (iCurrDownloadNo),Toast.LENGTH_SHORT).show();

                    kjDownloadFileDialog.dismiss();
                    stopService(intentDownloadFile);
                    //连同版本文件删除，下次重新下载
                    global.deleteDirectory("/data/data/com.talmevio.englishalphabet/EnglishSongsChildren");

                    // After a failure the screen closes instead of staying open without a list.
                    EscActivity();

                    return;
                }
                else if(iMode==6)
                {
                    float fProgress;

                    // Mode 6 carries the progress fraction in the progress extra, which is passed
                    // straight to the progress view.
                    fProgress = bundle.getFloat("progress");

                    kjDownloadFileProgress.setProgress(fProgress);
                }
            }
        }
    }

    public class ListSimpleAdapter extends SimpleAdapter
    {
        private Context myContext;

        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                 int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            myContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView fills the Eng and Chi text views; the picture is decoded from its
            // extracted file on every call, recycled rows included.
            View view = super.getView(position, convertView, parent);

            ImageView kjPic = (ImageView) view.
                    findViewById(R.id.iv_english_songs_children_main_picture);

            // decodeFile returns null when the file is missing or cannot be decoded, which leaves
            // the image view empty.
            Bitmap bm= BitmapFactory.decodeFile(myListData.get(position).get("PicAddr").toString());
            kjPic.setImageBitmap(bm);
            kjPic.setScaleType (ImageView.ScaleType.FIT_XY);

            return view;
        }
    }
}
