/*
 * Callback that carries only an error message; the model classes pass null on success.
 */
package com.belnovo.wait.listener;

public interface ExceptionListener {
    void done(String error);
}
