/*
 * Shows one user's profile to an admin and lets them ban or unban that user. The caller sets the
 * static mUser first; initialize parses it into a UserModel to fill the title, avatar and fields
 * and to pick which button to show. A ban or unban click, when the network is available, calls
 * UserModel.resetBanned. On success, a ban also sends a banned push to the user, the admin users
 * list is refreshed if its screen exists, and this screen closes.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnovo.wait.R;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.NotificationModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.push.PushNoti;
import com.belnovo.wait.ui.view.MyAvatarImageView;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseUser;

import org.json.JSONObject;

public class AdminProfileActivity extends BaseActionBarActivity implements View.OnClickListener
{
    public static AdminProfileActivity instance = null;
    /**
     * Must be assigned by the caller before this activity starts, since initialize parses it right
     * away in onCreate.
     */
    public static ParseUser mUser;

    MyAvatarImageView img_avatar;
    EditText edt_email;
    EditText edt_password;

    Button btn_ban;
    Button btn_unban;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        instance = this;

        SetTitle("", 0);
        setContentView(R.layout.activity_admin_profile);
        ShowActionBarIcons(true, R.id.action_back);

        img_avatar = (MyAvatarImageView)findViewById(R.id.img_avatar);
        edt_email = (EditText)findViewById(R.id.edt_email);
        edt_password = (EditText)findViewById(R.id.edt_password);

        btn_ban = (Button)findViewById(R.id.btn_ban);
        btn_unban = (Button)findViewById(R.id.btn_unban);

        btn_ban.setOnClickListener(this);
        btn_unban.setOnClickListener(this);

        initialize();
    }


    private void initialize()
    {
        final UserModel model = new UserModel();
        model.parse(mUser);

        SetTitle(model.fullName, 0);

        img_avatar.showImage( model.avatar );

        edt_email.setText( model.username );
        edt_password.setText( model.previewPassword );

        // Exactly one of the two buttons is visible, matching the current ban state, so a click
        // requests the opposite of that state.
        if (model.isBanned )
        {
            btn_ban.setVisibility( View.GONE );
            btn_unban.setVisibility( View.VISIBLE );
        }
        else
        {
            btn_ban.setVisibility( View.VISIBLE );
            btn_unban.setVisibility( View.GONE );
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId())
        {
            case R.id.btn_ban:
                if (DeviceUtil.isNetworkAvailable(instance)) {
                    updateUser( true );
                }
                break;
            case R.id.btn_unban:
                if (DeviceUtil.isNetworkAvailable(instance)) {
                    updateUser( false );
                }
                break;
        }
    }

    /**
     * isBan is true for a ban and false for an unban; the dialog stays up until resetBanned
     * reports back through the listener.
     */
    private void updateUser( final boolean isBan )
    {
        dlg_progress.show();

        UserModel.resetBanned(mUser, isBan, new ExceptionListener() {
            @Override
            public void done(String errStr) {
                dlg_progress.hide();

                if ( errStr == null ) {
                    MessageUtil.showToast( instance, R.string.Success );

                    if ( isBan )
                    {
                        // The push data is an empty JSON object, '{}'; its text comes from the
                        // banned_lable string and only bans send a push, unbans do not.
                        JSONObject jsonObj = new JSONObject();

                        PushNoti.sendPush(NotificationModel.TYPE_BANNED, getString(R.string.banned_lable), mUser, jsonObj.toString(), null);
                    }

                    // Refreshes the admin users list through its static instance, when that screen
                    // has been created, so the new ban state shows on return.
                    if ( AdminUsersActivity.instance != null )
                        AdminUsersActivity.instance.list_users.refresh();

                    myBack();
                }
                else
                    MessageUtil.showToast( instance, errStr );
            }
        });
    }
}
