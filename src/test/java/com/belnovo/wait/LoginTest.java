/*
 * Exercises LoginActivity's alerts. Each setUp logs out and builds a new screen, submit fills both
 * fields and taps Sign in, and message reads the newest alert. One test feeds empty and malformed
 * input, which must be refused without starting anything. The other checks the server's answers to
 * a wrong password and to an unknown email, whose alert offers sign-up.
 */
package com.belnovo.wait;

import static com.belnovo.wait.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.belnovo.wait.ui.activity.LoginActivity;
import com.belnovo.wait.ui.activity.SignUp1Activity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** LoginActivity's messages (user, admin and banned log-ins run in SignUpTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    LoginActivity login;

    @Before
    public void setUp() {
        // Logs out first so a user signed in by another test can't change how the screen behaves.
        ParseUser.logOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
    }

    String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void emptyOrInvalidInputShowsItsMessage() {
        // Read in triples of email, password and expected message: both empty, no email, the
        // malformed a@b, and no password.
        Object[] cases = {"", "", R.string.valid_No_email_password, "", "secret1", R.string.valid_No_email,
                "a@b", "secret1", R.string.valid_Invalid_email, "a@test.local", "", R.string.valid_No_password};
        for (int i = 0; i < cases.length; i += 3) {
            submit((String) cases[i], (String) cases[i + 1]);
            assertEquals(login.getString((Integer) cases[i + 2]), message());
        }
        // None of these inputs may leave the screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreAnswered() throws Exception {
        submit(TestSupport.newUser("Login Tester", new JSONObject()).getString("username"), "wrong1");
        // The answer comes from the server, so the test polls until the alert appears.
        idleUntil(() -> login.getString(R.string.invalid_incorrect_password).equals(message()));

        submit("nobody" + System.nanoTime() + "@test.local", "secret1");
        idleUntil(() -> login.getString(R.string.valid_No_email_register).equals(message()));
        // The positive button on the unknown-email alert leads to the first sign-up screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SignUp1Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
