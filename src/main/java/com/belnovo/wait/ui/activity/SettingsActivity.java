/*
 * Settings menu that routes each row's tap to a destination: profile editing, the rate-app screen,
 * a feedback email, one of three AboutActivity pages, or sign-out. AboutActivity's page comes from
 * the static AboutActivity.type, which is set just before each launch. Sign-out asks for
 * confirmation and calls UserModel.Logout. On success it clears the stored auto sign-in flag and
 * credentials, opens LoginActivity, finishes an open OldMainActivity and closes this screen.
 */
package com.belnovo.wait.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.ui.dialog.RateAppDialog;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;

/**
 *  SettingsActivity Class
 */
public class SettingsActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Set in onCreate and used as the Context for intents, dialogs and the logout callback.
     */
    public static SettingsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        SetTitle(R.string.settings, 0);
        ShowActionBarIcons(true, R.id.action_back);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.layout_edit_profile).setOnClickListener(this);
        findViewById(R.id.layout_rate_app).setOnClickListener(this);
        findViewById(R.id.layout_send_feedback).setOnClickListener(this);
        findViewById(R.id.layout_about_app).setOnClickListener(this);
        findViewById(R.id.layout_privacy_policy).setOnClickListener(this);
        findViewById(R.id.layout_terms_conditions).setOnClickListener(this);
        findViewById(R.id.layout_sign_out).setOnClickListener(this);
   }

    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.layout_edit_profile:
                startActivity(new Intent(instance, AdminEditProfileActivity.class));
                break;

            case R.id.layout_rate_app:
                // RateAppDialog is launched as an activity through an Intent, not shown as a
                // dialog object.
                startActivity(new Intent(instance, RateAppDialog.class));
                break;

            case R.id.layout_send_feedback:
                // Opens a feedback email to the support address with a fixed subject and greeting
                // and an empty final argument.
                CommonUtil.SendEmail(instance, "support@mail.example", "Send Feedback", "Hi. Alex Morgan", "");
                break;

            case R.id.layout_about_app:
                // Page selector read through a static field: 2 for about, 0 for privacy policy and
                // 1 for terms and conditions. Each row sets it before calling startActivity.
                AboutActivity.type = 2;
                startActivity(new Intent(instance, AboutActivity.class));
                break;

            case R.id.layout_privacy_policy:
                AboutActivity.type = 0;
                startActivity(new Intent(instance, AboutActivity.class));
                break;

            case R.id.layout_terms_conditions:
                AboutActivity.type = 1;
                startActivity(new Intent(instance, AboutActivity.class));
                break;

            case R.id.layout_sign_out:
                // The network is checked once before the confirmation dialog appears, not again
                // after the user confirms.
                if(DeviceUtil.isNetworkAvailable(instance))
                    logout();
                break;
        }
    }

    //-------------------------------------------------------------------------------------------
    //region  Logout

    private void logout() {
        new AlertDialog.Builder(instance)
                .setTitle(R.string.sign_out)
                .setMessage(R.string.label_signout)
                .setPositiveButton(R.string.CONFIRM, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The progress dialog stays visible until Logout reports back, and it is
                        // hidden on both outcomes.
                        dlg_progress.show();

                        UserModel.Logout(new ExceptionListener() {
                            @Override
                            public void done(String error) {

                                dlg_progress.hide();

                                if (error == null) {

                                    // Turns off auto sign-in and blanks the saved username and
                                    // password, but only after the server logout has succeeded.
                                    AppPreference.setBool("SIGN_IN_AUTO",  false);
                                    AppPreference.setStr("SIGN_IN_USERNAME", "");
                                    AppPreference.setStr("SIGN_IN_PASSWORD", "");

                                    // LoginActivity is started first; then OldMainActivity (if
                                    // open) and this screen are finished.
                                    startActivity(new Intent(instance, LoginActivity.class));

                                    if (OldMainActivity.instance != null){

                                        OldMainActivity.instance.finish();
                                    }

                                    myBack();
                                }
                                else
                                {
                                    MessageUtil.showToast(instance, error, true);
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {

                    // Cancel adds no behaviour of its own; the dialog just closes.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
    //endregion
    //-------------------------------------------------------------------------------------------
}
