/*
 * Shows one reported review to an admin and offers three actions on it. The caller sets the static
 * mReportObj, whose forUser, fromUser and review fields fill the title and text. Ban user bans
 * forUser and sends a banned push. Ban review marks the review banned, empties its reportUsers and
 * then deletes the report list for that review. Delete removes only this reporter from
 * reportUsers, saves the review, then deletes this report. Each action keeps the progress dialog
 * up until its last callback, then refreshes the matching admin list and closes.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnovo.wait.R;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.NotificationModel;
import com.belnovo.wait.model.ReportModel;
import com.belnovo.wait.model.ReviewModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.push.PushNoti;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdminReportActivity extends BaseActionBarActivity
{
    public static AdminReportActivity instance = null;
    /**
     * Set by the reviews list before this activity starts; initialize reads its forUser, fromUser
     * and review fields straight away, so they must already be loaded.
     */
    public static ParseObject mReportObj;

    TextView txt_feedback;
    TextView txt_reason;
    TextView txt_username;

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        instance = this;

        SetTitle("", -1);
        ShowActionBarIcons(true, R.id.action_close);
        setContentView(R.layout.activity_admin_report);

        txt_feedback = (TextView)findViewById(R.id.txt_feedback);
        txt_reason = (TextView)findViewById(R.id.txt_reason);
        txt_username = (TextView)findViewById(R.id.txt_username);

        // Passing this compiles because BaseActionBarActivity is a View.OnClickListener; the
        // onClick below overrides that handler and calls it first.
        findViewById(R.id.btn_ban_user).setOnClickListener(this);
        findViewById(R.id.btn_ban_review).setOnClickListener( this );
        findViewById(R.id.btn_delete).setOnClickListener(this);

        initialize();
    }

    private void initialize()
    {
        String full_name = mReportObj.getParseUser("forUser").getString("fullName");

        SetTitle(full_name, -1);

        ParseObject reviewObj = mReportObj.getParseObject("review");

        txt_feedback.setText( reviewObj.getString("comment") );
        txt_reason.setText( mReportObj.getString("message") );
        ParseUser reportUserObj = mReportObj.getParseUser("fromUser");
        txt_username.setText( reportUserObj.getString("fullName") );
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch(view.getId())
        {
            case R.id.btn_ban_review:
                if (DeviceUtil.isNetworkAvailable(instance)) {
                    updateReview();
                }
                break;
            case R.id.btn_ban_user:
                if (DeviceUtil.isNetworkAvailable(instance)) {
                    updateUser();
                }
                break;
            case R.id.btn_delete:
                if (DeviceUtil.isNetworkAvailable(instance)) {
                    deleteReport();
                }
                break;
        }
    }

    private void updateUser()
    {
        dlg_progress.show();

        // The user banned is forUser, the one named in the title, not the reporter held in
        // fromUser.
        final ParseUser mUser = mReportObj.getParseUser("forUser");

        UserModel.resetBanned(mUser, true, new ExceptionListener() {
            @Override
            public void done(String errStr) {
                dlg_progress.hide();

                if (errStr == null)
                {
                    MessageUtil.showToast(instance, R.string.Success);

                    JSONObject jsonObj = new JSONObject();

                    PushNoti.sendPush(NotificationModel.TYPE_BANNED, getString( R.string.banned_lable ), mUser, jsonObj.toString(), null);

                    if ( AdminUsersActivity.instance != null )
                        AdminUsersActivity.instance.list_users.refresh();

                    myBack();
                } else if (DeviceUtil.isNetworkAvailable(instance))
                    MessageUtil.showToast(instance, errStr);
            }
        });
    }

    private void updateReview()
    {
        final ParseObject reviewObj = mReportObj.getParseObject("review");
        // Both changes are made on the local review object before saving; reportUsers is replaced
        // by an empty list, clearing every reporter at once.
        reviewObj.put("isBanned", true);

        final List<ParseUser> reportUsers = new ArrayList<ParseUser>();
        reviewObj.put("reportUsers", reportUsers);

        dlg_progress.show();

        ReviewModel.UpdateReview(reviewObj, new ExceptionListener() {
            @Override
            public void done(String errStr) {

                if ( errStr == null )
                {
                    // The report list for this review is deleted only after the review save
                    // returns no error; the dialog stays up across both calls and is hidden in
                    // whichever callback ends the chain.
                    ReportModel.DeleteReportList(reviewObj, new ExceptionListener() {
                        @Override
                        public void done(String errStr) {
                            dlg_progress.hide();

                            if ( errStr != null )
                            {
                                MessageUtil.showToast(instance, errStr);
                                return;
                            }

                            MessageUtil.showToast(instance, R.string.Success);

                            if ( AdminReviewsActivity.instance != null )
                                AdminReviewsActivity.instance.list_reviews.refresh();

                            myBack();
                        }
                    });
                }
                else
                {
                    dlg_progress.hide();

                    // A failed save shows its error toast only while the network is available.
                    if (DeviceUtil.isNetworkAvailable(instance))
                        MessageUtil.showToast(instance, errStr);
                }
            }
        });
    }

    private void deleteReport()
    {
        final ParseUser userObj = mReportObj.getParseUser("fromUser");

        final ParseObject reviewObj = mReportObj.getParseObject("review");
        // Filters by objectId: with reporters A, B and C and fromUser B, newList becomes A and C;
        // every entry matching fromUser is dropped, duplicates included.
        List<ParseUser> userList = reviewObj.getList("reportUsers");

        List<ParseUser> newList = new ArrayList<ParseUser>();

        for ( int i = 0; i < userList.size(); i++ )
        {
            ParseUser user = userList.get( i );
            if ( !user.getObjectId().equals(userObj.getObjectId()) )
                newList.add(user);
        }

        // The list from getList is emptied and refilled with newList, so removing the last
        // reporter stores an empty list rather than dropping the field.
        userList.clear();
        if ( newList.size() > 0 )
            userList.addAll(newList);

        reviewObj.put( "reportUsers", userList );

        dlg_progress.show();

        ReviewModel.UpdateReview(reviewObj, new ExceptionListener() {
            @Override
            public void done(String errStr) {
                if ( errStr == null )
                {
                    // Only this one report is deleted here, unlike the ban-review path, which
                    // deletes the whole report list for the review.
                    ReportModel.DeleteReport(mReportObj, new ExceptionListener() {
                        @Override
                        public void done(String errStr) {
                            dlg_progress.hide();

                            if ( errStr != null )
                            {
                                MessageUtil.showToast(instance, errStr);
                                return;
                            }

                            MessageUtil.showToast(instance, R.string.Success);

                            if ( AdminReviewsActivity.instance != null )
                                AdminReviewsActivity.instance.list_reviews.refresh();

                            myBack();
                        }
                    });
                }
                else
                {
                    dlg_progress.hide();

                    if (DeviceUtil.isNetworkAvailable(instance))
                        MessageUtil.showToast(instance, errStr);
                }
            }
        });
    }

}
