/*
 * Turns a ParseException into the message string that the listeners receive, and returns null when
 * there is no error.
 */
package com.belnovo.wait.model;

import com.belnovo.wait.R;
import com.belnovo.wait.WaitApp;
import com.parse.ParseException;

public class ParseErrorHandler {

    public static String handle(ParseException pe) {
        if (pe == null)
            return null;

        String appErrorMessage;

        switch (pe.getCode()) {
            // Code -1 maps to the localized generic Error string.
            case ParseException.OTHER_CAUSE: // -1
                appErrorMessage = WaitApp.getContext().getString(R.string.Error);
                break;
            case ParseException.USERNAME_TAKEN: // 202
                appErrorMessage = "Email was already taken";
                break;
            // Any other code passes the server's message through.
            default:
                appErrorMessage = pe.getMessage();
        }
        return appErrorMessage;
    }
}
