/*
 * Shows one alphabet entry and the words filed under it, all read from the shared tree in
 * global.myBaseLibClass.myBaseLib. InitKJ steers that tree with GoRoot and GoNextPath. It fills
 * the letter, phonetic, Chinese text and picture, then builds a word grid whose pictures are first
 * extracted to files. One click listener serves every control. The speaker or picture plays the
 * letter, a grid row plays its word, the letter header opens a picker that reloads the screen for
 * another letter, and the pen opens the stroke activity. Every read, including playback in
 * PlayPyMp3, first resets the shared tree cursor with GoRoot, because each path moves it.
 */
package com.talmevio.englishalphabet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.talmevio.englishalphabet.learn.EnglishWriteStrokesShowActivity;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishAlphabetShowActivity extends AppCompatActivity {

    NoScrollGridView myListBook;
    ListSimpleAdapter myAdapter;

    /**
     * 0 when the speaker button (letter sound) started the current playback, 1 when a word row
     * did; StopPyMp3 restores the speaker image only in mode 0.
     */
    int VoiceMode=0;

    MyMusicReceiver receiverMusic=null;

    AnimationDrawable frameAnimation=null;
    int iCurrItem=-1;
    /**
     * Index of the shown letter within the level under GoNextPath(0); set from the "position"
     * extra, replaced by the picker dialog, and sent to the stroke activity as "Position".
     */
    int iItem=0;
    int iMaxItem;
    Global global;

    /**
     * Rows of the word grid; ListSimpleAdapter reads "PicAddr" from it by row position, so it must
     * stay in step with myAdapter's data.
     */
    ArrayList<HashMap<String, Object>> myListData =new ArrayList<>();
    /**
     * Rows of the picker dialog, rebuilt on each opening.
     */
    ArrayList<HashMap<String, Object>> myListData1 =new ArrayList<>();

    TextView kjName;
    ImageView kjPhonSpeak;
    LinearLayout kjLLShowAlphabet;
    ImageView kjWrite;
    ImageView kjEsc;


    //以下变量在使用腾讯广告时使用。
    NativeExpressADView nativeExpressAdView;
    NativeExpressAD nativeExpressAd;
    ViewGroup myBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_alphabet_show);

        global = (Global)getApplicationContext();

        Intent it=getIntent();
        iItem=it.getIntExtra("position",0);

        //使得左上角的返回箭头不出现
        ActionBar mActionBar=getSupportActionBar();
        if (mActionBar!=null){
            mActionBar.setCustomView(R.layout.actionbar_title_english_alphabet_show);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc=findViewById(R.id.actionbar_title_english_alphabet_show_esc);
            kjEsc.setOnClickListener(myClickListener);
        }

        receiverMusic=new MyMusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.musicserviceone");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, such as the music
        // service's status action above.
        registerReceiver(receiverMusic, filter, RECEIVER_NOT_EXPORTED);//这里必须加，否则会出错，大家懂的。

        InitKJ();
    }

    private void InitKJ()
    {
        // Resets the cursor before reading, since PlayPyMp3 and the picker leave it at other
        // levels; GetData(iItem) then reads the letter's own record at that level.
        global.myBaseLibClass.myBaseLib.GoRoot();
        global.myBaseLibClass.myBaseLib.GoNextPath(0);
        int iData=global.myBaseLibClass.myBaseLib.GetData(iItem);
        String Tag=global.myBaseLibClass.myBaseLib.ReadContentEx(iData,0);
        //显示字母
        kjName= findViewById(R.id.tv_title_english_alphabet_show_alphabet);
        kjName.setText(Tag);
        kjLLShowAlphabet=findViewById(R.id.ll_title_english_alphabet_show_alphabet);
        kjLLShowAlphabet.setOnClickListener(myClickListener);

        //显示phon
        Tag=global.myBaseLibClass.myBaseLib.ReadContentEx(iData,3);
        TextView kjPhon=findViewById(R.id.tv_english_alphabet_show_phon);
        kjPhon.setText(Tag);
        //显示chi
        Tag=global.myBaseLibClass.myBaseLib.ReadContentEx(iData,5);
        TextView kjChi=findViewById(R.id.tv_english_alphabet_show_chi);
        kjChi.setText(Tag);

        //显示pic
        String FileName="/data/data/com.talmevio.englishalphabet/Alphabet/CurrShowPicture.jpg";
        // Every call overwrites the same picture file, so a later InitKJ replaces the previous
        // letter's image.
        global.myBaseLibClass.myBaseLib.ReadContentToFileByPosition(iItem, 1, FileName);
        ImageView kjPic=findViewById(R.id.iv_english_alphabet_show_pic);
        kjPic.setImageBitmap(BitmapFactory.decodeFile(FileName));
        kjPic.setScaleType(ImageView.ScaleType.FIT_XY);
        kjPic.setOnClickListener(myClickListener);

        //定义播放触摸监听器。
        kjPhonSpeak=findViewById(R.id.iv_english_alphabet_show_speak);
        kjPhonSpeak.setOnClickListener(myClickListener);

        //定义写作监听器
        kjWrite=findViewById(R.id.iv_english_alphabet_show_pen);
        kjWrite.setOnClickListener(myClickListener);

        // Cleared because the picker calls InitKJ again on the same activity; without it the grid
        // would append the new letter's words to the old ones.
        myListData.clear();
        // Steps into the letter's child level; the loop below indexes the words there from 0 to
        // iMaxItem-1.
        global.myBaseLibClass.myBaseLib.GoNextPath(iItem);//下一层
        iMaxItem=global.myBaseLibClass.myBaseLib.GetMaxItem();//获取最大项目
        for(int i=0;i< iMaxItem;i++){//限制范围
            int Data=global.myBaseLibClass.myBaseLib.GetData(i);
            String Eng=global.myBaseLibClass.myBaseLib.ReadContentEx(Data, 0);
            String Phon=global.myBaseLibClass.myBaseLib.ReadContentEx(Data,3);
            String Content=global.myBaseLibClass.myBaseLib.ReadContentEx(Data, 4);
            //分出词性
            int iPos=Content.indexOf("➤",0);
            // One file per row index, show0.jpg, show1.jpg and so on, reused and overwritten
            // whenever another letter is loaded.
            String PicAddr="/data/data/com.talmevio.englishalphabet/Alphabet/show"+i+".jpg";//存放图片
            global.myBaseLibClass.myBaseLib.ReadContentToFileByPosition(i, 1, PicAddr);
            HashMap<String,Object> myMap=new HashMap<>();
            myMap.put("Eng",Eng);
            myMap.put("Phon",Phon);
            myMap.put("PicAddr",PicAddr);//存地址
            myMap.put("POS",Content.substring(0,iPos));
            myMap.put("Exp",Content.substring(iPos+1,Content.length()));
            myListData.add(myMap);
        }

        myListBook=findViewById(R.id.gridview_english_alphabet_show_list_content);
        myAdapter=new ListSimpleAdapter(this,
                myListData,
                R.layout.item_list_english_alphabet_show,
                new String[]{"Eng","Phon","POS","Exp"},
                new int[]{R.id.tv_english_alphabet_show_list_eng,
                        R.id.tv_english_alphabet_show_list_phon,
                        R.id.tv_english_alphabet_show_list_pos,
                        R.id.tv_english_alphabet_show_list_chi
                });
        myListBook.setAdapter(myAdapter);

        myBanner=findViewById(R.id.ads_english_alphabet_show);
        // Fills the myBanner container with a Tencent native ad.
        global.Tencent_ShowNativeAD(myBanner,nativeExpressAd,nativeExpressAdView,1);
    }

    private View.OnClickListener myClickListener=new View.OnClickListener(){
        public void onClick(View v){
            int id =v.getId();
            if (id==R.id.actionbar_title_english_alphabet_show_esc){
                EscActivity();
            }
            else if(id==R.id.iv_english_alphabet_show_speak||id==R.id.iv_english_alphabet_show_pic){
                // Mode 0 ignores the Item argument and plays the audio of the letter at iItem.
                PlayPyMp3(0,0);
            }
            else if (id==R.id.ll_title_english_alphabet_show_alphabet){
                //开始弹出alphabet内容，以供查询
                myListData1.clear();
                // Walks the same level InitKJ reads letters from, so a dialog position equals the
                // iItem value InitKJ expects.
                global.myBaseLibClass.myBaseLib.GoRoot();
                global.myBaseLibClass.myBaseLib.GoNextPath(0);//下一层
                iMaxItem=global.myBaseLibClass.myBaseLib.GetMaxItem();//获取最大项目
                for(int i=0;i< iMaxItem;i++){//限制范围
                    int iData=global.myBaseLibClass.myBaseLib.GetData(i);
                    String Tag=global.myBaseLibClass.myBaseLib.ReadContentEx(iData, 0);
                    HashMap<String, Object> myMap=new HashMap<>();
                    myMap.put("Eng",Tag);
                    myListData1.add(myMap);
                }
                //构造细节布局//采用我的布局格式
                View dialogView=LayoutInflater.from(EnglishAlphabetShowActivity.this).inflate(R.layout.item_show_all_alphabet,null);
                GridView kjGridView=dialogView.findViewById(R.id.gridview_show_all_alphabet_content);
                SimpleAdapter myAdapter=new SimpleAdapter(EnglishAlphabetShowActivity.this,
                        myListData1,
                        R.layout.item_show_all_alphabet_one,
                        new String[]{"Eng"},
                        new int[]{R.id.tv_show_all_alphabet_one_eng});
                kjGridView.setAdapter(myAdapter);

                TextView mTitle=new TextView(EnglishAlphabetShowActivity.this);
                mTitle.setText(R.string.str_alphabet_contents);
                mTitle.setPadding(20,30,20,20);
                mTitle.setGravity(Gravity.CENTER);
                mTitle.setTextSize(32);
                mTitle.setTextColor(Color.MAGENTA);

                AlertDialog mDialog =new AlertDialog.Builder(EnglishAlphabetShowActivity.this)
                        .setCustomTitle(mTitle)
                        .setView(dialogView)
                        .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();

                // The dialog closes only through the Cancel button or by picking a letter.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
                // getButton returns the button only after show() has built the dialog, hence this
                // order.
                Button btnCancel=mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btnCancel!=null){
                    btnCancel.setTextColor(ContextCompat.getColor(EnglishAlphabetShowActivity.this, R.color.my_color_cyan));
                }

                MyDensityUtil myDen=new MyDensityUtil();
                WindowManager.LayoutParams myParams=mDialog.getWindow().getAttributes();
                myParams.width=WindowManager.LayoutParams.MATCH_PARENT;
                // Height is five eighths of the screen, e.g. 5*1600/8 = 1000 pixels on a
                // 1600-pixel screen.
                myParams.height=5*myDen.getScreenHeight(EnglishAlphabetShowActivity.this)/8;
                mDialog.getWindow().setAttributes(myParams);
                kjGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reloads the whole screen for the chosen letter, then closes the dialog.
                        iItem=position;
                        InitKJ();
                        mDialog.cancel();
                    }
                });
            }
            else if (id==R.id.rl_one_english_alphabet_show_list){
                // The row tag is the Integer position set in ListSimpleAdapter.getView;
                // Integer.hashCode returns the value itself, so this gives the row index, e.g. tag
                // 3 gives 3.
                int mPosition=v.getTag().hashCode();//获取tag
                PlayPyMp3(mPosition,1);
            }
            else if (id==R.id.iv_english_alphabet_show_pen){
                Intent it=new Intent();
                it.setClass(EnglishAlphabetShowActivity.this,EnglishWriteStrokesShowActivity.class);
                it.putExtra("Position",iItem);
                startActivity(it);
            }
        }
    };

    /**
     * Binds the four text fields through SimpleAdapter, then makes each row root clickable with
     * its position as tag and loads that row's extracted picture from disk. myClickListener
     * recognises a row by the id rl_one_english_alphabet_show_list.
     */
    public class ListSimpleAdapter extends SimpleAdapter{
        private Context myContext;
        public ListSimpleAdapter(Context context,
                                 List<? extends Map<String, ?>> data,
                                 int resource,
                                 String[] from,
                                 int[] to){
            super(context,data,resource,from,to);
            myContext=context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v=super.getView(position,convertView,parent);
            // Reapplied on every call because SimpleAdapter recycles convertView, and a recycled
            // row would otherwise keep the tag of its old position.
            v.setOnClickListener(myClickListener);
            v.setTag(position);
            //显示图片
            ImageView Pic=v.findViewById(R.id.iv_english_alphabet_show_list_pic);
            Pic.setImageBitmap(BitmapFactory.decodeFile(myListData.get(position).get("PicAddr").toString()));
            Pic.setScaleType(ImageView.ScaleType.FIT_XY);
            return v;
        }
    }
    /**
     * Handles the music service's broadcasts: "music" 0 is ignored, and 1 with this screen's play
     * mode resets the speaker animation and image through StopPyMp3.
     */
    public class MyMusicReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            Bundle myBundle=intent.getExtras();
            int iMusic=myBundle.getInt("music");
            if (iMusic==0){

            }
            else{
                if (iMusic==1){
                    int myPlayMode=myBundle.getInt("play_mode");
                    if (myPlayMode==Constants.MP3_PLAY_MODE_English_Alphabet_Show){
                        StopPyMp3();
                    }
                }
            }
        }
    }
    /**
     * Extracts the audio to one shared mp3 path and starts MusicServiceOne with this screen's play
     * mode. Mode 0 plays the letter at iItem and animates the speaker. Any other mode plays word
     * Item under that letter.
     */
    private void PlayPyMp3(int Item,int Mode){
        // Stop any running playback, and the speaker's animation, before the shared mp3 file is
        // rewritten below.
        StopPyMp3();
        // Set after StopPyMp3, so the stop above restores the speaker image according to the
        // previous playback's mode.
        VoiceMode=Mode;
        // Playlist slot 0 is pointed at the shared mp3 before the service starts, and the file is
        // written below.
        global.MusicCurrPlayPosition=0;
        global.MusicPlayNameOne[global.MusicCurrPlayPosition]="/data/data/com.talmevio.englishalphabet/Alphabet/EngAlphabet1.mp3";
        if (Mode==0){//单独读
            //取出声音的文件。
            global.myBaseLibClass.myBaseLib.GoRoot();
            global.myBaseLibClass.myBaseLib.GoNextPath(0);
            global.myBaseLibClass.myBaseLib.ReadContentToFileByPosition(iItem, 2, "/data/data/com.talmevio.englishalphabet/Alphabet/EngAlphabet1.mp3");
            kjPhonSpeak.setBackgroundResource(R.drawable.anim_speak_button);
            frameAnimation=(AnimationDrawable) kjPhonSpeak.getBackground();
            frameAnimation.start();
        }
        else{//读列表中的单项
            global.myBaseLibClass.myBaseLib.GoRoot();
            global.myBaseLibClass.myBaseLib.GoNextPath(0);
            // Same path as InitKJ's word grid, so Item is a myListData index.
            global.myBaseLibClass.myBaseLib.GoNextPath(iItem);
            global.myBaseLibClass.myBaseLib.ReadContentToFileByPosition(Item, 2, "/data/data/com.talmevio.englishalphabet/Alphabet/EngAlphabet1.mp3");
        }
        if (global.MusicPlayNameOne!=null){//开始发声，只发音
            global.MusicIntentOne=new Intent();
            global.MusicIntentOne.putExtra("play_mode",Constants.MP3_PLAY_MODE_English_Alphabet_Show);//单个歌曲
            global.MusicIntentOne.setClass(EnglishAlphabetShowActivity.this, MusicServiceOne.class);
            startService(global.MusicIntentOne);
        }
    }
    /**
     * Stops the service only when global.MusicPlayMode is 1, then ends the speaker animation and
     * restores the static speaker image in mode 0.
     */
    private void StopPyMp3(){
        iCurrItem=-1;
        if (global.MusicPlayMode==1){
            stopService(global.MusicIntentOne);
        }

        // A finished animation is left referenced; the next PlayPyMp3 replaces it anyway.
        if (frameAnimation!=null){
            if (frameAnimation.isRunning()){
                frameAnimation.stop();
                frameAnimation=null;
            }
        }
        if (VoiceMode==0){
            kjPhonSpeak.setBackgroundResource(R.drawable.selector_btn_speak1);
        }
    }
    private void EscActivity(){
        // overridePendingTransition is called right after finish() so the custom animation applies
        // to this exit.
        finish();
        //创建切换动画
        overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);

    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the service is stopped as well so playback does
        // not outlive the screen.
        unregisterReceiver(receiverMusic);
        if (global.MusicPlayMode==1){//停止播放
            stopService(global.MusicIntentOne);
        }
        //注销腾讯广告
        if (nativeExpressAdView!=null){
            nativeExpressAdView.destroy();
        }

        super.onDestroy();
    }
}
