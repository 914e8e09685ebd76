/*
 * Lists reported reviews for an admin, with a search box that filters them by reporter or
 * reviewed-user name. A refresh calls getServerData, which replaces mServerDataList with the
 * ReportModel result. showData then rebuilds mDataList from it using the current search text,
 * toggles the no-data panel and ends the list's refresh state. Typing reruns showData on the
 * cached list with no server call. Tapping a row passes its report to AdminReportActivity through
 * a static field, and that screen refreshes this list through the static instance.
 */
package com.belnovo.wait.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovo.wait.R;
import com.belnovo.wait.listener.ObjectListListener;
import com.belnovo.wait.listener.TextChangeListener;
import com.belnovo.wait.model.ReportModel;
import com.belnovo.wait.ui.view.DragListView;
import com.belnovo.wait.utils.DeviceUtil;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class AdminReviewsActivity extends BaseActionBarActivity implements DragListView.OnRefreshLoadingMoreListener, View.OnClickListener
{
    public static AdminReviewsActivity instance = null;

    LinearLayout layout_nodata;
    EditText edt_search;
    /**
     * Public so the report screen can call refresh on it after banning or deleting.
     */
    public DragListView list_reviews;
    ListAdapter adapter;

    ArrayList<ParseObject> mServerDataList = new ArrayList<ParseObject>(); // original data list from server
    ArrayList<ParseObject> mDataList = new ArrayList<ParseObject>();   // filter data list

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        instance = this;

        SetTitle(R.string.reported_reviews, 0);
        ShowActionBarIcons(true, R.id.action_back);
        setContentView(R.layout.activity_admin_reviews);

        layout_nodata = (LinearLayout)findViewById(R.id.layout_nodata);

        list_reviews = (DragListView)findViewById(R.id.listView);
        adapter = new ListAdapter();
        list_reviews.setAdapter(adapter);

        edt_search = (EditText)findViewById(R.id.edt_search);

        edt_search.addTextChangedListener( new TextChangeListener() {
            @Override
            public void onTextChange(CharSequence cs) {
                String searchKey = String.valueOf(cs);

                showData( searchKey );
            }
        });

        list_reviews.setOnRefreshListener(this);

        layout_nodata.setOnClickListener(this);

        // With no network nothing is requested at start; a later drag refresh or a tap on the
        // no-data panel tries again.
        if (DeviceUtil.isNetworkAvailable(instance))
        {
            list_reviews.refresh();
        }
    }

    @Override
    public void onDragRefresh() {
        if (DeviceUtil.isNetworkAvailable(instance))
        {
            getServerData();
        }
        else
        {
            // Ends the drag state without a request so the list does not stay stuck refreshing.
            list_reviews.onRefreshComplete();
        }
    }

    @Override
    public void onDragLoadMore() {

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId())
        {
            case R.id.layout_nodata:
                // Tapping the empty panel hides it and retries the load; showData shows it again
                // if the result is still empty.
                layout_nodata.setVisibility( View.GONE );
                list_reviews.refresh();
                break;
        }
    }


    private void getServerData()
    {
        ReportModel.GetList(new ObjectListListener() {
            @Override
            public void done(List<ParseObject> objList, String errStr) {

                // The cache is cleared before the result is checked, so an error or empty result
                // shows no rows instead of the previous data; objList is read only when errStr is
                // null.
                mServerDataList.clear();

                if ( errStr == null && objList.size() > 0 )
                {
                    mServerDataList.addAll( objList );
                }

                // Reapplies the current search text so a refresh keeps the filter the user typed.
                showData(edt_search.getText().toString());
            }
        });
    }


    private void showData( String searchKey )
    {
        mDataList.clear();

        if ( TextUtils.isEmpty(searchKey) )
        {
            mDataList.addAll( mServerDataList );
        }
        else
        {
            for ( int i = 0; i < mServerDataList.size(); i++ )
            {
                String send_fullName = mServerDataList.get( i ).getParseUser("fromUser").getString("fullName");
                String recv_fullname = mServerDataList.get(i).getParseUser("forUser").getString("fullName");

                // Case-insensitive substring match on either name: searching 'an' matches a
                // reporter named 'Dana' or a reviewed user named 'ANNA'.
                if ( send_fullName.toLowerCase().indexOf( searchKey.toLowerCase() ) > -1 || recv_fullname.toLowerCase().indexOf(searchKey.toLowerCase()) > -1 )
                    mDataList.add( mServerDataList.get( i ) );
            }
        }

        if ( mDataList.size() > 0 )
        {
            layout_nodata.setVisibility(View.GONE);
            list_reviews.setVisibility(View.VISIBLE);
        }
        else
        {
            layout_nodata.setVisibility(View.VISIBLE);
            list_reviews.setVisibility(View.GONE);
        }

        // Also runs after each search-box change, not only after a server load, so
        // onRefreshComplete is called outside a refresh too.
        adapter.notifyDataSetChanged();
        list_reviews.onRefreshComplete();

    }


    class ListAdapter extends BaseAdapter
    {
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
            if (convertView == null) {
                convertView = View.inflate(instance, R.layout.item_report, null);

                holder = new ViewHolder();

                holder.layout_container = convertView.findViewById(R.id.layout_container);
                holder.txt_review = (TextView)convertView.findViewById(R.id.txt_review);
                holder.txt_username = (TextView)convertView.findViewById(R.id.txt_username);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Each bind sets a new click listener capturing this position's report, so recycled
            // row views open the right report.
            final ParseObject reportObj = mDataList.get(position);

            String fullName = reportObj.getParseUser("fromUser").getString("fullName");

            holder.txt_review.setText( fullName + " " +  getString(R.string.review)  + " " + getString(R.string.by) );

            String recv_fullName = reportObj.getParseUser("forUser").getString("fullName");
            holder.txt_username.setText(recv_fullName);


            holder.layout_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The report goes through a static field that AdminReportActivity reads in
                    // onCreate, so it must be set before startActivity.
                    AdminReportActivity.mReportObj = reportObj;
                    startActivity(new Intent(instance, AdminReportActivity.class));
                }
            });

            return convertView;
        }

        class ViewHolder{
            View layout_container;

            TextView txt_review;
            TextView txt_username;
        }
    }
}
