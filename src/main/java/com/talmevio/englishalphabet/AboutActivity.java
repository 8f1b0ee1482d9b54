/*
 * Builds the About screen, which shows the version name from the application object and turns each
 * row or text link into an action. One click listener serves every view and branches on view id.
 * Rows open web pages with ACTION_VIEW, the feedback row sends a SENDTO intent, and the agreement
 * and privacy entries start PrivacyPolicyActivity with a mode extra. The listener field is set
 * when the object is constructed, so it already exists when onCreate hands it to the views.
 */
package com.talmevio.englishalphabet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    Global global;
    RelativeLayout rlMywww, rlFeedback, rlUserAgreement, rlPrivacyPolicy, rlChildReport;
    TextView tvUserAgreement, tvPrivacyPolicy, tvVersion;
    ImageView kjEsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        //设置自定义ActionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar; then the custom title
        // is never set up and kjEsc stays null.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_about);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_about_esc);
            kjEsc.setOnClickListener(myClickListener);
        }
        //获取自定义类成员
        global = (Global)getApplicationContext();

        //获取版本名称:
        tvVersion = findViewById(R.id.tv_about_version);
        String versionName = global.getVersion();
        // A null version shows a fixed not-found text; otherwise the label string is put in front,
        // so 1.1.0 becomes the label followed by 1.1.0.
        if (versionName == null)
            versionName = getString(R.string.str_can_not_find_version_name);
        else
            versionName = getString(R.string.str_version_name) + versionName;
        tvVersion.setText(versionName);

        //获取其它组件:
        rlMywww = findViewById(R.id.rl_about_www);
        rlMywww.setOnClickListener(myClickListener);
        rlFeedback = findViewById(R.id.rl_about_feedback);
        rlFeedback.setOnClickListener(myClickListener);

        rlUserAgreement = findViewById(R.id.rl_about_user_agreement);
        rlUserAgreement.setOnClickListener(myClickListener);
        rlPrivacyPolicy = findViewById(R.id.rl_about_privacy_policy);
        rlPrivacyPolicy.setOnClickListener(myClickListener);

        tvUserAgreement = findViewById(R.id.tv_about_user_agreement);
        tvUserAgreement.setOnClickListener(myClickListener);
        // setFlags replaces the whole flag set and so clears anti-aliasing; setAntiAlias must come
        // after it, or the text is drawn jagged.
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvUserAgreement.getPaint().setAntiAlias(true);  //抗锯齿
        tvPrivacyPolicy = findViewById(R.id.tv_about_privacy_policy);
        tvPrivacyPolicy.setOnClickListener(myClickListener);
        tvPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvPrivacyPolicy.getPaint().setAntiAlias(true);  //抗锯齿

        rlChildReport = findViewById(R.id.rl_about_child_report);
        rlChildReport.setOnClickListener(myClickListener);
    }

    /**
     * Each branch compares the view id, so a new clickable view needs both its setOnClickListener
     * call in onCreate and its own branch here.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_about_esc) {
                finish();
                // Called after finish so the closing screen uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            } else if (v.getId() == R.id.rl_about_www) {
                Uri uri = Uri.parse(getString(R.string.str_www_no));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_about_feedback) {
                Uri uri = Uri.parse(getString(R.string.str_email_no));
                // When no installed app accepts SENDTO, startActivity throws and the toast is
                // shown instead of the activity crashing.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {  //没有邮件应用
                    Toast.makeText(AboutActivity.this, R.string.str_no_market, Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == R.id.rl_about_user_agreement) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, PrivacyPolicyActivity.class);
                // Mode 0 is sent for the user agreement and 1 for the privacy policy; each row and
                // its underlined text view take the same path, so both of a pair must keep the
                // same value.
                intent.putExtra("mode", 0);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_about_privacy_policy) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_about_user_agreement) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("mode", 0);
                startActivity(intent);
            } else if (v.getId() == R.id.tv_about_privacy_policy) {
                Intent intent = new Intent();
                intent.setClass(AboutActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
            } else if (v.getId() == R.id.rl_about_child_report) {
                // Opens the page named by this string resource in whatever app handles ACTION_VIEW
                // for it.
                Uri uri = Uri.parse(getString(R.string.str_www_child_reporto));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    };
}
