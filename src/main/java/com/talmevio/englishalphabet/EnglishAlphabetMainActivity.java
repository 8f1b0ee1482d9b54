/*
 * Shows the alphabet items from the shared data library in a grid of pictures, phonetic and
 * Chinese texts, and plays each item's audio through MusicServiceOne. onCreate builds the list
 * from library records, extracting each picture to a file, and registers a receiver for the
 * service's broadcasts. Tapping a row's speak icon plays that item once, while the title play
 * button plays all items in turn; the receiver advances to the next item whenever the service
 * broadcasts music 1 with this screen's play mode. iPlayMode and iCurrItem are shared by the click
 * handlers, the receiver and the adapter, which animates the speak icon of the current row.
 */
package com.talmevio.englishalphabet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnglishAlphabetMainActivity extends AppCompatActivity {

    Global global;

    ImageView kjPlay;
    ImageView kjMore;
    NoScrollGridView myListBook;
    ListSimpleAdapter myAdapter;

    ViewGroup myBanner;
    long exitTime;

    /**
     * 0 means idle or single-item playback, 1 means sequential playback of every item from the
     * title play button.
     */
    int iPlayMode=0;
    /**
     * Index of the row being played and highlighted; -1 means no row, so no position matches it in
     * getView.
     */
    int iCurrItem;
    /**
     * Number of items read from the library, used to wrap sequential playback back to the first
     * item.
     */
    int iMaxItem;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only lives as long as this
     * activity.
     */
    MyMusicReceiver receiverMusic=null;
    AnimationDrawable frameAnimation=null;
    NativeExpressAD nativeExpressAd;
    NativeExpressADView nativeExpressAdView;
    ArrayList<HashMap<String, Object>> myListData=new ArrayList<HashMap<String,Object>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_alphabet_main);
        global=(Global)this.getApplicationContext();

        iCurrItem=-1;

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setCustomView(R.layout.actionbar_title_english_alphabet_main);
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjPlay=findViewById(R.id.actionbar_title_english_alphabet_main_play);
            kjPlay.setOnClickListener(myClickListener);
            kjMore=findViewById(R.id.actionbar_title_english_alphabet_main_more);
            kjMore.setOnClickListener(myClickListener);
        }


        receiverMusic = new MyMusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talmevio.englishalphabet.musicserviceone");
        // Not exported, so only broadcasts from inside this app with this action reach the
        // receiver.
        registerReceiver(receiverMusic, filter, Context.RECEIVER_NOT_EXPORTED);

        InitKJ();

        myBanner=findViewById(R.id.ads_english_alphabet_main);
        // Fills the banner container with a native express ad, using slot 0.
        global.Tencent_ShowNativeAD(myBanner,nativeExpressAd,nativeExpressAdView,0);

    }


    /**
     * 控件事件
     */
    private View.OnClickListener myClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int id=v.getId();
            if(id==R.id.actionbar_title_english_alphabet_main_more){//更多
                Intent intent = new Intent();
                intent.setClass(EnglishAlphabetMainActivity.this, MoreActivity.class);
                intent.putExtra("mode",0);
                startActivity(intent);
            }
            else if(id==R.id.actionbar_title_english_alphabet_main_play){//播放
                // The same button toggles: while sequential playback runs it stops everything,
                // otherwise it starts from item 0.
                if(iPlayMode==1){
                    StopPyMp3();
                }
                else {
                    iPlayMode=1;
                    kjPlay.setBackgroundResource(R.drawable.selector_title_music_stop);
                    iCurrItem=0;
                    PlayPyMp3(iCurrItem);
                    // Redraws the grid so the row at iCurrItem gets the animated speak icon.
                    myAdapter.notifyDataSetChanged();
                }
            }
            else if(id==R.id.iv_english_alphabet_main_list_speak){
                // Single-item taps are ignored during sequential playback, so they cannot break
                // the running sequence.
                if(iPlayMode==0) {
                    iPlayMode = 0;
                    // The tag is the Integer position set in getView, and an Integer's hashCode is
                    // its value, so a tag of 3 gives item 3.
                    iCurrItem = v.getTag().hashCode();
                    PlayPyMp3(iCurrItem);
                    myAdapter.notifyDataSetChanged();
                }
            }
        }
    };





    private void InitKJ(){
        // Creates the folder that holds the extracted pictures and the audio file before anything
        // is written into it.
        if(!global.fileIsExists("/data/data/com.talmevio.englishalphabet/Alphabet")){
            global.fileMkDir("/data/data/com.talmevio.englishalphabet/Alphabet");
        }
        myListData.clear();
        global.myBaseLibClass.myBaseLib.GoRoot();
        global.myBaseLibClass.myBaseLib.GoNextPath(0);
        int iMaxData=global.myBaseLibClass.myBaseLib.GetMaxItem();
        iMaxItem=iMaxData;
        for(int i=0;i<iMaxData;i++){
            // Each record is reached through GetData(i); fields 0, 3 and 5 hold the texts stored
            // under Eng, Phon and Chi.
            int iPoint=global.myBaseLibClass.myBaseLib.GetData(i);
            String sEng=global.myBaseLibClass.myBaseLib.ReadContentEx(iPoint, 0);
            String sPhon=global.myBaseLibClass.myBaseLib.ReadContentEx(iPoint, 3);
            String sChi=global.myBaseLibClass.myBaseLib.ReadContentEx(iPoint, 5);
            String sPic0="/data/data/com.talmevio.englishalphabet/Alphabet"+"/"+i+".jpg";
            // Field 1 of item i is written to i.jpg, so item 2's picture lands at Alphabet/2.jpg
            // and is read back by the adapter.
            global.myBaseLibClass.myBaseLib.ReadContentToFileByPosition(i, 1, sPic0);
            HashMap<String, Object> mapItem=new HashMap<String, Object>();
            mapItem.put("Eng",sEng);
            mapItem.put("Chi",sChi);
            mapItem.put("Phon",sPhon);
            mapItem.put("PicAddr",sPic0);
            myListData.add(mapItem);
        }
        myListBook=findViewById(R.id.gridview_english_alphabet_main_list_content);
        // Only Phon and Chi are bound by SimpleAdapter; the picture and speak icon are set by hand
        // in getView.
        myAdapter=new ListSimpleAdapter(EnglishAlphabetMainActivity.this, myListData, R.layout.item_list_english_alphabet_main,
                new String[] { "Phon","Chi"}, new int[] { R.id.tv_english_alphabet_main_list_phon,R.id.tv_english_alphabet_main_list_chi});
        myListBook.setAdapter(myAdapter);
        myListBook.setOnItemClickListener(myItemClickListener);
    }
    public class ListSimpleAdapter extends SimpleAdapter {

        private Context myContext;

        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super( context, data, resource, from, to);
            myContext=context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter fills the two text views; the picture and speak state are applied
            // on top for every row shown.
            View view= super.getView(position, convertView, parent);

            ImageView img = view.findViewById(R.id.iv_english_alphabet_main_list_pic);
            // The picture is decoded from its file each time a row is drawn; decodeFile returns
            // null if it cannot read the file, leaving the image empty.
            Bitmap bm = BitmapFactory.decodeFile(myListData.get(position).get("PicAddr").toString());
            img.setImageBitmap(bm);
            img.setScaleType(ImageView.ScaleType.FIT_XY);


            ImageView ivSpeak=view.findViewById(R.id.iv_english_alphabet_main_list_speak);
            if(position==iCurrItem){
                // Only one animation runs at a time: the previous one is stopped before the
                // current row starts its own.
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    frameAnimation.stop();
                    frameAnimation=null;
                }
                ivSpeak.setBackgroundResource(R.drawable.anim_speak_button);
                frameAnimation=(AnimationDrawable)ivSpeak.getBackground();
                //开启动画
                frameAnimation.start();
            }
            else{
                // Recycled views must be reset to the plain icon, or a row that was current would
                // keep the animated background.
                ivSpeak.setBackgroundResource(R.drawable.selector_btn_speak1);
            }
            ivSpeak.setOnClickListener(myClickListener);
            // The position is stored for the click handler, which turns it back into the item
            // index.
            ivSpeak.setTag(position);

            return view;
        }


    }

    private AdapterView.OnItemClickListener myItemClickListener= new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            // Sequential playback is stopped before leaving, so audio and highlight do not
            // continue behind the detail screen.
            if(iPlayMode==1){
                StopPyMp3();
            }
            Intent intent = new Intent();
            intent.setClass(EnglishAlphabetMainActivity.this, EnglishAlphabetShowActivity.class);
            intent.putExtra("position",position);
            startActivity(intent);
        }
    };


    private void PlayPyMp3(int iPosition){
        // A running service is stopped before the same audio file is rewritten and a new service
        // is started.
        if(global.MusicPlayMode==1) {
            stopService(global.MusicIntentOne);
        }
        global.MusicCurrPlayPosition=0;
        global.MusicPlayNameOne[global.MusicCurrPlayPosition]="/data/data/com.talmevio.englishalphabet/Alphabet/EngAlphabet0.mp3";
        global.myBaseLibClass.myBaseLib.GoRoot();
        global.myBaseLibClass.myBaseLib.GoNextPath(0);
        // Field 2 of the chosen item is extracted into the single file EngAlphabet0.mp3,
        // overwriting the previous item's audio.
        global.myBaseLibClass.myBaseLib.ReadContentToFileByPosition(iPosition, 2, "/data/data/com.talmevio.englishalphabet/Alphabet/EngAlphabet0.mp3");
        if(global.MusicPlayNameOne !=null ) {
            global.MusicIntentOne = new Intent();
            // The play mode is what lets the receiver tell this screen's tracks apart from other
            // screens using the same service.
            global.MusicIntentOne.putExtra("play_mode", Constants.MP3_PLAY_MODE_English_Alphabet_Main);
            global.MusicIntentOne.setClass(EnglishAlphabetMainActivity.this, MusicServiceOne.class);
            startService(global.MusicIntentOne);
        }
    }
    private class MyMusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int iMusic = bundle.getInt("music");
            if (iMusic == 0) {

            }
            else if (iMusic == 1) {
                int iMode = bundle.getInt("play_mode");
                // In sequential mode the index wraps: with 5 items, index 4 becomes 5, which is
                // not below iMaxItem, so it goes back to 0.
                if (iMode == Constants.MP3_PLAY_MODE_English_Alphabet_Main) {
                    if(iPlayMode==1){
                        iCurrItem++;
                        if(iCurrItem>=iMaxItem){iCurrItem=0;}
                        PlayPyMp3(iCurrItem);
                        myAdapter.notifyDataSetChanged();
                    }
                    else{
                        // After a single-item play the broadcast resets the mode, the highlight
                        // and the play button.
                        StopPyMp3();
                    }
                }
            }
        }
    }
    private void StopPyMp3(){
        iPlayMode=0;
        // Setting -1 before the redraw clears the highlighted row; the animation is stopped
        // separately because getView only restarts it.
        iCurrItem=-1;
        kjPlay.setBackgroundResource(R.drawable.selector_title_music_play);
        if(global.MusicPlayMode==1) {
            stopService(global.MusicIntentOne);
        }
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
            frameAnimation=null;
        }
        myAdapter.notifyDataSetChanged();
    }

    private void EscActivity(){
        finish();
        overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
            // A second Back within 2000 ms exits: a press at t+1500 closes every activity of the
            // task, while one at t+2500 shows the hint again and restarts the timer.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.str_main_exit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finishAffinity();
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the playback service is also stopped so audio
        // does not outlive the screen.
        unregisterReceiver(receiverMusic);
        if(global.MusicPlayMode==1) {
            stopService(global.MusicIntentOne);
        }
        if(nativeExpressAdView!=null){
            nativeExpressAdView.destroy();
        }
        super.onDestroy();
    }


}
