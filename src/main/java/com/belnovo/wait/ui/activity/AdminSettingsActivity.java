/*
 * Shows an admin settings screen with two rows: one opens the profile editor, and the other signs
 * out after a network check and a confirmation dialog. Sign-out calls UserModel.Logout while the
 * inherited progress dialog is up. On success it clears the saved auto sign-in flag and
 * credentials, opens LoginActivity, finishes OldMainActivity if one is registered, and leaves this
 * screen. On failure it shows the error as a toast and changes nothing locally.
 */
package com.belnovo.wait.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;

public class AdminSettingsActivity extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Set in onCreate and used as the Context for intents and toasts, including from inside the
     * logout callback.
     */
    public static AdminSettingsActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SetTitle(R.string.settings, Menu.NONE);
        ShowActionBarIcons(true,R.id.action_back);
        setContentView(R.layout.activity_admin_settings);

        findViewById(R.id.layout_edit_profile).setOnClickListener(this);
        findViewById(R.id.layout_sign_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        // Runs the inherited click handling first; ids other than the two rows match no case below
        // and do nothing more here.
        super.onClick(view);
        switch(view.getId()){
            case R.id.layout_edit_profile:
                startActivity(new Intent(instance, AdminEditProfileActivity.class));
                break;

            case R.id.layout_sign_out:
                // Without a network the tap is dropped and no confirmation dialog opens.
                if (DeviceUtil.isNetworkAvailable(instance)) {
                    logout();
                }
                break;
        }
    }

    private  void logout(){
        // Only the positive button starts the server call; Cancel just dismisses the dialog.
        new AlertDialog.Builder(instance).setTitle(R.string.sign_out).setMessage(R.string.label_signout).setPositiveButton(R.string.CONFIRM, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dlg_progress.show();
                UserModel.Logout(new ExceptionListener() {
                    @Override
                    public void done(String error) {
                        dlg_progress.hide();
                        // Local sign-in state is wiped only after the server confirms the logout,
                        // so a failed call keeps auto sign-in and the stored credentials.
                        if(error == null){
                            AppPreference.setBool("SIGN_IN_AUTO", false);
                            AppPreference.setStr("SIGN_IN_USERNAME", "");
                            AppPreference.setStr("SIGN_IN_PASSWORD", "");
                            // Login is started before OldMainActivity and this screen finish, so
                            // there is a screen to land on once both close.
                            startActivity(new Intent(instance, LoginActivity.class));
                            if(OldMainActivity.instance != null){
                                OldMainActivity.instance.finish();
                            }
                            myBack();
                        }else{
                            MessageUtil.showToast(instance, error, true);
                        }
                    }
                });
            }
        }).setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
    }
}
