/*
 * Drives Facebook and Google sign-in on the login screen with accounts set directly on
 * LoginManager and GoogleSignInApi. signIn taps a button, checks the request code and answers the
 * started screen with success. A new account then goes through SignUp4 via register, while a known
 * one logs straight in, checked by assertLoggedIn. Server rows are read over REST to confirm the
 * stored ids. A loop covers the error shown when no account or no email comes back. Sign-out runs
 * before and after every test so no account carries between them.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.belnovo.wait.ui.activity.LoginActivity;
import com.belnovo.wait.ui.activity.MainActivity;
import com.belnovo.wait.ui.activity.SignUp4Activity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Date;

/** Facebook and Google login through LoginActivity, with stand-in accounts. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    @Before
    @After
    public void signOut() {
        ParseUser.logOut();
        LoginManager.setSignedInAccount(null, null);
        GoogleSignInApi.setSignedInAccount(null);
    }

    /** Taps the button and answers the sign-in screen it starts (with the request code asked). */
    private static LoginActivity signIn(int button, int requestCode) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // The button must start a screen for a result with the expected code; that start is
        // answered with RESULT_OK and no data.
        IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // The same start is also queued as a plain started activity, so it is dropped here and
        // later checks see only the screen opened after the result.
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);
        return login;
    }

    /** A new account lands on SignUp4 with its name; Next (no photo, Yes) registers it. */
    private static void register(LoginActivity login, String email, String name) throws Exception {
        // The next screen starts only after the account is handled asynchronously, so this polls
        // without consuming it.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        SignUp4Activity signUp = TestSupport.follow(login, SignUp4Activity.class);
        assertEquals(name, ((EditText) signUp.findViewById(R.id.edt_user_name)).getText().toString());
        // The email reaches SignUp4 through its static model rather than through the form.
        assertEquals(email, SignUp4Activity.mUserModel.email);
        signUp.findViewById(R.id.btn_next).performClick();
        // No photo was chosen, so the avatar confirmation appears and its positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> signUp.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    private static JSONObject serverUser(String email) throws Exception {
        return TestSupport.parse("GET", "users?where=" + new JSONObject().put("username", email), null)
                .getJSONArray("results").getJSONObject(0);
    }

    /**
     * Passes once the login screen finishes and the current Parse user has this email.
     */
    private static void assertLoggedIn(LoginActivity login, String email) throws Exception {
        TestSupport.idleUntil(() -> login.isFinishing());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        // and no password shared by the social accounts opens it
        assertEquals(101, TestSupport.parse("GET", "login?username=" + email + "&password="
                + AppConstant.DEFAULT_PASSWORD, null).getInt("code"));
    }

    private static void facebookAccount(String id, JSONObject profile) {
        // The token is set to expire an hour from now, 3600000 ms, and the profile JSON is passed
        // alongside it.
        LoginManager.setSignedInAccount(new AccessToken("tok-" + id, "app", id, null, null, null,
                new Date(System.currentTimeMillis() + 3600000), null), profile);
    }

    @Test
    public void facebookRegistersNewAccountThenLogsIn() throws Exception {
        String id = "fb" + System.nanoTime(), email = "f" + System.nanoTime() + "@test.local";
        facebookAccount(id, new JSONObject().put("email", email).put("name", "Faye Book").put("gender", "female"));
        // 64206 is the request code the Facebook button must use, as 1000 is for Google.
        register(signIn(R.id.btn_facebook, 64206), email, "Faye Book");
        JSONObject user = serverUser(email);
        // Both the authData entry and the facebookid field hold the account id.
        assertEquals(id, user.getJSONObject("authData").getJSONObject("facebook").getString("id"));
        assertEquals(id, user.getString("facebookid"));

        ParseUser.logOut();
        // The same account again must log in, finishing the login screen.
        assertLoggedIn(signIn(R.id.btn_facebook, 64206), email);

        // then an email sign-up on this device registers its own user
        ParseUser.logOut();
        String other = SignUpTest.email();
        SignUp4Activity s4 = SignUpTest.toSignUp4(other);
        ((EditText) s4.findViewById(R.id.edt_user_name)).setText("Jane Tester");
        s4.findViewById(R.id.btn_next).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(s4::isFinishing);
        // The email user's row must hold the name typed on the last step.
        assertEquals("Jane Tester", SignUpTest.user(other).getString("fullName"));
    }

    @Test
    public void googleRegistersNewAccountThenLogsInKnownOne() throws Exception {
        String id = "g" + System.nanoTime(), email = "g" + System.nanoTime() + "@test.local";
        GoogleSignInApi.setSignedInAccount(new GoogleSignInAccount(id, email, "Gus", "Gle", null));
        register(signIn(R.id.btn_google, 1000), email, "Gus Gle");
        JSONObject user = serverUser(email);
        assertEquals(id, user.getString("googleid"));

        // another password on the server: only resetGooglePasswd lets the known account in
        ParseUser.logOut();
        // Changes the user's password with the master key before the second Google sign-in.
        TestSupport.parse("PUT", "users/" + user.getString("objectId"), new JSONObject().put("password", "Other123"));
        assertLoggedIn(signIn(R.id.btn_google, 1000), email);
    }

    @Test
    public void noSignedInAccountOrNoEmailShowsSocialLoginError() throws Exception {
        // Three passes: with no account signed in, Facebook and then Google show the error; after
        // the first pass a Facebook account without an email is set, which the third pass uses.
        for (int button : new int[]{R.id.btn_facebook, R.id.btn_google, R.id.btn_facebook}) {
            // Reset so the wait cannot match an alert left from the previous pass.
            ShadowAlertDialog.reset();
            LoginActivity login = signIn(button, button == R.id.btn_facebook ? 64206 : 1000);
            TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .equals(login.getString(R.string.invalid_social_login)));
            // then a new Facebook account whose profile gives no email
            facebookAccount("fb" + System.nanoTime(), new JSONObject().put("name", "No Mail"));
        }
    }
}
