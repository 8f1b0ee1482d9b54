/*
 * Robolectric tests for the About screen. The first reaches About from MoreActivity, checks the
 * version label, and checks that each of two links opens PrivacyPolicyActivity with the matching
 * title and text. The second checks that feedback with no app to handle it shows a toast and
 * leaves the screen open.
 */
package com.talmevio.englishalphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsTheVersionAndOpensTheAgreementAndThePolicy() {
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.settings_rl_about).performClick();
        AboutActivity about = (AboutActivity) startNext(more);
        // The expected label fixes the version name that the build must carry.
        assertEquals("版本号：1.1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        about.findViewById(R.id.rl_about_user_agreement).performClick();
        PrivacyPolicyActivity agreement = (PrivacyPolicyActivity) startNext(about);
        String screen = screen(agreement);
        assertTrue(screen, screen.contains(about.getString(R.string.str_user_agreement_content)));
        assertTrue(screen, screen.contains(about.getString(R.string.str_user_agreement)));

        // The same About instance is reused, and its next started intent is the policy one.
        about.findViewById(R.id.tv_about_privacy_policy).performClick();
        PrivacyPolicyActivity policy = (PrivacyPolicyActivity) startNext(about);
        screen = screen(policy);
        assertTrue(screen, screen.contains(about.getString(R.string.str_privacy_policy_content)));
        assertTrue(screen, screen.contains(about.getString(R.string.str_privacy_policy)));
    }

    @Test
    public void feedbackWithoutAMailAppSaysSoAndStays() {
        AboutActivity about = start(AboutActivity.class);
        // With activity checking on, an intent that no activity resolves fails to start, and the
        // test expects the str_no_market toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        about.findViewById(R.id.rl_about_feedback).performClick();
        assertEquals(about.getString(R.string.str_no_market), ShadowToast.getTextOfLatestToast());
        // The screen must stay open after the failed start.
        assertFalse(about.isFinishing());
    }
}
