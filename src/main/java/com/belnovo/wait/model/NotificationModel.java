/*
 * Posts a local notification titled with the app name and showing the given message, which opens
 * MainActivity on tap. The one static method builds a compat notification with sound and
 * vibration. On Android O and above it instead posts a separately built notification on a
 * high-importance channel; below O it posts the compat one with the type number as its id. The
 * TYPE_ constants supply the type values.
 */
package com.belnovo.wait.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belnovo.wait.R;
import com.belnovo.wait.WaitApp;
import com.belnovo.wait.ui.activity.MainActivity;
import com.parse.ParseUser;

public class NotificationModel {
    /**
     * Below Android O the type number is also the notification id, so a new notification replaces
     * a shown one of the same type.
     */
    public static int TYPE_BANNED = 1;
    public static int TYPE_REVIEW = 2;
    public static int TYPE_UPDATE_TIME = 3;

   public static void showNotification(int noti_type, String message) {
       ParseUser cur_user = ParseUser.getCurrentUser();
       // Nothing is shown without a signed-in Parse user, and isEmpty also covers a null message.
       if(cur_user == null || TextUtils.isEmpty(message))
           return;

       Context context = WaitApp.getContext();

       NotificationCompat.Builder notiBuilder =  new NotificationCompat.Builder(WaitApp.getContext())
               .setSmallIcon(R.drawable.notification_icon)
               .setContentTitle(WaitApp.getContext().getString(R.string.app_name))
               .setContentText(message)
               .setAutoCancel(true);
       // Overrides the icon set above: below Lollipop the app icon is used instead.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
           notiBuilder.setSmallIcon(R.drawable.notification_icon);
       else
           notiBuilder.setSmallIcon(R.drawable.app_icon);

       Uri soundUri = null;
       RingtoneManager ringtoneManager = new RingtoneManager(context);
       ringtoneManager.getCursor().close();

       // soundUri is still null here, so the default notification sound is always chosen.
       if (soundUri == null) {
           soundUri = RingtoneManager
                   .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
       }


       notiBuilder.setSound(soundUri);

       boolean supportVibrate = true;
       if (supportVibrate) {
           // Android reads this as off/on durations that start with a delay, so nine 500 ms values
           // give four 500 ms pulses over 4.5 seconds.
           long[] vibrate = {500, 500, 500, 500, 500, 500, 500, 500, 500};
           // Vibrate
           notiBuilder.setVibrate(vibrate);
       }

       // prepare intent which is triggered if the notification is selected
       Intent resultIntent = new Intent(WaitApp.getContext(), MainActivity.class);
       // If MainActivity is already in the task, the activities above it close and that instance
       // is reused instead of a new one being started.
       resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |	Intent.FLAG_ACTIVITY_SINGLE_TOP);
       PendingIntent resultPendingIntent = null;
       if(resultIntent != null){
           // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
           // updates its extras.
           resultPendingIntent = PendingIntent.getActivity(WaitApp.getContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
           notiBuilder.setContentIntent(resultPendingIntent);
       }

       // Add as notification
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           final String CHANNEL_ID = "wait_channel_id"; // The id of the channel.
           // With this fixed id, noti_type is ignored on Android O and above, and each call
           // replaces the previous notification.
           final int notifyID = 1;
           CharSequence name = "wait_channel_name";// The user-visible name of the channel.
           int importance = NotificationManager.IMPORTANCE_HIGH;
           NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
           // This path builds a separate Notification, so the sound and vibration on notiBuilder
           // do not apply here; the tap intent and auto-cancel are set again.
           Notification notification = new Notification.Builder(context)
                   .setContentTitle(context.getString(R.string.app_name))
                   .setContentText(message)
                   .setContentIntent(resultPendingIntent)
                   .setAutoCancel(true)
                   .setSmallIcon(R.drawable.notification_icon)
                   .setChannelId(CHANNEL_ID)
                   .build();

           NotificationManager mNotificationManager =
                   (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
           // Creating a channel that already exists does not duplicate it, so repeating this on
           // each call still leaves one channel.
           mNotificationManager.createNotificationChannel(mChannel);
           mNotificationManager.notify(notifyID, notification);
       }
       else {
           NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
           manager.notify(noti_type, notiBuilder.build());
       }
   }
}
