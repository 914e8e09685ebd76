/*
 * Collects a rating and optional text feedback for the establishment in the static mEstablishment
 * and saves them as a ReviewModel. The header shows the establishment's photo, name, wait time and
 * address. Three buttons set answer to 0, 1 or 2 and mark the chosen one with black text. Submit
 * validates, checks the network and registers the review. On success, the REVIEW_ESTABLISHMENT
 * preference is cleared and a thank-you dialog is shown. Its button refreshes an open
 * EstablishmentActivity and closes this screen.
 */
package com.belnovo.wait.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.model.ReviewModel;
import com.belnovo.wait.ui.view.MySquareImageView;
import com.belnovo.wait.utils.DateTimeUtils;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseUser;

/**
 *  ReviewActivity Class
 */

public class ReviewActivity extends BaseActionBarActivity implements View.OnClickListener{

    /**
     * Establishment being reviewed. It must be set before launch, since initialize and register
     * read it directly.
     */
    public static EstablishmentModel mEstablishment;

    public static ReviewActivity instance = null;

    MySquareImageView img_avatar;
    TextView txt_name;
    TextView txt_time;
    TextView txt_address;
    EditText edt_feedback;

    Button btn_yes;
    Button btn_ok;
    Button btn_no;

    /**
     * -1 means no rating button has been chosen yet. setRate stores 0 (btn_yes), 1 (btn_ok) or 2
     * (btn_no), and register sends that value as the review's answer.
     */
    int answer = -1;  // rate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        SetTitle(R.string.review, -1);
        ShowActionBarIcons(true, R.id.action_close);
        setContentView(R.layout.activity_review);

        img_avatar = (MySquareImageView)findViewById(R.id.img_avatar);
        txt_name = (TextView)findViewById(R.id.txt_name);
        txt_time = (TextView)findViewById(R.id.txt_time);
        txt_address = (TextView)findViewById(R.id.txt_address);
        edt_feedback = (EditText)findViewById(R.id.edt_feedback);

        btn_yes = (Button)findViewById(R.id.btn_yes);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_no = (Button)findViewById(R.id.btn_no);

        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        initialize();
    }

    /** initialize all controls */
    private void initialize() {

        img_avatar.showImage(mEstablishment.photo_path);
        txt_name.setText(mEstablishment.name);

        // A wait time of 0 shows the no-wait-time message instead of a formatted time.
        if(mEstablishment.wait_time == 0)
            txt_time.setText(getString(R.string.valid_No_wait_time));
        else
            txt_time.setText(DateTimeUtils.strTime(mEstablishment.wait_time));

        txt_address.setText(mEstablishment.address);

        edt_feedback.setText("");

        // All three rating buttons start with white text, matching the unchosen state answer = -1.
        btn_yes.setTextColor(getResources().getColor(R.color.white));
        btn_ok.setTextColor(getResources().getColor(R.color.white));
        btn_no.setTextColor(getResources().getColor(R.color.white));
    }

    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId())
        {
            case R.id.btn_yes:
                setRate(0);
                break;

            case R.id.btn_ok:
                setRate(1);
                break;

            case R.id.btn_no:
                setRate(2);
                break;

            case R.id.btn_submit:

                if (isValid() && DeviceUtil.isNetworkAvailable(instance))
                    register();

                break;
        }
    }

    //------------------------------------------------------------------
    //region Set Rate

    private void setRate(int rate)
    {
        answer = rate;

        // All buttons are reset to white first so only the newly chosen one ends up black. For
        // example, tapping btn_yes and then btn_no leaves only btn_no black, with answer = 2.
        btn_yes.setTextColor(getResources().getColor(R.color.white));
        btn_ok.setTextColor(getResources().getColor(R.color.white));
        btn_no.setTextColor(getResources().getColor(R.color.white));

        if (rate  == 0)
            btn_yes.setTextColor(getResources().getColor(R.color.black));
        else if (rate == 1)
            btn_ok.setTextColor(getResources().getColor(R.color.black));
        else if (rate == 2)
            btn_no.setTextColor(getResources().getColor(R.color.black));
    }
    //endregion
    //------------------------------------------------------------------
    //region IsValid()

    /** isValid inputted data value*/
    private boolean isValid()
    {
        boolean r = false;

        String feedback = edt_feedback.getText().toString().trim();

        // A rating is required and is checked first; returning here skips the feedback checks
        // entirely.
        if (answer == -1) {

            MessageUtil.showError(instance, R.string.valid_No_rating);
            return false;
        }

        // Feedback is optional, so empty text (or spaces only, after trim) passes. Otherwise it
        // must be 3 to 500 characters: 'ok' fails and 'good' passes.
        if (TextUtils.isEmpty(feedback)){

            r = true;
        } else if (feedback.length() < 3){

            MessageUtil.showError(instance, R.string.valid_Invalid_feedback_short);
            edt_feedback.requestFocus();

        } else if (feedback.length() > 500){

            MessageUtil.showError(instance, R.string.valid_Invalid_feedback_long);
            edt_feedback.requestFocus();

        } else {

            r = true;
        }
        return r;
    }
    //endregion
    //------------------------------------------------------------------
    //region Register

    /** Register ReviewParseObject in Server */
    private void register()
    {
        final ReviewModel mReview = new ReviewModel();
        mReview.owner = ParseUser.getCurrentUser();
        mReview.establishmentId = mEstablishment.id;
        // The trimmed text is stored, so a review without feedback is saved with an empty comment.
        mReview.comment = edt_feedback.getText().toString().trim();
        mReview.answer = answer;

        dlg_progress.show();
        ReviewModel.Register(mReview, new ExceptionListener() {

            public void done(String error) {

                // The progress dialog is closed before either outcome is handled.
                dlg_progress.cancel();

                if (error == null) {

                    // The stored REVIEW_ESTABLISHMENT value is cleared only after the review has
                    // been saved.
                    AppPreference.setStr("REVIEW_ESTABLISHMENT", "");
                    confirmDialog();

                } else {

                    if(DeviceUtil.isNetworkAvailable(instance))
                        MessageUtil.showToast(instance, error);
                }
            }
        });
    }
    //endregion
    //------------------------------------------------------------------
    //region Display Confirm Dialog

    private void confirmDialog()
    {
        new AlertDialog.Builder(instance)
                .setTitle(R.string.Success)
                .setMessage(R.string.thank_leaving_review)
                .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Ask an open EstablishmentActivity to reload its reviews before this
                        // screen closes.
                        if (EstablishmentActivity.instance != null){

                            EstablishmentActivity.instance.getReviewData();
                        }

                        myBack();
                    }
                })
                .show();
    }
    //endregion
    //------------------------------------------------------------------
}
