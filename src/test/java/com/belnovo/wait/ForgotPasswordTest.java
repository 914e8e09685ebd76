/*
 * Walks from the login screen to the forgot-password screen. A malformed address must be refused
 * with an alert, and a registered one must close the screen with a toast and lead the server to
 * write a reset mail with a reset link.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.belnovo.wait.ui.activity.ForgotPasswordActivity;
import com.belnovo.wait.ui.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** From the login screen, a reset mail is requested for an address. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Test
    public void invalidEmailIsRefusedAndValidOneGetsResetMail() throws Exception {
        // A registered user gives the server an address to send the reset to.
        String email = TestSupport.newUser("Forgot Tester", new JSONObject()).getString("email");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forgot_password).performClick();
        ForgotPasswordActivity forgot = TestSupport.follow(login, ForgotPasswordActivity.class);
        EditText edt_email = (EditText) forgot.findViewById(R.id.edt_email);

        edt_email.setText("not-an-email");
        // The format check happens before any request, so the alert is there at once.
        forgot.findViewById(R.id.btn_send).performClick();
        assertEquals(forgot.getString(R.string.valid_Invalid_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        edt_email.setText(email);
        forgot.findViewById(R.id.btn_send).performClick();
        // The request runs asynchronously, so the screen finishing marks the reply.
        TestSupport.idleUntil(() -> forgot.isFinishing());
        assertEquals(forgot.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast());
        // Polls the server's mail log, one record per line, for a mail to this address that
        // contains the reset link.
        TestSupport.idleUntil(() -> Files.readAllLines(Paths.get("server/data/mails.jsonl")).stream()
                .anyMatch(line -> line.contains("\"to\":\"" + email + "\"")
                        && line.contains("/parse/apps/wait-app-id/request_password_reset?token=")));
    }
}
