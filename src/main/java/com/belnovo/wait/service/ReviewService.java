package com.belnovo.wait.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.model.NotificationModel;
import com.belnovo.wait.utils.DateTimeUtils;

import java.util.Date;

/**
 * Posts the review reminder that WaitDialog scheduled in "REVIEW_ESTABLISHMENT" ("id,name,date")
 * once its time has come, checking every minute while running.
 */
public class ReviewService extends Service {
    private static boolean isRunning = false;

    private static final long CHECK_INTERVAL = 60 * 1000;

    private final Handler mHandler = new Handler();

    private final Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkReview();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        mHandler.post(mCheckRunnable);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheckRunnable);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The name may itself hold commas, so the id ends at the first comma and the date starts after
     * the last one.
     */
    private void checkReview() {
        String reviewParam = AppPreference.getStr("REVIEW_ESTABLISHMENT", "");
        if (TextUtils.isEmpty(reviewParam))
            return;

        String name = reviewParam.substring(reviewParam.indexOf(',') + 1, reviewParam.lastIndexOf(','));
        Date date = DateTimeUtils.stringToDate(reviewParam.substring(reviewParam.lastIndexOf(',') + 1), DateTimeUtils.DATE_TIME_STRING_FORMAT);
        if (date != null && date.getTime() <= System.currentTimeMillis()) {
            AppPreference.setStr("REVIEW_ESTABLISHMENT", "");
            NotificationModel.showNotification(NotificationModel.TYPE_REVIEW, getString(R.string.msg_review_reminder, name));
        }
    }
}
