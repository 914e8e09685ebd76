/*
 * Shows a pull-to-refresh list of nearby eating places with their latest reported wait times,
 * filtered by wait band and ordered by distance. A refresh calls getServerData, whose JSON venue
 * response fills mLocationServerDataList and then always starts UrlConnectAsyncTask. That task
 * scrapes an HTML explore page over a box sized from that list, and hands the venues and ids over
 * in onPostExecute. From there setRealDataList, sortData, getWaitList and showData run in sequence
 * to fill coordinates and distances, sort, attach wait times and rebuild the adapter's list. The
 * location list must be filled before the scrape, because the box size, coordinates and fallback
 * addresses are all read from it.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovo.wait.AppConstant;
import com.belnovo.wait.AppPreference;
import com.belnovo.wait.R;
import com.belnovo.wait.listener.ObjectListListener;
import com.belnovo.wait.model.EstablishmentModel;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.model.WaitModel;
import com.belnovo.wait.service.LocationService;
import com.belnovo.wait.ui.dialog.SignInDialog;
import com.belnovo.wait.ui.view.DragListView;
import com.belnovo.wait.ui.view.MySquareImageView;
import com.belnovo.wait.utils.CommonUtil;
import com.belnovo.wait.utils.DateTimeUtils;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.HttpRequestTask;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * The activity is its own refresh listener and click handler, so every button and filter option is
 * routed through the single switch in onClick.
 */
public class MainActivity extends BaseActivity implements DragListView.OnRefreshLoadingMoreListener, View.OnClickListener {

    /**
     * Set in onCreate and used as the Context for intents, inflation, network checks and the
     * permission check throughout this class.
     */
    public static MainActivity     instance            = null;
    LinearLayout layout_nodata;

    ListAdapter                    adapter;
    public DragListView            list_establishments;

    /**
     * Venues scraped from the HTML page, later given coordinates, distance and wait time; kept
     * sorted by ascending distance once sortData has run.
     */
    ArrayList<EstablishmentModel> mServerDataList = new ArrayList<>();
    /**
     * Venues parsed from the JSON response; used only as a lookup by id for coordinates and
     * addresses, and to size the scrape box.
     */
    ArrayList<EstablishmentModel> mLocationServerDataList = new ArrayList<>();
    /**
     * Filtered and ordered copy of mServerDataList that backs the adapter; rebuilt from scratch on
     * every showData call.
     */
    ArrayList<EstablishmentModel> mDataList       = new ArrayList<>();
    ArrayList<ParseObject>        mWaitList       = new ArrayList<>();
    /**
     * Ids of the scraped venues, replaced as a whole in onPostExecute and passed to the wait-time
     * query.
     */
    List<String> idList = new ArrayList<>();

    // filter
    LinearLayout layout_filter;
    LinearLayout layout_tutorial1, layout_tutorial2, layout_tutorial3, layout_tutorial4;
    EditText edt_search;
    TextView txt_nearest, txt_farthest, txt_green, txt_yellow, txt_red;
    int  state = 0; // 0-all, 1-green, 2-yellow, 3-red
    boolean isFilterShow = false;
    boolean isFarthest = false; // true - farthest, false - nearest

    /**
     * Parses the JSON venue response into mLocationServerDataList; any exception ends parsing but
     * keeps the venues added before it, and the scrape task starts either way.
     */
    private HttpRequestTask.HttpResponseListener mFoodCategoryResponseListener = new HttpRequestTask.HttpResponseListener() {
        @Override
        public void onResponse(String response) {
            // Cleared first so lookups never mix results from an earlier search or location.
            mLocationServerDataList.clear();
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // Venues are read from response.groups[0].items; a missing key throws and is
                    // caught below, leaving the list empty.
                    JSONArray dataList = jObject.getJSONObject("response").getJSONArray("groups").getJSONObject(0).getJSONArray("items");
                    // An empty item array adds nothing, and the scrape then runs with the default
                    // box size.
                    if (dataList == null || dataList.length() <= 0) {
                    }
                    else {
                        for (int i=0; i<dataList.length(); i++) {
                            JSONObject venueObject = dataList.getJSONObject(i).getJSONObject("venue");

                            EstablishmentModel model = new EstablishmentModel();
                            model.id = venueObject.getString("id");
                            model.name = venueObject.getString("name");
                            JSONObject locationObj = venueObject.getJSONObject("location");
                            String address = locationObj.getString("formattedAddress");
                            // formattedAddress is a JSON array read as its text form, so quotes
                            // and brackets are stripped: ["12 Main St","City"] becomes 12 Main
                            // St,City.
                            address = address.replaceAll("\"", "");
                            address = address.replaceAll("]", "");
                            address = address.replaceAll("\\[", "");
                            model.address = address;

                            // The integer distance from the response is stored as a double; the
                            // scraped list later computes its own distances in kilometres.
                            model.distance = Double.valueOf(String.valueOf(locationObj.getInt("distance")));

                            double lat = locationObj.getDouble("lat");
                            double lng = locationObj.getDouble("lng");

                            model.lonLat = new ParseGeoPoint(lat, lng);

                            // Photo choice: the first photo of the first group, sized by putting
                            // 500x500 between its prefix and suffix; otherwise the first category
                            // icon's prefix plus bg_32.png.
                            JSONArray photoGroup = venueObject.getJSONObject("photos").getJSONArray("groups");
                            if (photoGroup.length() > 0) {
                                // optJSONObject returns null when the items array is empty, which
                                // sends this venue to the category icon branch.
                                JSONObject photoObj = photoGroup.getJSONObject(0).getJSONArray("items").optJSONObject(0);
                                if (photoObj == null){
                                    // A venue with no categories throws here, which ends the loop
                                    // in the catch, so later venues in the response are not added.
                                    JSONObject categoryObj = venueObject.getJSONArray("categories").getJSONObject(0).getJSONObject("icon");
                                    String icon_url = categoryObj.getString("prefix")+"bg_32.png";
                                    model.photo_path = icon_url;
                                }
                                else{
                                    String photo_prefix = photoObj.getString("prefix");
                                    String photo_suffix = photoObj.getString("suffix");

                                    model.photo_path = photo_prefix + "500x500" + photo_suffix;
                                }

                            }
                            else{
                                JSONObject categoryObj = venueObject.getJSONArray("categories").getJSONObject(0).getJSONObject("icon");
                                String icon_url = categoryObj.getString("prefix")+"bg_32.png";
                                model.photo_path = icon_url;
                            }

                            mLocationServerDataList.add(model);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Started only after the list above is complete, because the task reads
            // mLocationServerDataList to size its search box.
            new UrlConnectAsyncTask().execute();
        }
    };

    /**
     * True only during the two-second window after a first back press; a second press inside it
     * closes the activity.
     */
    boolean         isBackAllowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any view or service code that passes instance as a Context.
        instance = this;
        setContentView(R.layout.activity_main);

        layout_nodata = (LinearLayout)findViewById(R.id.layout_nodata);

        list_establishments = (DragListView) findViewById(R.id.listView);
        adapter = new ListAdapter();
        list_establishments.setAdapter(adapter);

        // filter
        layout_filter = (LinearLayout) findViewById(R.id.layout_filter);
        layout_tutorial1 = (LinearLayout) findViewById(R.id.layout_tutorial1);
        layout_tutorial2 = (LinearLayout) findViewById(R.id.layout_tutorial2);
        layout_tutorial3 = (LinearLayout) findViewById(R.id.layout_tutorial3);
        layout_tutorial4 = (LinearLayout) findViewById(R.id.layout_tutorial4);
        edt_search = (EditText) findViewById(R.id.edt_search);
        txt_nearest = (TextView) findViewById(R.id.txt_nearest);
        txt_farthest = (TextView) findViewById(R.id.txt_farthest);
        txt_green = (TextView) findViewById(R.id.txt_green);
        txt_yellow = (TextView) findViewById(R.id.txt_yellow);
        txt_red = (TextView) findViewById(R.id.txt_red);

        // The list reports drag refreshes to onDragRefresh, which starts the network chain.
        list_establishments.setOnRefreshListener(this);
        layout_nodata.setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_next1).setOnClickListener(this);
        findViewById(R.id.btn_next2).setOnClickListener(this);
        findViewById(R.id.btn_next3).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.txt_skip1).setOnClickListener(this);
        findViewById(R.id.txt_skip2).setOnClickListener(this);
        findViewById(R.id.txt_skip3).setOnClickListener(this);

        // filter
        findViewById(R.id.layout_filter).setOnClickListener(this);
        findViewById(R.id.txt_nearest).setOnClickListener(this);
        findViewById(R.id.txt_farthest).setOnClickListener(this);
        findViewById(R.id.txt_green).setOnClickListener(this);
        findViewById(R.id.txt_yellow).setOnClickListener(this);
        findViewById(R.id.txt_red).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_all).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        // The first load starts only when a network is available; otherwise the list stays empty
        // until the user refreshes.
        if (DeviceUtil.isNetworkAvailable(instance))
            list_establishments.refresh();

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done resets to all wait bands and farthest-first order, then reloads,
                // since the search text is part of both requests; returning false leaves the
                // action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    setWait(0);
                    setDistance(true);
                    list_establishments.refresh();
                }
                return false;
            }
        });

        // Runs after every view is looked up, because it hides the filter and tutorial panels.
        initialize();
    }

    private void initialize(){
        // The location service starts only when the location permission check passes, and only if
        // it is not already running.
        if(CommonUtil.verifyStoragePermissions(CommonUtil.TYPE_LOCATION_PERMISSION, instance)) {
            if (!LocationService.isRunning()) {
                Intent service = new Intent(instance, LocationService.class);
                startService(service);
            }
        }

        layout_filter.setVisibility(View.GONE);
        layout_tutorial1.setVisibility(View.GONE);
        layout_tutorial2.setVisibility(View.GONE);
        layout_tutorial3.setVisibility(View.GONE);
        layout_tutorial4.setVisibility(View.GONE);

        // The first tutorial page shows until INSTALL_MAIN is set by Finish or any Skip.
        if (!AppPreference.getBool("INSTALL_MAIN", false))
            layout_tutorial1.setVisibility(View.VISIBLE);
        state = 0;
        isFilterShow = false;
        isFarthest = false;
    }

    @Override
    public void onDragRefresh() {
        // Without a network the refresh indicator is ended at once, and no request chain starts.
        if (DeviceUtil.isNetworkAvailable(instance))
            getServerData();
        else
            list_establishments.onRefreshComplete();
    }

    /**
     * No paging: every result comes from a single load, so loading more does nothing.
     */
    @Override
    public void onDragLoadMore() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_nodata:
                layout_nodata.setVisibility(View.GONE);
                list_establishments.setVisibility(View.VISIBLE);
                list_establishments.refresh();
                break;

            case R.id.btn_setting:
                if (ParseUser.getCurrentUser() != null)
                    startActivity(new Intent(instance, SettingsActivity.class));
                else
                    SignInDialog.OpenMe();
                break;

            // filter
            case R.id.btn_filter:
                // Closing the panel through the same button also redraws the list with the current
                // filter and order.
                if (isFilterShow == false) {
                    isFilterShow = true;
                    layout_filter.setVisibility(View.VISIBLE);
                } else {
                    isFilterShow = false;
                    layout_filter.setVisibility(View.GONE);
                    showData();
                }
                break;
            case R.id.btn_close:
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                break;
            case R.id.txt_nearest:
                setDistance(false);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            case R.id.txt_farthest:
                setDistance(true);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            case R.id.txt_green:
                setWait(1);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            case R.id.txt_yellow:
                setWait(2);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            case R.id.txt_red:
                setWait(3);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            case R.id.btn_all:
                setWait(0);
                setDistance(true);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            // Search reloads from the network rather than filtering locally, because the query
            // text goes into both requests.
            case R.id.btn_search:
                setWait(0);
                setDistance(true);
                list_establishments.refresh();
                break;

            // tutorial
            case R.id.btn_next1:
                layout_tutorial1.setVisibility(View.GONE);
                layout_tutorial2.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_next2:
                layout_tutorial2.setVisibility(View.GONE);
                layout_tutorial3.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_next3:
                layout_tutorial3.setVisibility(View.GONE);
                layout_tutorial4.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_finish:
                layout_tutorial4.setVisibility(View.GONE);
                // Finishing or skipping on any page stores the same flag, so the tutorial is not
                // shown again.
                AppPreference.setBool("INSTALL_MAIN", true);
                break;
            case R.id.txt_skip1:
                layout_tutorial1.setVisibility(View.GONE);
                AppPreference.setBool("INSTALL_MAIN", true);
                break;
            case R.id.txt_skip2:
                layout_tutorial2.setVisibility(View.GONE);
                AppPreference.setBool("INSTALL_MAIN", true);
                break;
            case R.id.txt_skip3:
                layout_tutorial3.setVisibility(View.GONE);
                AppPreference.setBool("INSTALL_MAIN", true);
                break;
        }
    }

    /**
     * Records the order and highlights the chosen button with a green fill and white text,
     * resetting the other to white with green text.
     */
    private void setDistance(boolean farthest) {
        isFarthest = farthest;
        txt_nearest.setBackgroundColor(getResources().getColor(R.color.white));
        txt_farthest.setBackgroundColor(getResources().getColor(R.color.white));
        txt_nearest.setTextColor(getResources().getColor(R.color.green));
        txt_farthest.setTextColor(getResources().getColor(R.color.green));
        if (isFarthest == false) {
            txt_nearest.setBackgroundColor(getResources().getColor(R.color.green));
            txt_nearest.setTextColor(getResources().getColor(R.color.white));
        } else {
            txt_farthest.setBackgroundColor(getResources().getColor(R.color.green));
            txt_farthest.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Stores the wait band 0 to 3 and highlights its button in the band's colour; 0 highlights
     * none of the three.
     */
    private void setWait(int wait) {
        state = wait;
        txt_green.setBackgroundColor(getResources().getColor(R.color.white));
        txt_yellow.setBackgroundColor(getResources().getColor(R.color.white));
        txt_red.setBackgroundColor(getResources().getColor(R.color.white));
        txt_green.setTextColor(getResources().getColor(R.color.green));
        txt_yellow.setTextColor(getResources().getColor(R.color.green));
        txt_red.setTextColor(getResources().getColor(R.color.green));
        if (wait == 1) {
            txt_green.setBackgroundColor(getResources().getColor(R.color.green));
            txt_green.setTextColor(getResources().getColor(R.color.white));
        } else if (wait == 2) {
            txt_yellow.setBackgroundColor(getResources().getColor(R.color.yellow));
            txt_yellow.setTextColor(getResources().getColor(R.color.white));
        } else if (wait == 3) {
            txt_red.setBackgroundColor(getResources().getColor(R.color.red));
            txt_red.setTextColor(getResources().getColor(R.color.white));
        }
    }

    //region Get services
    private void getServerData(){
        // Read when the request is built, so text typed after a load only applies to the next
        // refresh.
        String search_key = edt_search.getText().toString().trim();

        final ParseGeoPoint lonLat = UserModel.GetLastGeoPoint();

        // The format fills the client id and secret, then the user's latitude and longitude are
        // appended, e.g. 40.7,-74.0, so the format string must end where the coordinates belong.
        String url =  String.format(AppConstant.KEY_FOURSQUARE_FOOD_URL, AppConstant.FOUR_SQUARE_CLIENT_ID, AppConstant.FOUR_SQUARE_CLIENT_SECRET) + lonLat.getLatitude() + "," + lonLat.getLongitude();
        if(!TextUtils.isEmpty(search_key)) url += "&query=" + Uri.encode(search_key);
        // The response arrives in mFoodCategoryResponseListener, which continues the chain.
        new HttpRequestTask.HttpAsyncTask(null, mFoodCategoryResponseListener).execute(new String[]{url, ""});
    }

    /**
     * Returns the half-width in degrees of the scrape box: the larger of the latitude and
     * longitude gaps between the user and the 30th JSON venue, or the last one if there are fewer.
     * For the user at (40.70, -74.00) and a venue at (40.72, -73.97), the gaps are 0.02 and 0.03,
     * so it returns 0.03; with no venues it returns 0.1.
     */
    private Double getCalculatorDistance(){
        Double distance = 0.1;
        ParseGeoPoint currentLocation = UserModel.GetLastGeoPoint();
        ParseGeoPoint lastLocation = UserModel.GetLastGeoPoint();
        if(mLocationServerDataList.size() > 0){
            if(mLocationServerDataList.size() < 30)
                lastLocation = mLocationServerDataList.get(mLocationServerDataList.size()-1).lonLat;
            else
                lastLocation = mLocationServerDataList.get(29).lonLat;

            distance = Math.abs(lastLocation.getLatitude() - currentLocation.getLatitude());
            Double longitudeDistance = Math.abs(lastLocation.getLongitude() - currentLocation.getLongitude());
            if(distance < longitudeDistance)
                distance = longitudeDistance;
        }

        return distance;
    }

    /**
     * Gives each scraped venue the coordinates of the JSON venue with the same id, and its
     * distance from the user in kilometres. A blank address (null or empty) is filled from the
     * same JSON venue, or set to "" if none matches.
     */
    private void setRealDataList(){
        ParseGeoPoint location = UserModel.GetLastGeoPoint();
        for(int i=0; i<mServerDataList.size(); i++){
            ParseGeoPoint lonLat =  getLonlat(mServerDataList.get(i).id);
            mServerDataList.get(i).lonLat = lonLat;
            mServerDataList.get(i).distance = location.distanceInKilometersTo(lonLat);

            if(TextUtils.isEmpty(mServerDataList.get(i).address))
                mServerDataList.get(i).address = getAddress(mServerDataList.get(i).id);
        }
        sortData();
    }

    /**
     * Sorts ascending by distance, which the farthest order in showData walks backwards; venues
     * with no JSON match have distance 0 and come first.
     */
    private void sortData(){
        Collections.sort(mServerDataList, new Comparator<EstablishmentModel>() {
            @Override
            public int compare(EstablishmentModel lhs, EstablishmentModel rhs) {
                return Double.compare(lhs.distance, rhs.distance);
            }
        });
        getWaitList();
    }

    /**
     * Falls back to the user's own location, so an unmatched venue gets a distance of 0 km.
     */
    private ParseGeoPoint getLonlat(String id){
        ParseGeoPoint location = UserModel.GetLastGeoPoint();

        for(int i=0; i<mLocationServerDataList.size(); i++){
            if(mLocationServerDataList.get(i).id.equals(id)) {
                location = mLocationServerDataList.get(i).lonLat;
                break;
            }
        }

        return location;
    }

    private String getAddress(String id){

        for(int i=0; i<mLocationServerDataList.size(); i++){
            if(mLocationServerDataList.get(i).id.equals(id)) {
                return mLocationServerDataList.get(i).address;
            }
        }

        return "";
    }

    // load wait time
    private void getWaitList(){
        // On an exception or an empty result, mWaitList stays empty, so every venue gets a wait
        // time of 0 before the list is shown.
        WaitModel.GetList(idList, new ObjectListListener() {
            @Override
            public void done(List<ParseObject> objects, String exception) {
                mWaitList.clear();
                if(null == exception) {
                    if(objects.size() > 0)
                        mWaitList.addAll(objects);
                }

                for(int i=0; i<mServerDataList.size(); i++){
                    mServerDataList.get(i).wait_time = getWaitTime(mServerDataList.get(i).id);
                }
                showData();
            }
        });
    }

    /**
     * Returns the wait time of the newest record for this venue, or 0 if none matches. With
     * records of 10 minutes and then 30 minutes created later, it returns 30; a record created on
     * or before 2000-01-01 never counts, because the comparison is strict.
     */
    private int getWaitTime(String establish_id){
        Date created_date = DateTimeUtils.getDate(2000, 1, 1);
        int time = 0;
        for(int i=0; i < mWaitList.size(); i++){
            if(mWaitList.get(i).getString("establishmentId").equals(establish_id)){
                if(mWaitList.get(i).getCreatedAt().getTime() > created_date.getTime()){
                    created_date = mWaitList.get(i).getCreatedAt();
                    time = mWaitList.get(i).getInt("waitTime");
                }
            }
        }
        return time;
    }
    //endregion

    private void showData(){

        // Nearest order copies the sorted list forwards and farthest order copies it backwards,
        // keeping only venues in the selected wait band.
        mDataList.clear();
        if (isFarthest == false) {
            for (int i=0; i<mServerDataList.size(); i++) {
                if (checkState(mServerDataList.get(i).wait_time))
                    mDataList.add(mServerDataList.get(i));
            }
        } else {
            for (int i = mServerDataList.size() - 1; i >= 0; i--) {
                if (checkState(mServerDataList.get(i).wait_time))
                    mDataList.add(mServerDataList.get(i));
            }
        }

        // An empty result shows the no-data panel, which reloads when tapped.
        if(mDataList.size() > 0) {
            layout_nodata.setVisibility(View.GONE);
            list_establishments.setVisibility(View.VISIBLE);
        } else {
            layout_nodata.setVisibility(View.VISIBLE);
            list_establishments.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        // Also called when a filter changes, where it only ends an indicator that is already idle.
        list_establishments.onRefreshComplete();
    }

    // all, green (<= 20), yellow (21..45), red (> 45)
    private boolean checkState(int time){
        // State 0 accepts every time, including 0 for venues with no report; a time of 0 also
        // counts as green under state 1.
        return state == 0 || state == 1 && time <= 20 || state == 2 && time > 20 && time <= 45
                || state == 3 && time > 45;
    }

    @Override
    public void onBackPressed() {
        onBackButtonPressed();
    }

    private void onBackButtonPressed() {
        // The first press shows a toast and opens a 2000 ms window; a second press inside the
        // window finishes the activity.
        if (!isBackAllowed) {
            Toast.makeText(this, R.string.msg_alert_on_back_pressed, Toast.LENGTH_SHORT).show();
            isBackAllowed = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackAllowed = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    // list adapter
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows mDataList, so notifyDataSetChanged must follow each rebuild in
            // showData.
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound straight from mDataList by position, so getItem is not used here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Child views are looked up only when a row is first inflated, then cached in the
            // row's tag for recycled rows.
            if (convertView == null) {
                convertView = View.inflate(instance, R.layout.item_establishment, null);

                holder = new ViewHolder();
                holder.layout_container     = convertView.findViewById(R.id.layout_container);

                holder.img_photo     = (MySquareImageView) convertView.findViewById(R.id.img_photo);
                holder.txt_time      = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_name      = (TextView) convertView.findViewById(R.id.txt_name);

                holder.txt_address      = (TextView) convertView.findViewById(R.id.txt_addresss);

                holder.line_green = convertView.findViewById(R.id.line_green);
                holder.line_yellow = convertView.findViewById(R.id.line_yellow);
                holder.line_red = convertView.findViewById(R.id.line_red);
                holder.btn_green = (ImageView) convertView.findViewById(R.id.btn_green);
                holder.btn_yellow = (ImageView) convertView.findViewById(R.id.btn_yellow);
                holder.btn_red = (ImageView) convertView.findViewById(R.id.btn_red);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final EstablishmentModel model = mDataList.get(position);
            // Every indicator is hidden first, because a recycled row still shows the band of the
            // venue it showed before.
            holder.line_green.setVisibility(View.GONE);
            holder.line_yellow.setVisibility(View.GONE);
            holder.line_red.setVisibility(View.GONE);
            holder.btn_green.setVisibility(View.GONE);
            holder.btn_yellow.setVisibility(View.GONE);
            holder.btn_red.setVisibility(View.GONE);
            // Uses the same limits as checkState: 20 or less is green, 21 to 45 is yellow, and
            // anything above is red.
            if (model.wait_time <= 20) {
                holder.line_green.setVisibility(View.VISIBLE);
                holder.btn_green.setVisibility(View.VISIBLE);
            } else if (model.wait_time <= 45) {
                holder.line_yellow.setVisibility(View.VISIBLE);
                holder.btn_yellow.setVisibility(View.VISIBLE);
            } else if (model.wait_time > 45) {
                holder.line_red.setVisibility(View.VISIBLE);
                holder.btn_red.setVisibility(View.VISIBLE);
            }
            holder.img_photo.showImage(model.photo_path);
            // A time of 0, whether recorded or the default for no record, shows the no-wait text
            // instead of a formatted time.
            if (model.wait_time == 0)
                holder.txt_time.setText(getString(R.string.valid_No_wait_time));
            else
                holder.txt_time.setText(DateTimeUtils.strTime(model.wait_time));
            holder.txt_name.setText(model.name);

            holder.txt_address.setText(model.address);

            // The model is handed over through a static field on EstablishmentActivity, which is
            // set before the activity is started.
            holder.layout_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EstablishmentActivity.mEstablishment = model;
                    startActivity(new Intent(instance, EstablishmentActivity.class));
                }
            });
            return convertView;
        }

        class ViewHolder {
            View                 layout_container;
            MySquareImageView    img_photo;
            TextView             txt_time;
            TextView             txt_name;
            TextView             txt_address;
            View line_green, line_yellow, line_red;
            ImageView btn_green, btn_yellow, btn_red;
        }
    }

    // scrapes the explore page for venues around the current location
    private class UrlConnectAsyncTask extends AsyncTask<Void, Void, Connection.Response> {

        /**
         * Captured when the task is created on the UI thread, at the moment the JSON response
         * arrives.
         */
        String            search_key = edt_search.getText().toString().trim();
        /**
         * Filled in the background and handed over in onPostExecute, so the UI thread never reads
         * a list that is being cleared and filled.
         */
        ArrayList<EstablishmentModel> list = new ArrayList<>();
        /**
         * Holds the same ids as list, in the same order; it becomes idList, which the wait-time
         * query uses.
         */
        List<String> ids = new ArrayList<>();
        private Connection.Response res;
        Document          document;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds a box around the user, e.g. lat 40.70, lng -74.00 with distance 0.03 gives
         * arguments near 40.73, -73.97, 40.67 and -74.03. It then fetches and parses the page off
         * the UI thread.
         */
        @Override
        protected Connection.Response doInBackground(Void... params) {

            try {
                ParseGeoPoint mCurrentPoint = UserModel.GetLastGeoPoint();
                double distance = getCalculatorDistance();

                String url = String.format(AppConstant.KEY_FOURSQUARE_URL, String.valueOf(mCurrentPoint.getLatitude()+distance), String.valueOf(mCurrentPoint.getLongitude()+distance),
                                String.valueOf(mCurrentPoint.getLatitude()-distance), String.valueOf(mCurrentPoint.getLongitude()-distance));
                // The optional search text goes in as an encoded q parameter, matching the query
                // parameter of the JSON request.
                if(!TextUtils.isEmpty(search_key)) url += "&q="+ Uri.encode(search_key);

                // A fetch failure or a timeout after 10000 ms leaves document null, so the list
                // and ids stay empty.
                document = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0")
                        .timeout(10000)
                        .get();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if(document != null){
                // Every li with a non-empty data-id becomes a venue. Its divs are matched on the
                // exact class attribute, giving the photo from the img src, the name from the link
                // text and the address from the div text.
                Elements lis  = document.select("li");
                for(int i=0; i<lis.size(); i++){
                    String establish_id = lis.get(i).attr("data-id");
                    if(!TextUtils.isEmpty(establish_id)){
                        EstablishmentModel model = new EstablishmentModel();
                        model.id = establish_id;
                        Elements dataList = lis.get(i).select("div");
                        for(int j=0; j<dataList.size(); j++){
                            String key = dataList.get(j).attr("class");

                            if(key.equals("photoContainer"))
                                model.photo_path = dataList.get(j).select("img").attr("src");
                            else if(key.equals("venueName"))
                                model.name = dataList.get(j).select("a").text();
                            else if(key.equals("venueAddress"))
                                model.address = dataList.get(j).text();
                        }

                        // ids mirrors list and becomes idList, which the wait-time query uses.
                        list.add(model);
                        ids.add(model.id);
                    }
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(Connection.Response res) {
            // Runs on the UI thread, so the shared list and idList are replaced there before the
            // rest of the chain runs.
            mServerDataList.clear();
            mServerDataList.addAll(list);
            idList = ids;
            setRealDataList();
        }
    }
}
