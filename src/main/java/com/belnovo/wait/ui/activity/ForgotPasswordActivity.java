/*
 * Checks the typed address, then the network, then asks Parse to send the reset mail while a
 * progress dialog is shown. On success it shows a toast and leaves the screen. On failure it shows
 * the handled error and stays, so the address can be corrected.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belnovo.wait.R;
import com.belnovo.wait.model.ParseErrorHandler;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

/**
 * Asks the server to mail a password reset link to the address typed in.
 */
public class ForgotPasswordActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Static, set in onCreate, and used as the Context for the keyboard, message and network
     * helpers.
     */
    public static ForgotPasswordActivity instance = null;

    EditText edt_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SetTitle(R.string.forgot_password_title, -1);
        // The back icon is shown; the base class's click handler closes the screen from it.
        ShowActionBarIcons(true, R.id.action_back);
        setContentView(R.layout.activity_forgot_password);

        edt_email = (EditText) findViewById(R.id.edt_email);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the action bar icons before this screen's own button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send:
                CommonUtil.hideKeyboard(instance, edt_email);
                // Trimmed, so spaces around an otherwise valid address do not fail validation.
                String email = edt_email.getText().toString().trim();
                if (!CommonUtil.isValidEmail(email)) {
                    MessageUtil.showError(instance, R.string.valid_Invalid_email);
                    edt_email.requestFocus();
                } else if (DeviceUtil.isNetworkAvailable(instance)) {
                    requestReset(email);
                }
                break;
        }
    }

    private void requestReset(String email) {
        dlg_progress.show();
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                // The dialog is closed before either message, so it never stays over the result.
                dlg_progress.cancel();
                if (e == null) {
                    MessageUtil.showToast(instance, R.string.forgot_password_sent);
                    // Leaves the screen only on success.
                    myBack();
                } else {
                    MessageUtil.showToast(instance, ParseErrorHandler.handle(e));
                }
            }
        });
    }
}
