/*
 * Checks that a logged-out user gets SignInDialog instead of the screen asked for. This is checked
 * from the main screen's settings button and from the venue screen's btn_time and btn_message. In
 * the prompt, yes closes it and opens the login screen, while cancel closes it and starts nothing.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.belnovo.wait.ui.activity.EstablishmentActivity;
import com.belnovo.wait.ui.activity.LoginActivity;
import com.belnovo.wait.ui.activity.MainActivity;
import com.belnovo.wait.ui.dialog.SignInDialog;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A guest gets the sign-in prompt. */
@RunWith(RobolectricTestRunner.class)
public class SignInPromptTest {
    private static Intent nextPrompt() {
        // Reads the application's queue of started activities rather than one activity's, and
        // fails unless the next entry is SignInDialog.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignInDialog.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void guestSettingsOpensThePromptWhoseYesOpensLoginAndCancelCloses() {
        ParseUser.logOut();
        TestSupport.useLocalFoursquare();
        // MainActivity is given location permission and the local venue endpoints before it is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        Intent prompt = nextPrompt();

        SignInDialog yes = Robolectric.buildActivity(SignInDialog.class, prompt).setup().get();
        yes.findViewById(R.id.txt_yes).performClick();
        assertTrue(yes.isFinishing());
        TestSupport.follow(yes, LoginActivity.class);

        // The same prompt intent builds a second dialog, so cancel is tried on a fresh instance.
        SignInDialog cancel = Robolectric.buildActivity(SignInDialog.class, prompt).setup().get();
        cancel.findViewById(R.id.txt_cancel).performClick();
        assertTrue(cancel.isFinishing());
        assertNull(shadowOf(cancel).getNextStartedActivity());
    }

    @Test
    public void guestCheckInAndReviewOpenThePrompt() {
        ParseUser.logOut();
        EstablishmentActivity venue = TestSupport.openVenue("test-venue", "Test venue");
        venue.findViewById(R.id.btn_time).performClick();
        nextPrompt();
        venue.findViewById(R.id.btn_message).performClick();
        nextPrompt();
    }
}
