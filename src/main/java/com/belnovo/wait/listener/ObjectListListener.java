/*
 * Callback that gives a list of ParseObjects plus an error message; the list queries use it.
 */
package com.belnovo.wait.listener;

import com.parse.ParseObject;

import java.util.List;

public interface ObjectListListener {
    void done(List<ParseObject> objects, String error);
}
