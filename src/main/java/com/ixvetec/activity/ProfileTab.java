/*
 * Shows a member profile as a tabbed screen with about, visitor messages, friends and photos tabs.
 * onCreate resolves the user id, builds two member requests and first fills the TabHost with
 * placeholder tabs whose content is an empty ListView from createTabContent. refreshData starts
 * the member request; its success listener stores response and only then starts the friends
 * request, whose success stores friendsResponse and rebuilds every tab with intents that embed the
 * list activities. The two requests therefore run one after the other, and the rebuild relies on
 * both response fields being set. ProfileTabPresenter handles the ban check, the user name and the
 * option menu, and calls back through the public progress, dialog and toast wrappers.
 */
package com.ixvetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.presenters.ProfileTabPresenter;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.apimethods.MemberServerRequest;
import com.ixvetec.server.requests.apimethods.ServerRequestBuilder;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.TabHostUtils;

/**
 * Acts as its own tab content factory for the placeholder tabs and as the tab change listener once
 * real tabs exist.
 */
public class ProfileTab extends BaseTabActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	/**
	 * User id extra set by other activities; onCreate prefers it over the push notification extra
	 * below.
	 */
	public static final String INTENT_EXTRA_USER_ID = "com.ixvetec.activity.ForumsThreadList.userid";
	public static final String INTENT_EXTRA_USERID_FCM = "INTENT_EXTRA_USERID";
	public static final String INTENT_EXTRA_POST_ID = "INTENT_EXTRA_POST_ID";
	public static final String SHOW_USER_PROFILE_ACTION = "SHOW_USER_PROFILE_ACTION";
	public static final String SHOW_VISITOR_MESSAGES_ACTION = "SHOW_VISITOR_MESSAGES_ACTION";
	@BindView(R.id.imv_menu)
	public ImageView imageViewRightMenu;
	private static final String TAG = ProfileTab.class.getSimpleName();
	public static final String TAB_ABOUT = "about";
	protected static final String TAB_FRIENDS = "friends";
	protected static final String TAB_MESSAGES = "messages";
	protected static final String TAB_PHOTOS = "photos";
	ProfileTabPresenter presenter;
	private MemberServerRequest memberServerRequest;
	private MemberServerRequest friendsServerRequest;

	/**
	 * Result of the visitor_messaging member request; null until that request succeeds, and read
	 * by showVisitorMessages, onTabChanged and onClickTopBarButton.
	 */
	private PaginableServerResponse<MemberResponse> response;
	/**
	 * Set only by the friends request's success listener, just before the tabs are rebuilt from
	 * it.
	 */
	protected PaginableServerResponse<MemberResponse> friendsResponse;
	public TabHost tabHost;
	@BindView(R.id.title_text)
	TextView titleText;
	public String userId;
	private static final String FRIENDS_TAB_ID = "friends";
	private static final String MESSAGES_TAB_ID = "messages";
	private static final String ABOUT_TAB_ID = "about";
	private static final String PHOTOS_TAB_ID = "photos";
	/**
	 * Tag that was selected before a rebuild, so the same tab can be selected again afterwards.
	 */
	private String currentTab;
	/**
	 * True only when the user id came from an intent extra rather than from the signed-in user.
	 */
	private boolean canWriteMessage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_tab);
		ButterKnife.bind(this);
		presenter = new ProfileTabPresenter(this);
		// If the activity extra is present its value is used, even when it is null; otherwise the
		// push notification extra is read.
		userId = getIntent().hasExtra(INTENT_EXTRA_USER_ID) ?
				getIntent().getStringExtra(INTENT_EXTRA_USER_ID)
				: getIntent().getStringExtra(INTENT_EXTRA_USERID_FCM);
		// No id in either extra means the signed-in user's own profile: the presenter is not given
		// the id, no ban check runs and canWriteMessage stays false.
		if (userId == null) {
			userId = ServicesManager.getAuthenticator().getUserId();
		} else {
			presenter.updateUserId(userId);
			// The ban check runs only when the server's configuration reports an API version of
			// 500 or higher.
			if (ServicesManager.getAuthenticator().getConfigurationInfo().getApiversion() >= 500) {
				presenter.checkUserIsBanned(userId);
			}
			canWriteMessage = true;
		}

		titleText.setText(getActivityTitle());
		// Action is checked for null first; for SHOW_VISITOR_MESSAGES_ACTION the title is styled
		// as a button that opens the main menu dialog.
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equals(SHOW_VISITOR_MESSAGES_ACTION)) {
				titleText.setBackgroundResource(R.drawable.transparent_button_background);
				titleText.setPadding(10, 2, 10, 2);
				titleText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						MainMenuBuilder.showMainMenuDialog(ProfileTab.this,
								ProfileTab.this.getResources().getString(R.string.app_name),
								getMenuEntryClass());
					}
				});
			}
		}
		// Optional post id passed to the member request; it stays null when the extra is absent.
		String vmid = null;
		if (getIntent().hasExtra(INTENT_EXTRA_POST_ID)) {
			vmid = getIntent().getExtras().getString(INTENT_EXTRA_POST_ID);
		}
		ServerRequestBuilder serverRequestBuilder = ServicesManager.getServerRequestBuilder();
		IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>> listener = createMemberServerRequestListener();
		// Both requests are built before refreshData, because the member request's success
		// listener starts friendsServerRequest.
		memberServerRequest = serverRequestBuilder.buildMemberServerRequest(listener,
				userId, vmid, "visitor_messaging");
		friendsServerRequest = ServicesManager.getServerRequestBuilder().buildMemberServerRequest(
				createFriendsServerRequestListener(), userId, "friends");
		// Placeholder tabs are set up before the data request so the screen has tabs while
		// loading.
		inflateTabViews();
		initializeTabHostView();
		refreshData();
	}

	protected String getActivityTitle() {
		return getString(R.string.profile_friend_title_text);
	}

	protected String getAboutTabLabel() {

		return getString(R.string.profile_about_friend_tab_text);
	}

	/**
	 * Returns false while response is null, so no messages tab can be added before the member
	 * request succeeds.
	 */
	protected boolean showVisitorMessages() {
		return response == null ? false : response.getResponseContent().isShowVisitorMessages();
	}

	private void inflateTabViews() {

	}

	/**
	 * Builds placeholder tabs with no data; each tab's content comes from createTabContent.
	 */
	private void initializeTabHostView() {

			tabHost = getTabHost();
			tabHost.setCurrentTab(0);

		tabHost.clearAllTabs();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_ABOUT)
				.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_about_friend_tab_text, R.drawable.ic_tab_myblog))
				.setContent(this);
		tabHost.addTab(tabSpec);

		// Called from onCreate before refreshData, response is still null here, so the messages
		// tab is not added in this pass.
		if (showVisitorMessages()) {
			tabSpec = tabHost.newTabSpec(TAB_MESSAGES)
					.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_messages_tab_text, R.drawable.ic_tab_messages))
					.setContent(this);
			tabHost.addTab(tabSpec);

			String action = getIntent().getAction();
			if (SHOW_VISITOR_MESSAGES_ACTION.equals(action)) {
				tabHost.setCurrentTabByTag(TAB_MESSAGES);
			}
		}

		tabSpec = tabHost.newTabSpec(TAB_FRIENDS)
				.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_friends_tab_text, R.drawable.ic_tab_friends))
				.setContent(this);
		tabHost.addTab(tabSpec);


		tabSpec = tabHost.newTabSpec(TAB_PHOTOS)
				.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_photos_tab_text, R.drawable.ic_tab_photos))
				.setContent(this);
		tabHost.addTab(tabSpec);
			tabHost.setClickable(false);
			tabHost.setEnabled(false);
	}

	/**
	 * Replaces the placeholders with tabs that launch ProfileAboutList,
	 * ProfileVisitorMessagesList, ProfileFriendsList and AlbumListActivity, passing them the
	 * stored responses.
	 */
	private void initializeTabHostWithData() {
		tabHost = getTabHost();
		// Remembered before clearAllTabs and restored at the end; e.g. if "friends" was selected
		// it is selected again after the rebuild.
		currentTab = tabHost.getCurrentTabTag();
		tabHost.setCurrentTab(0);

		tabHost.clearAllTabs();

		Intent intent = new Intent(this, ProfileAboutList.class);
		intent.putExtra(ProfileAboutList.INTENT_EXTRA_MEMBER_RESPONSE, friendsResponse);
		// Needs friendsResponse to be set; this method is only called from the friends request's
		// success listener.
		presenter.setIsCanBeFriend(friendsResponse.getResponseContent().getMemberInfo().isCanbefriend());
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_ABOUT)
				.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_about_friend_tab_text, R.drawable.ic_tab_myblog))
				.setContent(intent);
		tabHost.addTab(tabSpec);

		if (showVisitorMessages()) {
			intent = new Intent(this, ProfileVisitorMessagesList.class);
			intent.putExtra(ProfileVisitorMessagesList.INTENT_EXTRA_MEMBER_RESPONSE, response);

			// Prefer the user id passed by an activity, fall back to the one from a push notification
			String actionFromActivity = getIntent().hasExtra(INTENT_EXTRA_USER_ID) ? getIntent().getExtras().getString(INTENT_EXTRA_USER_ID) : String.valueOf(0);
			String actionFromFCM = getIntent().hasExtra(INTENT_EXTRA_USERID_FCM) ? getIntent().getExtras().getString(INTENT_EXTRA_USERID_FCM) : String.valueOf(0);
			// Example: with no activity extra actionFromActivity is "0", so the push value is
			// used; with activity extra "42", "42" is used even if a push extra also exists.
			String actionUserId =  actionFromActivity.equals(String.valueOf(0)) ? actionFromFCM : actionFromActivity;
			intent.putExtra(ProfileVisitorMessagesList.INTENT_EXTRA_USERID, actionUserId);

			tabSpec = tabHost.newTabSpec(TAB_MESSAGES)
					.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_messages_tab_text, R.drawable.ic_tab_messages))
					.setContent(intent);
			tabHost.addTab(tabSpec);

			String action = getIntent().getAction();
			if (SHOW_VISITOR_MESSAGES_ACTION.equals(action)) {
				// Overrides the remembered tab so the final setCurrentTabByTag keeps the messages
				// tab selected.
				currentTab = TAB_MESSAGES;
				tabHost.setCurrentTabByTag(TAB_MESSAGES);
			}
		}

		intent = new Intent(this, ProfileFriendsList.class);
		intent.putExtra(ProfileFriendsList.INTENT_EXTRA_MEMBER_RESPONSE, friendsResponse);
		tabSpec = tabHost.newTabSpec(TAB_FRIENDS)
				.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_friends_tab_text, R.drawable.ic_tab_friends))
				.setContent(intent);
		tabHost.addTab(tabSpec);


				intent = new Intent(this,AlbumListActivity.class);
				intent.setAction("INTENT_ACTION_EMBEDDED");
				// userId must be a numeric string here, since it is parsed with Integer.parseInt.
				intent.putExtra("INTENT_EXTRA_USERID", Integer.parseInt(userId));
				tabSpec = tabHost.newTabSpec(TAB_PHOTOS)
						.setIndicator(TabHostUtils.createTabIndicator(this, tabHost, R.string.profile_photos_tab_text, R.drawable.ic_tab_photos))
						.setContent(intent);
				tabHost.addTab(tabSpec);

		tabHost.setCurrentTabByTag(currentTab);
		// Registered after the tabs and selection are set, so the tab changes made during this
		// rebuild do not call onTabChanged.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public View createTabContent(String tag) {
		return new ListView(this);
	}

	/**
	 * Progress stays visible through both chained requests; it is hidden by the friends success,
	 * or by an error or cancel of either request.
	 */
	private void refreshData() {
		showInderterminateProgressBar();
		memberServerRequest.asyncExecute();
	}

	private IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>> createFriendsServerRequestListener() {
		return new IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>>() {

			@Override
			public void onServerRequestSuccess(PaginableServerResponse<MemberResponse> response) {
				// Stored before the rebuild, which reads friendsResponse for the about and friends
				// tabs.
				friendsResponse = response;
				initializeTabHostWithData();
				hideInderterminateProgressBar();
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
		};
	}

	private IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>> createMemberServerRequestListener() {
		return new IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>>() {

			@Override
			public void onServerRequestSuccess(PaginableServerResponse<MemberResponse> response) {
				// Stored before the friends request starts so showVisitorMessages sees it during
				// the rebuild; the progress bar is left visible because loading continues.
				ProfileTab.this.response = response;
				friendsServerRequest.asyncExecute();
				// A null username leaves the presenter's name unchanged.
				if (response.getResponseContent().getMemberInfo().getUsername() != null) {
					presenter.updateUserName(response.getResponseContent().getMemberInfo().getUsername());
				}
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
		};
	}

	/**
	 * Thin wrappers that let the presenter drive progress, error dialogs and toasts on this
	 * activity.
	 */
	public void showProgress() {
		showInderterminateProgressBar();
	}

	public void hideProgress() {
		hideInderterminateProgressBar();
	}

	public void showDialogError(AppError error) {
		showDialog(error);
	}

	public void showToastContent(int content) {
		showToast(content);
	}

	@Override
	public void onTabChanged(String tabId) {
		// On the messages tab the menu icon is hidden and the top bar button is shown only if the
		// server allows visitor messages and the profile was opened with a user id; other tabs
		// hide the button and let the presenter show the option menu.
		if (tabId.equals(MESSAGES_TAB_ID)) {
			imageViewRightMenu.setVisibility(View.GONE);
			if (this.response.getResponseContent().canSendVisitorMessage() && canWriteMessage) {
				findViewById(R.id.topbar_button).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.topbar_button).setVisibility(View.GONE);
			presenter.showOptionMenu();
		}
	}

	/**
	 * Opens the visitor message form for the profile's user id taken from response; does nothing
	 * until the member request has succeeded.
	 */
	public void onClickTopBarButton(View v) {
		if (response != null) {
			String userid = this.response.getResponseContent().getMemberInfo().getUserid();

			Intent i = new Intent(ProfileTab.this, VisitorMessagePublishFormActivity.class);
			i.putExtra("INTENT_EXTRA_USERID", userid);
			startActivityForResult(i, 0);
		}
	}
}
