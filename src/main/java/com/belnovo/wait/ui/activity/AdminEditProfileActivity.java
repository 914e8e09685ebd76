/*
 * Lets the signed-in user change the email, which doubles as the username, and the password on
 * their Parse account. onCreate binds the three fields and the save button. initialize then fills
 * the fields from the current ParseUser and the stored sign-in password. A save click hides the
 * keyboard and runs isValid, then checks the network. Only after both does saveData write the
 * current user in the background; on success it updates the stored sign-in preferences and goes
 * back.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.model.ParseErrorHandler;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class AdminEditProfileActivity extends BaseActionBarActivity implements View.OnClickListener
{
    /**
     * Assigned in onCreate and used as the Context for toasts, error messages and keyboard calls,
     * including inside the save callback.
     */
    public static AdminEditProfileActivity instance = null;

    EditText edt_email;
    EditText edt_password;
    EditText edt_confirm_password;


    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        instance = this;

        SetTitle(R.string.edit_profile, 0);
        ShowActionBarIcons(true, R.id.action_back);
        setContentView(R.layout.activity_admin_edit_profile);

        edt_email = (EditText)findViewById(R.id.edt_email);
        edt_password = (EditText)findViewById(R.id.edt_password);
        edt_confirm_password = (EditText)findViewById(R.id.edt_confirm_password);

        findViewById(R.id.btn_save).setOnClickListener(this);

        initialize();
    }

    private void initialize()
    {
        UserModel model = new UserModel();
        model.parse(ParseUser.getCurrentUser());

        edt_email.setText(model.username);
        // Both password fields are prefilled with the same stored value, so an untouched form
        // passes the match check. After a successful save this value is set to empty, so later
        // visits start with blank password fields.
        edt_password.setText(AppPreference.getStr("SIGN_IN_PASSWORD", ""));
        edt_confirm_password.setText(AppPreference.getStr("SIGN_IN_PASSWORD", ""));
    }

    @Override
    public void onClick(View view) {
        CommonUtil.hideKeyboard(instance, edt_email);

        super.onClick(view);

        switch(view.getId())
        {
            case R.id.btn_save:
                // Short-circuit: the network check is reached only when every field passes
                // isValid, which has already shown its own error otherwise.
                if (isValid() && DeviceUtil.isNetworkAvailable(instance)) {
                    saveData();
                }
                break;
        }
    }

    private boolean isValid() {
        String email = edt_email.getText().toString().trim();
        String password = edt_password.getText().toString().trim();
        String confirm_password = edt_confirm_password.getText().toString().trim();

        // Checks run in order and stop at the first failure, which shows one error and focuses
        // that field; flag becomes true only when none fails.
        boolean flag = false;

        if (TextUtils.isEmpty(email)) {
            MessageUtil.showError(instance, R.string.valid_No_email);
            edt_email.requestFocus();
        } else if (!CommonUtil.isValidEmail(email)) {
            MessageUtil.showError(instance, R.string.valid_Invalid_email);
            edt_email.requestFocus();
            edt_email.setSelection(edt_email.getText().length());
        } else if (TextUtils.isEmpty(password)) {
            MessageUtil.showError(instance, R.string.valid_No_password);
            edt_password.requestFocus();
        } else if (password.length() < 6) {
            MessageUtil.showError(instance, R.string.valid_Invalid_password_short);
            edt_password.requestFocus();
        } else if (password.length() > 20) {
            MessageUtil.showError(instance, R.string.valid_Invalid_password_long);
            edt_password.requestFocus();
        } else if (password.equals(password.toLowerCase())) {
            MessageUtil.showError(instance, R.string.valid_Invalid_password_upper);
            edt_password.requestFocus();
        } else if (password.equals(password.toUpperCase())) {
            MessageUtil.showError(instance, R.string.valid_Invalid_password_lower);
            edt_password.requestFocus();
        } else if (!CommonUtil.isIncludeNumber(password)) {
            MessageUtil.showError(instance, R.string.valid_Invalid_password_number);
            edt_password.requestFocus();
        } else if (TextUtils.isEmpty(confirm_password)) {
            MessageUtil.showError(instance, R.string.valid_No_confirm_password);
            edt_confirm_password.requestFocus();
        } else if (!password.equals(confirm_password)) {
            MessageUtil.showError(instance, R.string.valid_Invalid_password);
            edt_confirm_password.requestFocus();
        } else {
            flag = true;
        }

        return flag;
    }


    private void saveData()
    {
        String email = edt_email.getText().toString().trim();
        String password = edt_password.getText().toString().trim();

        // The model is filled from the current user first so fields not edited here keep their
        // values; only username, email and password are replaced, and the email is used for both
        // username and email.
        final UserModel model = new UserModel();
        model.parse( ParseUser.getCurrentUser() );

        model.username = email;
        model.email = email;
        model.password = password;

        dlg_progress.show();
        // The current ParseUser is changed in place and saved in the background; the progress
        // dialog is hidden in the callback whatever the outcome.
        ParseUser userObj = ParseUser.getCurrentUser();
        userObj.setUsername(model.username);
        userObj.setEmail(model.email);
        userObj.setPassword(model.password);
        userObj.remove("previewPassword"); // drops a clear copy that an earlier version kept
        userObj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                dlg_progress.hide();

                // On failure an error toast is shown only while the network is available,
                // otherwise the dialog just closes and the screen stays open.
                if (e == null) {
                    MessageUtil.showToast(instance, R.string.Success);

                    AppPreference.setStr("SIGN_IN_USERNAME", model.username);
                    AppPreference.setStr("SIGN_IN_PASSWORD", ""); // the password is not kept on the device

                    myBack();
                }
                else if (DeviceUtil.isNetworkAvailable(instance))
                    MessageUtil.showToast(instance, ParseErrorHandler.handle(e));
            }
        });
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity pauses so it is not left open over the next
        // screen.
        CommonUtil.hideKeyboard(instance, edt_email);
        super.onPause();
    }
}
