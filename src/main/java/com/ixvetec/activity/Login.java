/*
 * Runs the sign-in screen. On creation it reads a stored upgrade flag and the authenticator state,
 * then takes one path: a one-time logout, an expiry alert, the demo screen, the home screen, or
 * app initialisation. Clicks start a password login, a guest login or a Facebook login, and all
 * three report to one shared authenticator listener. That listener opens home, or, after a
 * Facebook-specific login error, links the Facebook account. After init on API version 500 or
 * above, a current-user fetch uses its eustatus and the privacy feature flags to decide whether to
 * fetch a phrase and an option URL, then show a guest consent dialog or a policy link.
 */
package com.ixvetec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.ixvetec.BrandConstants;
import com.ixvetec.R;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.facebook.BaseRequestListener;
import com.ixvetec.facebook.FbLoginButton;
import com.ixvetec.facebook.SessionEvents;
import com.ixvetec.facebook.SessionStore;
import com.ixvetec.model.beans.CurrentUserInfo;
import com.ixvetec.model.beans.Phrase;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.FacebookUtils;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.util.StringUtils;
import com.ixvetec.util.listener.OnOptionSubmitListener;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Activity for logging in, signing up, logging in with Facebook or continuing as a guest.
 */
public class Login extends BaseActivity implements View.OnClickListener {

    private Button enterButton;
    private Button loginButton;
    private Button signupButton;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private View skipLogin;
    private FbLoginButton facebookButton;
    /**
     * Holds the eustatus from the last current-user fetch. It stays -1 until that fetch succeeds,
     * so the privacy-aware login overload can only be chosen after a response of 0 or 1.
     */
    private int saveEUstatus = -1;

    private FacebookUtils facebookUtils;
    private View widgetsLayout;
    /**
     * Set when a login fails with the Facebook error code. The next successful login then links
     * the Facebook account instead of opening home. A logout finish or a successful link clears
     * it, and so does the link dialog's OK when the server is not https and the Facebook session
     * is valid.
     */
    private boolean doLinkFacebookAccount;
    /**
     * Shared by the password, guest and Facebook logins so all three end in the same success and
     * error handling. It is created in onCreate before any click or auth event can use it.
     */
    private IAuthenticator.AuthenticatorListener authenticatorListener;
    private TextView versionText;
    /**
     * Request code given to the Facebook button; onActivityResult forwards only this code to
     * authorizeCallback.
     */
    private static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    private TextView privacyPolicyLogin;


    /**
     * A successful Facebook authorisation first fetches the user's details. The app's own Facebook
     * login runs only from that request's completion callback.
     */
    private SessionEvents.AuthListener authListener = new SessionEvents.AuthListener() {
        @Override
        public void onAuthSucceed(Bundle values) {
            facebookUtils.getFbUserDetails(new BaseRequestListener() {
                @Override
                public void onComplete(final String response, final Object state) {
                    doVbLoginFacebook();
                }

            });
        }

        // Authorisation failures are ignored, so the screen stays as it is and no dialog appears.
        @Override
        public void onAuthFail(String error) {

        }
    };

    private SessionEvents.LogoutListener logoutListener = new SessionEvents.LogoutListener() {
        @Override
        public void onLogoutBegin() {
            // The progress dialog stays up until onLogoutFinish hides it.
            showModalProgressDialog();
        }

        @Override
        public void onLogoutFinish() {
            // A finished Facebook logout cancels any pending account link, so the next successful
            // login goes straight home.
            doLinkFacebookAccount = false;
            hideModalProgressDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        widgetsLayout = findViewById(R.id.widgets_layout);
        enterButton = (Button) findViewById(R.id.enter_button);
        enterButton.setOnClickListener(this);
        usernameEditText = (EditText) findViewById(R.id.username_edittext);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        facebookButton = (FbLoginButton) findViewById(R.id.connect_facebook_button);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        signupButton = (Button) findViewById(R.id.signup_button);
        signupButton.setOnClickListener(this);

        skipLogin = findViewById(R.id.skip_login_text);
        skipLogin.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.version_text);
        privacyPolicyLogin = (TextView) findViewById(R.id.tv_privacy_policy_login);
        // The version label is read from the package info. If the package lookup fails, the label
        // keeps its layout text.
        try {
            ComponentName comp = new ComponentName(this, Login.class);
            PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionText.setText("v" + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The button is made visible first; the check below then hides it again unless all three
        // Facebook conditions hold.
        facebookButton.setVisibility(View.VISIBLE);

        facebookUtils = FacebookUtils.getInstance();
        final Facebook facebook = facebookUtils.get();
        // The saved Facebook session is restored before the button is initialised with the same
        // instance.
        SessionStore.restore(facebook, this);

        facebookButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE, facebook, FacebookUtils.PERMISSIONS);

        // The same three-part test runs again in doAppInit's success callback, so visibility is
        // re-checked once configuration has loaded.
        if (SharedPreferencesHelper.getBooleanPreference(this, "facebookenable", false) && ServicesManager.isFacebookLoginEnabled() && isServerOnSsl()) {
            // Facebook login is enabled
            facebookButton.setVisibility(View.VISIBLE);

            // The task's body logs out of Facebook away from the main thread, because logout can
            // throw URL and I/O exceptions. Those exceptions are only printed.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        facebook.logout(Login.this);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
        } else {
            facebookButton.setVisibility(View.INVISIBLE);
        }
        authenticatorListener = createAuthenticatorListener();
        Context context = getApplicationContext();
        IAuthenticator authenticator = ServicesManager.getAuthenticator();
        // With a not-logged-in user the upgrade flag is set at once. A later login therefore never
        // triggers the forced logout below.
        if(!authenticator.isUserLogged()) {
            SharedPreferencesHelper.setPreference(this, "121upgrade", true);
        }

        boolean forceLogout = SharedPreferencesHelper.getBooleanPreference(this, "121upgrade", false);
        // For example, with a logged-in user and the flag never stored, forceLogout reads the
        // default false and the user is logged out once. With the flag already true, the same user
        // falls through to the expiry and forum checks, then goes home. Order matters because the
        // logout branch is tested before every other branch.
        if(!forceLogout && authenticator.isUserLogged()) {
            logoutInNewVersion(authenticator);
        } else if (NetworkConfig.isDemoExpired(context)) {
            showExpiredAlert();
        } else if (NetworkConfig.isMissingForumInfo(context)) {
            goToMonkeyApp();
        } else if (authenticator.isUserLogged()) {
            goToHome();
         } else {
            doAppInit();
        }
        showVBBranding();
    }

    /**
     * Appending "" turns a null BRAND_URL into "null", which fails the test. The prefix test is
     * case-sensitive, so only a lowercase "https" counts as SSL.
     */
    private boolean isServerOnSsl() {
        // Appending "" turns a null BRAND_URL into "null", which fails the test. The prefix test is
        // case-sensitive, so only a lowercase "https" counts as SSL.
        String brandUrlString = BrandConstants.BRAND_URL + "";
        return brandUrlString.startsWith("https");
    }

    private void showLinkFacebookDialog() {
        final boolean isHttps = isServerOnSsl();
        String appName = getString(R.string.app_name);
        String message = getString(R.string.login_link_facebook_account, appName);

        // Without https, the message names BRAND_URL instead of offering to link the account.
        if (!isHttps) {
            message = getString(R.string.login_cant_link_facebook_account, appName, BrandConstants.BRAND_URL);
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                // Only the non-https case with a valid Facebook session clears the pending link
                // and clicks the Facebook button programmatically. In all other cases OK just
                // dismisses the dialog.
                if (!isHttps && facebookUtils.get().isSessionValid()) {
                    doLinkFacebookAccount = false;
                        facebookButton.callOnClick();
                }
            }
        };


        Dialog dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok_button_text, onClickListener)
                .create();
        dialog.show();
    }

    private void showFacebookLinkSuccessDialog() {

        Dialog dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getString(R.string.register_dialog_facebook_linked,
                        getString(R.string.app_name)))
                .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // OK goes home, and goToHome also finishes this activity.
                        goToHome();
                    }
                }).create();

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case AUTHORIZE_ACTIVITY_RESULT_CODE:
                // The result is handed back to the Facebook instance so it can complete
                // authorisation and fire the session auth events.
                facebookUtils.get().authorizeCallback(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    private void showExpiredAlert() {
        AlertDialog.Builder welcomeAlert = new AlertDialog.Builder(this);
        welcomeAlert.setTitle(getText(R.string.app_name));
        welcomeAlert.setIcon(android.R.drawable.ic_dialog_alert);
        welcomeAlert.setMessage(getText(R.string.demo_alert_expired));
        // OK and cancel both finish the activity, so an expired demo cannot get past this screen.
        welcomeAlert.setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        });
        welcomeAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                finish();
            }
        });

        welcomeAlert.show();
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    /**
     * Shows the progress dialog for the whole init. Each callback below hides it, or hands that
     * job to the current-user fetch.
     */
    private void doAppInit() {
        showModalProgressDialog();
        ServicesManager.getAuthenticator().appInit(new IAuthenticator.AuthenticatorListener() {

            @Override
            public void onSuccess() {
                // For example, at API version 499 the dialog is hidden at once and no user info is
                // fetched. At 500 the fetch listener hides it later.
                if(ServicesManager.getAuthenticator().getConfigurationInfo().getApiversion() >= 500) {
                    ServicesManager.getServerRequestBuilder().buildFetchCurrentUserInfo(fetchCurrentUserServerListener()).asyncExecute();
                } else {
                    hideModalProgressDialog();
                }

                if(SharedPreferencesHelper.getBooleanPreference(Login.this, "facebookenable", false) && ServicesManager.isFacebookLoginEnabled() && isServerOnSsl()) {
                    // Facebook login is enabled
                    facebookButton.setVisibility(View.VISIBLE);
                } else {
                    facebookButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(final AppError error) {
                hideModalProgressDialog();
                // The error dialog is shown after the progress dialog is hidden.
                showDialog(error);
            }

            @Override
            public void onCanceled() {
                hideModalProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are added here and removed in onPause, so Facebook session events only reach
        // this screen while it is in the foreground.
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);

        // A logged-in user sees only the enter button; otherwise the login widgets are shown and
        // the enter button is hidden.
        if (ServicesManager.getAuthenticator().isUserLogged()) {
            widgetsLayout.setVisibility(View.GONE);
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.GONE);
            widgetsLayout.setVisibility(View.VISIBLE);
        }

        // Brings the Facebook button in line with the session's current state each time the screen
        // resumes.
        facebookButton.refresh(facebookUtils.get());
    }

    @Override
    protected void onPause() {
        super.onPause();

        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
    }

    @Override
    public void onClick(final View v) {
        if (v == loginButton) {
            String userName = usernameEditText.getText().toString();
            String userPassword = passwordEditText.getText().toString();

            // Empty fields show the missing-fields dialog and send no request.
            if (verifyLoginData(userName,userPassword)) {
                showModalProgressDialog();
                boolean privacyEnableFeature = ServicesManager.getAuthenticator().getConfigurationInfo().getFeatures().isPrivacyEnabled();
                // The four-argument login with true is used only when three things hold: the
                // privacy feature is on, the fetched eustatus was 0 or 1, and the API version is
                // at least 500. For example, before the current-user fetch returns, saveEUstatus
                // is -1, so the three-argument login is used.
                if(privacyEnableFeature && (saveEUstatus == 0 || saveEUstatus == 1) && ServicesManager.getAuthenticator().getConfigurationInfo().getApiversion() >= 500) {
                    ServicesManager.getAuthenticator().login(authenticatorListener, userName, userPassword,true);
                } else {
                    ServicesManager.getAuthenticator().login(authenticatorListener, userName, userPassword);
                }
            } else {
                showDialog(DialogHelper.LOGIN_FIELDS_MISSING_DIALOG);
            }
        } else if (v == signupButton) {
            NavigationActivityHelper.startActivity(this, Register.class);
        } else if (v == skipLogin) {
            // A user who is already a guest goes home directly. Otherwise a guest login runs and
            // its result reaches the shared listener.
            if (ServicesManager.getAuthenticator().isAnonymous()) {
                goToHome();
            } else {
                showModalProgressDialog();
                ServicesManager.getAuthenticator().loginAnonymous(authenticatorListener);
            }
        }else if (v == enterButton) {
            goToHome();
        }
    }

    /**
     * The feature flags and stored consent are read when the listener is built, which happens
     * inside doAppInit's success callback. Values that change before the response arrives are not
     * seen.
     */
    public IServerRequest.ServerRequestListener<CurrentUserInfo> fetchCurrentUserServerListener() {
        final boolean privacyGuestFeature = ServicesManager.getAuthenticator().getConfigurationInfo().getFeatures().isPrivacyGuestEnabled();
        final boolean privacyFeature = ServicesManager.getAuthenticator().getConfigurationInfo().getFeatures().isPrivacyEnabled();
        final int privacyConsent = SharedPreferencesHelper.getPrivacyConsent(this);


        return new IServerRequest.ServerRequestListener<CurrentUserInfo>() {
            @Override
            public void onServerRequestSuccess(final CurrentUserInfo currentUserInfo) {
                // Stored here so a later login click can choose the login overload.
                saveEUstatus = currentUserInfo.getEustatus();
                // Both privacy blocks can run for the same response, and each hides the progress
                // dialog once, so with both features on it is counted twice.
                if(privacyGuestFeature && privacyFeature) { showModalProgressDialog(); }
                // Guest path: eustatus 2 resets the stored consent to -1 and hides the dialog.
                // Eustatus 0 or 1 fetches the guest banner phrase only if stored consent is 0 or
                // -1; for example, stored consent 1 just hides the dialog. Any other eustatus does
                // nothing in this block.
                if(privacyGuestFeature) {
                    if(currentUserInfo.getEustatus() == 2) {
                        SharedPreferencesHelper.setPreference(Login.this, "privacy_consent", -1);
                        hideModalProgressDialog();
                    }else if(currentUserInfo.getEustatus() == 0 || currentUserInfo.getEustatus() == 1) {
                        if(privacyConsent == 0 || privacyConsent == -1) {
                            getPrivacyPhrases("privacy_consent_banner_guest");
                        }else {
                            hideModalProgressDialog();
                        }
                    }
                }
                // Login path: eustatus 0 or 1 fetches the login phrase, which ends as a policy
                // link on this screen. Eustatus 2 hides the dialog.
                if(privacyFeature) {
                    if(currentUserInfo.getEustatus() == 0 || currentUserInfo.getEustatus() == 1) {
                        getPrivacyPhrases("privacyconsent_login");
                    }else if(currentUserInfo.getEustatus() == 2) {
                       hideModalProgressDialog();
                    }
                }
                // With neither feature on, nothing else hides the dialog that doAppInit showed, so
                // it is hidden here.
                if(!privacyFeature && !privacyGuestFeature) {
                    hideModalProgressDialog();
                }

            }

            @Override
            public void onServerRequestError(AppError error) {
                // The error dialog is shown before the progress dialog is hidden.
                showDialog(error);
                hideModalProgressDialog();
            }

            @Override
            public void onServerRequestCanceled() {
                hideModalProgressDialog();
            }
        };

    }

    /**
     * The phrase id is passed on unchanged to getPrivacyUrl, which uses it to choose between the
     * consent dialog and the inline link. Only the two ids used in this file are routed; any other
     * id ends with no further step.
     */
    private void getPrivacyPhrases(final String pharseId) {
        ServerRequest<Phrase> serverRequest = ServicesManager.getServerRequestBuilder().buildGetPhraseServerRequest(pharseId, new IServerRequest.ServerRequestListener<Phrase>() {

            @Override
            public void onServerRequestSuccess(final Phrase phrase) {
                if(pharseId.equals("privacy_consent_banner_guest")) {
                    getPrivacyUrl(phrase,"privacy_consent_banner_guest");
                }else if(pharseId.equals("privacyconsent_login")) {
                    getPrivacyUrl(phrase,"privacyconsent_login");
                }

            }

            @Override
            public void onServerRequestError(final AppError error) {
                showDialog(error);
                hideModalProgressDialog();
            }

            @Override
            public void onServerRequestCanceled() {
                hideModalProgressDialog();
            }
        });

        serverRequest.asyncExecute();
    }

    private void getPrivacyUrl(final Phrase phrases, final String phraseId) {
        ServerRequest<String> serverRequest = ServicesManager.getServerRequestBuilder().buildGetOptionFetchValue(new IServerRequest.ServerRequestListener<String>() {

            @Override
            public void onServerRequestSuccess(final String privacyUrl) {
                // The progress dialog is hidden before the URL is checked, so an empty URL ends
                // the chain with the dialog already gone.
                hideModalProgressDialog();
                if(phraseId.equals("privacy_consent_banner_guest")) {
                    // An empty URL shows no consent dialog, and the stored consent is left
                    // unchanged.
                    if (privacyUrl.length() == 0) {
                        return;
                    }
                    // The phrase is formatted with the URL as its only argument, then offered in
                    // the guest consent dialog.
                    recallDialogRequestprivacyForGuest(phrases.getPhrase(new String[]{privacyUrl}),"privacy_consent_banner_guest");
                }else if (phraseId.equals("privacyconsent_login")) {
                    if (privacyUrl.length() == 0) {
                        return;
                    }
                    // The link label is made visible only here. Setting LinkMovementMethod makes
                    // links in the formatted phrase clickable.
                    privacyPolicyLogin.setVisibility(View.VISIBLE);
                    privacyPolicyLogin.setText(phrases.getPhrase(new String[]{privacyUrl}));
                    privacyPolicyLogin.setMovementMethod(LinkMovementMethod.getInstance());
                }

            }

            @Override
            public void onServerRequestError(final AppError error) {
                hideModalProgressDialog();
                showDialog(error);
            }

            @Override
            public void onServerRequestCanceled() {
                hideModalProgressDialog();
            }
        });

        serverRequest.asyncExecute();
    }

    /**
     * Accepting with the guest id stores consent 1, so later fetches skip the banner. It also
     * sends the guest privacy request with true and a null listener, so that request's result is
     * not handled. Declining changes nothing: consent stays 0 or -1, and the banner path is taken
     * again on the next fetch.
     */
    public void recallDialogRequestprivacyForGuest(final Spanned content, final String phraseId) {
        DialogHelper.buildPrivacyOptionDialog(this, content, new OnOptionSubmitListener() {

            @Override
            public void onAccept() {

                if(phraseId.equals("privacy_consent_banner_guest")) {
                    SharedPreferencesHelper.setPreference(Login.this, "privacy_consent", 1);
                    ServerRequest<Boolean> serverRequest = ServicesManager.getServerRequestBuilder().buildGuestUserprivacyServerRequest(true, null);
                    serverRequest.asyncExecute();
                }
            }

            @Override
            public void onDecline() {

            }
        });
    }

    private IAuthenticator.AuthenticatorListener createAuthenticatorListener() {
        return new IAuthenticator.AuthenticatorListener() {

            @Override
            public void onSuccess() {
                // Erase fields sensitive information from Login activity
                passwordEditText.setText("");

                // The dialog is hidden before any navigation or link request.
                // doLinkFacebookAccount then shows its own dialog.
                hideModalProgressDialog();

                // After a Facebook-coded login failure, the next successful login links the
                // account instead of leaving the screen.
                if (doLinkFacebookAccount) {
                    doLinkFacebookAccount();
                } else {
                    goToHome();
                }
            }

            @Override
            public void onError(final AppError error) {
                hideModalProgressDialog();

                // Codes are matched with contains, and the Facebook code is tested first. A code
                // containing several of these values is therefore treated as the Facebook case.
                if (error.getCode().contains(ErrorCodes.BADLOGIN_FACEBOOK_ERROR_CODE)) {
                    doLinkFacebookAccount = true;
                    showLinkFacebookDialog();
                } else if (error.getCode().contains(ErrorCodes.BADLOGIN_STRIKES_ERROR_CODE)
                        || error.getCode().contains(ErrorCodes.BADLOGIN_ERROR_CODE)) {

                    // Bad-login and strike errors share one generic invalid-credentials message.
                    showDialog(R.string.invalid_username_password);
                } else {
                    showDialog(error);
                }
            }

            @Override
            public void onCanceled() {
                hideModalProgressDialog();
            }
        };
    }

    /**
     * True only when neither field is empty as judged by StringUtils.isEmpty.
     */
    private boolean verifyLoginData(final String userName, final String userPassword) {
        boolean valid = false;
        if(!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(userPassword)) {
            valid = true;
        }
        return valid;
    }

    private void goToHome() {
        // Finishing this activity keeps the back button from returning to the login screen.
        NavigationActivityHelper.startHomeActivity(this);
        finish();
    }

    private void goToMonkeyApp() {
        // This activity is not finished here; the clear-top start decides what stays on the stack.
        NavigationActivityHelper.startActivityWithClearTop(this, Demo.class);
    }

    private void doVbLoginFacebook() {
        showModalProgressDialog();

        // The signed request is read from facebookUtils after the user-details callback has run,
        // then sent to the authenticator.
        String signedRequest = facebookUtils.getSignedRequest();
        ServicesManager.getAuthenticator().loginFacebook(authenticatorListener, signedRequest);
    }

    private void doLinkFacebookAccount() {
        showModalProgressDialog();

        String signedRequest = facebookUtils.getSignedRequest();
        // Sends the Facebook user id, name and signed request held by facebookUtils. The result
        // does not pass through the shared authenticator listener.
        ServerRequest<Boolean> serverRequest = ServicesManager.getServerRequestBuilder().buildLinkFacebookServerRequest(facebookUtils.getUserid(), facebookUtils.getName(), signedRequest, new IServerRequest.ServerRequestListener<Boolean>() {

            @Override
            public void onServerRequestSuccess(final Boolean response) {
                hideModalProgressDialog();
                showFacebookLinkSuccessDialog();
                // Cleared only on success. After an error the flag stays set, so the next
                // successful login tries the link again.
                doLinkFacebookAccount = false;
            }

            @Override
            public void onServerRequestError(final AppError error) {
                hideModalProgressDialog();
                // Errors show a fixed message rather than the server's error.
                showDialog(R.string.unable_to_link_facebook_account);
            }

            @Override
            public void onServerRequestCanceled() {
                hideModalProgressDialog();
            }
        });

        serverRequest.asyncExecute();
    }

    /**
     * Runs only for a logged-in user. On success it reinitialises the app and stores the upgrade
     * flag so later launches skip this logout, then restarts Login with clear top. On error or
     * cancel it does nothing, so the flag stays unset and the next onCreate tries the logout
     * again.
     */
    public void logoutInNewVersion(IAuthenticator authenticator) {
        if (authenticator.isUserLogged()) {
            authenticator.logout(new IAuthenticator.AuthenticatorListener() {
                @Override
                public void onSuccess() {
                    doAppInit();
                    SharedPreferencesHelper.setPreference(Login.this, "121upgrade", true);
                    NavigationActivityHelper.startActivityWithClearTop(Login.this, Login.class);
                }

                @Override
                public void onError(AppError error) {
                }

                @Override
                public void onCanceled() {
                }
            });
        }
    }
}
