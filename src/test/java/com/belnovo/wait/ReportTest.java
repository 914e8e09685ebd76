/*
 * Drives the report flow against the local Parse server. A review is created over REST, the venue
 * screen lists it, and its report button opens ReportActivity, where three bad reasons are refused
 * with their own messages. A save is then made to fail by deleting the session on the server and
 * cutting connectivity. After a fresh login the same reason posts. The Report row and the review's
 * reportUsers are then read back over REST to check both were written.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnovo.wait.ui.activity.EstablishmentActivity;
import com.belnovo.wait.ui.activity.ReportActivity;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Reporting a review from the venue's review list. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Test
    public void reasonIsCheckedThenReportSavedAndIconTurnsRed() throws Exception {
        ParseUser user = TestSupport.signUp("Report Tester");
        String venue = "test-venue-" + System.nanoTime();
        // The review is written with the master key, so it exists before the venue screen loads;
        // its empty reportUsers array is where the final check expects the reporter to be
        // appended.
        String reviewId = TestSupport.parse("POST", "classes/Review", new JSONObject()
                .put("owner", TestSupport.pointer(user.getObjectId())).put("establishmentId", venue).put("comment", "Slow")
                .put("answer", 2).put("isBanned", false).put("reportUsers", new JSONArray())).getString("objectId");

        EstablishmentActivity est = TestSupport.openVenue(venue, "Test venue");
        final LinearLayout reviews = (LinearLayout) est.findViewById(R.id.layout_reviews);
        // The list fills asynchronously; waiting for exactly one row also keeps the later
        // findViewById calls on this review's buttons.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return reviews.getChildCount() == 1;
            }
        });
        reviews.findViewById(R.id.btn_report).performClick();
        final ReportActivity report = TestSupport.follow(est, ReportActivity.class);

        EditText reason = (EditText) report.findViewById(R.id.edt_content);
        // Each reason pairs with the error at the same index: empty, two characters, and 1201 x
        // characters built from a zero-filled char array.
        String[] reasons = {"", "ab", new String(new char[1201]).replace('\0', 'x')};
        int[] errors = {R.string.valid_No_reason, R.string.valid_Invalid_reason_short, R.string.valid_Invalid_reason_long};
        for (int i = 0; i < 3; i++) {
            reason.setText(reasons[i]);
            report.findViewById(R.id.btn_post).performClick();
            assertEquals(report.getString(errors[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }

        // the session has ended on the server and the network drops: the failed save ends the progress
        String sessions = "classes/_Session?where=" + URLEncoder.encode(new JSONObject()
                .put("sessionToken", user.getSessionToken()).toString(), "UTF-8");
        // Finds the session row by its token and deletes it, so the token the app holds no longer
        // works for the next save.
        TestSupport.parse("DELETE", "classes/_Session/" + TestSupport.parse("GET", sessions, null)
                .getJSONArray("results").getJSONObject(0).getString("objectId"), null);
        reason.setText("Offensive words");
        report.findViewById(R.id.btn_post).performClick();
        TestSupport.online(false);
        // Connectivity goes off right after the click, and the wait passes only once the failed
        // save has dismissed the progress dialog.
        TestSupport.idleUntil(() -> !report.dlg_progress.isShowing());
        TestSupport.online(true);
        // A fresh login replaces the deleted session so the retry can save.
        ParseUser.logIn(user.getUsername(), "secret123");

        report.findViewById(R.id.btn_post).performClick();
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Success shows as the report screen finishing and the single row switching to its
                // red report icon.
                return report.isFinishing() && reviews.getChildCount() == 1
                        && reviews.findViewById(R.id.btn_report_red).getVisibility() == View.VISIBLE;
            }
        });

        JSONObject saved = TestSupport.parse("GET", "classes/Report?where=" + URLEncoder.encode(new JSONObject()
                .put("fromUser", TestSupport.pointer(user.getObjectId())).toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
        assertEquals("Offensive words", saved.getString("message"));
        assertEquals(reviewId, saved.getJSONObject("review").getString("objectId"));
        JSONArray reporters = TestSupport.parse("GET", "classes/Review/" + reviewId, null).getJSONArray("reportUsers");
        assertEquals(user.getObjectId(), reporters.getJSONObject(0).getString("objectId"));
    }
}
