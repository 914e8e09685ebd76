/*
 * Callback that gives one ParseObject plus an error message string.
 */
package com.belnovo.wait.listener;

import com.parse.ParseObject;

public interface ObjectListener {
    void done(ParseObject object, String error);
}
