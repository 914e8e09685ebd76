/*
 * Names of Parse classes, field keys and push payload keys shared by the model code, plus the row
 * cap for list queries.
 */
package com.belnovo.wait.model;

public class ParseConstants {
    // model names
    public static final String TBL_WAIT = "Wait";
    public static final String TBL_REVIEW = "Review";
    public static final String TBL_REPORT = "Report";

    public static final String TBL_NOTIFICATION = "Notification";

    // key name constants
    public static final String KEY_OBJECT_ID = "objectId";
    /**
     * Server-set creation time; the list queries sort descending on it so the newest rows come
     * first.
     */
    public static final String KEY_CREATED_AT = "createdAt";
    public static final String KEY_TYPE = "type";
    public static final String KEY_FROM_USER = "fromUser";
    public static final String KEY_TO_USER = "toUser";
    public static final String KEY_FULL_NAME = "fullName";
    public static final String KEY_AVATAR = "avatar";

    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_PREVIEW_PASSWORD = "previewPassword";
    public static final String KEY_FACEBOOK_ID = "facebookid";
    public static final String KEY_GOOGLE_ID = "googleid";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_STATE = "state";
    public static final String KEY_LON_LAT = "lonLat";
    /**
     * Array of user pointers on a review; includes such as review.reportUsers fetch it from a
     * report query.
     */
    public static final String KEY_REPORT_USERS = "reportUsers";

    public static final String KEY_WAIT_TIME = "waitTime";

    public static final String KEY_OWNER = "owner";
    public static final String KEY_REVIEW = "review";
    /**
     * Reviews link to an establishment by this plain string id, not by a pointer.
     */
    public static final String KEY_ESTABLISHMENT_ID = "establishmentId";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_ANSWER = "answer";
    /**
     * The review list query returns only rows where this is false.
     */
    public static final String KEY_IS_BANNED = "isBanned";

    // Report Table key name constant
    public static final String KEY_FOR_USER = "forUser";
    public static final String KEY_MESSAGE = "message";

    // Push notification keys
    public static final String NOTI_TYPE = "type";
    public static final String NOTI_ALERT = "alert";
    public static final String NOTI_BADGE = "badge";
    public static final String NOTI_SOUND = "sound";
    public static final String NOTI_DATA = "data";
    public static final String NOTI_ID_LIST = "idlist";

    /**
     * Applied with setLimit in the review and report list queries, so each of them returns at most
     * 1000 rows.
     */
    public static final int QUERY_FETCH_MAX_COUNT = 1000;
}
