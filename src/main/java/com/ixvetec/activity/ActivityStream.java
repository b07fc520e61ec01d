/*
 * Shows a pull-to-refresh list of forum activity that the user can filter by sort order (recent,
 * popular, subscribed) and by content type. onCreate binds the views and builds one activity
 * request and one subscription request. It then calls configureAccordingUser, which clears the
 * list and loads recent/all through refreshData. Request listeners pass responses to the two
 * onDataChanged overloads, which store the response, fill the adapter and end the refresh spinner.
 * The fields filterOptionsCode and contentTypeOptionsCode are shared state: the filter dialog, the
 * filter bar close button and onRefresh read them to choose which request runs and with which
 * parameters.
 */
package com.ixvetec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.markupartist.android.widget.PullToRefreshListView;
import com.sbstrm.appirater.Appirater;
import com.ixvetec.R;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.cache.ImageViewDownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.ActivityMenuBuilder;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.model.beans.ActivityItem;
import com.ixvetec.model.beans.ActivityResponse;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.model.beans.ViewSubscriptionResponse;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.apimethods.ActivityServerRequest;
import com.ixvetec.server.requests.apimethods.ViewSubscriptionServerRequest;
import com.ixvetec.util.CustomUiUtils;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.ActivityListAdapter;

import java.util.List;

public class ActivityStream extends BaseListActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {

	/**
	 * Pairs a display text with an integer code so it can be passed where a CharSequence is
	 * expected; every CharSequence method delegates to text, so a null text throws when used.
	 */
	protected static class OptionItem implements CharSequence {

		protected String text;

		protected int code;

		public OptionItem(String text, int code) {
			this.text = text;
			this.code = code;
		}

		public OptionItem(Context context, int resId, int code) {
			this(context.getString(resId), code);
		}

		@Override
		public char charAt(int index) {
			return text.charAt(index);
		}

		@Override
		public int length() {
			return text.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return text.subSequence(start, end);
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		@Override
		public String toString() {
			return text;
		}

	}

	/**
	 * Sort filter codes held in filterOptionsCode; SUBSCRIBED switches loading from the activity
	 * request to the subscription request.
	 */
	public static final int NEWEST_OPTION_ITEM = 0;

	public static final int TOP_OPTION_ITEM = 1;

	public static final int SUBSCRIBED_OPTION_ITEM = 2;

	/**
	 * Content type codes; createServerRequestParams maps all five to area types, while
	 * refreshSubscriptions maps only forums and blogs and sends "all" for the rest.
	 */
	public static final int ALL_TYPE_OPTION_ITEM = 0;

	public static final int FORUMS_TYPE_OPTION_ITEM = 1;

	public static final int ARTICLES_TYPE_OPTION_ITEM = 2;

	public static final int BLOGS_TYPE_OPTION_ITEM = 3;

	public static final int PHOTOS_TYPE_OPTION_ITEM = 4;

	private static final String TAG = ActivityStream.class.getSimpleName();

	private PullToRefreshListView listView;

	private ActivityListAdapter listAdapter;

	/**
	 * Starts at newest and is reset to it by refreshData and onCloseFilterBar.
	 */
	private int filterOptionsCode = NEWEST_OPTION_ITEM;

	private int contentTypeOptionsCode = ALL_TYPE_OPTION_ITEM;

	@BindView(R.id.message_bar)
	public View messageBar;

	@BindView(R.id.signin_button)
	public Button signinButton;

	@BindView(R.id.logout_button)
	public Button logoutButton;

	@BindView(R.id.filter_button)
	public Button filterButton;

	@BindView(R.id.filter_bar_text)
	public TextView activeFilterText;

	@BindView(R.id.filter_bar)
	public View filterBar;

	@BindView(R.id.title_text)
	public Button title;

	private IAuthenticator.AuthenticatorListener logoutAuthenticatorListener;

	/**
	 * Listeners are kept as fields so onDestroy can cancel pending requests by listener.
	 */
	private IServerRequest.ServerRequestListener<ActivityResponse> newTopRequestlistener;

	private IServerRequest.ServerRequestListener<ViewSubscriptionResponse> viewSubscriptionRequestlistener;

	private IServerRequest.ServerRequestListener<PaginableServerResponse<MemberResponse>> memberRequestlistener;

	/**
	 * Last loaded responses; null makes the matching show*Content method start a new request
	 * instead of displaying data.
	 */
	private ViewSubscriptionResponse viewSubscriptionResponse;

	private ActivityResponse activityResponse;

	/**
	 * Built once in onCreate and given new parameters before each run rather than rebuilt.
	 */
	private ActivityServerRequest activityServerRequest;
	private ViewSubscriptionServerRequest viewSubscriptionServerRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stream);
		// Binding must follow setContentView so the @BindView fields exist before the click
		// listeners are attached below.
		ButterKnife.bind(this);

		signinButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);

		logoutAuthenticatorListener = createLogoutAuthenticatorListener();

		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuBuilder.showMainMenuDialog(ActivityStream.this, ActivityStream.this.getResources()
						.getString(R.string.app_name), ActivityStream.this.getMenuEntryClass());

			}
		});

		// avatarDownloadImageListener is a field initializer, so it is already set when the
		// adapter is created here.
		listAdapter = new ActivityListAdapter(this, avatarDownloadImageListener);

		addFooterWhirlAds();

		listView = (PullToRefreshListView) getListView();
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(this);

		newTopRequestlistener = createGetNewTopServerRequestListener();

		// Initial parameters recent/all match the default codes NEWEST and ALL.
		activityServerRequest = ServicesManager.getServerRequestBuilder().buildGetNewTopActivityServerRequest("recent",
				"all", newTopRequestlistener);

		viewSubscriptionRequestlistener = createViewSubscriptionRequestListener();

		viewSubscriptionServerRequest = ServicesManager.getServerRequestBuilder().buildViewSubscriptionServerRequest(
				viewSubscriptionRequestlistener, "all");

		CustomUiUtils.setHelveticaNeueFont(signinButton);
		CustomUiUtils.setHelveticaNeueFont(logoutButton);
		CustomUiUtils.setHelveticaNeueFont(filterButton);
		CustomUiUtils.setFont(activeFilterText, "HelveticaNeue.ttf", Typeface.BOLD);
		CustomUiUtils.setFont(title, "HelveticaNeue.ttf", Typeface.BOLD);

		// Triggers the first load, so it must run after the list view, adapter and both requests
		// exist.
		configureAccordingUser();

		String packageName = getApplicationContext().getPackageName();
		// Appirater launch tracking runs only when the application package name matches this one.
		if ("com.ixvetec.ixvetec".equals(packageName)) {
			Appirater.appLaunched(this);
		}

	}

	/**
	 * Renews the token synchronously, resets the filter to recent/all and loads it. Clearing
	 * activityResponse keeps a stale result from being reused.
	 */
	private void refreshData() {
		renewAccessToken();
		listView.prepareForRefresh();
		activityResponse = null;
		filterOptionsCode = NEWEST_OPTION_ITEM;
		contentTypeOptionsCode = ALL_TYPE_OPTION_ITEM;
		updateFilterHeader();
		activityServerRequest.setServerRequestParams(ActivityServerRequest.createServerRequestParams("recent", "all"));
		activityServerRequest.asyncExecute();
		viewSubscriptionResponse = null; 
	}

	/**
	 * Called on request success; the response is stored before showActivityStreamContent reads it,
	 * and a null result makes that method issue a new request.
	 */
	protected void onDataChanged(ActivityResponse result) {
		activityResponse = result;
		showActivityStreamContent();
		listView.onRefreshComplete();
	}

	protected void onDataChanged(ViewSubscriptionResponse result) {
		viewSubscriptionResponse = result;
		showSubscriptionsContent();
		listView.onRefreshComplete();
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		IAuthenticator authenticator = ServicesManager.getAuthenticator();
		showUserPanel(authenticator);
	}

	private void renewAccessToken() {
		IAuthenticator authenticator = ServicesManager.getAuthenticator();
		authenticator.renewAccessTokenSync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		switch (keyCode) {
			// The search key opens the search screen and consumes the event; other keys go to the
			// base class.
			case KeyEvent.KEYCODE_SEARCH:
				doSearch();
				result = true;
				break;

			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}

		return result;
	}

	/**
	 * Opens the global search options screen
	 */
	protected void doSearch() {
		NavigationActivityHelper.startActivity(this, GlobalSearchOptionsActivity.class);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are string resource ids; the logout confirmation gets its own dialog and all
		// other ids go to DialogHelper.
		Dialog dialog;

		switch (id) {
			case R.string.home_confirm_logout_dialog:
				dialog = createConfirmLogoutDialog(id);
				break;

			default:
				dialog = DialogHelper.onCreateDialog(this, id);
				break;
		}

		return dialog;
	}

	private AlertDialog createConfirmLogoutDialog(int id) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The id doubles as the message string resource.
		alert.setMessage(id);

		alert.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				IAuthenticator authenticator = ServicesManager.getAuthenticator();
				boolean isLogged = authenticator.isUserLogged();

				// Logout runs only when a user is still logged in; the progress dialog shown here
				// is hidden in every callback of logoutAuthenticatorListener.
				if (isLogged) {
					showModalProgressDialog();
					authenticator.logout(logoutAuthenticatorListener);
				}

			}
		});

		alert.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		AlertDialog result = alert.create();

		return result;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy() ---------------------------");

		// Requests are cancelled before super.onDestroy so no listener calls back into a destroyed
		// activity.
		if (newTopRequestlistener != null) {
			ServerRequest.cancelRequestsForListener(newTopRequestlistener);
		}

		if (viewSubscriptionRequestlistener != null) {
			ServerRequest.cancelRequestsForListener(viewSubscriptionRequestlistener);
		}

		if (memberRequestlistener != null) {
			ServerRequest.cancelRequestsForListener(memberRequestlistener);
		}

		super.onDestroy();
	}

	public void onClick(View v) {
		// Views are matched by reference against the bound buttons.
		if (v == signinButton) {
			goToLogin();
		} else if (v == logoutButton) {
			onLogoutClick();
		} else if (v == filterButton) {
			ActivityMenuBuilder.showMenuDialog(this, filterOptionsCode, contentTypeOptionsCode,
					new ActivityMenuBuilder.MenuOnClickListener() {

						@Override
						public void onSelect(int filterCode, int contentTypeCode) {
							// Reloads only when a code changed; for example, choosing TOP with
							// FORUMS while TOP with FORUMS is active does nothing.
							boolean hasChanges = filterOptionsCode != filterCode || contentTypeOptionsCode != contentTypeCode;

							if (hasChanges) {
								filterOptionsCode = filterCode;
								contentTypeOptionsCode = contentTypeCode;
								updateFilterHeader();
								onChangeSelections();
							}

						}
					});

		}
	}

	private void goToLogin() {
		NavigationActivityHelper.startActivityWithClearTop(this, Login.class);
	}

	private void onLogoutClick() {
		showDialog(R.string.home_confirm_logout_dialog);
	}

	/**
	 * Called from onCreate and after a successful logout; it empties the adapter, reloads through
	 * refreshData, and then sets the buttons for the current login state.
	 */
	private void configureAccordingUser() {
		IAuthenticator authenticator = ServicesManager.getAuthenticator();
		listAdapter.onDataChanged(null);
		refreshData();
		boolean isLogged = authenticator.isUserLogged();

		if (!isLogged && filterOptionsCode == SUBSCRIBED_OPTION_ITEM) {
			filterOptionsCode = NEWEST_OPTION_ITEM;
		}

		showUserPanel(authenticator);

	}

	private void showUserPanel(IAuthenticator authenticator) {
		boolean isLogged = authenticator.isUserLogged();

		if (isLogged) {
			// INVISIBLE keeps the hidden button's space in the layout, while the message bar is
			// removed with GONE.
			signinButton.setVisibility(View.INVISIBLE);
			messageBar.setVisibility(View.GONE);
			logoutButton.setVisibility(View.VISIBLE);

		} else {
			logoutButton.setVisibility(View.INVISIBLE);
			signinButton.setVisibility(View.VISIBLE);
			messageBar.setVisibility(View.VISIBLE);
		}
	}

	private IAuthenticator.AuthenticatorListener createLogoutAuthenticatorListener() {
		return new IAuthenticator.AuthenticatorListener() {

			@Override
			public void onSuccess() {
				hideModalProgressDialog();
				// After logout the list is reloaded and the panel switches to the signed-out
				// state.
				configureAccordingUser();
			}

			@Override
			public void onError(AppError error) {
				hideModalProgressDialog();
				showDialog(error);
			}

			@Override
			public void onCanceled() {
				hideModalProgressDialog();
			}
		};
	}

	private IServerRequest.ServerRequestListener<ActivityResponse> createGetNewTopServerRequestListener() {
		return new IServerRequest.ServerRequestListener<ActivityResponse>() {

			@Override
			public void onServerRequestSuccess(ActivityResponse response) {

				Log.d(TAG, "NewTopResponse =" + response);
				onDataChanged(response);
			}

			@Override
			public void onServerRequestError(AppError error) {
				// Error and cancel paths end the spinner themselves, because onDataChanged is not
				// reached on them.
				listView.onRefreshComplete();

				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				listView.onRefreshComplete();
			}
		};
	}

	private IServerRequest.ServerRequestListener<ViewSubscriptionResponse> createViewSubscriptionRequestListener() {
		return new IServerRequest.ServerRequestListener<ViewSubscriptionResponse>() {

			@Override
			public void onServerRequestSuccess(ViewSubscriptionResponse response) {

				Log.d(TAG, "ViewSubscriptionResponse =" + response);
				onDataChanged(response);

			}

			@Override
			public void onServerRequestError(AppError error) {
				listView.onRefreshComplete();
				showDialog(error);
			}

			@Override
			public void onServerRequestCanceled() {
				listView.onRefreshComplete();

			}
		};
	}

	private void onChangeSelections() {
		// The list is emptied first so old rows do not stay visible while the new request runs.
		listAdapter.clear();

		if (filterOptionsCode == SUBSCRIBED_OPTION_ITEM) {
			refreshSubscriptions();
		} else {
			refreshActivityStream();
		}

	}

	private void refreshSubscriptions() {
		String searchType = "all";

		// For example, ARTICLES or PHOTOS keep searchType "all", since only blogs and forums have
		// a subscription type here.
		if (contentTypeOptionsCode == BLOGS_TYPE_OPTION_ITEM) {
			searchType = "blog";

		} else if (contentTypeOptionsCode == FORUMS_TYPE_OPTION_ITEM) {
			searchType = "forum";
		}

		viewSubscriptionServerRequest
				.setServerRequestParams(ViewSubscriptionServerRequest.createRequestParams(searchType));
		listView.prepareForRefresh();
		viewSubscriptionServerRequest.asyncExecute();
	}

	private void showSubscriptionsContent() {
		List<ActivityItem> activities = null;

		if (viewSubscriptionResponse != null) {
			updateFilterHeader();
			// The loaded threads are converted to activity items using the current content type
			// code.
			activities = viewSubscriptionResponse.threadbitsToActivityItems(contentTypeOptionsCode);
		} else {
			refreshSubscriptions();
		}

		// A null list is passed when a new request was started, which leaves the adapter empty
		// until the response arrives.
		listAdapter.onDataChanged(activities);
		// Scrolls to the top only when there is at least one item.
		if (activities != null && !activities.isEmpty()) {
			listView.setSelection(0);
		}
	}

	/**
	 * For example, (TOP, BLOGS) gives ("popular", "blog"); SUBSCRIBED leaves sortBy empty and an
	 * unknown type leaves areaType empty.
	 */
	private ServerRequestParams createServerRequestParams(int selectedFilterOption, int selectedTypeOption) {
		String sortBy = "";
		String areaType = "";

		if (selectedFilterOption == NEWEST_OPTION_ITEM) {
			sortBy = "recent";
		} else if (selectedFilterOption == TOP_OPTION_ITEM) {
			sortBy = "popular";
		}

		switch (selectedTypeOption) {
			case ALL_TYPE_OPTION_ITEM:
				areaType = "all";
				break;

			case FORUMS_TYPE_OPTION_ITEM:
				areaType = "forum";
				break;

			case ARTICLES_TYPE_OPTION_ITEM:
				areaType = "cms";
				break;

			case BLOGS_TYPE_OPTION_ITEM:
				areaType = "blog";
				break;

			case PHOTOS_TYPE_OPTION_ITEM:
				areaType = "photos";
				break;

			default:
				break;
		}

		ServerRequestParams result = ActivityServerRequest.createServerRequestParams(sortBy, areaType);

		return result;
	}

	private void updateFilterHeader() {

		// The bar is hidden only in the default newest/all state.
		if (filterOptionsCode == NEWEST_OPTION_ITEM && contentTypeOptionsCode == ALL_TYPE_OPTION_ITEM) {
			filterBar.setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();

			// Any code other than newest or top is labelled as subscribed; TOP with FORUMS gives
			// the popular label, " - ", then the forums label, all upper-cased.
			if (filterOptionsCode == NEWEST_OPTION_ITEM) {
				sb.append(getString(R.string.activity_stream_recent));
			} else if (filterOptionsCode == TOP_OPTION_ITEM) {
				sb.append(getString(R.string.activity_stream_popular));
			} else {
				sb.append(getString(R.string.activity_stream_subscribed));
			}

			sb.append(" - ");

			switch (contentTypeOptionsCode) {
				case ALL_TYPE_OPTION_ITEM:
					sb.append(getString(R.string.home_content_type_option_all));
					break;

				case FORUMS_TYPE_OPTION_ITEM:
					sb.append(getString(R.string.home_content_type_option_forums));
					break;

				case ARTICLES_TYPE_OPTION_ITEM:
					sb.append(getString(R.string.home_content_type_option_articles));
					break;

				case BLOGS_TYPE_OPTION_ITEM:
					sb.append(getString(R.string.home_content_type_option_blogs));
					break;

				case PHOTOS_TYPE_OPTION_ITEM:
					sb.append(getString(R.string.home_content_type_option_photos));
					break;

				default:
					break;
			}
			filterBar.setVisibility(View.VISIBLE);
			activeFilterText.setText(sb.toString().toUpperCase());
		}
	}

	private void showActivityStreamContent() {
		List<ActivityItem> activities = null;

		if (activityResponse != null) {
			updateFilterHeader();
			activities = activityResponse.getActivities();
		} else {
			refreshActivityStream();
		}

		listAdapter.onDataChanged(activities);
		if (activities != null && !activities.isEmpty()) {
			listView.setSelection(0);
		}
	}

	private void refreshActivityStream() {
		listView.prepareForRefresh();
		// Parameters are rebuilt from the current codes on each call, so onRefresh later reruns
		// the same filter.
		activityServerRequest.setServerRequestParams(createServerRequestParams(filterOptionsCode, contentTypeOptionsCode));
		activityServerRequest.asyncExecute();
	}

	/**
	 * Loads avatars into list rows with a default and a loading drawable, then rounds their
	 * corners.
	 */
	private ImageViewDownloadImageListener avatarDownloadImageListener = new ImageViewDownloadImageListener(
			R.drawable.default_avatar, R.drawable.loading) {

		@Override
		protected void safeSetImageBitmap(String url, ImageView imageView, Bitmap bitmap) {
			// The tag holds the URL this view currently expects, so a late download for a URL the
			// view no longer shows is dropped.
			Object anchor = imageView.getTag(R.id.image_view_download_image);

			// The reference check covers both being null; otherwise the tag must be a String equal
			// to url.
			boolean shouldSetImage = (url == anchor) || ((anchor instanceof String) && (((String) anchor).equals(url)));

			if (shouldSetImage) {
				// Corner radius of 4 pixels; nothing is set when the bitmap is null.
				Bitmap roundedBitmap = getRoundedCornerBitmap(bitmap, 4);
				if (roundedBitmap != null) {
					imageView.setImageBitmap(roundedBitmap);
				}
			}
		}

		// Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN, which keeps its
		// pixels only where the rectangle was drawn and so clips the corners; returns null for a
		// null bitmap.
		private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int reducedSize) {
			Bitmap output = null;

			if (bitmap != null) {

				output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				// Only the alpha of this color matters, since SRC_IN uses the destination alpha as
				// the mask.
				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = reducedSize;

				paint.setAntiAlias(true);
				// Clears the output to fully transparent so the clipped corners stay empty.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			}

			return output;
		}

	};

	/**
	 * Resets both filters to the defaults and reloads the stream, which also hides the filter bar.
	 */
	public void onCloseFilterBar(View view) {
		filterOptionsCode = ActivityStream.NEWEST_OPTION_ITEM;
		contentTypeOptionsCode = ActivityStream.ALL_TYPE_OPTION_ITEM;
		updateFilterHeader();
		onChangeSelections();
	}

	/**
	 * Pull-to-refresh callback: it reruns whichever request matches the current filter with the
	 * parameters last set on it.
	 */
	public void onRefresh() {
		renewAccessToken();
		if (filterOptionsCode == SUBSCRIBED_OPTION_ITEM) {
			viewSubscriptionServerRequest.asyncExecute();
		} else {
			activityServerRequest.asyncExecute();
		}
	}
}
