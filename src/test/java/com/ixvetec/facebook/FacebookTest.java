package com.ixvetec.facebook;

import static com.ixvetec.ForumTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.android.Facebook;
import com.ixvetec.BrandConstants;
import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.Login;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.activity.Register;
import com.ixvetec.util.FacebookUtils;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;

import forum.FacebookGraph;
import forum.ForumServer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private ForumServer forum;
	private FacebookGraph graph;
	private Facebook facebook;

	@Before
	public void setUp() throws Exception {
		forum = ForumTestSupport.startForum();
		graph = new FacebookGraph(forum, 0);
		FacebookGraphUrl.set(graph.url(), graph.restServerUrl());
		// Kept so tests can set a token and later check whether the session is still valid.
		facebook = FacebookUtils.getInstance().get();
	}

	@After
	public void tearDown() throws Exception {
		// A new app process starts with no listeners, no SDK context and a new FacebookUtils; here
		// statics outlive a test.
		for (String list : new String[] {"authListeners", "logoutListeners"}) {
			Field field = SessionEvents.class.getDeclaredField(list);
			field.setAccessible(true);
			((List<?>) field.get(null)).clear();
		}
		Field sdkContext = Session.class.getDeclaredField("staticContext");
		sdkContext.setAccessible(true);
		sdkContext.set(null, null);
		Field utils = FacebookUtils.class.getDeclaredField("instance");
		utils.setAccessible(true);
		utils.set(null, null);
		graph.stop();
		forum.stop();
	}

	private JSONObject member(String field, String value) {
		try {
			// find returns null when no user has that value, so the linking test can poll until a
			// record carries the Facebook id.
			return forum.find("users", field, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What the authorize result leaves behind: a session token from the SDK's API. */
	private void setToken(String token) {
		facebook.setAccessToken(token);
		// An expiry an hour ahead makes the session count as valid for the rest of the test.
		facebook.setAccessExpires(System.currentTimeMillis() + 3600000);
	}

	private Login startLogin() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Login's Facebook handling is checked only after the authenticator's configuration has
		// arrived from the forum.
		waitFor(() -> ServicesManager.getAuthenticator().getConfigurationInfo() != null);
		return login;
	}

	private static boolean dialogSays(int messageId, Object... args) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null-safe while no dialog exists yet, so it can be polled inside waitFor.
		CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
		return message != null && message.toString().equals(RuntimeEnvironment.getApplication().getString(messageId, args));
	}

	private static boolean[] logoutFinished() {
		// A one-element array lets the anonymous listener set a flag the caller polls; callers
		// register it before the click that logs out.
		final boolean[] finished = new boolean[1];
		SessionEvents.addLogoutListener(new SessionEvents.LogoutListener() {
			@Override
			public void onLogoutBegin() {
			}

			@Override
			public void onLogoutFinish() {
				finished[0] = true;
			}
		});
		return finished;
	}

	private static int fbButtonVisibility(Activity activity) {
		return activity.findViewById(R.id.connect_facebook_button).getVisibility();
	}

	@Test
	public void buttonShowsOnlyWhenPrefFlagAndHttpsAgree() {
		Login login = startLogin();
		assertTrue(SharedPreferencesHelper.getBooleanPreference(login, "facebookenable", false));
		// The stand-in forum is http, so Login hides the button.
		assertEquals(View.INVISIBLE, fbButtonVisibility(login));
		BrandConstants.BRAND_URL = "https" + forum.url().substring(4);
		// A fresh Login is built each time because visibility is checked on a screen created after
		// the change.
		assertEquals(View.VISIBLE, fbButtonVisibility(Robolectric.buildActivity(Login.class).setup().get()));
		SharedPreferencesHelper.setPreference(login, "facebookenable", false);
		// With the preference off, the button hides again even over https.
		assertEquals(View.INVISIBLE, fbButtonVisibility(Robolectric.buildActivity(Login.class).setup().get()));
	}

	@Test
	public void tapStartsAuthorizeAndResultReachesSdk() {
		Login login = startLogin();
		final String[] failure = new String[1];
		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			@Override
			public void onAuthSucceed(Bundle values) {
			}

			@Override
			public void onAuthFail(String error) {
				failure[0] = error;
			}
		});
		login.findViewById(R.id.connect_facebook_button).performClick();
		// The click starts the SDK's login activity only after some asynchronous work, so the test
		// polls until a started-for-result Intent is there.
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent authorize = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", authorize.getComponent().getClassName());
		// A canceled authorize result is handed back to Login and reaches the SDK, which reports
		// failure to the auth listener.
		shadowOf(login).receiveResult(authorize, Activity.RESULT_CANCELED, null);
		waitFor(() -> failure[0] != null);
	}

	@Test
	public void userDetailsAndSignedRequest() throws Exception {
		setToken("fbtoken-dana");
		final boolean[] done = new boolean[1];
		FacebookUtils utils = FacebookUtils.getInstance();
		utils.getFbUserDetails(new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		assertEquals("Dana Fb", utils.getName());
		assertEquals("dana@facebook.test", utils.getEmail());
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(utils.getBirthdate());
		assertEquals(1990, birthday.get(Calendar.YEAR));
		String[] parts = utils.getSignedRequest().split("\\.");
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(BrandConstants.FACEBOOK_APP_SECRET.getBytes("UTF-8"), "HmacSHA256"));
		int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
		// The first part of the signed request must equal the HMAC-SHA256 of the payload part
		// under the app secret, in URL-safe Base64 without padding or wrapping.
		assertEquals(parts[0], Base64.encodeToString(mac.doFinal(parts[1].getBytes("UTF-8")), flags));
		JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], flags), "UTF-8"));
		// The payload carries Dana's Graph id and the same token that was set.
		assertEquals("100001", payload.getString("user_id"));
		assertEquals("fbtoken-dana", payload.getString("oauth_token"));
	}

	@Test
	public void facebookLoginOfLinkedMemberReachesHome() throws Exception {
		// Alice's record is linked to Dana's Facebook id before login, so a Facebook login
		// resolves to alice.
		member("username", "alice").put("fbuserid", "100001");
		Login login = startLogin();
		setToken("fbtoken-dana");
		SessionEvents.onLoginSuccess(new Bundle());
		waitFor(() -> ServicesManager.getAuthenticator().isUserLogged());
		// Alice is member 2, and a linked Facebook login goes on to the activity stream.
		assertEquals("2", ServicesManager.getAuthenticator().getUserId());
		assertEquals(ActivityStream.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unlinkedFacebookLoginLinksAfterPasswordLogin() throws Exception {
		Login login = startLogin();
		setToken("fbtoken-dana");
		SessionEvents.onLoginSuccess(new Bundle());
		String appName = login.getString(R.string.app_name);
		// No member is linked to Dana's id yet, so Login asks the user to link it, naming the app
		// and BRAND_URL.
		waitFor(() -> dialogSays(R.string.login_cant_link_facebook_account, appName, BrandConstants.BRAND_URL));
		// Over http the dialog's OK drops the link and logs out of Facebook; over https it only
		// closes the dialog, as here.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) login.findViewById(R.id.username_edittext)).setText("carol");
		((EditText) login.findViewById(R.id.password_edittext)).setText("carol123");
		// A password login as carol while the Facebook session is still valid links Dana's id to
		// carol's record.
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> member("fbuserid", "100001") != null);
		assertEquals("carol", member("fbuserid", "100001").getString("username"));
		// The confirming dialog comes after the forum record changes, so both are polled.
		waitFor(() -> dialogSays(R.string.register_dialog_facebook_linked, appName));
	}

	@Test
	public void linkDialogOkOverHttpLogsOutOfFacebook() {
		Login login = startLogin();
		// Erik's token matches no linked member, so the link dialog appears.
		setToken("fbtoken-erik");
		SessionEvents.onLoginSuccess(new Bundle());
		waitFor(() -> dialogSays(R.string.login_cant_link_facebook_account, login.getString(R.string.app_name), BrandConstants.BRAND_URL));
		boolean[] finished = logoutFinished();
		// OK on that dialog logs out of Facebook; the logout listener is already registered so the
		// finish is seen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> finished[0]);
		assertFalse(facebook.isSessionValid());
	}

	@Test
	public void registerPrefillsFromFacebook() {
		Login login = startLogin();
		setToken("fbtoken-dana");
		// Sign-up with a valid token opens Register, which fills its fields from the Graph profile
		// once it answers.
		login.findViewById(R.id.signup_button).performClick();
		Intent signUp = shadowOf(login).getNextStartedActivity();
		Register register = Robolectric.buildActivity(Register.class, signUp).setup().get();
		waitFor(() -> "Dana Fb".equals(((TextView) register.findViewById(R.id.register_username)).getText().toString()));
		assertEquals("dana@facebook.test", ((TextView) register.findViewById(R.id.register_emailaddress)).getText().toString());
		// The birth date is shown as month-day-year without zero padding.
		assertEquals("4-17-1990", ((TextView) register.findViewById(R.id.register_dob)).getText().toString());
	}

	/** The about tab of one's own profile, started as ProfileTab starts it after its "friends" request. */
	private ProfileAboutList ownAboutTab(String username, String password) {
		// Logs in first so getUserId returns the member whose own about tab is opened; the member
		// request runs synchronously on the test thread.
		ForumTestSupport.login(username, password);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAboutList.class);
		intent.putExtra(ProfileAboutList.INTENT_EXTRA_MEMBER_RESPONSE, ServicesManager.getServerRequestBuilder()
				.buildMemberServerRequest(null, ServicesManager.getAuthenticator().getUserId(), "friends").syncExecute().getContent());
		return Robolectric.buildActivity(ProfileAboutList.class, intent).setup().get();
	}

	@Test
	public void aboutTabLinksThenUnlinksOnLogout() throws Exception {
		ProfileAboutList about = ownAboutTab("alice", "alice123");
		setToken("fbtoken-dana");
		SessionEvents.onLoginSuccess(new Bundle());
		// With alice logged in and her about tab open, a Facebook login links Dana's id to her
		// record.
		waitFor(() -> "100001".equals(member("username", "alice").optString("fbuserid")));
		// The header's button, hidden by the https rule (http stand-in), shown here: a tap logs out
		// the valid session, which unlinks.
		View button = about.findViewById(R.id.connect_facebook_button);
		button.setVisibility(View.VISIBLE);
		boolean[] finished = logoutFinished();
		button.performClick();
		// Logging out of a valid session also removes fbuserid from alice's record, so both are
		// polled together.
		waitFor(() -> finished[0] && !member("username", "alice").has("fbuserid"));
		assertFalse(facebook.isSessionValid());
	}

	@Test
	public void aboutTabRefusesAccountLinkedToAnotherMember() throws Exception {
		// Dana's id already belongs to alice, so bob's attempt must be refused.
		member("username", "alice").put("fbuserid", "100001");
		ownAboutTab("bob", "bob123");
		setToken("fbtoken-dana");
		SessionEvents.onLoginSuccess(new Bundle());
		waitFor(() -> dialogSays(R.string.facebook_already_linked_withanother));
		// The refusal leaves bob's record without a Facebook id.
		assertFalse(member("username", "bob").has("fbuserid"));
	}
}
