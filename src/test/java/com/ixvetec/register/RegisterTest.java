/*
 * Robolectric tests that drive the Register activity against a local forum server. Helpers open
 * the screen, either through Login's sign-up button or directly, and wait until the username field
 * is enabled. Other helpers fill the form, pick a date of birth and submit. Each test then
 * compares the alert message, toast or started activity with app strings, and reads the stored
 * user back from the server's state. Each test that starts the server stores it in the shared
 * field so the @After method stops it. openRegister reuses a server that is already running, which
 * lets a test change the server's settings before the screen loads.
 */
package com.ixvetec.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixvetec.ForumTestSupport;
import com.ixvetec.R;
import com.ixvetec.activity.ActivityStream;
import com.ixvetec.activity.Login;
import com.ixvetec.activity.Register;
import com.ixvetec.facebook.SessionEvents;
import com.ixvetec.util.ServicesManager;

import forum.ForumServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set by whichever test or helper starts the forum; it stays null in a test that never starts
     * one, which stop() checks for.
     */
    private ForumServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Login inits against the forum and its sign-up button opens Register. */
    private Register signUpFromLogin() throws Exception {
        server = ForumTestSupport.startForum();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Sign-up is clicked only after Login has fetched its configuration and the latest dialog
        // is no longer showing.
        ForumTestSupport.waitFor(() -> ServicesManager.getAuthenticator().getConfigurationInfo() != null && !ShadowDialog.getLatestDialog().isShowing());
        login.findViewById(R.id.signup_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Register.class.getName(), next.getComponent().getClassName());
        // Register is built from the exact intent Login started, so any extras Login put on it
        // reach the new activity.
        return loaded(Robolectric.buildActivity(Register.class, next).setup().get());
    }

    /** Register started on its own: it gets its access token (app init) and its settings. */
    private Register openRegister() throws Exception {
        // A test may already have started the server and changed its register settings; starting a
        // second server here would lose those changes.
        if (server == null) {
            server = ForumTestSupport.startForum();
        }
        return loaded(Robolectric.buildActivity(Register.class).setup().get());
    }

    private static Register loaded(Register register) {
        // An enabled username field marks the screen as loaded, and every helper that types into
        // the form relies on this wait.
        ForumTestSupport.waitFor(() -> register.username.isEnabled());
        return register;
    }

    private JSONObject user(String name) {
        try {
            // Lookup errors become unchecked so the helper can run inside waitFor lambdas; a name
            // with no matching row gives null.
            return server.find("users", "username", name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static View field(Register register, String name) {
        for (int i = 0; i < register.fields.getChildCount(); i++) {
            View v = register.fields.getChildAt(i);
            // Custom profile field views are found by the tag stored under this id key, which
            // holds names such as "field1"; the method returns null when no child carries the
            // name.
            if (name.equals(v.getTag(R.id.register_custom_profile_field_0))) {
                return v;
            }
        }
        return null;
    }

    /**
     * Expects the field view to be a LinearLayout whose second child is a LinearLayout of
     * checkboxes; index picks the option, so 1 checks the second one.
     */
    private static void checkOption(Register register, String name, int index) {
        ((CheckBox) ((LinearLayout) ((LinearLayout) field(register, name)).getChildAt(1)).getChildAt(index)).setChecked(true);
    }

    private static void pickDate(Register register, int yearsAgo) {
        register.dateOfBirth.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets January 1 of the current year minus yearsAgo, so 30 gives a date 30 years back;
        // month 0 is January in Calendar numbering.
        dialog.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the dialog's date listener has run before the progress bar is
        // polled.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until the progress bar is no longer visible, so the next step sees the date
        // already handled.
        ForumTestSupport.waitFor(() -> register.findViewById(R.id.indeterminate_progress_bar).getVisibility() != View.VISIBLE);
    }

    /**
     * Fills everything a successful sign-up needs except the date of birth, which pickDate sets;
     * field1 gets a value because the server refuses an empty one, as
     * serverAnswersShowTheirMessages shows.
     */
    private static void fill(Register register, String username, String email) {
        register.username.setText(username);
        register.password.setText("secret1");
        register.confirmPassword.setText("secret1");
        register.emailAddress.setText(email);
        ((EditText) field(register, "field1")).setText("Paris");
        register.acceptRules.setChecked(true);
        register.checkBoxprivacy.setChecked(true);
    }

    /** Submits and waits for the dialog the outcome shows; answers its message. */
    private static String submit(Register register) {
        // The previous outcome's dialog is dismissed and the shadow list reset, so the wait below
        // only sees the dialog this submit shows.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ShadowAlertDialog.reset();
        register.findViewById(R.id.register_submit_button).performClick();
        ForumTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void signUpFromLogin_registersLogsInAndGoesHome() throws Exception {
        Register register = signUpFromLogin();
        for (String name : new String[]{"field1", "field2", "field3", "field4", "field5", "field6"}) {
            assertNotNull(name, field(register, name));
        }
        assertEquals(View.VISIBLE, register.findViewById(R.id.ln_privacy_consent).getVisibility());
        assertTrue(register.privacyPolicyRegister.getText().toString().contains("privacy policy"));

        register.rulesStatement.performClick();
        assertEquals("Welcome to " + text(R.string.app_name) + ". Be polite, post in the right forum and do not spam.", register.webView.getText().toString().trim());
        // Back while the rules are shown closes their container, as the next assertion checks.
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, register.container.getVisibility());

        fill(register, "newbie", "newbie@forum.test");
        pickDate(register, 30);
        ((Spinner) field(register, "field3")).setSelection(2);
        checkOption(register, "field6", 1);
        register.findViewById(R.id.register_submit_button).performClick();
        // Polls the server until the new user row exists; the three seconds of looper time that
        // follow let the delayed move to ActivityStream happen.
        ForumTestSupport.waitFor(() -> user("newbie") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ForumTestSupport.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(ActivityStream.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        JSONObject user = user("newbie");
        assertEquals(user.getString("userid"), ServicesManager.getAuthenticator().getUserId());
        assertEquals(ForumServer.md5("secret1"), user.getString("password_md5"));
        // The stored profile keeps each custom field under its name, including the spinner choice
        // (index 2 gives "Blue") and the checked option (index 1 gives "Sport").
        assertEquals("{\"field1\":\"Paris\",\"field2\":\"\",\"field3\":\"Blue\",\"field4\":\"Beginner\",\"field5\":\"Offers\",\"field6\":\"Sport\"}",
                user.getJSONObject("userfield").toString());
        assertEquals(1, user.getInt("privacyconsent"));
    }

    @Test
    public void submitValidatesInOrder() throws Exception {
        server = ForumTestSupport.startForum();
        // Rules text containing a percent sign must appear unchanged in the rules view.
        server.state.getJSONObject("register").put("forum_rules", "Keep it 100% polite.");
        Register register = openRegister();
        register.rulesStatement.performClick();
        assertEquals("Keep it 100% polite.", register.webView.getText().toString().trim());
        register.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Each submit stops at the first empty or wrong input, so fixing one input at a time walks
        // the checks in order: username, password, matching confirmation, email form, date of
        // birth, rules, privacy consent.
        assertEquals(text(R.string.register_dialog_usernamemissing), submit(register));
        register.username.setText("newbie");
        assertEquals(text(R.string.register_dialog_passwordmissing), submit(register));
        register.password.setText("secret1");
        register.confirmPassword.setText("secret2");
        assertEquals(text(R.string.register_dialog_passwordmismatch), submit(register));
        register.confirmPassword.setText("secret1");
        register.emailAddress.setText("not-an-email");
        assertEquals(text(R.string.register_dialog_emailinvalid), submit(register));
        register.emailAddress.setText("newbie@forum.test");
        assertEquals(text(R.string.register_dialog_dob), submit(register));
        pickDate(register, 30);
        assertEquals(text(R.string.register_dialog_acceptrules), submit(register));
        register.acceptRules.setChecked(true);
        assertEquals(text(R.string.register_privacy_checkbox_warning), submit(register));
        // None of the seven refused submits may have created the user.
        assertNull(user("newbie"));
    }

    @Test
    public void serverAnswersShowTheirMessages() throws Exception {
        Register register = openRegister();
        fill(register, "alice", "new@forum.test");
        pickDate(register, 30);
        // From here on, the app's own checks pass and the refusals come from the server: a name
        // already seeded, a name too short, an email already used, then an empty required profile
        // field named by its title.
        assertEquals(text(R.string.register_user_name_taken), submit(register));
        register.username.setText("al");
        assertEquals(text(R.string.invalid_username_too_short), submit(register));
        register.username.setText("newbie");
        register.emailAddress.setText("bob@forum.test");
        assertEquals(text(R.string.register_email_taken), submit(register));
        register.emailAddress.setText("newbie@forum.test");
        ((EditText) field(register, "field1")).setText("");
        assertEquals(text(R.string.register_field_missing, "Location"), submit(register));
        assertNull(user("newbie"));

        // The server reads the moderation setting when the form is submitted, so changing it now
        // affects this sign-up. The user lands in group 4, the app shows a toast instead of a
        // dialog, finishes after the delay and leaves nobody logged in.
        server.state.getJSONObject("register").put("moderate", 1);
        ((EditText) field(register, "field1")).setText("Paris");
        register.findViewById(R.id.register_submit_button).performClick();
        ForumTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(4, user("newbie").getInt("usergroupid"));
        assertEquals(text(R.string.register_dialog_success_moderate), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(register.isFinishing());
        assertNull(ServicesManager.getAuthenticator().getUserId());
    }

    /** The Facebook session listeners now registered (read, not fired: others would answer too). */
    private static int sessionListeners() throws Exception {
        int count = 0;
        for (String name : new String[]{"authListeners", "logoutListeners"}) {
            Field listeners = SessionEvents.class.getDeclaredField(name);
            listeners.setAccessible(true);
            // Reads the static authListeners and logoutListeners lists of SessionEvents by
            // reflection and adds up their sizes.
            count += ((List<?>) listeners.get(null)).size();
        }
        return count;
    }

    @Test
    public void closedRegisterLeavesNoFacebookSessionListeners() throws Exception {
        server = ForumTestSupport.startForum();
        int before = sessionListeners();
        ActivityController<Register> controller = Robolectric.buildActivity(Register.class).setup();
        loaded(controller.get());
        // Opening Register adds two listeners in all; destroying the activity must remove both,
        // bringing the count back to where it started.
        assertEquals(before + 2, sessionListeners());
        controller.pause().stop().destroy();
        assertEquals(before, sessionListeners());
    }

    @Test
    public void coppaDenyModeBlocksUnder13() throws Exception {
        server = ForumTestSupport.startForum();
        // With usecoppa set to 2, a birth date 10 years back raises the under-13 alert as soon as
        // it is picked, and submitting repeats that alert without creating the user.
        server.state.getJSONObject("register").put("usecoppa", 2);
        Register register = openRegister();
        fill(register, "kid", "kid@forum.test");
        pickDate(register, 10);
        assertEquals(text(R.string.register_must_be_13_and_above), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(text(R.string.register_must_be_13_and_above), submit(register));
        assertNull(user("kid"));

        // The same filled form registers once the date is changed to 20 years back.
        pickDate(register, 20);
        register.findViewById(R.id.register_submit_button).performClick();
        ForumTestSupport.waitFor(() -> user("kid") != null);
    }
}
