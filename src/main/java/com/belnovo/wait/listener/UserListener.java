/*
 * Callback that gives one ParseUser plus an error message string.
 */
package com.belnovo.wait.listener;

import com.parse.ParseUser;

public interface UserListener {
    void done(ParseUser parse_user, String error);
}
