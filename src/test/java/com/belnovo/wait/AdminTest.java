/*
 * Robolectric tests that drive the admin screens against a server reached through
 * TestSupport.parse. Before each test, a user with type 200 is created with a unique tag from
 * System.nanoTime and logged in, so records from different runs don't collide and searches can
 * filter by the tag. Tests seed data with REST calls, build activities and click views. They then
 * use TestSupport.idleUntil to wait until the asynchronous server replies reach the UI before
 * asserting on rows, toasts or stored records.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.wait.listener.ObjectListListener;
import com.belnovo.wait.model.ReviewModel;
import com.belnovo.wait.ui.activity.AdminEditProfileActivity;
import com.belnovo.wait.ui.activity.AdminMainActivity;
import com.belnovo.wait.ui.activity.AdminProfileActivity;
import com.belnovo.wait.ui.activity.AdminReportActivity;
import com.belnovo.wait.ui.activity.AdminReviewsActivity;
import com.belnovo.wait.ui.activity.AdminSettingsActivity;
import com.belnovo.wait.ui.activity.AdminUsersActivity;
import com.belnovo.wait.ui.activity.LoginActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The admin's home, users, profile (ban / unban), reported reviews and settings. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * Suffix for every login, name and venue id created here; searching by it keeps rows from
     * other runs out of the lists.
     */
    final String tag = "adm" + System.nanoTime();

    @Before
    public void logInAdmin() throws Exception {
        user("boss" + tag, "Boss", false, 200);
        // Every seeded account has the password pass1234 from user(). Logging in makes the admin
        // ParseUser.getCurrentUser for every screen.
        ParseUser.logIn("boss" + tag + "@test.local", "pass1234");
    }

    @Test
    public void homeOpensUsersReviewsAndSettings() {
        AdminMainActivity home = Robolectric.buildActivity(AdminMainActivity.class).setup().get();
        // items[i] must open screens[i]. getNextStartedActivity takes each started intent in turn,
        // so each click is checked against the activity it started.
        int[] items = {R.id.layout_admin_users, R.id.layout_admin_reviews, R.id.layout_admin_settings};
        Class<?>[] screens = {AdminUsersActivity.class, AdminReviewsActivity.class, AdminSettingsActivity.class};
        for (int i = 0; i < 3; i++) {
            home.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void usersTabsSearchAndProfile() throws Exception {
        String ann = user(tag + "ann", tag + "ann", false, 0);
        user(tag + "bob", tag + "bob", true, 0);
        // a Facebook login left before SignUp4: a user without fullName matches no search
        TestSupport.parse("POST", "users", new JSONObject().put("authData", new JSONObject()
                .put("facebook", new JSONObject().put("id", "fb" + tag).put("access_token", "tok" + tag))));
        AdminUsersActivity screen = Robolectric.buildActivity(AdminUsersActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_search)).setText(tag);
        // The first list and the All tab both show only ann, so the banned bob appears only under
        // the Banned tab.
        expectRows(screen.list_users, R.id.txt_username, tag + "ann");
        screen.findViewById(R.id.txt_banned).performClick();
        expectRows(screen.list_users, R.id.txt_username, tag + "bob");
        screen.findViewById(R.id.txt_all).performClick();
        expectRows(screen.list_users, R.id.txt_username, tag + "ann");

        // The profile gets its user through the static AdminProfileActivity.mUser, which the next
        // assertion reads.
        row(screen.list_users, 0).findViewById(R.id.layout_container).performClick();
        AdminProfileActivity profile = TestSupport.follow(screen, AdminProfileActivity.class);
        assertEquals(ann, AdminProfileActivity.mUser.getObjectId());
        assertEquals(tag + "ann@test.local", text(profile, R.id.edt_email));
    }

    @Test
    public void banPushesToTheUsersDeviceAndUnbanLiftsIt() throws Exception {
        String id = user(tag + "cid", "Cid", false, 0);
        // Ties a device token to cid through an installation, so the ban push has a device to
        // target.
        TestSupport.parse("POST", "installations", new JSONObject().put("installationId", java.util.UUID.randomUUID())
                .put("deviceToken", "tok" + tag).put("deviceType", "android").put("user", pointer(id)));
        // The profile reads its user from the static field, so the field has to be set before the
        // activity is built.
        AdminProfileActivity.mUser = ParseUser.getQuery().get(id);
        AdminProfileActivity profile = Robolectric.buildActivity(AdminProfileActivity.class).setup().get();
        assertEquals(tag + "cid@test.local", text(profile, R.id.edt_email));
        // The password field shows pass1234, the value user() stores in both password fields.
        assertEquals("pass1234", text(profile, R.id.edt_password));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_unban).getVisibility());
        profile.findViewById(R.id.btn_ban).performClick();
        finished(profile);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.parse("GET", "users/" + id, null).getBoolean("isBanned"));
        // Pushes sent by the server are read back from this file. [^\n]* requires the ban message
        // and cid's device token on the same line, while (?s) lets the match span other lines.
        final File pushes = new File("server/data/pushes.jsonl");
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return pushes.exists() && new String(Files.readAllBytes(pushes.toPath()), "UTF-8")
                        .matches("(?s).*Your account has been banned[^\n]*tok" + tag + ".*");
            }
        });

        // Reloaded so that mUser carries the stored isBanned value before the second profile is
        // built.
        AdminProfileActivity.mUser = ParseUser.getQuery().get(id);
        profile = Robolectric.buildActivity(AdminProfileActivity.class).setup().get();
        assertEquals(View.GONE, profile.findViewById(R.id.btn_ban).getVisibility());
        profile.findViewById(R.id.btn_unban).performClick();
        finished(profile);
        assertFalse(TestSupport.parse("GET", "users/" + id, null).getBoolean("isBanned"));
    }

    @Test
    public void reportsSearchDeleteReportBanUserBanReview() throws Exception {
        String own = user(tag + "own", tag + "own", false, 0);
        String rep = user(tag + "rep", tag + "rep", false, 0), sec = user(tag + "sec", tag + "sec", false, 0);
        // The review lists both reporters in reportUsers; after one report is deleted, the test
        // checks that only the other reporter is left.
        String review = TestSupport.parse("POST", "classes/Review", new JSONObject().put("owner", pointer(own))
                .put("establishmentId", tag).put("comment", "Slow").put("answer", 2).put("isBanned", false)
                .put("reportUsers", new JSONArray().put(pointer(rep)).put(pointer(sec)))).getString("objectId");
        // Two reports on the same review, created first by rep and then by sec.
        String first = report(rep, own, review, "Spam"), second = report(sec, own, review, "Rude");
        AdminReviewsActivity screen = Robolectric.buildActivity(AdminReviewsActivity.class).setup().get();
        EditText search = (EditText) screen.findViewById(R.id.edt_search);
        search.setText(tag + "own");
        // A search by the owner lists both reports, with sec's, created second, first; a search by
        // a reporter lists only that reporter's report.
        expectRows(screen.list_reviews, R.id.txt_review, tag + "sec Review by", tag + "rep Review by");
        search.setText(tag + "rep");
        expectRows(screen.list_reviews, R.id.txt_review, tag + "rep Review by");

        // open takes row 0, which is rep's report here.
        AdminReportActivity report = open(screen);
        assertEquals(Arrays.asList("Slow", "Spam", tag + "rep"), Arrays.asList(text(report, R.id.txt_feedback),
                text(report, R.id.txt_reason), text(report, R.id.txt_username)));
        report.findViewById(R.id.btn_delete).performClick();
        finished(report);
        // A GET on a deleted object returns an error body with a code field, so has("code")
        // confirms the deletion.
        assertTrue(TestSupport.parse("GET", "classes/Report/" + first, null).has("code"));
        JSONArray reporters = TestSupport.parse("GET", "classes/Review/" + review, null).getJSONArray("reportUsers");
        assertEquals(1, reporters.length());
        assertEquals(sec, reporters.getJSONObject(0).getString("objectId"));
        // Deleting a report leaves the review in the venue's list.
        assertEquals(1, reviews(tag));

        search.setText(tag + "own");
        expectRows(screen.list_reviews, R.id.txt_review, tag + "sec Review by");
        report = open(screen);
        // Ban user bans the review's owner, not the reporter.
        report.findViewById(R.id.btn_ban_user).performClick();
        finished(report);
        assertTrue(TestSupport.parse("GET", "users/" + own, null).getBoolean("isBanned"));

        report = open(screen);
        // Ban review removes it from GetReviewList and deletes the report that was left.
        report.findViewById(R.id.btn_ban_review).performClick();
        finished(report);
        assertEquals(0, reviews(tag));
        assertTrue(TestSupport.parse("GET", "classes/Report/" + second, null).has("code"));
    }

    @Test
    public void failedReportChangesShowTheErrorAndEndTheProgress() throws Exception {
        String own = user(tag + "own", tag + "own", false, 0), rep = user(tag + "rep", tag + "rep", false, 0);
        String review = TestSupport.parse("POST", "classes/Review", new JSONObject().put("owner", pointer(own))
                .put("establishmentId", tag).put("comment", "Slow").put("answer", 2).put("isBanned", false)
                .put("reportUsers", new JSONArray().put(pointer(rep)))).getString("objectId");
        String first = report(rep, own, review, "Spam");
        AdminReviewsActivity screen = Robolectric.buildActivity(AdminReviewsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edt_search)).setText(tag + "rep");
        expectRows(screen.list_reviews, R.id.txt_review, tag + "rep Review by");
        AdminReportActivity report = open(screen);

        // the report was deleted meanwhile: deleting it fails, and the screen says so
        TestSupport.parse("DELETE", "classes/Report/" + first, null);
        report.findViewById(R.id.btn_delete).performClick();
        // Waits for the progress dialog to close, which ends the request whether it succeeds or
        // fails.
        TestSupport.idleUntil(() -> !report.dlg_progress.isShowing());
        // The toast carries the server's error message, and the screen stays open.
        assertEquals("Object not found.", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        // the review too, and the network drops while it is saved: the progress ends all the same
        TestSupport.parse("DELETE", "classes/Review/" + review, null);
        for (int button : new int[]{R.id.btn_delete, R.id.btn_ban_review}) {
            report.findViewById(button).performClick();
            // The network goes off only after the click. online(true) turns it back on for the
            // next button and for later tests.
            TestSupport.online(false);
            TestSupport.idleUntil(() -> !report.dlg_progress.isShowing());
            TestSupport.online(true);
        }
        assertFalse(report.isFinishing());
    }

    @Test
    public void settingsEditProfileAndSignOut() throws Exception {
        // Kept so the test can check afterwards that sign-out removed this session on the server.
        String session = ParseUser.getCurrentUser().getSessionToken();
        AdminSettingsActivity settings = Robolectric.buildActivity(AdminSettingsActivity.class).setup().get();
        settings.findViewById(R.id.layout_edit_profile).performClick();
        AdminEditProfileActivity edit = TestSupport.follow(settings, AdminEditProfileActivity.class);
        assertEquals("boss" + tag + "@test.local", text(edit, R.id.edt_email));

        settings.findViewById(R.id.layout_sign_out).performClick();
        // Sign-out asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finished(settings);
        assertNull(ParseUser.getCurrentUser());
        // The where clause is URL-encoded JSON, as REST queries take it; no _Session row with the
        // old token may remain.
        String where = java.net.URLEncoder.encode(new JSONObject().put("sessionToken", session).toString(), "UTF-8");
        assertEquals(0, TestSupport.parse("GET", "classes/_Session?where=" + where, null).getJSONArray("results").length());
        // After sign-out the settings screen has started LoginActivity.
        TestSupport.follow(settings, LoginActivity.class);
    }

    static String user(String login, String name, boolean banned, int type) throws Exception {
        return TestSupport.parse("POST", "users", new JSONObject().put("username", login + "@test.local")
                .put("email", login + "@test.local").put("password", "pass1234").put("previewPassword", "pass1234")
                .put("fullName", name).put("isBanned", banned).put("type", type)).getString("objectId");
    }

    static String report(String from, String about, String review, String message) throws Exception {
        return TestSupport.parse("POST", "classes/Report", new JSONObject().put("fromUser", pointer(from))
                .put("forUser", pointer(about)).put("message", message)
                .put("review", new JSONObject().put("__type", "Pointer").put("className", "Review").put("objectId", review)))
                .getString("objectId");
    }

    /**
     * A REST pointer to a _User row, the form the seeded relational fields use.
     */
    static JSONObject pointer(String userId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until finish has been called on the activity.
     */
    static void finished(final Activity activity) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Clicks row 0 of the reviews list and returns the AdminReportActivity that the click started.
     */
    static AdminReportActivity open(AdminReviewsActivity screen) {
        row(screen.list_reviews, 0).findViewById(R.id.layout_container).performClick();
        return TestSupport.follow(screen, AdminReportActivity.class);
    }

    /** The venue's reviews as ReviewModel.GetReviewList gives them. */
    static int reviews(String venue) throws Exception {
        // Holds the callback's list; the wait below ends once done has run.
        final List<List<ParseObject>> answer = new ArrayList<>();
        ReviewModel.GetReviewList(venue, new ObjectListListener() {
            public void done(List<ParseObject> list, String error) {
                answer.add(list);
            }
        });
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !answer.isEmpty();
            }
        });
        return answer.get(0).size();
    }

    static View row(ListView list, int position) {
        // Builds a new row view from the adapter instead of reading the ListView's children, so
        // rows that are off-screen or not yet laid out can still be checked.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // A hidden list counts as having no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Idles until the list shows these rows; the server answers a refresh after a while. */
    static void expectRows(final ListView list, final int textId, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        try {
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list, textId).equals(want);
                }
            });
        } catch (AssertionError e) {
            // If the wait runs out, this repeats the comparison so that the failure shows both the
            // expected and the actual rows.
            assertEquals(want, rows(list, textId));
        }
    }
}
