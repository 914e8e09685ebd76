// Stand-in for the Facebook SDK's LoginManager: not signed in unless a test sets an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private static AccessToken signedInAccount;
    private static JSONObject signedInProfile;

    /** Test hook: the Facebook account signed in on this device and its /me fields; null signs out. */
    public static void setSignedInAccount(AccessToken account, JSONObject profile) {
        signedInAccount = account;
        signedInProfile = profile;
    }

    /** The /me fields of the signed-in account when the token belongs to it, else null. */
    public static JSONObject getSignedInProfile(AccessToken token) {
        if (signedInAccount == null || token == null || !signedInAccount.getUserId().equals(token.getUserId())) {
            return null;
        }
        return signedInProfile;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(FacebookSdk.getCallbackRequestCodeOffset(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Ignores the result data and succeeds with the test's account on any code
                        // but cancel. The SDK reads the token from the returned data.
                        if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else if (signedInAccount == null) {
                            callback.onError(new FacebookException("No Facebook account is signed in"));
                        } else {
                            AccessToken.setCurrentAccessToken(signedInAccount);
                            callback.onSuccess(new LoginResult(signedInAccount));
                        }
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Ignores the permissions and starts a bare action intent. The SDK validates them and
        // opens its login screen.
        activity.startActivityForResult(loginIntent(), FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(), FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(), FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(), FacebookSdk.getCallbackRequestCodeOffset());
    }

    public void logOut() {
        // Clears only the token. The SDK also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static Intent loginIntent() {
        return new Intent("com.facebook.login.LOGIN");
    }
}
