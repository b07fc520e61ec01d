/*
 * Shows a pull-to-refresh list of notification entries for the user. The entries come either from
 * a serialized list in the launching intent or, when that extra is absent, from an asynchronous
 * forum server request. One lazily created listener fills the shared notifList and hides or shows
 * the empty view. It also ends the refresh animation on every outcome. Tapping an entry routes by
 * the notification's name to a messages, profile, friends or album screen, ignores the group
 * kinds, and opens a sub-list for any other name.
 */
package com.ixvetec.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;
import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.model.beans.ApiForumResponse;
import com.ixvetec.model.beans.Notification;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the activity shown when the user chooses to see details about notifications.
 * 
 */
public class NotificationsListActivity extends BaseListActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {

    /**
     * Notification names that onItemClick compares against Notification.getName() to pick a
     * destination; any name not listed falls through to the notifications sub-list.
     */
    public static final String NOTIFICATION_TYPE_GMMODERATEDCOUNT = "gmmoderatedcount";
    public static final String NOTIFICATION_TYPE_SOCGROUPREQCOUNT = "socgroupreqcount";
    public static final String NOTIFICATION_TYPE_SOCGROUPINVITECOUNT = "socgroupinvitecount";
    public static final String NOTIFICATION_TYPE_VMMODERATEDCOUNT = "vmmoderatedcount";
    public static final String NOTIFICATION_TYPE_VMUNREADCOUNT = "vmunreadcount";
    public static final String NOTIFICATION_TYPE_FRIENDREQCOUNT = "friendreqcount";
    public static final String NOTIFICATION_TYPE_PCMODERATEDCOUNT = "pcmoderatedcount";
    public static final String NOTIFICATION_TYPE_PCUNREADCOUNT = "pcunreadcount";
    public static final String NOTIFICATION_TYPE_PMUNREAD = "pmunread";
    public static final String NOTIFICATION_TYPE_TOPIC_REPLY_COUNT = "Reply";
    public static final String NOTIFICATION_TYPE_SUBSCRIPTION_COUNT = "Subscription";
    public static final String NOTIFICATION_TYPE_COMMENT = "Comment";
    public static final String NOTIFICATION_TYPE_COMMENT_THREAD = "ThreadComment";
    public static final String NOTIFICATION_TYPE_FLAG = "Flag";

    /**
     * Intent extra key for an ArrayList of Notification; when present, onCreate shows it directly
     * and skips the initial server request.
     */
    public static final String INTENT_EXTRA_NOTIFICATIONS = "com.ixvetec.activity.NotificationsListActivity.notifications";

    private static final String TAG = NotificationsListActivity.class.getName();
    private PullToRefreshListView listView;
    /**
     * Backing list shared with notificationAdapter; the success callback appends to it directly,
     * so adapter and list must stay the same instance.
     */
    private List<Notification> notifList;
    /**
     * Holds only the latest request; onRefresh overwrites it, and cancellation in onDestroy goes
     * through the listener rather than this field.
     */
    private ServerRequest<ApiForumResponse> notificationRequest;
    private IServerRequest.ServerRequestListener<ApiForumResponse> requestListener;
    private NotificationAdapter notificationAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setBackgroundResource(R.drawable.transparent_button_background);
        titleText.setPadding(10, 2, 10, 2);
        titleText.setText(R.string.notifications_title);
        // Tapping the title opens the app's main menu dialog, labelled with the app name.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuBuilder
                        .showMainMenuDialog(
                                NotificationsListActivity.this,
                                NotificationsListActivity.this.getResources().getString(R.string.app_name),
                                NotificationsListActivity.this.getMenuEntryClass());
            }
        });

        listView = (PullToRefreshListView) getListView();

        emptyView = (TextView) findViewById(R.id.no_data_view);
        emptyView.setText(R.string.notifications_empty_list);

        // The cast requires the extra to be an ArrayList; a different serialized type would throw
        // ClassCastException here.
        notifList = (ArrayList<Notification>) getIntent().getSerializableExtra(INTENT_EXTRA_NOTIFICATIONS);
        if (notifList == null) {
            // no notifications passed in: load them from the server
            notifList = new ArrayList<Notification>();

            // Both this initial load and onRefresh use the same listener instance from
            // getRequestListener.
            notificationRequest = ServicesManager.getServerRequestBuilder()
                    .buildForumServerRequest(getRequestListener());
            notificationRequest.asyncExecute();
            // Shows the refreshing header while the first load runs; every listener callback calls
            // onRefreshComplete to hide it again.
            listView.prepareForRefresh();
        }

        // Footer views are added before setAdapter, so the list view wraps the adapter in a
        // HeaderViewListAdapter, which onItemClick unwraps.
        addFooterWhirlAds();

        // The adapter is created after notifList is set, so it wraps either the intent's list or
        // the empty list that the server response will fill.
        notificationAdapter = new NotificationAdapter(this, notifList);
        listView.setAdapter(notificationAdapter);

        listView.setOnRefreshListener(this);
        getListView().setOnItemClickListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int,
     * long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter listAdapter;

        // Header and footer views make the list hand back a wrapping adapter, so the real adapter
        // is taken from it before the type check.
        if (parent.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter hViewAdapter = (HeaderViewListAdapter) parent.getAdapter();
            listAdapter = hViewAdapter.getWrappedAdapter();
        }
        else {
            listAdapter = (ListAdapter) parent.getAdapter();
        }
        if (listAdapter instanceof NotificationAdapter) {
            // Uses the parent's getItemAtPosition rather than the unwrapped adapter, because the
            // position counts the header rows; the wrapping adapter maps it onto the right
            // notification.
            Notification item = (Notification) parent.getItemAtPosition(position);

            // The match is exact and case-sensitive; for example a name of "pmunread" opens
            // private messages, while "Reply" reaches the final else.
            if (NOTIFICATION_TYPE_PMUNREAD.equals(item.getName())) {
                Log.d(TAG, "Tapped on unread_private_messages item");
                NavigationActivityHelper.startActivity(getListView().getContext(), PrivateMessagesTab.class);
            } else if (NOTIFICATION_TYPE_VMUNREADCOUNT.equals(item.getName())) {
                Log.d(TAG, "Tapped on unread_profile_visitor_messages item");
                NavigationActivityHelper.startProfile(getListView().getContext(), ServicesManager
                        .getAuthenticator().getUserId(), ProfileTab.SHOW_VISITOR_MESSAGES_ACTION);
            } else if (NOTIFICATION_TYPE_VMMODERATEDCOUNT.equals(item.getName())) {
                Log.d(TAG, "Tapped on profile_visitor_messages_awaiting_approval item");
                NavigationActivityHelper.startProfile(getListView().getContext(), ServicesManager
                        .getAuthenticator().getUserId(), ProfileTab.SHOW_VISITOR_MESSAGES_ACTION);
            } else if (NOTIFICATION_TYPE_FRIENDREQCOUNT.equals(item.getName())) {
                Log.d(TAG, "Tapped on incoming_friend_requests item");
                NavigationActivityHelper.startFriendListActivity(this);
            } else if (NOTIFICATION_TYPE_PCUNREADCOUNT.equals(item.getName())) {
                Log.d(TAG, "Tapped on unread_picture_comments item");
                NavigationActivityHelper.startActivity(getListView().getContext(), AlbumListActivity.class);
            } else if (NOTIFICATION_TYPE_PCMODERATEDCOUNT.equals(item.getName())) {
                Log.d(TAG, "Tapped on picture_comments_awaiting_approval item");
                NavigationActivityHelper.startActivity(getListView().getContext(), AlbumListActivity.class);
            } else if (NOTIFICATION_TYPE_SOCGROUPREQCOUNT.equals(item.getName())
                    || NOTIFICATION_TYPE_SOCGROUPINVITECOUNT.equals(item.getName())) {
                // group requests and invitations have no target screen
            } else if (NOTIFICATION_TYPE_GMMODERATEDCOUNT.equals(item.getName())) {
                // moderated group messages have no target screen
            }

            else {
                // Reply, subscription, comment and flag kinds, plus any unrecognised name, open a
                // sub-list built from the tapped notification.
                NavigationActivityHelper.startNotificationsSubList(getListView().getContext(), item);
            }

        }
    }

    /**
     * Creates the listener once and caches it, so every request shares one listener and onDestroy
     * can cancel them all through it.
     */
    private IServerRequest.ServerRequestListener<ApiForumResponse> getRequestListener() {
        if (requestListener == null) {
            requestListener = new IServerRequest.ServerRequestListener<ApiForumResponse>() {
                @Override
                public void onServerRequestSuccess(ApiForumResponse response) {
                    // Clearing the adapter also empties notifList, since the adapter wraps that
                    // list, so a refresh replaces the entries instead of appending duplicates.
                    notificationAdapter.clear();

                    // Branches on the reported total, not on the size of getNotifications(); a
                    // total of 0 shows the empty view even if the list were non-empty.
                    if (response.getNotificationsTotal() > 0) {
                        for (Notification notif : response.getNotifications()) {
                            notifList.add(notif);
                        }
                        emptyView.setVisibility(View.GONE);
                        // Items were added to notifList behind the adapter's back, so this
                        // notification is what makes the new rows appear.
                        notificationAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.onRefreshComplete();
                    }
                }

                @Override
                public void onServerRequestError(AppError e) {
                    // The refresh header is closed before the error dialog so the list does not
                    // stay in its loading state.
                    listView.onRefreshComplete();
                    showDialog(e);
                }

                @Override
                public void onServerRequestCanceled() {
                    listView.onRefreshComplete();
                }
            };
        }
        return requestListener;
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still pending with the shared listener, so no callback touches views
        // after the activity is destroyed.
        ServerRequest.cancelRequestsForListener(requestListener);
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Called on a pull gesture; each pull builds a new request and returns the header to its
        // loading state until a listener callback ends it.
        listView.prepareForRefresh();
        notificationRequest = ServicesManager.getServerRequestBuilder().buildForumServerRequest(getRequestListener());
        notificationRequest.asyncExecute();
    }

    /**
     * Renders each notification as a count and a phrase in the notification_cell layout, reusing
     * recycled rows.
     */
    private class NotificationAdapter extends ArrayAdapter<Notification> {

        public NotificationAdapter(Context context, List<Notification> objects) {
            // ID of the TextView in the List layout cell. Pass this here, or you will get
            // an exception when the adapter tries to find the default TextView on the cell
            // layout.
            super(context, R.layout.notification_cell, R.id.notification_phrase, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Notification item = getItem(position);
            NotificationHolder holder;

            // A new row is inflated only when none is recycled; its two TextViews are looked up
            // once and kept in a holder in the view's tag.
            if (convertView == null) {
                holder = new NotificationHolder();

                convertView = View.inflate(getContext(), R.layout.notification_cell, null);
                holder.notificationCount = (TextView) convertView.findViewById(R.id.notification_count);
                holder.notificationPhrase = (TextView) convertView.findViewById(R.id.notification_phrase);

                convertView.setTag(holder);
            }
            else {
                // A recycled row already carries its holder from the inflate branch, so no
                // findViewById lookup is needed.
                holder = (NotificationHolder) convertView.getTag();
            }

            // get the values from the notification and set them into the
            // widget
            holder.notificationCount.setText(item.getTotal());
            holder.notificationPhrase.setText(item.getPhrase());

            return convertView;
        }

        /**
         * Caches a row's two TextViews so rebinding a recycled row only sets text.
         */
        private class NotificationHolder {

            TextView notificationCount;
            TextView notificationPhrase;
        }
    }

}
