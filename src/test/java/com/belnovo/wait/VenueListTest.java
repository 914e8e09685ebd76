/*
 * Robolectric tests that post Wait records through TestSupport.parse, open MainActivity or
 * OldMainActivity against the local explore server on port 8086, and check the rows the list
 * adapter draws. setUp stores a last location and fetches the same explore response itself, so
 * nearest and ids hold the order that every list in its default order is expected to match. rows
 * renders each adapter row as name|time|colour, names keeps the part before the first '|', and
 * awaitNames polls through TestSupport.idleUntil until the names match. Between them the tests
 * cover newest-wait rows, search, colour filters, a sort tapped during a load, pull-down with no
 * data, the tutorial and the back press.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovo.wait.ui.activity.MainActivity;
import com.belnovo.wait.ui.activity.OldMainActivity;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The venue lists around the last location, joined with the newest wait of each venue. */
@RunWith(RobolectricTestRunner.class)
public class VenueListTest {
    // The stand-in's two farthest venues from Times Square (the least likely to get waits from other tests).
    static final String BAKERY = "5f3a9c1e2b4d6a0011000011", OYSTER = "5f3a9c1e2b4d6a0011000012";
    /**
     * Venue names in the explore response's order; every list shown in the default order must
     * equal this.
     */
    List<String> nearest = new ArrayList<>();
    /**
     * The same venues' ids, index for index with nearest, so a row's position gives its venue id.
     */
    JSONArray ids = new JSONArray();

    @Before
    public void setUp() throws Exception {
        TestSupport.useLocalFoursquare();
        // Matches the ll of the request below, so the test's own explore answer should list the
        // same venues the app loads for this location.
        setLocation("40.758", "-73.9855");
        // The \\A delimiter matches only at the start of input, so next() returns the whole
        // response body.
        String json = new Scanner(new URL("http://localhost:8086/v2/venues/explore?ll=40.758,-73.9855").openStream(), "UTF-8").useDelimiter("\\A").next();
        // Only the first group's items are read, and their order is what the tests treat as
        // nearest first.
        JSONArray venues = new JSONObject(json).getJSONObject("response").getJSONArray("groups").getJSONObject(0).getJSONArray("items");
        for (int i = 0; i < venues.length(); i++) {
            nearest.add(venues.getJSONObject(i).getJSONObject("venue").getString("name"));
            ids.put(venues.getJSONObject(i).getJSONObject("venue").getString("id"));
        }
    }

    @Test
    public void listShowsVenuesNearestFirstWithTheNewestWait() throws Exception {
        // Two waits for one venue, 50 then 20 minutes: the row must show the newer 20, not the
        // larger 50, and the sleep keeps the two creation times apart.
        addWait(OYSTER, 50);
        Thread.sleep(20);
        addWait(OYSTER, 20);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitNames(main, nearest);

        // Builds {establishmentId: {$in: ids}} so one query returns the waits of every listed
        // venue.
        String where = new JSONObject().put("establishmentId", new JSONObject().put("$in", ids)).toString();
        // keys trims each result to its establishmentId, which is all the check below needs.
        JSONArray waits = TestSupport.parse("GET", "classes/Wait?limit=1000&keys=establishmentId&where="
                + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
        // Row i is paired with ids[i], which relies on the default order. Ids other than OYSTER
        // that have any wait are not checked. Any id absent from the wait results must show no
        // time and a green dot. The contains test searches the results' JSON text.
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i), row = rows(main).get(i);
            if (id.equals(OYSTER))
                assertEquals("Grand Central Oyster Room|20 minutes|green", row);
            else if (!waits.toString().contains(id))
                assertTrue(row, row.endsWith("|No wait time yet|green"));
        }

        // A filter tapped while the explore page loads keeps the rows shown.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port. This server relays to 8086 but holds each
        // request until answer opens.
        HttpServer page = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        page.createContext("/", exchange -> {
            // Tells the test that the app's request has arrived.
            asked.countDown();
            try {
                // Blocks this server thread, which keeps the app's explore request pending while
                // the test taps a sort option.
                answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Fetches the same path and query from 8086 and passes the body on with status 200.
            byte[] body = new Scanner(new URL("http://localhost:8086" + exchange.getRequestURI()).openStream(), "UTF-8")
                    .useDelimiter("\\A").next().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Swaps only the port text in the app's explore URL, so the next request goes through the
        // holding server.
        AppConstant.KEY_FOURSQUARE_URL = AppConstant.KEY_FOURSQUARE_URL.replace("8086", "" + page.getAddress().getPort());
        // The test expects this click to start a new explore request, which the server now holds.
        main.findViewById(R.id.btn_search).performClick();
        // Waits until that request reaches the server before tapping.
        TestSupport.idleUntil(() -> asked.getCount() == 0);
        main.findViewById(R.id.txt_nearest).performClick();
        // Checked while the response is still held: the sort tap must not clear or reorder the
        // rows already loaded.
        assertEquals(nearest, names(main));
        // Releases the held response. Once it arrives, the list must settle on the same names.
        answer.countDown();
        awaitNames(main, nearest);
        // Stops at once. KEY_FOURSQUARE_URL still names this port, hence the call below.
        page.stop(0);
        TestSupport.useLocalFoursquare();

        // Pulled down far from every venue: the no-data view.
        setLocation("51.5", "-0.12");
        ListView list = (ListView) main.findViewById(R.id.listView);
        float y = list.getChildAt(0).getHeight() / 2f; // a finger on the top row, dragged down
        // Down at y, moves to y+300 and y+600, then up at y+600 (Math.min(i, 2) repeats the last
        // y), 50 ms apart at x 10.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 10, y + Math.min(i, 2) * 300, 0));
        // The refresh from the new location finds no venue, so the test waits for the no-data
        // view.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE;
            }
        });
        // The list is hidden too, which makes rows() return an empty list.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndFiltersPickWaitBandsAndOrder() throws Exception {
        // 45 and 46 minutes straddle a band edge: the expected rows below show 45 as yellow and 46
        // as red.
        addWait(OYSTER, 45);
        addWait(BAKERY, 46);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitNames(main, nearest);

        EditText search = (EditText) main.findViewById(R.id.edt_search);
        search.setText("Ramen");
        // The keyboard's done action must run the search, as the button does below.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitNames(main, Collections.singletonList("Rockefeller Ramen"));
        // Lower-case 'bagel' must still match 'Broadway Bagel Corner'.
        search.setText("bagel");
        main.findViewById(R.id.btn_search).performClick();
        awaitNames(main, Collections.singletonList("Broadway Bagel Corner"));
        // An empty search brings back every venue, expected in reverse of the explore order. That
        // reversed list is the baseline for the filters.
        search.setText("");
        main.findViewById(R.id.btn_search).performClick();
        List<String> farthest = new ArrayList<>(nearest);
        Collections.reverse(farthest);
        awaitNames(main, farthest);

        int[] filters = {R.id.txt_red, R.id.txt_yellow, R.id.txt_green};
        String[] colours = {"red", "yellow", "green"};
        String[] mine = {"Columbus Circle Bakery|46 minutes|red", "Grand Central Oyster Room|45 minutes|yellow"};
        // For f = 0 (red), the bakery row must be present and the oyster row absent. For f = 1
        // (yellow) it is the reverse. For f = 2 (green) neither may appear, since m == f never
        // holds.
        for (int f = 0; f < 3; f++) {
            main.findViewById(R.id.btn_filter).performClick();
            assertEquals(View.VISIBLE, main.findViewById(R.id.layout_filter).getVisibility());
            // Choosing a colour must close the filter panel and leave only rows with that dot.
            main.findViewById(filters[f]).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.layout_filter).getVisibility());
            List<String> rows = rows(main);
            for (String row : rows)
                assertTrue(row, row.endsWith("|" + colours[f]));
            for (int m = 0; m < 2; m++)
                assertEquals(rows.toString(), m == f, rows.contains(mine[m]));
        }
        // Clearing the filter keeps the reversed order from the empty search. The nearest sort
        // then restores the explore order.
        main.findViewById(R.id.btn_all).performClick();
        assertEquals(farthest, names(main));
        main.findViewById(R.id.txt_nearest).performClick();
        assertEquals(nearest, names(main));
    }

    @Test
    public void tutorialRunsOnceAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tutorial layout must show until its own button is tapped, and then hide.
        int[] steps = {R.id.layout_tutorial1, R.id.layout_tutorial2, R.id.layout_tutorial3, R.id.layout_tutorial4};
        int[] buttons = {R.id.btn_next1, R.id.btn_next2, R.id.btn_next3, R.id.btn_finish};
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, main.findViewById(steps[i]).getVisibility());
            main.findViewById(buttons[i]).performClick();
            assertEquals(View.GONE, main.findViewById(steps[i]).getVisibility());
        }
        // A fresh launch skips the tutorial once it has been finished.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.layout_tutorial1).getVisibility());

        // Clearing INSTALL_MAIN brings the tutorial back. Skipping at step 2 hides it and sets the
        // flag true again.
        AppPreference.setBool("INSTALL_MAIN", false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_next1).performClick();
        main.findViewById(R.id.txt_skip2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layout_tutorial2).getVisibility());
        assertTrue(AppPreference.getBool("INSTALL_MAIN", false));

        // The first back press only shows the toast. The second finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.msg_alert_on_back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void oldMainListsTheApiVenues() throws Exception {
        // 61 minutes checks the hour form with singular units. Index 11 is the bakery's place in
        // the explore order.
        addWait(BAKERY, 61);
        OldMainActivity old = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        awaitNames(old, nearest);
        assertEquals("Columbus Circle Bakery|1 hour 1 minute|red", rows(old).get(11));
    }

    static void setLocation(String lat, String lng) {
        AppPreference.setStr("LAST_LATITUDE", lat);
        AppPreference.setStr("LAST_LONGITUDE", lng);
    }

    /**
     * Posts a new Wait record on each call, so repeated calls for one venue add waits rather than
     * replace one.
     */
    static void addWait(String id, int minutes) throws Exception {
        TestSupport.parse("POST", "classes/Wait", new JSONObject().put("establishmentId", id).put("waitTime", minutes));
    }

    /** Each shown row as the list draws it: name|time|colour of its dot. */
    static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // The loop stops before the first row when the list is not visible, so a hidden list reads
        // as no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh view of each position, so rows beyond the screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            // Red is checked before yellow. A row with neither dot visible counts as green without
            // its green view being checked.
            String dot = row.findViewById(R.id.btn_red).getVisibility() == View.VISIBLE ? "red"
                    : row.findViewById(R.id.btn_yellow).getVisibility() == View.VISIBLE ? "yellow" : "green";
            rows.add(((TextView) row.findViewById(R.id.txt_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.txt_time)).getText() + "|" + dot);
        }
        return rows;
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (String row : rows(activity))
            names.add(row.substring(0, row.indexOf('|')));
        return names;
    }

    static void awaitNames(final Activity activity, final List<String> expected) throws Exception {
        try {
            TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return names(activity).equals(expected);
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, names(activity));
        }
    }
}
