/*
 * Activity that lets the user pick a wait time for an establishment and save it. OpenMe stores the
 * establishment id, name and previous time in static fields, and these are read only when the user
 * acts. Tapping the time label opens a 180-entry choice list. Update saves the chosen time, pushes
 * a notification to navigating users when the time went up, and then records a review reminder,
 * refreshes any open screens and finishes.
 */
package com.belnovo.wait.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.WaitApp;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.listener.UserListListener;
import com.belnovo.wait.model.NotificationModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.model.WaitModel;
import com.belnovo.wait.push.PushNoti;
import com.belnovo.wait.service.ReviewService;
import com.belnovo.wait.ui.activity.CheckActivity;
import com.belnovo.wait.ui.activity.EstablishmentActivity;
import com.belnovo.wait.ui.activity.OldMainActivity;
import com.belnovo.wait.utils.DateTimeUtils;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.MessageUtil;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class WaitDialog extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate. It is used as the Context for toasts, the chooser dialog and the network
     * check.
     */
    public static WaitDialog instance = null;

    /**
     * Written by OpenMe and read by register, sendNotification and gotoNext. These are shared by
     * every instance and stay empty until OpenMe runs.
     */
    static String establishment_id = "";
    static String establishment_name = "";
    /**
     * Wait time before this edit. register compares the saved time against it to decide whether to
     * notify.
     */
    static int old_time = 0;

    TextView txt_time;

    /**
     * Entry i holds DateTimeUtils.strTime(i + 1), so the list covers values 1 to 180 and a chosen
     * index maps to a waitTime of index + 1.
     */
    String[] time_array = new String[180];
    MyProgressDialog dlg_progress;
    /**
     * Selected position in time_array and the preselected item in the chooser. It starts at 0,
     * which means a wait time of 1.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.dialog_wait_time);
        txt_time = (TextView) findViewById(R.id.txt_time);
        findViewById(R.id.txt_time).setOnClickListener(this);
        findViewById(R.id.btn_update).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        dlg_progress = new MyProgressDialog(this);

        initialize();
    }

    public static void OpenMe(String establishment_id1, String establishment_name1, int oltTime) {
        Intent startMain = new Intent(WaitApp.getContext(), WaitDialog.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WaitApp.getContext().startActivity(startMain);

        establishment_id = establishment_id1;
        establishment_name = establishment_name1;
        old_time = oltTime;
    }

    private void initialize() {
        for (int i = 0; i < time_array.length; i++) {
            time_array[i] = DateTimeUtils.strTime(i + 1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_update:
                String str_time = txt_time.getText().toString().trim();
                // The check is on the label text, not on index, so an empty label stops the save.
                if (TextUtils.isEmpty(str_time)) {
                    MessageUtil.showError(instance, R.string.valid_No_time);
                    break;
                }

                // register runs only when DeviceUtil reports a network.
                if (DeviceUtil.isNetworkAvailable(instance) == true)
                    register();
                break;
            case R.id.txt_time:
                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                builder.setTitle(getString(R.string.choose_wait_time));
                // Picking an item closes the list and updates both index and the label that the
                // update button checks.
                builder.setSingleChoiceItems(time_array, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        index = item;
                        txt_time.setText(time_array[index]);
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity launched from this screen uses the left slide transition.
        overridePendingTransition(R.anim.in_left, R.anim.out_left);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.in_right, R.anim.out_right);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the progress dialog in case a save callback has not closed it.
        if (dlg_progress != null)
            dlg_progress.dismiss();
    }

    // ---------------------------------------------------------------------------------------------
    // ------------------------------- Set Wait
    // ---------------------------------------------
    // ---------------------------------------------------------------------------------------------

    private void register() {
        final WaitModel model = new WaitModel();
        model.owner = ParseUser.getCurrentUser();
        model.establishmentId = establishment_id;
        // The saved time is one more than the index; for example, picking the fifth entry (index
        // 4) saves 5.
        model.waitTime = index + 1;

        dlg_progress.show();

        WaitModel.Register(model, new ExceptionListener() {

            @Override
            public void done(String Error) {
                if (Error == null) {
                    // Only an increase triggers notifications. For example, going from 10 to 15
                    // notifies, while going from 15 to 10 or keeping 10 goes straight to gotoNext.
                    // In the notify path the progress dialog is not cancelled here; onDestroy
                    // dismisses it after gotoNext finishes.
                    if (model.waitTime > old_time)
                        sendNotification(model.waitTime);
                    else {
                        dlg_progress.cancel();

                        gotoNext();
                    }
                } else {
                    dlg_progress.cancel();
                    // The error toast appears only while a network is reported, so an offline
                    // failure just closes the progress dialog.
                    if (DeviceUtil.isNetworkAvailable(instance) == true)
                        MessageUtil.showToast(instance, Error);
                }
            }
        });
    }

    private void sendNotification(final int time) {
        UserModel.GetNavigationUsers(establishment_id, new UserListListener() {

            @Override
            public void done(List<ParseUser> userList, String Errorstr) {
                // gotoNext runs even if the user lookup fails or returns no users, so the save
                // flow always completes.
                if (Errorstr == null) {
                    if (userList.size() > 0) {
                        String message = String.format(getString(R.string.msg_notification_update), String.valueOf(time));
                        JSONObject jsonObject = new JSONObject();
                        // The extra data sent is an empty JSON object.
                        PushNoti.sendPushList(NotificationModel.TYPE_UPDATE_TIME, message, userList, jsonObject.toString(), null);
                    }

                }
                gotoNext();
            }
        });
    }

    private void gotoNext() {
        MessageUtil.showToast(instance, R.string.Success);

        // The stored value joins the id, the name and the getNextDate value formatted with
        // DATE_TIME_STRING_FORMAT, separated by commas.
        String reviewParam = establishment_id + "," + establishment_name + "," + DateTimeUtils.dateToString(DateTimeUtils.getNextDate(Calendar.getInstance().getTime()), DateTimeUtils.DATE_TIME_STRING_FORMAT);
        AppPreference.setStr("REVIEW_ESTABLISHMENT", reviewParam);

        // ReviewService is started only when it is not already running.
        if (ReviewService.isRunning() == false) {
            Intent intent = new Intent(WaitApp.getContext(), ReviewService.class);
            startService(intent);
        }

        // Each open screen is updated only when its static instance is non-null.
        if (CheckActivity.instance != null)
            CheckActivity.instance.setWaitTime(index + 1);

        if (EstablishmentActivity.instance != null)
            EstablishmentActivity.instance.getWaitData();

        if (OldMainActivity.instance != null)
            OldMainActivity.instance.list_establishments.refresh();

        finish();
    }
}
