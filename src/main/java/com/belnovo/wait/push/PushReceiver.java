/*
 * Reads the type and alert that PushNoti.sendPushList put into the push data and passes them to
 * NotificationModel.showNotification.
 */
package com.belnovo.wait.push;

import android.content.Context;
import android.content.Intent;

import com.belnovo.wait.model.NotificationModel;
import com.belnovo.wait.model.ParseConstants;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a received push as the app's own notification instead of Parse's default one.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        try {
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            NotificationModel.showNotification(data.getInt(ParseConstants.NOTI_TYPE), data.getString(ParseConstants.NOTI_ALERT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
