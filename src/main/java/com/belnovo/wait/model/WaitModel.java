/*
 * Writes and reads wait reports in the Parse wait table. Register builds one object from the
 * model's owner, establishment id and wait time and saves it in the background. The two queries
 * filter by establishment id, sort newest first and cap the count at QUERY_FETCH_MAX_COUNT. Every
 * callback hands the result to the optional listener, with any ParseException turned into a
 * message by ParseErrorHandler.
 */
package com.belnovo.wait.model;

import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.listener.ObjectListListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

/**
 * A reported wait time at an establishment, linked by the establishment id string.
 */
public class WaitModel {
    public ParseUser owner;
    public String establishmentId;
    public int waitTime;

    /**
     * A caller that sets neither field still saves an empty id and a wait of 0.
     */
    public WaitModel() {
        establishmentId = "";
        waitTime = 0;
    }

    public static void Register(WaitModel data, final ExceptionListener listener) {
        ParseObject waitObject = new ParseObject(ParseConstants.TBL_WAIT);
        waitObject.put(ParseConstants.KEY_OWNER, data.owner);
        waitObject.put(ParseConstants.KEY_ESTABLISHMENT_ID, data.establishmentId);
        waitObject.put(ParseConstants.KEY_WAIT_TIME, data.waitTime);

        // The save runs in the background; the listener may be null, and then the outcome is
        // dropped.
        waitObject.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Wait reports of the given establishments, newest first, at most QUERY_FETCH_MAX_COUNT.
     */
    public static void GetList(List<String> ids, final ObjectListListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(ParseConstants.TBL_WAIT);
        // Matches a report whose establishment id equals any entry of ids.
        query.whereContainedIn(ParseConstants.KEY_ESTABLISHMENT_ID, ids);
        query.addDescendingOrder(ParseConstants.KEY_CREATED_AT);
        // With many establishments, reports beyond the cap are the oldest ones and are not
        // returned.
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> waitList, ParseException e) {
                if (listener != null) {
                    listener.done(waitList, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Wait reports of one establishment, newest first, with the owner fetched in the same query.
     */
    public static void GetWaitList(String establishmentId, final ObjectListListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(ParseConstants.TBL_WAIT);
        query.whereEqualTo(ParseConstants.KEY_ESTABLISHMENT_ID, establishmentId);
        query.addDescendingOrder(ParseConstants.KEY_CREATED_AT);
        // Owner comes back as a fetched user rather than a bare pointer, so callers can read its
        // fields without another request.
        query.include(ParseConstants.KEY_OWNER);
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> waitList, ParseException e) {
                if (listener != null) {
                    listener.done(waitList, ParseErrorHandler.handle(e));
                }
            }
        });
    }
}
