/*
 * Reads and writes Review rows on a Parse server: a user's comment on an establishment, an answer
 * number, a ban flag and the users who reported it. Static methods query, create and save rows in
 * the background, and each passes its outcome to a listener through ParseErrorHandler. parse fills
 * the public fields from a fetched row.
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

import java.util.ArrayList;
import java.util.List;

public class ReviewModel {
    public ParseUser owner;
    public String comment;
    public String establishmentId;
    public int answer;
    public boolean isBanned;
    public List<ParseUser> reportUsers;

    /**
     * owner stays null until parse, and reportUsers starts as an empty list rather than null.
     */
    public ReviewModel() {
        comment = "";
        establishmentId = "";

        answer = 0;
        isBanned = false;
        reportUsers = new ArrayList<>();
    }


    public void parse(ParseObject o) {
        if (o != null) {
            owner = o.getParseUser(ParseConstants.KEY_OWNER);
            comment = o.getString(ParseConstants.KEY_COMMENT);
            establishmentId = o.getString(ParseConstants.KEY_ESTABLISHMENT_ID);
            answer = o.getInt(ParseConstants.KEY_ANSWER);
            isBanned = o.getBoolean(ParseConstants.KEY_IS_BANNED);
            // Replaces the list from the constructor with the stored one.
            reportUsers = o.getList(ParseConstants.KEY_REPORT_USERS);
        }
    }

    public static void GetReviewList(final String establishmentId, final ObjectListListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(ParseConstants.TBL_REVIEW);
        query.whereEqualTo(ParseConstants.KEY_ESTABLISHMENT_ID, establishmentId);
        // Banned reviews are left out, so a ban hides a review from this list.
        query.whereEqualTo(ParseConstants.KEY_IS_BANNED, false);
        query.addDescendingOrder(ParseConstants.KEY_CREATED_AT);
        // The owner and the reporting users come back as full objects with each review, up to 1000
        // rows, newest first.
        query.include(ParseConstants.KEY_OWNER);
        query.include(ParseConstants.KEY_REPORT_USERS);
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> reviewList, ParseException e) {
                if (listener != null) {
                    listener.done(reviewList, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    public static void Register(ReviewModel data, final ExceptionListener listener) {
        ParseObject reviewObject = new ParseObject(ParseConstants.TBL_REVIEW);
        // owner is always the signed-in user; data.owner is not read.
        reviewObject.put(ParseConstants.KEY_OWNER, ParseUser.getCurrentUser());
        reviewObject.put(ParseConstants.KEY_ESTABLISHMENT_ID, data.establishmentId);
        reviewObject.put(ParseConstants.KEY_COMMENT, data.comment);
        reviewObject.put(ParseConstants.KEY_ANSWER, data.answer);
        reviewObject.put(ParseConstants.KEY_IS_BANNED, data.isBanned);
        // The stored list comes from data.reportUsers, which is empty for a fresh model.
        reviewObject.put(ParseConstants.KEY_REPORT_USERS, data.reportUsers);

        reviewObject.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Saves whatever changes the caller has set on the fetched review.
     */
    public static void UpdateReview(ParseObject reviewModel, final ExceptionListener listener){
        reviewModel.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }
}
