/*
 * Callback that gives a boolean outcome plus an error message string.
 */
package com.belnovo.wait.listener;

public interface BooleanListener {
    void done(boolean flag, String error);
}
