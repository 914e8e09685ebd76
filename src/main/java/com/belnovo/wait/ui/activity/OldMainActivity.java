/*
 * Shows nearby venues with their latest reported wait times. It can filter them by wait band and
 * list them in either order, and it runs a four-page first-run tutorial. A reload runs as a chain
 * of callbacks: onDragRefresh, then getServerData sends the HTTP request,
 * mFoodCategoryResponseListener parses the venues into mServerDataList, and getWaitList fetches
 * the wait reports. getWaitTime then gives each venue the time from its newest report, and
 * showData copies the venues that pass the filter into mDataList for ListAdapter. Filter taps only
 * re-run showData over the data already fetched; search, keyboard Done and the no-data view start
 * a new fetch.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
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
import com.belnovo.wait.ui.dialog.SignInDialog;
import com.belnovo.wait.ui.view.DragListView;
import com.belnovo.wait.ui.view.MySquareImageView;
import com.belnovo.wait.utils.DateTimeUtils;
import com.belnovo.wait.utils.DeviceUtil;
import com.belnovo.wait.utils.HttpRequestTask;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldMainActivity extends BaseActivity implements DragListView.OnRefreshLoadingMoreListener, View.OnClickListener {
    /**
     * Set in onCreate and used as the Context for intents, network checks and row inflation, so it
     * always points to the most recently created instance.
     */
    public static OldMainActivity instance = null;
    LinearLayout layout_nodata;
    LinearLayout layout_filter;
    LinearLayout layout_tutorial1;
    LinearLayout layout_tutorial2;
    LinearLayout layout_tutorial3;
    LinearLayout layout_tutorial4;
    EditText edt_search;
    public DragListView list_establishments;
    ListAdapter adapter;
    TextView txt_nearest;
    TextView txt_farthest;
    TextView txt_green;
    TextView txt_yellow;
    TextView txt_red;

    /**
     * Every venue parsed from the latest response, in response order, with wait_time filled in
     * once the wait reports arrive; the filters read from this list and never refetch.
     */
    ArrayList<EstablishmentModel> mServerDataList = new ArrayList<EstablishmentModel>();
    /**
     * The rows the adapter shows, rebuilt by showData as the subset of mServerDataList that passes
     * checkState, in forward or reverse order.
     */
    ArrayList<EstablishmentModel> mDataList = new ArrayList<EstablishmentModel>();
    /**
     * Wait reports for the current venue ids, replaced on every fetch and scanned by getWaitTime.
     */
    ArrayList<ParseObject> mWaitList = new ArrayList<ParseObject>();
    /**
     * Wait filter used by checkState: 0 shows all, 1 up to 20, 2 from 21 to 45, 3 over 45; setWait
     * keeps the label colors in step with it.
     */
    int state = 0;
    boolean isFilterShow = false;
    /**
     * When true, showData lists mServerDataList back to front; no sorting by the distance field
     * happens in this class.
     */
    boolean isFarthest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_main);
        layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
        list_establishments = (DragListView) findViewById(R.id.listView);
        adapter = new ListAdapter();
        list_establishments.setAdapter(adapter);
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

        // This activity receives the list's refresh callbacks, and onDragRefresh is where a fetch
        // starts.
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
        findViewById(R.id.layout_filter).setOnClickListener(this);
        findViewById(R.id.txt_nearest).setOnClickListener(this);
        findViewById(R.id.txt_farthest).setOnClickListener(this);
        findViewById(R.id.txt_green).setOnClickListener(this);
        findViewById(R.id.txt_yellow).setOnClickListener(this);
        findViewById(R.id.txt_red).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_all).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        // With no network, no fetch starts at launch and the list stays empty until the user
        // refreshes.
        if (DeviceUtil.isNetworkAvailable(instance)) {
            list_establishments.refresh();
        }

        // Keyboard Done works like btn_search: it clears the wait filter, selects farthest and
        // reloads with the current text. Returning false lets the default handling of the action
        // still run.
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    setWait(0);
                    setDistance(true);
                    list_establishments.refresh();
                }
                return false;
            }
        });

        // Runs after the listeners are set. It resets state and the flags without calling setWait
        // or setDistance, so the label colors are not redrawn here.
        initialize();
    }

    private void initialize() {
        layout_filter.setVisibility(View.GONE);
        layout_tutorial1.setVisibility(View.GONE);
        layout_tutorial2.setVisibility(View.GONE);
        layout_tutorial3.setVisibility(View.GONE);
        layout_tutorial4.setVisibility(View.GONE);

        // INSTALL_MAIN becomes true once any tutorial page is skipped or the last one is finished,
        // and after that the tutorial no longer opens.
        if (AppPreference.getBool("INSTALL_MAIN", false) == false) {
            layout_tutorial1.setVisibility(View.VISIBLE);
        }

        state = 0;
        isFilterShow = false;
        isFarthest = false;
    }

    @Override
    public void onDragRefresh() {
        // Without network the refresh is ended at once, so onRefreshComplete is still called for
        // every refresh, as showData does on the network path.
        if (DeviceUtil.isNetworkAvailable(instance)) {
            getServerData(edt_search.getText().toString().trim());
        } else {
            list_establishments.onRefreshComplete();
        }
    }

    /**
     * Paging is not used; every fetch replaces the whole list.
     */
    @Override
    public void onDragLoadMore() {
    }

    @Override
    public void onClick(View v) {
        // Each filter-panel choice changes one criterion, closes the panel and re-runs showData
        // over the cached data, keeping the other criterion as it was.
        switch (v.getId()) {
            // Resets both criteria (all waits, farthest order) and redraws.
            case R.id.btn_all:
                setWait(0);
                setDistance(true);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            // Closes the panel without re-running showData; the closing branch of btn_filter does
            // re-run it.
            case R.id.btn_close:
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                break;
            case R.id.btn_filter:
                if (isFilterShow == false) {
                    isFilterShow = true;
                    layout_filter.setVisibility(View.VISIBLE);
                } else {
                    isFilterShow = false;
                    layout_filter.setVisibility(View.GONE);
                    showData();
                }
                break;
            // Tutorial pages chain 1 to 2 to 3 to 4; only finishing or skipping stores
            // INSTALL_MAIN.
            case R.id.btn_finish:
                layout_tutorial4.setVisibility(View.GONE);
                AppPreference.setBool("INSTALL_MAIN", true);
                break;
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
            // Resets the wait filter to all and the order to farthest before refetching, so a new
            // query's results are not hidden by an earlier wait filter.
            case R.id.btn_search:
                setWait(0);
                setDistance(true);
                list_establishments.refresh();
                break;
            case R.id.btn_setting:
                // Settings open only when a Parse user is signed in; otherwise the sign-in dialog
                // opens.
                if (ParseUser.getCurrentUser() != null) {
                    startActivity(new Intent(instance, SettingsActivity.class));
                } else {
                    SignInDialog.OpenMe();
                }
                break;
            // Tapping the no-data view hides it and refetches with the current search text.
            case R.id.layout_nodata:
                layout_nodata.setVisibility(View.GONE);
                list_establishments.refresh();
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
            case R.id.txt_nearest:
                setDistance(false);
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
            case R.id.txt_yellow:
                setWait(2);
                isFilterShow = false;
                layout_filter.setVisibility(View.GONE);
                showData();
                break;
            default:
                break;
        }
    }

    /**
     * Draws both labels as green-on-white and then inverts the chosen one. isFarthest is set first
     * so that the showData call that follows uses the new order.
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
     * Only 1, 2 and 3 highlight a label, each in its own color; 0 leaves all three unselected,
     * which stands for showing every wait.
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

    /**
     * Expects a response whose first element of response.groups holds an items array, each item
     * with a venue object. A missing key throws, and the catch below stops parsing; venues added
     * before that stay in the list. A null or empty response gives an empty list. In every case
     * getWaitList runs next, so the chain always reaches showData and onRefreshComplete.
     */
    private HttpRequestTask.HttpResponseListener mFoodCategoryResponseListener = new HttpRequestTask.HttpResponseListener() {
        @Override
        public void onResponse(final String response) {
            // Cleared before parsing, so a failed or empty fetch leaves no venues from the
            // previous query.
            mServerDataList.clear();
            List<String> idList = new ArrayList<String>();

            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject jObject = new JSONObject(response);

                    JSONObject response_obj = jObject.getJSONObject("response");
                    JSONArray groups = response_obj.getJSONArray("groups");
                    JSONArray dataList = groups.getJSONObject(0).getJSONArray("items");
                    if (dataList != null && dataList.length() > 0) {
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject items_obj = dataList.getJSONObject(i);
                            JSONObject venueObject = items_obj.getJSONObject("venue");

                            EstablishmentModel model = new EstablishmentModel();
                            model.id = venueObject.getString("id");
                            model.name = venueObject.getString("name");

                            JSONObject locationObj = venueObject.getJSONObject("location");
                            // formattedAddress is read with getString, so an array comes back as
                            // its JSON text; removing quotes and brackets turns ["1 Main
                            // St","Town"] into 1 Main St,Town.
                            String address = locationObj.getString("formattedAddress").replaceAll("\"", "").replaceAll("]", "").replaceAll("\\[", "");
                            model.address = address;
                            // Read as a whole number and stored as a Double.
                            model.distance = Double.valueOf(String.valueOf(locationObj.getInt("distance")));
                            double lat = locationObj.getDouble("lat");
                            double lng = locationObj.getDouble("lng");
                            model.lonLat = new ParseGeoPoint(lat, lng);

                            JSONArray photoGroup = venueObject.getJSONObject("photos").getJSONArray("groups");
                            // Uses the first photo as prefix + "500x500" + suffix. If there is no
                            // photo group, or the first group has no items, it uses the first
                            // category's icon prefix + "bg_32.png". A venue with no categories
                            // makes getJSONArray or getJSONObject throw, which ends parsing.
                            if (photoGroup.length() > 0) {
                                JSONObject photoObj = photoGroup.getJSONObject(0).getJSONArray("items").optJSONObject(0);
                                if (photoObj == null) {
                                    JSONObject categoryObj = venueObject.getJSONArray("categories").getJSONObject(0).getJSONObject("icon");
                                    String icon_url = categoryObj.getString("prefix") + "bg_32.png";
                                    model.photo_path = icon_url;
                                } else {
                                    model.photo_path = photoObj.getString("prefix") + "500x500" + photoObj.getString("suffix");
                                }
                            } else {
                                JSONObject categoryObj = venueObject.getJSONArray("categories").getJSONObject(0).getJSONObject("icon");
                                String icon_url = categoryObj.getString("prefix") + "bg_32.png";
                                model.photo_path = icon_url;
                            }

                            mServerDataList.add(model);
                            // idList keeps the same order as mServerDataList and is the key set
                            // for the wait-report query.
                            idList.add(model.id);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            getWaitList(idList);
        }
    };

    /**
     * Builds the request URL: the base format string filled with the client id and secret, with
     * "lat,lng" of the last stored geo point appended directly after it. A non-empty query is
     * added URL-encoded as UTF-8, so "thai food" becomes &query=thai+food; if encoding throws, the
     * raw text is used.
     */
    private void getServerData(String key) {
        ParseGeoPoint lonLat = UserModel.GetLastGeoPoint();
        String url = String.format(AppConstant.KEY_FOURSQUARE_FOOD_URL, AppConstant.FOUR_SQUARE_CLIENT_ID, AppConstant.FOUR_SQUARE_CLIENT_SECRET) + lonLat.getLatitude() + "," + lonLat.getLongitude();
        if (!TextUtils.isEmpty(key)) {
            try {
                url += "&query=" + URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url += "&query=" + key;
            }
        }
        // The result arrives on mFoodCategoryResponseListener; nothing is returned here.
        new HttpRequestTask.HttpAsyncTask(null, mFoodCategoryResponseListener).execute(url, "");
    }

    /**
     * Replaces mWaitList with the reports for the given ids, sets every venue's wait_time and then
     * calls showData. When an error is reported or no reports come back, mWaitList stays empty and
     * every venue gets 0.
     */
    private void getWaitList(List<String> idList) {
        WaitModel.GetList(idList, new ObjectListListener() {
            @Override
            public void done(List<ParseObject> objects, String error) {
                mWaitList.clear();
                if (error == null && objects.size() > 0) {
                    mWaitList.addAll(objects);
                }

                for (int i = 0; i < mServerDataList.size(); i++) {
                    mServerDataList.get(i).wait_time = getWaitTime(mServerDataList.get(i).id);
                }

                showData();
            }
        });
    }

    /**
     * Returns the waitTime of the newest report for the venue, counting only reports created after
     * the fixed cutoff from DateTimeUtils.getDate(2000, 1, 1). Example: reports of 30 at 10:00 and
     * 15 at 10:20 give 15. Because the comparison is strict, the first of two reports with the
     * same creation time wins. With no report the result is 0, which a row shows as the no-wait
     * text in the green band.
     */
    private int getWaitTime(String establish_id) {
        Date createAt = DateTimeUtils.getDate(2000, 1, 1);
        int time = 0;
        for (int i = 0; i < mWaitList.size(); i++) {
            if (mWaitList.get(i).getString("establishmentId").equals(establish_id) && mWaitList.get(i).getCreatedAt().getTime() > createAt.getTime()) {
                createAt = mWaitList.get(i).getCreatedAt();
                time = mWaitList.get(i).getInt("waitTime");
            }
        }

        return time;
    }

    /**
     * Rebuilds mDataList from the cache by applying checkState and the chosen direction, then
     * redraws and ends any pending refresh. It is also called after every filter tap, so
     * onRefreshComplete can run when no refresh is in progress.
     */
    private void showData() {
        mDataList.clear();
        if (isFarthest == false) {
            for (int i = 0; i < mServerDataList.size(); i++) {
                if (checkState(mServerDataList.get(i).wait_time)) {
                    mDataList.add(mServerDataList.get(i));
                }
            }
        } else {
            for (int i = mServerDataList.size() - 1; i >= 0; i--) {
                if (checkState(mServerDataList.get(i).wait_time)) {
                    mDataList.add(mServerDataList.get(i));
                }
            }
        }

        // An empty result shows the no-data view instead of the list; tapping that view refetches.
        if (mDataList.size() > 0) {
            layout_nodata.setVisibility(View.GONE);
            list_establishments.setVisibility(View.VISIBLE);
        } else {
            layout_nodata.setVisibility(View.VISIBLE);
            list_establishments.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        list_establishments.onRefreshComplete();
    }

    /**
     * Band edges: 20 is green, 21 and 45 are yellow, 46 is red. A state outside 0 to 3 matches
     * nothing, so the list would be empty.
     */
    private boolean checkState(int time) {
        if ((state == 0)
                || (state == 1 && time <= 20)
                || (state == 2 && time > 20 && time <= 45)
                || (state == 3 && time > 45)) {
            return true;
        }

        return false;
    }

    /**
     * detect back event
     */
    @Override
    public void onBackPressed() {
        onBackButtonPressed();
    }

    boolean isBackAllowed = false;

    /**
     * The first press shows a toast and opens a two-second window in which a second press finishes
     * the activity; the posted Runnable closes the window again.
     */
    private void onBackButtonPressed() {
        if (!isBackAllowed) {
            Toast.makeText(this, R.string.msg_alert_on_back_pressed, Toast.LENGTH_SHORT).show();
            isBackAllowed = true;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackAllowed = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }


    /**
     * Binds mDataList rows; getCount follows mDataList, so showData must change that list before
     * calling notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows look up their child views once and keep them in a ViewHolder tag; recycled
            // rows reuse it.
            if (convertView == null) {
                convertView = View.inflate(instance, R.layout.item_establishment, null);
                holder = new ViewHolder();

                holder.layout_container = convertView.findViewById(R.id.layout_container);
                holder.img_photo = (MySquareImageView) convertView.findViewById(R.id.img_photo);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_address = (TextView) convertView.findViewById(R.id.txt_addresss);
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

            // All indicators are hidden first, because a recycled row still shows the band of the
            // venue it last displayed.
            holder.line_green.setVisibility(View.GONE);
            holder.line_yellow.setVisibility(View.GONE);
            holder.line_red.setVisibility(View.GONE);
            holder.btn_green.setVisibility(View.GONE);
            holder.btn_yellow.setVisibility(View.GONE);
            holder.btn_red.setVisibility(View.GONE);
            // Uses the same bands as checkState. The last condition is always true when it is
            // reached, so exactly one band shows.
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
            if (model.wait_time == 0) {
                holder.txt_time.setText(getString(R.string.valid_No_wait_time));
            } else {
                holder.txt_time.setText(DateTimeUtils.strTime(model.wait_time));
            }
            holder.txt_name.setText(model.name);
            holder.txt_address.setText(model.address);

            // The listener is set on every bind, so a recycled row opens the venue it now shows.
            // The model is handed over through a static field before the activity starts.
            holder.layout_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EstablishmentActivity.mEstablishment = model;
                    startActivity(new Intent(instance, EstablishmentActivity.class));
                }
            });

            return convertView;
        }

        class ViewHolder {
            View layout_container;
            MySquareImageView img_photo;
            TextView txt_time;
            TextView txt_name;
            TextView txt_address;
            View line_green;
            View line_yellow;
            View line_red;
            ImageView btn_green;
            ImageView btn_yellow;
            ImageView btn_red;
        }
    }
}
