/*
 * Callback that gives a list of ParseUsers plus an error message string.
 */
package com.belnovo.wait.listener;

import com.parse.ParseUser;

import java.util.List;

public interface UserListListener {
    void done(List<ParseUser> users, String error);
}
