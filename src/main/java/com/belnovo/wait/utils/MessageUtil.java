/*
 * Shows user messages in two forms: a modal alert titled with the app name that has a single OK
 * button, or a toast. The resource-id overloads resolve the string first and pass it to the String
 * versions, and toasts default to the short duration.
 */
package com.belnovo.wait.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.belnovo.wait.R;

public class MessageUtil {

    public static void showError(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.Okay, null)
                .show();
    }

    public static void showError(Context context, int messageId) {
        showError(context, context.getString(messageId));
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId), false);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
