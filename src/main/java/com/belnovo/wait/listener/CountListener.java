/*
 * Callback that gives an integer count plus an error message string.
 */
package com.belnovo.wait.listener;

public interface CountListener {
    void done(int count, String error);
}
