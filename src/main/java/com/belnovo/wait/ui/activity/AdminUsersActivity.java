/*
 * Lists users for an admin in two tabs, all and banned, with a search box that filters the loaded
 * users by name. Choosing a tab restyles the tab headers and calls refresh on the DragListView.
 * The registered onDragRefresh fetches that tab's users from UserModel.GetUsers into a server
 * cache. showData then copies the matching entries into the list the adapter reads and switches
 * between the list and the empty-state view. Tapping a row hands that user to AdminProfileActivity
 * through its static field before starting it.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.wait.R;
import com.belnovo.wait.listener.TextChangeListener;
import com.belnovo.wait.listener.UserListListener;
import com.belnovo.wait.model.UserModel;
import com.belnovo.wait.ui.view.DragListView;
import com.belnovo.wait.utils.DeviceUtil;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class AdminUsersActivity extends BaseActionBarActivity implements DragListView.OnRefreshLoadingMoreListener, View.OnClickListener{
    public static AdminUsersActivity instance = null;

    /**
     * The active tab: false for all users, true for banned; it is also the filter passed to
     * UserModel.GetUsers.
     */
    boolean isBanned = false;

    TextView txt_all, txt_banned;
    View line_all, line_banned;
    public DragListView list_users;

    LinearLayout layout_nodata;
    EditText edt_search;

    /**
     * mServerDataList holds the last fetch for the current tab; mDataList is the filtered subset
     * the adapter draws, rebuilt by showData after every fetch and every keystroke.
     */
    ArrayList<ParseUser> mServerDataList = new ArrayList<ParseUser>();
    ArrayList<ParseUser> mDataList = new ArrayList<ParseUser>();

    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SetTitle(R.string.users, Menu.NONE);
        ShowActionBarIcons(true,R.id.action_back);
        setContentView(R.layout.activity_admin_users);

        txt_all = (TextView)findViewById(R.id.txt_all);
        txt_banned = (TextView)findViewById(R.id.txt_banned);

        line_all = findViewById(R.id.line_all);
        line_banned = findViewById(R.id.line_banned);

        layout_nodata = (LinearLayout)findViewById(R.id.layout_nodata);

        list_users = (DragListView)findViewById(R.id.listView);
        adapter = new ListAdapter();
        list_users.setAdapter(adapter);

        edt_search = (EditText) findViewById(R.id.edt_search);
        // Each text change refilters the cached users without a server call.
        edt_search.addTextChangedListener(new TextChangeListener(){
            @Override
            public void onTextChange(CharSequence s){
                String searchKey = String.valueOf(s);
                showData(searchKey);
            }
        });

        list_users.setOnRefreshListener(this);

        layout_nodata.setOnClickListener(this);
        txt_all.setOnClickListener(this);
        txt_banned.setOnClickListener(this);

        // Opens on the all-users tab, which also starts the first load.
        initialize(false);
    }

    /**
     * Resets both headers to plain text and a transparent underline, then bolds and underlines the
     * chosen one, so only one tab looks selected; it ends by refreshing the list for that tab.
     */
    private void initialize(boolean _isBanned){
        isBanned = _isBanned;

        txt_all.setTypeface(Typeface.DEFAULT);
        txt_banned.setTypeface(Typeface.DEFAULT);
        line_all.setBackgroundColor(getResources().getColor(R.color.transparent));
        line_banned.setBackgroundColor(getResources().getColor(R.color.transparent));

        if(!isBanned){
            txt_all.setTypeface(Typeface.DEFAULT_BOLD);
            line_all.setBackgroundColor(getResources().getColor(R.color.green_dark));
        }else{
            txt_banned.setTypeface(Typeface.DEFAULT_BOLD);
            line_banned.setBackgroundColor(getResources().getColor(R.color.green_dark));
        }
        list_users.refresh();
    }

    @Override
    public void onDragRefresh() {
        // Offline, the refresh state is closed at once and the old cache stays on screen; online,
        // showData closes it after the fetch returns.
        if(DeviceUtil.isNetworkAvailable(instance)){
            getServerData();
        }else {
            list_users.onRefreshComplete();
        }
    }

    /**
     * Paging is not used; each tab comes back in a single fetch.
     */
    @Override
    public void onDragLoadMore() {

    }

    public void onClick(View v){
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.layout_nodata:
                // Hides the empty state and retries the load; showData sets both views' visibility
                // again when the data arrives.
                layout_nodata.setVisibility(View.GONE);
                list_users.refresh();
                break;

            case R.id.txt_all:
                // Tapping the tab that is already active is ignored, so it does not trigger a
                // reload.
                if(isBanned){
                    initialize(false);
                }
                break;

            case R.id.txt_banned:
                if(!isBanned){
                    initialize(true);
                }
                break;

        }
    }

    private void getServerData(){
        UserModel.GetUsers(isBanned, new UserListListener() {
            @Override
            public void done(List<ParseUser> objects, String e) {
                // The cache is cleared even on error, so a failed fetch shows the empty state
                // rather than users left over from the other tab; objects is read only when e is
                // null.
                mServerDataList.clear();
                if(e == null && objects.size() > 0){
                    mServerDataList.addAll(objects);
                }
                // Reapplies the current search text, so a filter typed before the fetch finished
                // still holds.
                showData(edt_search.getText().toString());
            }
        });
    }

    /**
     * Case-insensitive substring match on fullName, e.g. "ann" matches "Joanna", and a user
     * without a name matches none; an empty key shows every cached user. Always ends the refresh state.
     */
    private void showData(String search_key){
        mDataList.clear();
        if(TextUtils.isEmpty(search_key)){
            mDataList.addAll(mServerDataList);
        }else{
            for(int i=0; i<mServerDataList.size(); i++){
                if(mServerDataList.get(i).getString("fullName") != null && mServerDataList.get(i).getString("fullName").toLowerCase().indexOf(search_key.toLowerCase()) > -1){
                    mDataList.add(mServerDataList.get(i));
                }
            }
        }

        if(mDataList.size() > 0){
            layout_nodata.setVisibility(View.GONE);
            list_users.setVisibility(View.VISIBLE);
        }else{
            layout_nodata.setVisibility(View.VISIBLE);
            list_users.setVisibility(View.GONE);
        }
        // The adapter reads mDataList directly, so it must be told about the change after every
        // rebuild.
        adapter.notifyDataSetChanged();
        list_users.onRefreshComplete();
    }

    /**
     * Reads rows by position from mDataList; getItem returns null, so row data comes from
     * mDataList and not from the adapter.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (mDataList.size());
        }

        @Override
        public Object getItem(int position) {
            return (null);
        }

        @Override
        public long getItemId(int position) {
            return (position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder tag saves the findViewById
            // lookups on reuse.
            if (convertView == null) {
                convertView = View.inflate(instance, R.layout.item_users, null);
                holder = new ViewHolder();

                holder.layout_container = convertView.findViewById(R.id.layout_container);
                holder.txt_username = (TextView)convertView.findViewById(R.id.txt_username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ParseUser userObj = mDataList.get(position);

            holder.txt_username.setText(userObj.getString("fullName"));

            // The listener is replaced on every bind, so a recycled row opens the user it shows
            // now, not the one it was first built for.
            holder.layout_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AdminProfileActivity reads the user from this static field, so it is set
                    // before the activity starts.
                    AdminProfileActivity.mUser = userObj;
                    startActivity(new Intent(instance, AdminProfileActivity.class));
                }
            });
            return convertView;
        }

        class ViewHolder {
            View layout_container;
            TextView txt_username;
        }
    }
}
