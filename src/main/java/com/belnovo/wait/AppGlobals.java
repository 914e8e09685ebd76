/*
 * Holds default screen dimensions and a helper that starts navigation to a Parse geo point through
 * a google.navigation intent.
 */
package com.belnovo.wait;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParseGeoPoint;

import java.util.Locale;

public class AppGlobals {
    public static float SCREEN_WIDTH = 480;
    public static float SCREEN_HEIGHT= 800;

    public static void OpenDriveApp(Context context, ParseGeoPoint current_point){
        if(current_point == null)
            return;

        try {
            // Locale.ENGLISH keeps a period as the decimal mark, and %f prints six decimals, so
            // 40.5 becomes 40.500000.
            Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%f,%f",current_point.getLatitude(), current_point.getLongitude()));
            Intent i = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
