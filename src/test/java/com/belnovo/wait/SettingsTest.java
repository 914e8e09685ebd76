/*
 * Walks the settings screen item by item. Rating opens a store page for the app's package, and
 * feedback starts a chooser around a mail intent. Three rows each open AboutActivity with their
 * own text. Sign-out, after confirmation, clears the local user, removes the session on the server
 * and starts the login screen.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.belnovo.wait.ui.activity.AboutActivity;
import com.belnovo.wait.ui.activity.LoginActivity;
import com.belnovo.wait.ui.activity.SettingsActivity;
import com.belnovo.wait.ui.dialog.RateAppDialog;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rate the app, send feedback, the about / privacy / terms pages, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsRateFeedbackPagesAndSignOut() throws Exception {
        String token = TestSupport.signUp("Settings Tester").getSessionToken();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.layout_rate_app).performClick();
        // RateAppDialog is an activity here, started by settings and built from that intent.
        RateAppDialog rate = TestSupport.follow(settings, RateAppDialog.class);
        rate.findViewById(R.id.txt_rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.belnovo.wait"));

        settings.findViewById(R.id.layout_send_feedback).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The chooser carries the actual mail intent in EXTRA_INTENT, so its action and data are
        // checked there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());

        // Each pair is the row to click and the string AboutActivity should then show.
        int[][] pages = {{R.id.layout_privacy_policy, R.string.about_privacy_text},
                {R.id.layout_terms_conditions, R.string.about_terms_text}, {R.id.layout_about_app, R.string.about_app_text}};
        for (int[] page : pages) {
            settings.findViewById(page[0]).performClick();
            AboutActivity about = TestSupport.follow(settings, AboutActivity.class);
            assertEquals(settings.getString(page[1]), ((TextView) about.findViewById(R.id.txt_content)).getText().toString());
        }

        settings.findViewById(R.id.layout_sign_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Sign-out finishes asynchronously; the local and server sides are checked only after the
        // screen finishes.
        TestSupport.idleUntil(() -> settings.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        // The server is asked for sessions with the old token and must return none.
        assertEquals(0, TestSupport.parse("GET", "sessions?where=" + new JSONObject().put("sessionToken", token), null)
                .getJSONArray("results").length());
        TestSupport.follow(settings, LoginActivity.class);
    }
}
