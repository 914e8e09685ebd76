/*
 * Runs the wait report end to end against the Parse server. A signed-in user opens a new venue,
 * goes on to the check-in screen and reports times through WaitDialog. The result is expected on
 * both screens, in the REVIEW_ESTABLISHMENT preference, as a started ReviewService and, for a
 * rising time, as a line in the server's push log. The second test gives ReviewService a stored
 * reminder due in the future, then one due in the past, and expects exactly one notification and
 * an emptied preference.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovo.wait.service.ReviewService;
import com.belnovo.wait.ui.activity.CheckActivity;
import com.belnovo.wait.ui.activity.EstablishmentActivity;
import com.belnovo.wait.ui.dialog.WaitDialog;
import com.belnovo.wait.utils.DateTimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/** Reporting a wait from the venue's check-in screen, and the review reminder. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Assumes the id names a TextView on that screen, so a wrong id fails with a cast error.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Rereads the whole push log on each call, one record per line, and keeps only lines naming
     * the token, so pushes for other devices or earlier runs are not counted.
     */
    private static List<String> pushes(String token) throws Exception {
        return Files.readAllLines(Paths.get("server/data/pushes.jsonl")).stream().filter(l -> l.contains(token)).collect(Collectors.toList());
    }

    /** Opens WaitDialog from the check-in screen, picks item (-1: none), taps Update. */
    private WaitDialog report(CheckActivity check, int item) {
        // The down button is expected to start WaitDialog, which is built from that recorded
        // intent so it gets the extras CheckActivity passed.
        check.findViewById(R.id.btn_down).performClick();
        WaitDialog dialog = Robolectric.buildActivity(WaitDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Picks from the time list by index; the test expects index 29 to read 30 minutes and
        // index 9 to read 10 minutes.
        if (item >= 0) {
            dialog.findViewById(R.id.txt_time).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        }
        dialog.findViewById(R.id.btn_update).performClick();
        return dialog;
    }

    @Test
    public void reportedWaitIsSavedShownPushedWhenUpAndReviewScheduled() throws Exception {
        // nanoTime makes a new venue so no wait, review or driver from an earlier run matches it,
        // and the token is derived from it.
        String venue = "test-venue-" + System.nanoTime(), token = "tok-" + venue;
        TestSupport.signUp("Carl Checker");
        // The driver is tied to the venue by establishmentId, and their installation carries the
        // token, so the venue's push can be found in the log by that token.
        JSONObject driver = TestSupport.newUser("Dora Driver", new JSONObject().put("establishmentId", venue));
        TestSupport.parse("POST", "installations", new JSONObject().put("installationId", UUID.randomUUID().toString())
                .put("deviceToken", token).put("deviceType", "android").put("user", TestSupport.pointer(driver.getString("objectId"))));
        EstablishmentActivity venueScreen = TestSupport.openVenue(venue, "Corner Cafe");
        // btn_w opens the floating menu, and btn_time then leads to the check-in screen.
        venueScreen.findViewById(R.id.btn_w).performClick();
        venueScreen.findViewById(R.id.btn_time).performClick();
        CheckActivity check = TestSupport.follow(venueScreen, CheckActivity.class);

        report(check, -1);
        // With nothing picked, Update shows the no-time alert instead of saving.
        assertEquals(check.getString(R.string.valid_No_time), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        WaitDialog first = report(check, 29);
        TestSupport.idleUntil(() -> first.isFinishing());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("30 minutes", text(check, R.id.txt_time));
        ViewGroup waits = (ViewGroup) venueScreen.findViewById(R.id.layout_wait);
        // The venue screen refreshes its wait list on its own, so the test polls until the one row
        // appears.
        TestSupport.idleUntil(() -> waits.getChildCount() == 1);
        assertEquals(Arrays.asList("Carl Checker", "30 minutes"), TestSupport.visibleTexts(waits));
        assertEquals("30 minutes", text(venueScreen, R.id.txt_time));

        // The value holds id, name and due time joined by commas; splitting it this way works here
        // only because Corner Cafe has no comma.
        String[] review = AppPreference.getStr("REVIEW_ESTABLISHMENT", "").split(",");
        assertEquals(venue + ",Corner Cafe", review[0] + "," + review[1]);
        assertTrue(DateTimeUtils.stringToDate(review[2], DateTimeUtils.DATE_TIME_STRING_FORMAT).getTime() > System.currentTimeMillis());
        assertEquals(ReviewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The push passes through the server, so the log is polled until exactly one line for the
        // token exists.
        TestSupport.idleUntil(() -> pushes(token).size() == 1);
        assertTrue(pushes(token).get(0).contains("went up to 30 minutes"));

        // A lower time is saved and shown, no push.
        WaitDialog second = report(check, 9);
        TestSupport.idleUntil(() -> second.isFinishing());
        assertEquals("10 minutes", text(check, R.id.txt_time));
        // Any push would arrive asynchronously, so the pause gives it time to show before the
        // count is checked to still be one.
        Thread.sleep(3000);
        assertEquals(1, pushes(token).size());
    }

    @Test
    public void reviewReminderIsPostedOnceItsTimeHasCome() throws Exception {
        TestSupport.signUp("Rita Reminder");
        // The name itself holds a comma, and the expected message later shows all of it, so the
        // service has to take the id from the first field and the time from the last; a far future
        // time must post nothing.
        AppPreference.setStr("REVIEW_ESTABLISHMENT", "v1,Joe's, Bar,2999-01-01 10:00");
        ServiceController<ReviewService> service = Robolectric.buildService(ReviewService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        AppPreference.setStr("REVIEW_ESTABLISHMENT", "v1,Joe's, Bar,2000-01-01 10:00");
        // Moving the looper clock on by a minute lets the service check again, now with a past
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.msg_review_reminder, "Joe's, Bar"), posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Once posted, the reminder is emptied, so it fires only once.
        assertEquals("", AppPreference.getStr("REVIEW_ESTABLISHMENT", null));
        service.destroy();
    }
}
