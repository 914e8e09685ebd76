/*
 * On each received broadcast, starts LocationService unless LocationService.isRunning() reports
 * that it is already up.
 */
package com.belnovo.wait.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Starter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions from the check or the start call are caught and only printed, so onReceive
        // returns normally.
        try {
            if (!LocationService.isRunning()) { // 서비스가 돌고 있는지 아닌지를 판단합니다. 아니면 서비스가 돌도록 만들어야 합니다.
                Intent service = new Intent(context, LocationService.class);
                context.startService(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
