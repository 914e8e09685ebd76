/*
 * Checks the edit-profile form reached from both settings screens: every invalid row must raise
 * its own alert, and a valid change must let the user log in with the new email and password, with
 * no plain password left on the server or device. open builds a settings screen and follows its
 * edit-profile row; fill types the three fields and taps Save.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.belnovo.wait.ui.activity.AdminEditProfileActivity;
import com.belnovo.wait.ui.activity.AdminSettingsActivity;
import com.belnovo.wait.ui.activity.SettingsActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Edit profile (email and password) from the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Works for any settings activity whose layout has layout_edit_profile; follow expects the
     * click to start AdminEditProfileActivity.
     */
    private static AdminEditProfileActivity open(Class<? extends Activity> from) {
        Activity settings = Robolectric.buildActivity(from).setup().get();
        settings.findViewById(R.id.layout_edit_profile).performClick();
        return TestSupport.follow(settings, AdminEditProfileActivity.class);
    }

    /**
     * texts needs at least three entries, in the order email, password, confirmation.
     */
    private static void fill(AdminEditProfileActivity edit, String... texts) {
        int[] ids = {R.id.edt_email, R.id.edt_password, R.id.edt_confirm_password};
        for (int i = 0; i < ids.length; i++)
            ((EditText) edit.findViewById(ids[i])).setText(texts[i]);
        edit.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void eachRuleShowsItsMessage() {
        AdminEditProfileActivity edit = open(AdminSettingsActivity.class);
        String ok = "ok@test.local";
        // Each row passes the rules before it and breaks the next: Ab1 has 3 characters and the
        // long one 21, then come a password with no upper case letter, one with no lower case
        // letter, one with no digit, a missing confirmation and a mismatched one.
        String[][] cases = {{"", "", ""}, {"bad", "", ""}, {ok, "", ""}, {ok, "Ab1", ""},
                {ok, "Abcdefghij1234567890X", ""}, {ok, "abcdef1", ""}, {ok, "ABCDEF1", ""}, {ok, "Abcdefg", ""},
                {ok, "Abcdef1", ""}, {ok, "Abcdef1", "Abcdef2"}};
        // messages[i] is the alert expected for cases[i], so both arrays must keep the same length
        // and order.
        int[] messages = {R.string.valid_No_email, R.string.valid_Invalid_email, R.string.valid_No_password,
                R.string.valid_Invalid_password_short, R.string.valid_Invalid_password_long,
                R.string.valid_Invalid_password_upper, R.string.valid_Invalid_password_lower,
                R.string.valid_Invalid_password_number, R.string.valid_No_confirm_password,
                R.string.valid_Invalid_password};
        for (int i = 0; i < cases.length; i++) {
            fill(edit, cases[i]);
            assertEquals(edit.getString(messages[i]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void validChangeSavesEmailAndPasswordForTheNextLogin() throws Exception {
        ParseUser user = TestSupport.signUp("Profile Tester");
        AdminEditProfileActivity edit = open(SettingsActivity.class);
        assertEquals(user.getUsername(), ((EditText) edit.findViewById(R.id.edt_email)).getText().toString());

        // A new address avoids clashing with users from earlier runs.
        String email = "e" + System.nanoTime() + "@test.local";
        fill(edit, email, "Newpass1", "Newpass1");
        TestSupport.idleUntil(() -> edit.isFinishing());
        // Logging out and back in shows the server took the new credentials, not just the local
        // user object.
        ParseUser.logOut();
        assertEquals(email, ParseUser.logIn(email, "Newpass1").getEmail());
        // no clear copy of the password is kept, on the server or on the device
        assertFalse(TestSupport.parse("GET", "users/" + user.getObjectId(), null).has("previewPassword"));
        assertEquals("", AppPreference.getStr("SIGN_IN_PASSWORD", ""));
    }
}
