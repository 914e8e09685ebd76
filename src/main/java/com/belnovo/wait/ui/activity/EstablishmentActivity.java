/*
 * Shows one establishment, taken from the static mEstablishment, with its details, a list of
 * reported waits and a list of reviews, plus a floating action menu and a two-step first-run
 * tutorial. Loading is chained: getWaitData fetches and draws the waits, then calls getReviewData,
 * which fetches and draws the reviews, each behind the shared progress dialog. The first wait
 * entry overwrites the model's wait_time and the header label. Check-in and review actions need a
 * signed-in user and otherwise open the sign-in dialog. The check-in, map, review and report
 * screens receive their data through static fields set just before they start.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.ObjectListListener;
import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.model.ReviewModel;
import com.belnovo.wait.model.WaitModel;
import com.belnovo.wait.ui.dialog.SignInDialog;
import com.belnovo.wait.ui.view.MySquareImageView;
import com.belnovo.wait.utils.DateTimeUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class EstablishmentActivity extends BaseActivity implements View.OnClickListener {
    public static EstablishmentActivity instance = null;

    /**
     * Set by the caller before this activity starts, and handed by reference to CheckActivity,
     * MapActivity and ReviewActivity, so changes made there reach this same object.
     */
    public static EstablishmentModel mEstablishment;

    MySquareImageView img_avatar;
    TextView txt_name, txt_time, txt_address;

    LinearLayout layout_wait, layout_reviews;
    ImageView btn_w;
    RelativeLayout layout_floating;

    LinearLayout layout_tutorial1, layout_tutorial2;

    /**
     * Both lists are cleared and refilled on each fetch and drawn as inflated rows in plain
     * layouts rather than through an adapter.
     */
    ArrayList<ParseObject> mWaitList = new ArrayList<ParseObject>();
    ArrayList<ParseObject> mReviewList = new ArrayList<ParseObject>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_establishment);

        img_avatar = (MySquareImageView) findViewById(R.id.img_avatar);

        txt_name = (TextView) findViewById(R.id.txt_name);

        txt_time = (TextView) findViewById(R.id.txt_time);

        txt_address = (TextView) findViewById(R.id.txt_addresss);

        layout_wait = (LinearLayout) findViewById(R.id.layout_wait);

        layout_reviews = (LinearLayout) findViewById(R.id.layout_reviews);

        btn_w = (ImageView) findViewById(R.id.btn_w);

        layout_floating = (RelativeLayout) findViewById(R.id.layout_floating);

        layout_tutorial1 = (LinearLayout) findViewById(R.id.layout_tutorial1);
        layout_tutorial2 = (LinearLayout) findViewById(R.id.layout_tutorial2);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_w).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_time).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_message).setOnClickListener(this);
        findViewById(R.id.image_w).setOnClickListener(this);
        findViewById(R.id.image_close).setOnClickListener(this);

        initialize();
    }

    private void initialize(){
        layout_tutorial1.setVisibility(View.GONE);
        layout_tutorial2.setVisibility(View.GONE);
        // Step one shows until the user closes step two, which is the only place
        // INSTALL_ESTABLISHMENT is set; leaving mid-tutorial shows step one again on the next
        // visit.
        if(!AppPreference.getBool("INSTALL_ESTABLISHMENT", false)) {
            layout_tutorial1.setVisibility(View.VISIBLE);
        }

        // Starts with the W button shown and the floating menu hidden; btn_w and btn_close swap
        // the two.
        btn_w.setVisibility(View.VISIBLE);
        layout_floating.setVisibility(View.GONE);

        img_avatar.showImage(mEstablishment.photo_path);

        txt_name.setText(mEstablishment.name);

        // Zero shows the no-wait text; addWaitView may replace this once waits load.
        if(mEstablishment.wait_time == 0){
            txt_time.setText(getString(R.string.valid_No_wait_time));
        }else{
            txt_time.setText(DateTimeUtils.strTime(mEstablishment.wait_time));
        }

        txt_address.setText(mEstablishment.address);

        // Starts the wait fetch, which in turn starts the review fetch.
        getWaitData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                myBack();
                break;

            case R.id.btn_w:
                btn_w.setVisibility(View.GONE);
                layout_floating.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_close:
                btn_w.setVisibility(View.VISIBLE);
                layout_floating.setVisibility(View.GONE);
                break;

            case R.id.btn_time:
                // Check-in needs a signed-in user; a tap without one opens the sign-in dialog
                // instead.
                if(ParseUser.getCurrentUser() != null) {
                    CheckActivity.mEstablishment = mEstablishment;
                    startActivity(new Intent(instance, CheckActivity.class));
                }else{
                    SignInDialog.OpenMe();
                }
                break;

            case R.id.btn_location:
                MapActivity.mEstablishment = mEstablishment;
                startActivity(new Intent(instance, MapActivity.class));
                break;

            case R.id.btn_message:
                if(ParseUser.getCurrentUser() != null) {
                    ReviewActivity.mEstablishment = mEstablishment;
                    startActivity(new Intent(instance, ReviewActivity.class));
                }else{
                    SignInDialog.OpenMe();
                }
                break;

            case R.id.image_w:
                layout_tutorial1.setVisibility(View.GONE);
                layout_tutorial2.setVisibility(View.VISIBLE);
                break;

            case R.id.image_close:
                layout_tutorial2.setVisibility(View.GONE);
                AppPreference.setBool("INSTALL_ESTABLISHMENT", true);
                break;
        }
    }

    public void getWaitData(){
        // The callback cancels the dialog and getReviewData shows it again, so it stays up through
        // both loads one after the other.
        dlg_progress.show();
        WaitModel.GetWaitList(mEstablishment.id, new ObjectListListener() {
            @Override
            public void done(List<ParseObject> objects, String e) {
                dlg_progress.cancel();
                mWaitList.clear();

                // On error or an empty result the list stays empty and addWaitView just clears the
                // section; reviews are still requested either way.
                if (e == null && objects.size() > 0) {
                    mWaitList.addAll(objects);
                }
                addWaitView();
                getReviewData();
            }
        });
    }

    //Wait Tab
    private void addWaitView(){
        // Rebuilds the section from scratch so repeated fetches do not stack rows.
        layout_wait.removeAllViews();
        for(int i=0; i<mWaitList.size(); i++){
            // Only entry 0 updates the model and the header label, e.g. waits of 20 then 5 set
            // wait_time to 20; with no entries the value from initialize stays.
            if(i == 0){
                mEstablishment.wait_time = mWaitList.get(0).getInt("waitTime");
                txt_time.setText(DateTimeUtils.strTime(mEstablishment.wait_time));
            }

            final LinearLayout waitLayer = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.item_wait, null);
            // This local txt_time shadows the header field; inside the loop it is the row's own
            // label.
            TextView txt_time = (TextView) waitLayer.findViewById(R.id.txt_time);
            TextView txt_username = (TextView) waitLayer.findViewById(R.id.txt_username);

            txt_time.setText(DateTimeUtils.strTime(mWaitList.get(i).getInt("waitTime")));
            txt_username.setText(mWaitList.get(i).getParseUser("owner").getString("fullName"));

            layout_wait.addView(waitLayer);
        }
    }

    //Review Tab
    public void getReviewData(){
        dlg_progress.show();
        ReviewModel.GetReviewList(mEstablishment.id, new ObjectListListener() {
            @Override
            public void done(List<ParseObject> objects, String e) {
                dlg_progress.cancel();
                mReviewList.clear();

                if (e == null && objects.size() > 0) {
                    mReviewList.addAll(objects);
                }
                addReviewView();
            }
        });
    }

    private void addReviewView(){
        // Cleared first so a reload replaces the rows rather than adding to them.
        layout_reviews.removeAllViews();
        for(int i=0; i<mReviewList.size(); i++){
            final LinearLayout reviewLayer = (LinearLayout) LayoutInflater.from(instance).inflate(R.layout.item_review, null);
            TextView txt_username = (TextView) reviewLayer.findViewById(R.id.txt_username);
            TextView txt_comment = (TextView) reviewLayer.findViewById(R.id.txt_comment);
            ImageView btn_report = (ImageView) reviewLayer.findViewById(R.id.btn_report);
            ImageView btn_report_red = (ImageView) reviewLayer.findViewById(R.id.btn_report_red);

            // Both icons start hidden so exactly one is made visible below.
            btn_report.setVisibility(View.GONE);
            btn_report_red.setVisibility(View.GONE);
            // Final so the report listener captures this row's review.
            final ParseObject reviewObj = mReviewList.get(i);

            // reportUsers lists the users who reported this review; checkReport picks which icon
            // shows.
            List<ParseUser> userList = reviewObj.getList("reportUsers");
            // Already reported: the red icon shows and gets no click listener, so the same user
            // cannot open the report screen for it again from here.
            if(checkReport(userList)){
                btn_report_red.setVisibility(View.VISIBLE);
            }else{
                btn_report.setVisibility(View.VISIBLE);
            }

            txt_username.setText(reviewObj.getParseUser("owner").getString("fullName"));
            txt_comment.setText(reviewObj.getString("comment"));

            layout_reviews.addView(reviewLayer);

            // ReportActivity reads the review from its static field, so it is set right before the
            // activity starts.
            btn_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportActivity.mReview = reviewObj;
                    startActivity(new Intent(instance, ReportActivity.class));
                }
            });
        }
    }

    // True if the signed-in user has already reported this review
    private boolean checkReport(List<ParseUser> reportList){
        // With nobody signed in, the review counts as not reported by the current user.
        ParseUser currentUser = ParseUser.getCurrentUser();
        if(currentUser == null){
            return false;
        }
        String current_id = currentUser.getObjectId();
        // Matches on objectId alone, returning on the first hit; a list whose entries all carry
        // other ids returns false.
        for(int i=0; i<reportList.size(); i++){
            if(reportList.get(i).getObjectId().equals(current_id)){
                return true;
            }
        }
        return false;
    }
}
