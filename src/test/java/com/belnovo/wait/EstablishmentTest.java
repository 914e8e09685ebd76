/*
 * Seeds the Parse server with two waits and two reviews for a new venue, one of each from the
 * signed-in user and one of each from another user, then reads the venue screen. The header shows
 * the newest wait, both lists run newest first, and the review the user already reported shows the
 * red report button. The floating menu opens and closes. The tutorial shows on the first visit and
 * stays hidden on the next.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovo.wait.ui.activity.EstablishmentActivity;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The venue screen with its wait reports, reviews, floating menu and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class EstablishmentTest {
    /**
     * Every seeded object gets an owner pointer and the venue id, which is what ties it to this
     * venue's screen.
     */
    private static void post(String cls, JSONObject owner, String venue, JSONObject body) throws Exception {
        TestSupport.parse("POST", "classes/" + cls, body.put("owner", owner).put("establishmentId", venue));
    }

    @Test
    public void showsWaitsNewestFirstReviewsWithReportStateMenuAndTutorialOnce() throws Exception {
        // A new venue id keeps objects from earlier runs out of the lists.
        String venue = "test-venue-" + System.nanoTime();
        ParseUser me = TestSupport.signUp("Nina Newer");
        JSONObject other = TestSupport.pointer(TestSupport.newUser("Olga Older", new JSONObject()).getString("objectId"));
        JSONObject mine = TestSupport.pointer(me.getObjectId());
        // Olga's wait is created first and Nina's second, so newest first puts Nina's 25 on top
        // although 50 is larger.
        post("Wait", other, venue, new JSONObject().put("waitTime", 50));
        post("Wait", mine, venue, new JSONObject().put("waitTime", 25));
        // A reportUsers array holding the signed-in user marks this review as already reported by
        // them.
        post("Review", other, venue, new JSONObject().put("comment", "Reported").put("isBanned", false)
                .put("reportUsers", new JSONArray().put(mine)));
        post("Review", mine, venue, new JSONObject().put("comment", "Quick").put("isBanned", false)
                .put("reportUsers", new JSONArray()));

        EstablishmentActivity screen = TestSupport.openVenue(venue, "Test Diner");
        View tutorial1 = screen.findViewById(R.id.layout_tutorial1), tutorial2 = screen.findViewById(R.id.layout_tutorial2);
        assertEquals(View.VISIBLE, tutorial1.getVisibility());
        ViewGroup reviews = (ViewGroup) screen.findViewById(R.id.layout_reviews);
        // Reviews load asynchronously, and two rows mean they have arrived.
        TestSupport.idleUntil(() -> reviews.getChildCount() == 2);

        // The header takes the newest report, 25, not the largest, 50.
        assertEquals("25 minutes", ((TextView) screen.findViewById(R.id.txt_time)).getText().toString());
        assertTrue(TestSupport.visibleTexts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Test Diner", "1 Test Street")));
        assertEquals(Arrays.asList("Nina Newer", "25 minutes", "Olga Older", "50 minutes"),
                TestSupport.visibleTexts(screen.findViewById(R.id.layout_wait)));
        assertEquals(Arrays.asList("Nina Newer", "Quick", "Olga Older", "Reported"), TestSupport.visibleTexts(reviews));
        // Row 0 is Nina's unreported review and row 1 is Olga's reported one, so only row 1 shows
        // the red button and only row 0 the plain one.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 1, reviews.getChildAt(i).findViewById(R.id.btn_report_red).isShown());
            assertEquals(i == 0, reviews.getChildAt(i).findViewById(R.id.btn_report).isShown());
        }

        View w = screen.findViewById(R.id.btn_w), menu = screen.findViewById(R.id.layout_floating);
        // Opening the menu hides btn_w, and btn_close brings back the button and hides the menu
        // again.
        w.performClick();
        assertEquals(View.GONE, w.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        screen.findViewById(R.id.btn_close).performClick();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        // image_w moves the tutorial from its first layer to its second, and image_close ends it.
        screen.findViewById(R.id.image_w).performClick();
        assertEquals(View.GONE, tutorial1.getVisibility());
        assertEquals(View.VISIBLE, tutorial2.getVisibility());
        screen.findViewById(R.id.image_close).performClick();
        assertEquals(View.GONE, tutorial2.getVisibility());
        // A new screen for the same venue must show neither layer, so the tutorial state has to
        // outlive the screen.
        screen = TestSupport.openVenue(venue, "Test Diner");
        assertFalse(screen.findViewById(R.id.layout_tutorial1).isShown() || screen.findViewById(R.id.layout_tutorial2).isShown());
    }
}
