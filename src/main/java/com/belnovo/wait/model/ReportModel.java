/*
 * Reads and writes Report rows on a Parse server, each linking the reporting user, the reported
 * user, a review and a message. Static methods run queries, saves and deletes in the background.
 * Each hands its outcome to a listener through ParseErrorHandler, so the error argument is null on
 * success. parse copies a fetched row into the public fields, and Register builds a new row from
 * them.
 */
package com.belnovo.wait.model;

import com.belnovo.wait.listener.ExceptionListener;
import com.belnovo.wait.listener.ObjectListListener;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class ReportModel {
    public ParseUser fromUser;
    public ParseUser forUser;
    public ParseObject review;
    public String message;

    /**
     * Only message gets a default; the user and review fields stay null until parse or direct
     * assignment.
     */
    public ReportModel() {
        message = "";
    }

    /**
     * A null object leaves the fields as they were.
     */
    public void parse(ParseObject o) {
        if (o != null) {
            fromUser = o.getParseUser(ParseConstants.KEY_FROM_USER);
            forUser = o.getParseUser(ParseConstants.KEY_FOR_USER);
            review = o.getParseObject(ParseConstants.KEY_REVIEW);
            message = o.getString(ParseConstants.KEY_MESSAGE);
        }
    }

    public static void GetList(final ObjectListListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(ParseConstants.TBL_REPORT);
        query.addDescendingOrder(ParseConstants.KEY_CREATED_AT);

        // The includes fetch the linked users and review as full objects along with the reports,
        // not as bare pointers.
        query.include(ParseConstants.KEY_FROM_USER);
        query.include(ParseConstants.KEY_FOR_USER);
        query.include(ParseConstants.KEY_REVIEW);

        // Dotted includes reach one level further, into the review's owner and reportUsers.
        query.include(ParseConstants.KEY_REVIEW + "." + ParseConstants.KEY_OWNER);
        query.include(ParseConstants.KEY_REVIEW + "." + ParseConstants.KEY_REPORT_USERS);

        // Caps the result at 1000 rows, and older reports past that are not returned.
        query.setLimit(ParseConstants.QUERY_FETCH_MAX_COUNT);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> reportList, ParseException e) {
                if (listener != null) {
                    listener.done(reportList, ParseErrorHandler.handle(e));
                }
            }
        });
    }

    public static void Register(ReportModel data, final ExceptionListener listener) {
        ParseObject reportObject = new ParseObject(ParseConstants.TBL_REPORT);
        // fromUser is always the signed-in user; data.fromUser is not read.
        reportObject.put(ParseConstants.KEY_FROM_USER, ParseUser.getCurrentUser());
        reportObject.put(ParseConstants.KEY_FOR_USER, data.forUser);
        reportObject.put(ParseConstants.KEY_REVIEW, data.review);
        reportObject.put(ParseConstants.KEY_MESSAGE, data.message);

        reportObject.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }

    /**
     * Saves whatever changes the caller has already put on the fetched report.
     */
    public static void UpdateReport(ParseObject reportModel, final ExceptionListener listener){
        reportModel.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });

    }

    /**
     * Deletes every Report that points at the given review. An empty result gives null to the
     * listener, and a lookup error its message.
     */
    public static void DeleteReportList(ParseObject reviewModel, final ExceptionListener listener) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(ParseConstants.TBL_REPORT);
        // Matches the reports whose review pointer is this review.
        query.whereEqualTo(ParseConstants.KEY_REVIEW, reviewModel);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> reportList, ParseException e) {
                // The && short-circuits, so size() is read only when the lookup had no error.
                if (e == null && reportList.size() > 0) {
                    // Deletes all matches in one batch call; the listener gets null on success or
                    // the mapped error.
                    ParseObject.deleteAllInBackground(reportList, new DeleteCallback() {
                        public void done(ParseException e) {
                            if (listener != null) {
                                listener.done(ParseErrorHandler.handle(e));
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.done(ParseErrorHandler.handle(e));
                    }
                }
            }
        });
    }

    public static void DeleteReport(ParseObject reportModel, final ExceptionListener listener) {
        // Deletes this one report row; the listener gets null on success or the mapped error.
        reportModel.deleteInBackground(new DeleteCallback() {
            public void done(ParseException e) {
                if (listener != null) {
                    listener.done(ParseErrorHandler.handle(e));
                }
            }
        });
    }
}
