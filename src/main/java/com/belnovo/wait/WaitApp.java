/*
 * Runs once per process when the application is created. It keeps the application context for
 * static access, starts Parse with the app's id, key and server plus its Facebook helper, and sets
 * up the image loader with default settings. AppPreference reads the stored context, so it depends
 * on this setup having run first.
 */
package com.belnovo.wait;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;

public class WaitApp extends Application {
    private static Context mContext;
    /**
     * Parse and ParseFacebookUtils refuse a second initialize in the same process.
     */
    private static boolean isParseStarted = false;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context, not an activity, so the static reference stays valid whatever
        // screen is open.
        mContext = getApplicationContext();

        if (!isParseStarted) {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(AppConstant.PARSE_APPLICATION_ID)
                    .clientKey(AppConstant.PARSE_CLIENT_KEY)
                    .server(AppConstant.PARSE_SERVER_URL)
                    .build());
            ParseFacebookUtils.initialize(this);
            isParseStarted = true;
        }

        // ImageLoader must be initialised once before it can display anything.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
