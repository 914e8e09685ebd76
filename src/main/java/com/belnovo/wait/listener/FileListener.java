/*
 * Callback that gives a ParseFile plus an error message string.
 */
package com.belnovo.wait.listener;

import com.parse.ParseFile;

public interface FileListener {
    void done(ParseFile parse_file, String error);
}
