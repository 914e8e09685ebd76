/*
 * Sends pushes by calling the cloud function. sendPush wraps one user in a list and defers to
 * sendPushList. That method turns the JSON string into a map, adds the alert text and type,
 * collects the users' object ids and calls the function. The listener gets either the JSON parse
 * message or the handled ParseException.
 */
package com.belnovo.wait.push;

import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.model.ParseConstants;
import com.belnovo.wait.model.ParseErrorHandler;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Sends pushes through the cloud function "sendPush", since a client may not push by itself.
 */
public class PushNoti {

    public static void sendPush(int type, String message, ParseUser user, String jsonString, ExceptionListener listener) {
        // The singleton list cannot be changed; sendPushList only reads it.
        sendPushList(type, message, Collections.singletonList(user), jsonString, listener);
    }

    /**
     * The push data is the given JSON with "alert" and "type" added. Parse encodes a Map, not a
     * JSONObject, so the top-level fields are copied into one.
     */
    public static void sendPushList(int type, String message, List<ParseUser> users, String jsonString, final ExceptionListener listener) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only top-level keys are copied, so nested objects and arrays stay as JSON values
                // inside the map.
                data.put(key, json.get(key));
            }
        } catch (JSONException e) {
            // Malformed JSON stops here, before any network call, and the listener gets the
            // parser's message.
            if (listener != null)
                listener.done(e.getMessage());
            return;
        }
        // These are put after the copy, so they replace same-named keys from the JSON: {"type":5}
        // sent with type 2 goes out as type 2.
        data.put(ParseConstants.NOTI_ALERT, message);
        data.put(ParseConstants.NOTI_TYPE, type);

        List<String> userIds = new ArrayList<String>();
        for (ParseUser user : users)
            userIds.add(user.getObjectId());

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userIds", userIds);
        params.put(ParseConstants.NOTI_DATA, data);
        ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }
}
