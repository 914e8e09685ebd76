package com.belnovo.wait.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {
    /**
     * Permission groups; each value is also the request code passed to requestPermissions.
     */
    public static final int TYPE_LOCATION_PERMISSION = 1;
    public static final int TYPE_STORAGE_PERMISSION = 2;
    public static final int TYPE_CAMERA_PERMISSION = 3;

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when every permission of the group is granted; otherwise asks for the missing ones and
     * returns false.
     */
    public static boolean verifyStoragePermissions(int type, Activity activity) {
        String[] permissions;
        if (type == TYPE_LOCATION_PERMISSION)
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        else if (type == TYPE_CAMERA_PERMISSION)
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        else
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, type);
                return false;
            }
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isIncludeNumber(String str) {
        return str.matches(".*[0-9].*");
    }

    public static boolean isIncludeLetter(String str) {
        return str.matches(".*[a-zA-Z].*");
    }

    /**
     * Opens a mail app with the address, subject and body filled in; cc is added when not empty.
     */
    public static void SendEmail(Context context, String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!TextUtils.isEmpty(cc))
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * No CDN is configured, so the Parse file URL is used as it is.
     */
    public static String getCDNUrlFromParseUrl(String url) {
        return url;
    }
}
