/*
 * Covers how the Login screen starts up and signs in, under Robolectric against a local forum
 * server. At start-up Login fetches the forum configuration and an access token. waitForInit polls
 * until the configuration is loaded and the progress dialog is closed, and checks that a token was
 * issued, before any field is touched. The tests vary the API key, the stored demo timestamp, the
 * server's config features and stored preferences, then fill in the username and password. They
 * check the alert text shown, the next activity started, the authenticator's state and what the
 * server recorded for users and sessions.
 */
package com.ixvetec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetec.BrandConstants;
import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.Demo;
import com.ixvetec.activity.Login;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;

import forum.ForumServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each test that needs a server sets this, and stop() ends it; the null check covers a test
     * that fails before it starts one.
     */
    private ForumServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static IAuthenticator auth() {
        return ServicesManager.getAuthenticator();
    }

    /** Launches Login and waits for app init (and the current-user fetch) to finish. */
    private Login startInitedLogin() throws Exception {
        server = ForumTestSupport.startForum();
        return waitForInit(Robolectric.buildActivity(Login.class).setup().get());
    }

    private static Login waitForInit(Login login) {
        // The latest dialog must already exist, because isShowing is called on it without a null
        // check; a token that is non-empty shows start-up reached the server.
        ForumTestSupport.waitFor(() -> auth().getConfigurationInfo() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(auth().getAuthenticationInfo().getAccessToken().isEmpty());
        return login;
    }

    private static String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for an alert with this text (a late answer of an earlier test may show another one). */
    private static void waitForAlert(String message) {
        // The message is matched with contains, not equals; the null check lets polling start
        // before any alert has been shown.
        ForumTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && latestAlertMessage().contains(message));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fills both fields and then clicks login; the answer comes back asynchronously, so callers
     * wait on an alert or on a started activity.
     */
    private static void logIn(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.username_edittext)).setText(user);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static void assertHomeStarted(Activity from) {
        // peek leaves the intent queued; getNextStartedActivity then takes it for the class check.
        ForumTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(ActivityStream.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingForumInfoGoesToDemo_andDemoStoresForumThatLoginInits() throws Exception {
        // With this API key, Login starts Demo right away, without any server.
        BrandConstants.API_KEY = "YOUR_API_KEY";
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Demo.class.getName(), next.getComponent().getClassName());

        // The server is created only now, so the Demo form can be filled with its URL and the
        // test's API key.
        server = new ForumServer(0, ForumTestSupport.API_KEY, new File("stubs/forum/seed"));
        Demo demo = Robolectric.buildActivity(Demo.class, next).setup().get();
        ((EditText) demo.findViewById(R.id.demo_url_edittext)).setText(server.url());
        ((EditText) demo.findViewById(R.id.demo_api_key_edittext)).setText(ForumTestSupport.API_KEY);
        demo.findViewById(R.id.demo_save_button).performClick();
        Intent restart = shadowOf(demo).getNextStartedActivity();
        assertEquals(Login.class.getName(), restart.getComponent().getClassName());
        // Saving in Demo restarts Login with CLEAR_TOP, and has already written the server URL
        // into BrandConstants, which the new Login then initialises against.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(server.url(), BrandConstants.BRAND_URL);

        waitForInit(Robolectric.buildActivity(Login.class, restart).setup().get());
        assertEquals(533, auth().getConfigurationInfo().getApiversion());
    }

    @Test
    public void wrongApiKeyIsReported() throws Exception {
        server = ForumTestSupport.startForum();
        // The server is running but the key does not match, so start-up ends with the invalid-key
        // alert.
        BrandConstants.API_KEY = "wrongkey";
        Robolectric.buildActivity(Login.class).setup();
        waitForAlert(text(R.string.error_invalid_api_key));
    }

    @Test
    public void expiredDemoShowsAlertAndFinishes() throws Exception {
        server = ForumTestSupport.startForum();
        // Stores a demo timestamp one minute past the demo period, so Login finds the demo expired
        // as soon as it starts.
        SharedPreferencesHelper.setPreference(RuntimeEnvironment.getApplication(), NetworkConfig.DEMO_STORED_AT_KEY,
                System.currentTimeMillis() - NetworkConfig.DEMO_PERIOD_MILLIS - 60000);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.demo_alert_expired), latestAlertMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button posted before isFinishing is checked; no
        // other screen may be started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsShowDialog1004() throws Exception {
        // An empty password is caught before any request is made, so the alert is there right
        // after the click with no wait.
        Login login = startInitedLogin();
        logIn(login, "alice", "");
        assertEquals(text(R.string.login_fields_missing), latestAlertMessage());
    }

    @Test
    public void wrongPasswordIsInvalidUsernamePassword() throws Exception {
        Login login = startInitedLogin();
        logIn(login, "alice", "wrong");
        waitForAlert(text(R.string.invalid_username_password));
        assertFalse(auth().isUserLogged());
    }

    @Test
    public void rightPasswordGoesHomeAndClearsPassword() throws Exception {
        Login login = startInitedLogin();
        logIn(login, "alice", "alice123");
        assertHomeStarted(login);
        assertEquals("", ((EditText) login.findViewById(R.id.password_edittext)).getText().toString());
        // User id 2 comes from the login answer; the server's session map, keyed by the access
        // token, holds the same id.
        assertEquals("2", auth().getUserId());
        assertEquals(2, server.sessions.get(auth().getAuthenticationInfo().getAccessToken()).getInt("userid"));
    }

    @Test
    public void privacyVariantShowsPhraseAndSendsConsent() throws Exception {
        server = ForumTestSupport.startForum();
        // With the privacy feature turned on before Login starts, the form shows the policy phrase
        // and sends consent along with the login.
        server.state.getJSONObject("config").getJSONObject("features").put("privacy", 1);
        Login login = waitForInit(Robolectric.buildActivity(Login.class).setup().get());
        assertTrue(((TextView) login.findViewById(R.id.tv_privacy_policy_login)).getText().toString().contains("privacy policy"));
        logIn(login, "bob", "bob123");
        assertHomeStarted(login);
        assertEquals(1, server.find("users", "username", "bob").getInt("privacyconsent"));
    }

    @Test
    public void privacyVariantWithNoPolicyUrlShowsNoPhraseAndEndsTheProgress() throws Exception {
        server = ForumTestSupport.startForum();
        server.state.getJSONObject("config").getJSONObject("features").put("privacy", 1);
        // An empty policy URL option hides the phrase, and waitForInit returning shows that the
        // progress dialog still closes.
        server.find("options", "varname", "privacypolicyurl").put("value", "");
        Login login = waitForInit(Robolectric.buildActivity(Login.class).setup().get());
        assertEquals(View.GONE, login.findViewById(R.id.tv_privacy_policy_login).getVisibility());
    }

    @Test
    public void guestGoesHome() throws Exception {
        Login login = startInitedLogin();
        // Skipping the login leaves an anonymous session, not a logged-in one.
        login.findViewById(R.id.skip_login_text).performClick();
        assertHomeStarted(login);
        assertTrue(auth().isAnonymous());
        assertFalse(auth().isUserLogged());
    }

    @Test
    public void guestPrivacyBannerAcceptStoresAndTellsForum() throws Exception {
        server = ForumTestSupport.startForum();
        // privacyguest makes start-up show a banner alert; accepting it stores consent locally and
        // sends it to the session tied to the current token.
        server.state.getJSONObject("config").getJSONObject("features").put("privacyguest", 1);
        Robolectric.buildActivity(Login.class).setup();
        waitForAlert("Read our privacy policy");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject session = server.sessions.get(auth().getAuthenticationInfo().getAccessToken());
        ForumTestSupport.waitFor(() -> session.optInt("privacyconsent") == 1);
        assertEquals(1, SharedPreferencesHelper.getPrivacyConsent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loggedInWithout121upgradeIsLoggedOutOnceThenLoginAgain() throws Exception {
        server = ForumTestSupport.startForum();
        // A login stored without the 121upgrade preference makes Login log out once, set that flag
        // and start Login again; logging in a second time then goes home.
        ForumTestSupport.login("alice", "alice123");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ForumTestSupport.waitFor(() -> !auth().isUserLogged());
        ForumTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferencesHelper.getBooleanPreference(login, "121upgrade", false));
        ForumTestSupport.login("alice", "alice123");
        assertHomeStarted(Robolectric.buildActivity(Login.class).setup().get());
    }
}
