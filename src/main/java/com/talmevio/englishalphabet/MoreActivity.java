/*
 * Builds a "more" screen of clickable rows. One group of rows each opens another learning
 * activity; the rest are settings rows for rating, sharing, version update, about and a
 * child-report web page. onCreate looks up every row and gives it the single shared
 * myClickListener, which branches on the clicked view's id. The update row's label and its click
 * behaviour both depend on comparing the installed version with Global.URLVersion, and that result
 * is kept in CheckVersionUpdate for later clicks. A native ad is requested into the ads_more
 * container, and its view is destroyed in onDestroy if one is held.
 */
package com.talmevio.englishalphabet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.learn.EnglishAlphabetLiteActivity;
import com.talmevio.englishalphabet.learn.EnglishHelloChinaMainActivity;
import com.talmevio.englishalphabet.learn.EnglishOral100VideoMainActivity;
import com.talmevio.englishalphabet.learn.EnglishPhoneticLiteActivity;
import com.talmevio.englishalphabet.learn.EnglishReader70PieceMainActivity;
import com.talmevio.englishalphabet.learn.EnglishSongsChildrenMainActivity;
import com.talmevio.englishalphabet.learn.EnglishWriteModelMainActivity;
import com.talmevio.englishalphabet.learn.EnglishWriteStrokesMainActivity;
import com.talmevio.englishalphabet.learn.OxfordPhonicsWorldLiteMainActivity;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

public class MoreActivity extends AppCompatActivity {
    /**
     * Application object, cast from the app context; it supplies the version strings, market
     * navigation and ad loading used here.
     */
    Global global;

    RelativeLayout rlCheckVersionUpdate;
    RelativeLayout rlCommentApp;
    RelativeLayout rlShareApp;
    RelativeLayout rlReward;
    RelativeLayout rlAbout;
    RelativeLayout rlMember;
    RelativeLayout rlChildReport;
    RelativeLayout rlEnglishLearnAlphabet;
    RelativeLayout rlEnglishLearnPhonetic;
    RelativeLayout rlEnglishLearnOxford;
    RelativeLayout rlEnglishReader70Piece;
    RelativeLayout rlEnglishOral100Video;
    RelativeLayout rlEnglishSongsChildren;
    RelativeLayout rlEnglishWriteModel;
    RelativeLayout rlEnglishWriteStrokes;
    RelativeLayout rlEnglishHelloChina;

    /**
     * Starts true and is cleared in onCreate when no newer version applies; the check-update click
     * reads it later.
     */
    Boolean CheckVersionUpdate = true;

    TextView tvVersionUpdate;


    ImageView kjEsc;

 
    /**
     * These handles are passed to the global ad helper; onDestroy destroys nativeExpressAdView
     * only when this field is non-null.
     */
    NativeExpressAD nativeAd;
    NativeExpressADView nativeExpressAdView;
    ViewGroup myBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        // The cast works only when the manifest names Global as the application class; otherwise
        // it throws ClassCastException.
        global = (Global)getApplicationContext();


        // The custom bar holds the back arrow; with no support action bar, kjEsc stays null and
        // the bar shows no back control.
        ActionBar myActionBar = getSupportActionBar();
        if(myActionBar!=null) {
            myActionBar.setCustomView(R.layout.actionbar_title_more);

            myActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            kjEsc = findViewById(R.id.actionbar_title_more_esc);
            kjEsc.setOnClickListener(myClickListener);
        }


        // Every row below is looked up and given the same listener; an id missing from
        // activity_more would make findViewById return null and the next call throw.
        rlEnglishLearnAlphabet = findViewById(R.id.rl_english_learn_alphabet_lite);
        rlEnglishLearnAlphabet.setOnClickListener(myClickListener);

        rlEnglishLearnPhonetic = findViewById(R.id.rl_english_learn_phonetic_lite);
        rlEnglishLearnPhonetic.setOnClickListener(myClickListener);


        rlEnglishLearnOxford = findViewById(R.id.rl_english_learn_oxford);
        rlEnglishLearnOxford.setOnClickListener(myClickListener);

        rlEnglishReader70Piece = findViewById(R.id.rl_english_read_70_piece);
        rlEnglishReader70Piece.setOnClickListener(myClickListener);

        rlEnglishSongsChildren = findViewById(R.id.rl_english_songs_children);
        rlEnglishSongsChildren.setOnClickListener(myClickListener);

        rlEnglishOral100Video = findViewById(R.id.rl_english_oral_100_video);
        rlEnglishOral100Video.setOnClickListener(myClickListener);

        rlEnglishWriteModel = findViewById(R.id.rl_english_write_model);
        rlEnglishWriteModel.setOnClickListener(myClickListener);
        rlEnglishWriteStrokes = findViewById(R.id.rl_english_write_strokes);
        rlEnglishWriteStrokes.setOnClickListener(myClickListener);

        rlEnglishHelloChina = findViewById(R.id.rl_english_hello_china);
        rlEnglishHelloChina.setOnClickListener(myClickListener);


        rlMember = findViewById(R.id.settings_rl_member);
        rlMember.setOnClickListener(myClickListener);

        rlCommentApp = findViewById(R.id.settings_rl_comment_app);
        rlCommentApp.setOnClickListener(myClickListener);

        rlShareApp = findViewById(R.id.settings_rl_share_app);
        rlShareApp.setOnClickListener(myClickListener);

        rlAbout = findViewById(R.id.settings_rl_about);
        rlAbout.setOnClickListener(myClickListener);

        rlReward = findViewById(R.id.settings_rl_reward);
        rlReward.setOnClickListener(myClickListener);
        // The reward row gets the listener but is hidden, so it can't be tapped.
        rlReward.setVisibility(View.GONE);

        rlCheckVersionUpdate = findViewById(R.id.settings_rl_check_update);
        rlCheckVersionUpdate.setOnClickListener(myClickListener);

        tvVersionUpdate = findViewById(R.id.settings_tv_check_update);
        // getVersion may return null, and then a non-null URLVersion counts as different. With
        // URLVersion null the flag becomes false whatever is installed; with installed null and
        // URLVersion "2.1" it stays true.
        String VersionString = global.getVersion();
        // An update is assumed when the online version is known and differs from the installed
        // one. For example, with URLVersion "2.1" and installed "2.0" the label ends in "V2.1" and
        // the row opens the market.
        if((global.URLVersion==null)||((VersionString!= null)&&(VersionString.equals(global.URLVersion))))
            CheckVersionUpdate = false;
        // With an update, the label is the new-version prefix followed by "V" and the online
        // version; otherwise it is the plain string.
        if (CheckVersionUpdate){
            tvVersionUpdate.setText(getString(R.string.str_check_update_new1)+"V"+global.URLVersion);
        } else {
            tvVersionUpdate.setText(R.string.str_check_update_new);
        }

        rlChildReport = findViewById(R.id.settings_rl_child_report);
        rlChildReport.setOnClickListener(myClickListener);

        myBanner = findViewById(R.id.ads_more);

        // Loads a native ad into the ads_more container through Global.
        global.Tencent_ShowNativeAD(myBanner,nativeAd,nativeExpressAdView,2);

    }

    @Override
    protected void onDestroy() {

        // Releases the ad view before the activity is torn down.
        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }


        super.onDestroy();
    }

    /**
     * One listener serves every row: it compares v.getId() with each row id in turn, and an id
     * that matches no branch does nothing.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            int ResId = v.getId();
            if(ResId == R.id.actionbar_title_more_esc){
                finish();
                // Called after finish so the closing screen uses the back animations instead of
                // the default transition.
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            } else if (ResId == R.id.settings_rl_child_report){
                // Opens the child-report address from string resources in whichever app handles
                // ACTION_VIEW; with no such app, startActivity throws ActivityNotFoundException.
                Uri uri = Uri.parse(getString(R.string.str_www_child_reporto));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (ResId == R.id.settings_rl_about){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, AboutActivity.class);
                startActivity(intent);
            } else if ((ResId == R.id.settings_rl_reward)||(ResId == R.id.settings_rl_member)) {

            } else if (ResId == R.id.settings_rl_comment_app){
                // Each settings row passes its own code to GotoMarket: 1 for comment, 2 for share
                // and 0 for update.
                global.GotoMarket(1);
            } else if (ResId == R.id.settings_rl_share_app){
                global.GotoMarket(2);
            } else if (ResId == R.id.settings_rl_check_update){
                // A tap does nothing when CheckVersionUpdate is false, that is, when the versions
                // match or no online version is known.
                if (CheckVersionUpdate)
                    global.GotoMarket(0);
            }else if (ResId == R.id.rl_english_learn_alphabet_lite){
                // Each learning row starts its activity with an explicit class intent and no
                // extras; this screen stays on the back stack below it.
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishAlphabetLiteActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_learn_phonetic_lite){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishPhoneticLiteActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_learn_oxford){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, OxfordPhonicsWorldLiteMainActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_read_70_piece){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishReader70PieceMainActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_songs_children){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishSongsChildrenMainActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_oral_100_video){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishOral100VideoMainActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_write_model){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishWriteModelMainActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_write_strokes){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishWriteStrokesMainActivity.class);
                startActivity(intent);
            }else if (ResId == R.id.rl_english_hello_china){
                Intent intent = new Intent();
                intent.setClass(MoreActivity.this, EnglishHelloChinaMainActivity.class);
                startActivity(intent);
            }



        }
    };
}
