/*
 * Exercises the four-step email sign-up and what follows it. Shared helpers type a value into a
 * step, press Next, and either compare the alert's message or follow the next screen. toSignUp4
 * chains them through email, password and confirmation, and register completes the name screen.
 * The tests cover every validation message and avatars from the gallery or camera cropped square.
 * They also follow an account from registration through installation linking and login to an admin
 * ban that pushes a notice and refuses the next login.
 */
package com.belnovo.wait;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.belnovo.wait.TestSupport.idleUntil;
import static com.belnovo.wait.TestSupport.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belnovo.wait.model.NotificationModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.ui.activity.*;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Sign up and the backend join: a new user logs in, an admin bans them, the next log-in is refused. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Passes each password rule the validation test probes: upper and lower case, a digit, and
     * eight characters are accepted.
     */
    static final String PW = "Secret12";

    @Before
    public void setUp() {
        ParseUser.logOut();
        // The static MainActivity.instance is cleared so no screen from an earlier test or loop
        // pass carries over.
        MainActivity.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    static String email() {
        return "u" + System.nanoTime() + "@test.local";
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void started(Activity from, Class<?> next) {
        assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types each bad value (pairs of text and message id) and checks its message, then the good one goes on. */
    static <T extends Activity> T step(Activity a, int edit, String good, Class<T> next, Object... bad) {
        // Bad holds text and message id in turn, so it must have even length; each bad value is
        // refused before the good one is typed.
        for (int i = 0; i < bad.length; i += 2) {
            ((EditText) a.findViewById(edit)).setText((String) bad[i]);
            a.findViewById(R.id.btn_next).performClick();
            assertEquals(a.getString((Integer) bad[i + 1]), message());
        }
        ((EditText) a.findViewById(edit)).setText(good);
        a.findViewById(R.id.btn_next).performClick();
        // Fails unless the good value started the expected next screen, which is then built from
        // that intent.
        return TestSupport.follow(a, next);
    }

    static SignUp4Activity toSignUp4(String email, Object[]... bad) throws Exception {
        SignUp1Activity s1 = Robolectric.buildActivity(SignUp1Activity.class).setup().get();
        // SignUp1 shows a progress dialog at start; typing waits until it closes.
        idleUntil(() -> !s1.dlg_progress.isShowing());
        Object[] none = {};
        // An Object[] passed to the varargs parameter becomes the bad array itself, so none means
        // no bad values; when bad is given it must hold three arrays, one per step.
        SignUp2Activity s2 = step(s1, R.id.edt_email, email, SignUp2Activity.class, bad.length > 0 ? bad[0] : none);
        SignUp3Activity s3 = step(s2, R.id.edt_password, PW, SignUp3Activity.class, bad.length > 0 ? bad[1] : none);
        return step(s3, R.id.edt_re_password, PW, SignUp4Activity.class, bad.length > 0 ? bad[2] : none);
    }

    static void register(SignUp4Activity s4) throws Exception {
        ((EditText) s4.findViewById(R.id.edt_user_name)).setText("Jane Tester");
        s4.findViewById(R.id.btn_next).performClick();
        // Registration is asynchronous; the name screen finishes and starts MainActivity when it
        // succeeds.
        idleUntil(s4::isFinishing);
        started(s4, MainActivity.class);
    }

    static LoginActivity logIn(String email, String password) {
        ParseUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    static JSONObject user(String email) throws Exception {
        String where = URLEncoder.encode(new JSONObject().put("username", email).toString(), "UTF-8");
        return parse("GET", "users?where=" + where, null).getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void eachRuleShowsItsMessage() throws Exception {
        // An existing user's username is the email the first step must reject as already
        // registered.
        String used = TestSupport.newUser("Used Email", new JSONObject()).getString("username");
        // Three characters is too short and twenty-one too long; the next three each lack upper
        // case, lower case or a digit; the confirmation is tried empty and mismatched.
        SignUp4Activity s4 = toSignUp4(email(),
                new Object[]{"", R.string.valid_No_email, "a@b", R.string.valid_Invalid_email,
                        used, R.string.valid_Invalid_register_email},
                new Object[]{"", R.string.valid_No_password, "Ab1", R.string.valid_Invalid_password_short,
                        "Abcdefghij1234567890X", R.string.valid_Invalid_password_long,
                        "secret12", R.string.valid_Invalid_password_upper, "SECRET12", R.string.valid_Invalid_password_lower,
                        "SecretAb", R.string.valid_Invalid_password_number},
                new Object[]{"", R.string.valid_No_confirm_password, "Secret13", R.string.valid_Invalid_password});
        // Names probe empty, four characters and twenty-eight characters, each with its own
        // message.
        String[] names = {"", "Jane", "Jane Tester With A Long Name"};
        int[] messages = {R.string.valid_No_username, R.string.valid_Invalid_user_name_short, R.string.valid_Invalid_user_name_long};
        for (int i = 0; i < names.length; i++) {
            ((EditText) s4.findViewById(R.id.edt_user_name)).setText(names[i]);
            s4.findViewById(R.id.btn_next).performClick();
            assertEquals(s4.getString(messages[i]), message());
        }
    }

    /** The gallery's picture and the camera's (written through the FileProvider) become a square avatar. */
    @Test
    public void galleryAndCameraPhotosAreCroppedAndUploaded() throws Exception {
        // The positive button takes the gallery path and the negative one the camera path; setUp
        // runs again so each pass starts logged out with a fresh email.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            setUp();
            String email = email();
            SignUp4Activity s4 = toSignUp4(email);
            s4.findViewById(R.id.img_avatar).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // The looper is drained so the work triggered by the choice has run before the started
            // intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent asked = shadowOf(s4).getNextStartedActivityForResult().intent;
            Uri photo = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            boolean camera = button == AlertDialog.BUTTON_NEGATIVE;
            assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, asked.getAction());
            if (camera) // the camera writes through the app's FileProvider
                assertEquals("com.belnovo.wait.provider", photo.getAuthority());
            File file = new File(s4.getCacheDir(), "picked.png");
            // The camera picture is written straight to the content URI the app handed out, while
            // the gallery picture goes to a cache file whose URI comes back as result data.
            try (OutputStream out = camera ? s4.getContentResolver().openOutputStream(photo) : new FileOutputStream(file)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The camera result carries no data since the picture already sits at EXTRA_OUTPUT.
            shadowOf(s4).receiveResult(asked, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(file)));

            ShadowActivity.IntentForResult crop = shadowOf(s4).getNextStartedActivityForResult();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
            // The cropper is only created, and the result code and intent it holds then are handed
            // back to the sign-up screen.
            shadowOf(s4).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            register(s4);

            Bitmap avatar = BitmapFactory.decodeStream(new URL(user(email).getJSONObject("avatar").getString("url")).openStream());
            // The 60 by 40 picture must come back square at 40 by 40, fetched from the file URL on
            // the user row.
            assertEquals("40x40", avatar.getWidth() + "x" + avatar.getHeight());
        }
    }

    @Test
    public void signedUpUserLogsInUntilAnAdminBansThem() throws Exception {
        String email = email();
        SignUp4Activity s4 = toSignUp4(email);
        ((EditText) s4.findViewById(R.id.edt_user_name)).setText("Jane Tester");
        s4.findViewById(R.id.btn_next).performClick();
        // Next without a photo first asks to confirm going on with no avatar; the positive button
        // accepts.
        assertEquals(s4.getString(R.string.valid_confirm_avatar), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(s4::isFinishing);
        started(s4, MainActivity.class);
        // neither the device nor the user's row keeps the password in clear
        assertEquals("", AppPreference.getStr("SIGN_IN_PASSWORD", ""));
        assertFalse(user(email).has("previewPassword"));

        // this device's installation now points at the user; a second device of theirs gets pushes
        JSONObject pointer = TestSupport.pointer(user(email).getString("objectId"));
        String mine = "installations?where=" + URLEncoder.encode(new JSONObject().put("user", pointer)
                .put("installationId", ParseInstallation.getCurrentInstallation().getInstallationId()).toString(), "UTF-8");
        // Linking the installation is asynchronous, so the query by user and this installation id
        // is polled until one row matches.
        idleUntil(() -> parse("GET", mine, null).getJSONArray("results").length() == 1);
        // A second installation for the same user, with a unique token, is what the push check
        // later looks for.
        String token = "tok" + System.nanoTime();
        parse("POST", "installations", new JSONObject().put("installationId", token)
                .put("deviceType", "android").put("pushType", "gcm").put("deviceToken", token).put("user", pointer));

        LoginActivity login = logIn(email, PW);
        idleUntil(login::isFinishing);
        started(login, MainActivity.class);
        // Login stores auto sign-in and the username but leaves the password empty.
        assertTrue(AppPreference.getBool("SIGN_IN_AUTO", false));
        assertEquals(email, AppPreference.getStr("SIGN_IN_USERNAME", ""));
        assertEquals("", AppPreference.getStr("SIGN_IN_PASSWORD", ""));

        // A REST-created user with type 200 and the helper's password lands on AdminMainActivity
        // instead of the main screen.
        login = logIn(TestSupport.newUser("Admin Tester", new JSONObject().put("type", 200)).getString("username"), "secret1");
        idleUntil(login::isFinishing);
        started(login, AdminMainActivity.class);
        // A one-slot array lets the callback store the user, since the lambda can only capture
        // effectively final variables.
        ParseUser[] found = new ParseUser[1];
        UserModel.GetUserFromEmail(email, (u, e) -> found[0] = u);
        idleUntil(() -> found[0] != null);
        // The profile screen reads its user from this static field, so it is set before the screen
        // is built.
        AdminProfileActivity.mUser = found[0];
        AdminProfileActivity profile = Robolectric.buildActivity(AdminProfileActivity.class).setup().get();
        profile.findViewById(R.id.btn_ban).performClick();
        idleUntil(profile::isFinishing);
        String alert = "\"alert\":\"" + s4.getString(R.string.banned_lable) + "\"", type = "\"type\":" + NotificationModel.TYPE_BANNED;
        // The push log is read relative to the working directory and polled until one line holds
        // the second device's token, the ban text and the ban type.
        idleUntil(() -> Files.readAllLines(Paths.get("server/data/pushes.jsonl")).stream()
                .anyMatch(line -> line.contains(token) && line.contains(alert) && line.contains(type)));

        LoginActivity banned = logIn(email, PW);
        // The ban shows as the alert message on the next login with the same credentials.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message().equals(banned.getString(R.string.banned_lable)));
    }
}
