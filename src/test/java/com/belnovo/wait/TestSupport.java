package com.belnovo.wait;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseUser;

import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.ui.activity.EstablishmentActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Shared test helpers: the local servers, the paused main looper and the screen's texts.
 */
public class TestSupport {
    public static final String PARSE = "http://localhost:1337/parse/";

    /** Points both Foursquare settings at the local stand-in (scripts/start-servers.sh). */
    public static void useLocalFoursquare() {
        AppConstant.KEY_FOURSQUARE_URL = "http://localhost:8086/explore?mode=url&ne=%1$s%%2C%2$s&sw=%3$s%%2C%4$s";
        AppConstant.KEY_FOURSQUARE_FOOD_URL = "http://localhost:8086/v2/venues/explore?client_id=%1$s&client_secret=%2$s&v=20170801&radius=100000&limit=100&venuePhotos=1&sortByDistance=1&ll=";
    }

    /** Runs the main looper until the condition holds; Parse and AsyncTask answers arrive there. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            Thread.sleep(50);
        }
    }

    /** Connectivity as the app reads it: none while off, though the servers stay reachable. */
    public static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next);
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** A REST call to the local parse-server with the master key. */
    public static JSONObject parse(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PARSE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", AppConstant.PARSE_APPLICATION_ID);
        c.setRequestProperty("X-Parse-Master-Key", "wait-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Logs out, then signs up (and in) a new user. */
    public static ParseUser signUp(String fullName) throws Exception {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        String email = "u" + System.nanoTime() + "@test.local";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret123");
        user.put("fullName", fullName);
        user.signUp();
        return user;
    }

    /** Creates a user (fields + name, fresh email) over REST; returns the fields with objectId. */
    public static JSONObject newUser(String fullName, JSONObject fields) throws Exception {
        String email = "u" + System.nanoTime() + "@test.local";
        fields.put("username", email).put("email", email).put("password", "secret1").put("fullName", fullName);
        return fields.put("objectId", parse("POST", "users", fields).getString("objectId"));
    }

    /** A REST pointer to the user of this objectId. */
    public static JSONObject pointer(String userId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", userId);
    }

    /** Opens the venue screen as the venue list does (its static field). */
    public static EstablishmentActivity openVenue(String id, String name) {
        EstablishmentModel model = new EstablishmentModel();
        model.id = id;
        model.name = name;
        model.address = "1 Test Street";
        EstablishmentActivity.mEstablishment = model;
        return Robolectric.buildActivity(EstablishmentActivity.class).setup().get();
    }
}
