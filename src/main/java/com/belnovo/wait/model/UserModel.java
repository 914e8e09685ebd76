package com.belnovo.wait.model;

import com.belnovo.wait.AppPreference;
import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.listener.UserListListener;
import com.belnovo.wait.listener.UserListener;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.List;

/**
 * A user of the app. The email is also the username.
 */
public class UserModel {
    public String username;
    public String email;
    public String fullName;
    public String password;
    public String previewPassword;
    public String facebookid;
    public String googleid;
    public ParseFile avatar;
    public boolean isBanned;

    public UserModel() {
        isBanned = false;
    }

    /**
     * A null user leaves the current values. The password cannot be read back; previewPassword
     * is only the clear copy that an earlier version stored, and nothing writes it now.
     */
    public void parse(ParseUser o) {
        if (o != null) {
            username = o.getUsername();
            email = o.getEmail();
            fullName = o.getString(ParseConstants.KEY_FULL_NAME);
            previewPassword = o.getString(ParseConstants.KEY_PREVIEW_PASSWORD);
            facebookid = o.getString(ParseConstants.KEY_FACEBOOK_ID);
            googleid = o.getString(ParseConstants.KEY_GOOGLE_ID);
            avatar = o.getParseFile(ParseConstants.KEY_AVATAR);
            isBanned = o.getBoolean(ParseConstants.KEY_IS_BANNED);
        }
    }

    /**
     * Points this device's installation at the current user, so pushes to the user reach it.
     */
    private static void saveInstallationUser() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", ParseUser.getCurrentUser());
        installation.saveInBackground();
    }

    /**
     * Copies the model onto the user. Unset (null) fields are left out, since Parse takes no null
     * values.
     */
    private static void fill(ParseUser user, UserModel data) {
        user.setUsername(data.username);
        user.setEmail(data.email);
        user.setPassword(data.password);
        user.put(ParseConstants.KEY_IS_BANNED, data.isBanned);
        if (data.fullName != null)
            user.put(ParseConstants.KEY_FULL_NAME, data.fullName);
        if (data.facebookid != null)
            user.put(ParseConstants.KEY_FACEBOOK_ID, data.facebookid);
        if (data.googleid != null)
            user.put(ParseConstants.KEY_GOOGLE_ID, data.googleid);
        if (data.avatar != null)
            user.put(ParseConstants.KEY_AVATAR, data.avatar);
    }

    public static void Login(String email, String password, final UserListener listener) {
        ParseUser.logInInBackground(email, password, new LogInCallback() {
            public void done(ParseUser user, ParseException e) {
                if (e == null)
                    saveInstallationUser();
                if (listener != null) {
                    listener.done(user, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Signs up a new user from the model. Sign-up does not save attached files, so a new avatar
     * is uploaded first.
     */
    public static void Register(final UserModel data, final UserListener listener) {
        if (data.avatar != null && data.avatar.isDirty()) {
            data.avatar.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e == null)
                        Register(data, listener);
                    else if (listener != null)
                        listener.done(null, ParseErrorHandler.handle(e));
                }
            });
            return;
        }

        final ParseUser user = new ParseUser();
        fill(user, data);
        user.signUpInBackground(new SignUpCallback() {
            public void done(ParseException e) {
                if (e == null)
                    saveInstallationUser();
                if (listener != null) {
                    listener.done(user, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Completes a user that Facebook login has just created and logged in.
     */
    public static void FacebookRegister(final ParseUser user, UserModel data, final UserListener listener) {
        fill(user, data);
        user.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null)
                    saveInstallationUser();
                if (listener != null) {
                    listener.done(user, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    public static void Logout(final ExceptionListener listener) {
        ParseUser.logOutInBackground(new LogOutCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Gives an error when no user has this email as username.
     */
    public static void GetUserFromEmail(String email, final UserListener listener) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo(ParseConstants.KEY_USERNAME, email);
        query.getFirstInBackground(new GetCallback<ParseUser>() {
            public void done(ParseUser user, ParseException e) {
                if (listener != null) {
                    listener.done(user, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    public static void GetUserList(final UserListListener listener) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);
        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> users, ParseException e) {
                if (listener != null) {
                    listener.done(users, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Banned users, or all others (including those whose isBanned is unset).
     */
    public static void GetUsers(boolean isBanned, final UserListListener listener) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        if (isBanned)
            query.whereEqualTo(ParseConstants.KEY_IS_BANNED, true);
        else
            query.whereNotEqualTo(ParseConstants.KEY_IS_BANNED, true);
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);
        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> users, ParseException e) {
                if (listener != null) {
                    listener.done(users, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Users who started navigation to the establishment (MapActivity stores its id on them).
     */
    public static void GetNavigationUsers(String establishmentId, final UserListListener listener) {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo(ParseConstants.KEY_ESTABLISHMENT_ID, establishmentId);
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);
        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> users, ParseException e) {
                if (listener != null) {
                    listener.done(users, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * A client cannot change another user, so the cloud function "resetBanned" sets the flag.
     */
    public static void resetBanned(ParseUser user, boolean isBanned, final ExceptionListener listener) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", user.getObjectId());
        params.put(ParseConstants.KEY_IS_BANNED, isBanned);
        ParseCloud.callFunctionInBackground("resetBanned", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * The last location LocationService stored, or 0,0 before the first fix.
     */
    public static ParseGeoPoint GetLastGeoPoint() {
        double latitude = Double.parseDouble(AppPreference.getStr("LAST_LATITUDE", "0"));
        double longitude = Double.parseDouble(AppPreference.getStr("LAST_LONGITUDE", "0"));
        return new ParseGeoPoint(latitude, longitude);
    }
}
