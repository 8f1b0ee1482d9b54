/*
 * Screen that shows one of two texts, chosen by the int extra mode. A mode of 0, or no extra at
 * all, gives the user agreement; any other value gives the privacy policy. The choice applies to
 * both the custom action bar title and the body.
 */
package com.talmevio.englishalphabet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the user agreement (mode 0) or the privacy policy (mode 1).
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    ImageView kjEsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        int mode = getIntent().getIntExtra("mode", 0);

        //设置自定义ActionBar
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar there is no custom title or close button, but the body text
        // is still set below.
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_privacy_policy);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_privacy_policy_esc);
            kjEsc.setOnClickListener(myClickListener);
            TextView tvName = findViewById(R.id.actionbar_title_privacy_policy_name);
            tvName.setText(mode == 0 ? R.string.str_user_agreement : R.string.str_privacy_policy);
        }

        TextView tvContent = findViewById(R.id.tv_privacy_policy_content);
        tvContent.setText(mode == 0 ? R.string.str_user_agreement_content : R.string.str_privacy_policy_content);
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_privacy_policy_esc) {
                // Finishing plays the back animation pair, which replaces the default exit
                // transition.
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        }
    };
}
