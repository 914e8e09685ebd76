// Stand-in for the Facebook SDK's FacebookSdk (what ParseFacebookUtils calls).
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static String applicationId;
    private static int callbackRequestCodeOffset;

    /**
     * Stores any offset. The SDK rejects a negative offset or one changed after initialisation.
     */
    public static void sdkInitialize(Context context, int requestCodeOffset) {
        callbackRequestCodeOffset = requestCodeOffset;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                applicationId = info.metaData.getString("com.facebook.sdk.ApplicationId");
            }
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static int getCallbackRequestCodeOffset() {
        return callbackRequestCodeOffset;
    }
}
