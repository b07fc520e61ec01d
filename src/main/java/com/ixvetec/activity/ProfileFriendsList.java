/*
 * onCreate chooses its mode by whether the member response extra is present. If it is, the title
 * bar is hidden and the friends are shown at once. If not, the logged-in member's "friends" data
 * is requested and shown when the answer comes. showFriends fills the adapter with user names and
 * keeps the matching MemberInfo list, so a tapped position finds the friend's user id.
 */
package com.ixvetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.MemberInfo;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;

import java.util.List;

/**
 * A member's friends: in the profile's friends tab from the response handed in, or alone (from the
 * notifications) as the logged-in member's friends, loaded here. A tap opens the friend's profile.
 */
public class ProfileFriendsList extends BaseListActivity {

    /**
     * The class-name prefix makes the key read "ProfileFriendsListINTENT_EXTRA_MEMBER_RESPONSE",
     * so it differs from ProfileVisitorMessagesList's key of the same name.
     */
    public static final String INTENT_EXTRA_MEMBER_RESPONSE = ProfileFriendsList.class.getSimpleName() + "INTENT_EXTRA_MEMBER_RESPONSE";
    private ArrayAdapter<String> friendsAdapter;
    private List<MemberInfo> friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_about_list);
        friendsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        setListAdapter(friendsAdapter);

        // This is an unchecked cast of the Serializable extra; null means no response was handed
        // in.
        PaginableServerResponse<MemberResponse> response =
                (PaginableServerResponse<MemberResponse>) getIntent().getSerializableExtra(INTENT_EXTRA_MEMBER_RESPONSE);
        if (response != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            showFriends(response.getResponseContent());
        } else {
            ((TextView) findViewById(R.id.title_text)).setText(R.string.profile_friends_tab_text);
            showInderterminateProgressBar();
            // The progress bar shown just before is hidden once, by whichever callback ends the
            // request.
            ServicesManager.getServerRequestBuilder().buildMemberServerRequest(
                    new IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>>() {
                        @Override
                        public void onServerRequestSuccess(PaginableServerResponse<MemberResponse> response) {
                            hideInderterminateProgressBar();
                            showFriends(response.getResponseContent());
                        }

                        @Override
                        public void onServerRequestError(AppError error) {
                            hideInderterminateProgressBar();
                            showDialog(error);
                        }

                        @Override
                        public void onServerRequestCanceled() {
                            hideInderterminateProgressBar();
                        }
                    }, ServicesManager.getAuthenticator().getUserId(), "friends").asyncExecute();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // friends and the adapter are filled from the same list in the same order, so a position
        // in one is the same friend in the other. With no list loaded there are no rows to tap.
        NavigationActivityHelper.startProfile(this, friends.get(position).getUserid(), ProfileTab.SHOW_USER_PROFILE_ACTION);
    }

    private void showFriends(MemberResponse member) {
        // Clearing first makes a later answer replace the names rather than add to them.
        friendsAdapter.clear();
        friends = member.getFriends();
        for (MemberInfo friend : friends) {
            friendsAdapter.add(friend.getUsername());
        }
    }
}
