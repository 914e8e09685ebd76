// Stand-in for the Facebook SDK's GraphRequest: answers /me from the account a test signed in (LoginManager).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    /**
     * Answers on the main looper with no network call. The SDK runs the request on a background
     * thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        JSONObject profile = "/me".equals(graphPath) ? LoginManager.getSignedInProfile(accessToken) : null;
        // Other paths or tokens give a null body with no error, unlike the SDK.
        if (profile == null) {
            return new GraphResponse(null);
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accessToken.getUserId());
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields != null) {
                for (String field : fields.split(",")) {
                    if (profile.has(field)) {
                        me.put(field, profile.get(field));
                    }
                }
            }
            return new GraphResponse(me);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }
}
