/*
 * Lets the signed-in user report the review held in the static mReview. The text in edt_content is
 * checked and saved as a ReportModel. After that, the current user is added to the review's
 * reportUsers list and the review is saved. The second save starts only from the first save's
 * success callback, and one progress dialog stays up across both. On final success, an open
 * EstablishmentActivity reloads its reviews and this screen closes.
 */
package com.belnovo.wait.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belnovo.wait.R;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.ReportModel;
import com.belnovo.wait.model.ReviewModel;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

/**
 *  ReportActivity Class
 */

public class ReportActivity extends BaseActionBarActivity implements View.OnClickListener{

    /**
     * Review being reported. It must be assigned before this activity starts, because register and
     * updateReport read it directly.
     */
    public static ParseObject mReview;

    /**
     * Set in onCreate and used as the Context for messages and network checks, including inside
     * the async callbacks.
     */
    public static ReportActivity instance = null;

    EditText edt_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        SetTitle(R.string.report, -1);
        ShowActionBarIcons(true, R.id.action_back);
        setContentView(R.layout.activity_report);

        edt_content = (EditText) findViewById(R.id.edt_content);

        findViewById(R.id.btn_post).setOnClickListener(this);

        initialize();
    }

    /** initialize all controls */
    private void initialize() {

        edt_content.setText("");
    }

    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.btn_post:
                // The && short-circuits, so an invalid reason shows its error and the network is
                // not checked at all.
                if(isValid() && DeviceUtil.isNetworkAvailable(instance))
                    register();
                break;
        }
    }
    //------------------------------------------------------------------
    //region isValid()

    /** isValid inputted data value*/
    private boolean isValid()
    {
        boolean r = false;

        String reason = edt_content.getText().toString().trim();

        // The text is trimmed first, so spaces alone count as empty. Valid lengths are 3 to 1200
        // characters inclusive: 'ok' (2) fails and 'bad' (3) passes.
        if (TextUtils.isEmpty(reason)){

            MessageUtil.showError(instance, R.string.valid_No_reason);
            edt_content.requestFocus();

        } else if (reason.length() < 3){

            MessageUtil.showError(instance, R.string.valid_Invalid_reason_short);
            edt_content.requestFocus();

        } else if (reason.length() > 1200){

            MessageUtil.showError(instance, R.string.valid_Invalid_reason_long);
            edt_content.requestFocus();

        } else {

            r = true;
        }
        return r;
    }
    //endregion
    //------------------------------------------------------------------
    //region Register

    /** Register ReportParseObject in Server */
    private void register()
    {
        final ReportModel mReport = new ReportModel();
        mReport.fromUser = ParseUser.getCurrentUser();
        // The report is aimed at the user stored in the review's owner field.
        mReport.forUser = mReview.getParseUser("owner");
        mReport.review = mReview;
        mReport.message = edt_content.getText().toString().trim();

        // Left open when the report save succeeds; the callback in updateReport cancels it.
        dlg_progress.show();
        ReportModel.Register(mReport, new ExceptionListener() {
            public void done(String error) {

                if (error == null) {

                    updateReport();

                } else {

                    dlg_progress.cancel();
                    // The error is toasted only while the network is still available.
                    if(DeviceUtil.isNetworkAvailable(instance)) {

                        MessageUtil.showToast(instance, error);
                    }
                }
            }
        });
    }

    /** Update Review(reportUsers) */
    private void updateReport()
    {
        ParseUser currentUser = ParseUser.getCurrentUser();
        // The review's current list is extended with the current user and put back on mReview. The
        // server copy changes only when UpdateReview succeeds.
        List<ParseUser> userList = mReview.getList("reportUsers");
        userList.add(currentUser);
        mReview.put("reportUsers", userList);

        ReviewModel.UpdateReview(mReview, new ExceptionListener() {
            public void done(String e) {

                dlg_progress.cancel();

                if (e == null) {

                    MessageUtil.showToast(instance, R.string.Success);

                    // Ask an open EstablishmentActivity to reload its reviews before this screen
                    // closes.
                    if (EstablishmentActivity.instance != null) {

                        EstablishmentActivity.instance.getReviewData();
                    }

                    myBack();

                } else {
                    if(DeviceUtil.isNetworkAvailable(instance)) {

                        MessageUtil.showToast(instance, e);
                    }
                }
            }
        });
    }
    //endregion
    //------------------------------------------------------------------
}
