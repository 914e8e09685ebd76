/*
 * Static app configuration: Parse server connection settings, a default password, Facebook login
 * permissions, and Foursquare credentials with URL templates that String.format fills in.
 */
package com.belnovo.wait;

import java.util.ArrayList;
import java.util.List;

public class AppConstant {
    public static String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";
    public static String PARSE_APPLICATION_ID = "wait-app-id";
    public static String PARSE_CLIENT_KEY = "wait-client-key";
    public static String PARSE_SERVER_URL = "http://localhost:1337/parse/";
    public static final List<String> FbPermissions = new ArrayList<String>(){
        {
            add("public_profile");
            add("email");
            add("user_photos");
            add("user_birthday");
            add("user_location");
            add("user_friends");
        }
    };
    public static String FOUR_SQUARE_CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    public static String FOUR_SQUARE_CLIENT_SECRET ="YOUR_FOURSQUARE_CLIENT_SECRET";

    /**
     * After String.format, each %% becomes a literal %, so %%2C gives an encoded comma inside each
     * corner; the four arguments fill ne and then sw.
     */
    public static String KEY_FOURSQUARE_URL = "https://foursquare.com/explore?mode=url&ne=%1$s%%2C%2$s&sw=%3$s%%2C%4$s";
    /**
     * Only client_id and client_secret are placeholders; the string ends at ll=, so the
     * coordinates are appended after formatting.
     */
    public static String KEY_FOURSQUARE_FOOD_URL = "https://api.foursquare.com/v2/venues/explore?client_id=%1$s&client_secret=%2$s&v=20170801&radius=100000&limit=100&venuePhotos=1&sortByDistance=1&ll=";
}
