/*
 * Checks the review form reached from the venue screen. Each bad submission shows its validation
 * message. A good one saves and thanks the user, and the venue list then shows the author's name
 * and comment. The saved row is read back over REST by venue id to check its stored answer.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belnovo.wait.ui.activity.EstablishmentActivity;
import com.belnovo.wait.ui.activity.ReviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.util.Arrays;

/** Writing a review from the venue screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Test
    public void ratingAndFeedbackAreCheckedThenReviewSavedAndListed() throws Exception {
        String venue = "test-venue-" + System.nanoTime();
        TestSupport.signUp("Rob Reviewer");
        EstablishmentActivity venueScreen = TestSupport.openVenue(venue, "Review Bistro");
        venueScreen.findViewById(R.id.btn_w).performClick();
        venueScreen.findViewById(R.id.btn_message).performClick();
        // The review screen is started by the venue screen, so it is built from that start intent.
        ReviewActivity review = TestSupport.follow(venueScreen, ReviewActivity.class);
        EditText feedback = (EditText) review.findViewById(R.id.edt_feedback);

        String[] feedbacks = {"Nice", "ab", new String(new char[501]).replace('\0', 'x')};
        int[] errors = {R.string.valid_No_rating, R.string.valid_Invalid_feedback_short, R.string.valid_Invalid_feedback_long};
        // Only the first pass expects the rating error; the second and third passes follow a
        // btn_ok click and reach the feedback length checks, at two characters and at 501.
        for (int i = 0; i < 3; i++) {
            feedback.setText(feedbacks[i]);
            review.findViewById(R.id.btn_submit).performClick();
            assertEquals(review.getString(errors[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            review.findViewById(R.id.btn_ok).performClick();
        }

        feedback.setText("Lovely coffee");
        review.findViewById(R.id.btn_submit).performClick();
        // Saving is asynchronous, so the wait polls until the latest dialog carries the thank-you
        // text.
        TestSupport.idleUntil(() -> review.getString(R.string.thank_leaving_review).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ViewGroup reviews = (ViewGroup) venueScreen.findViewById(R.id.layout_reviews);
        // The list is checked only once the review screen is finishing and exactly one row has
        // appeared.
        TestSupport.idleUntil(() -> review.isFinishing() && reviews.getChildCount() == 1);
        assertEquals(Arrays.asList("Rob Reviewer", "Lovely coffee"), TestSupport.visibleTexts(reviews));

        JSONObject saved = TestSupport.parse("GET", "classes/Review?where=" + URLEncoder.encode(
                new JSONObject().put("establishmentId", venue).toString(), "UTF-8"), null).getJSONArray("results").getJSONObject(0);
        assertEquals(1, saved.getInt("answer"));
    }
}
