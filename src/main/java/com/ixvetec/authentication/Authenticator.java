/*
 * The constructor restores the cached configuration; all other state is read from and written to
 * the shared preferences on each call. Each server call goes through execute with a Forward, which
 * runs a store step before telling the AuthenticatorListener. appInit stores the configuration,
 * token and Facebook flag, a login stores the user id, and logout clears it. renewAccessToken
 * calls appInit only when no token is stored, and loginAnonymous builds on renewAccessToken.
 */
package com.ixvetec.authentication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.ConfigurationInfo;
import com.ixvetec.model.beans.LoginInfo;
import com.ixvetec.model.factories.ConfigurationInfoFactory;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.server.requests.ServerRequestParams;
import com.ixvetec.server.requests.ServerRequestResponse;
import com.ixvetec.server.requests.apimethods.ApiInitServerRequest;
import com.ixvetec.server.requests.apimethods.FacebookLoginServerRequest;
import com.ixvetec.server.requests.apimethods.LoginServerRequest;
import com.ixvetec.server.requests.apimethods.LogoutServerRequest;
import com.ixvetec.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the session (access token, user id, guest flag, configuration) in the shared
 * preferences, so a restarted app is still logged in.
 */
public class Authenticator implements IAuthenticator {

    /**
     * ACCESS_TOKEN_KEY and FACEBOOK_ENABLE_KEY are also the field names read from the init answer.
     */
    private static final String ACCESS_TOKEN_KEY = "apiaccesstoken";
    private static final String USER_ID_KEY = "userid";
    private static final String ANONYMOUS_KEY = "anonymous";
    private static final String CONFIGURATION_KEY = "configuration";
    private static final String FACEBOOK_ENABLE_KEY = "facebookenable";

    private final Context context;
    /**
     * The only state kept in memory; it is null until a stored configuration parses or an init
     * succeeds.
     */
    private ConfigurationInfo configurationInfo;

    public Authenticator(Context context) {
        this.context = context;
        String configuration = SharedPreferencesHelper.getStringPreference(context, CONFIGURATION_KEY, null);
        if (configuration != null) {
            try {
                // When the stored text does not parse, configurationInfo stays null.
                configurationInfo = ConfigurationInfoFactory.getFactory().create(new JSONObject(configuration));
            } catch (JSONException e) {
                // a broken stored configuration waits for the next app init
            }
        }
    }

    @Override
    public void appInit(final AuthenticatorListener listener) {
        execute(new ApiInitServerRequest(), ApiInitServerRequest.createRequestParams(), new Forward<JSONObject>(listener) {
            @Override
            void onSuccess(JSONObject response) {
                storeInit(response);
            }
        });
    }

    private void storeInit(JSONObject response) {
        configurationInfo = ConfigurationInfoFactory.getFactory().create(response);
        SharedPreferencesHelper.setPreference(context, CONFIGURATION_KEY, response.toString());
        // optString gives an empty string when the answer has no token, and hasAccessToken counts
        // that as none.
        SharedPreferencesHelper.setPreference(context, ACCESS_TOKEN_KEY, response.optString(ACCESS_TOKEN_KEY));
        // Stored as true only for the value 1; a missing field reads as 0 and stores false.
        SharedPreferencesHelper.setPreference(context, FACEBOOK_ENABLE_KEY, response.optInt(FACEBOOK_ENABLE_KEY) == 1);
    }

    @Override
    public ConfigurationInfo getConfigurationInfo() {
        return configurationInfo;
    }

    @Override
    public AuthenticationInfo getAuthenticationInfo() {
        // Built anew on each call, so it always carries the token stored at that moment.
        return new AuthenticationInfo(getAccessToken());
    }

    private String getAccessToken() {
        return SharedPreferencesHelper.getStringPreference(context, ACCESS_TOKEN_KEY, null);
    }

    @Override
    public void login(AuthenticatorListener listener, String userName, String password) {
        // The password is sent only as its MD5 hex text.
        doLogin(listener, LoginServerRequest.createServerRequestParams(userName, md5(password)));
    }

    @Override
    public void login(AuthenticatorListener listener, String userName, String password, boolean privacyConsent) {
        doLogin(listener, LoginServerRequest.createServerRequestParams(userName, md5(password), privacyConsent));
    }

    private void doLogin(AuthenticatorListener listener, ServerRequestParams params) {
        // The login goes with the token of this moment, even if another init replaces it meanwhile.
        LoginServerRequest.addExtraAuthenticationInfo(params, getAuthenticationInfo());
        execute(new LoginServerRequest(), params, storeUser(listener));
    }

    @Override
    public void loginFacebook(AuthenticatorListener listener, String signedRequest) {
        execute(new FacebookLoginServerRequest(), FacebookLoginServerRequest.createRequestParams(signedRequest), storeUser(listener));
    }

    /**
     * Shared by the password and Facebook logins.
     */
    private Forward<LoginInfo> storeUser(AuthenticatorListener listener) {
        return new Forward<LoginInfo>(listener) {
            @Override
            void onSuccess(LoginInfo loginInfo) {
                // The login answer's identifier becomes the user id, and the guest flag is
                // cleared.
                storeSession(loginInfo.getIdentifier(), false);
            }
        };
    }

    /**
     * A guest uses the token of the app init (getting one if there is none), with no user.
     */
    @Override
    public void loginAnonymous(final AuthenticatorListener listener) {
        renewAccessToken(new AuthenticatorListener() {
            @Override
            public void onSuccess() {
                // The session is stored before the caller's listener runs, so the listener sees
                // isAnonymous true and isUserLogged false.
                storeSession(null, true);
                listener.onSuccess();
            }

            @Override
            public void onError(AppError error) {
                listener.onError(error);
            }

            @Override
            public void onCanceled() {
                listener.onCanceled();
            }
        });
    }

    @Override
    public void logout(AuthenticatorListener listener) {
        execute(new LogoutServerRequest(), LogoutServerRequest.createRequestParams(), new Forward<Boolean>(listener) {
            @Override
            void onSuccess(Boolean result) {
                // Logout clears the user id and guest flag but keeps the token and configuration,
                // so a later guest login needs no new init.
                storeSession(null, false);
            }
        });
    }

    private void storeSession(String userId, boolean anonymous) {
        SharedPreferencesHelper.setPreference(context, USER_ID_KEY, userId);
        SharedPreferencesHelper.setPreference(context, ANONYMOUS_KEY, anonymous);
    }

    @Override
    public void renewAccessToken(final AuthenticatorListener listener) {
        if (hasAccessToken()) {
            // With a token already stored, the listener is still called later on the main thread,
            // never from inside this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        } else {
            // Without a token, app init fetches one and calls the listener once it is stored.
            appInit(listener);
        }
    }

    @Override
    public void renewAccessTokenSync() {
        if (!hasAccessToken()) {
            ApiInitServerRequest request = new ApiInitServerRequest();
            request.setServerRequestParams(ApiInitServerRequest.createRequestParams());
            // Waits for the answer; a failure stores nothing and is not reported to the caller.
            ServerRequestResponse<JSONObject> response = request.syncExecute();
            if (response.getError() == null) {
                storeInit(response.getContent());
            }
        }
    }

    private boolean hasAccessToken() {
        // Both null and empty count as no token.
        return getAccessToken() != null && getAccessToken().length() > 0;
    }

    @Override
    public boolean isUserLogged() {
        // A guest has no user id, so a guest counts as not logged in.
        return getUserId() != null;
    }

    @Override
    public boolean isAnonymous() {
        return SharedPreferencesHelper.getBooleanPreference(context, ANONYMOUS_KEY, false);
    }

    @Override
    public String getUserId() {
        return SharedPreferencesHelper.getStringPreference(context, USER_ID_KEY, null);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 makes the digest a positive number, and %032x pads with zeros; a digest
            // starting with byte 0x00 would otherwise give 30 hex digits instead of 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static <T> void execute(ServerRequest<T> request, ServerRequestParams params, IServerRequest.ServerRequestListener<T> listener) {
        // Parameters and listener are set before asyncExecute starts the request.
        request.setServerRequestParams(params);
        request.setServerRequestListener(listener);
        request.asyncExecute();
    }

    /**
     * Stores what a successful answer brings, then tells the authenticator listener.
     */
    private abstract static class Forward<T> implements IServerRequest.ServerRequestListener<T> {
        private final AuthenticatorListener listener;

        Forward(AuthenticatorListener listener) {
            this.listener = listener;
        }

        abstract void onSuccess(T response);

        @Override
        public void onServerRequestSuccess(T response) {
            // Storing first means the listener already sees the new state; errors and cancels
            // store nothing and are passed on as they are.
            onSuccess(response);
            listener.onSuccess();
        }

        @Override
        public void onServerRequestError(AppError error) {
            listener.onError(error);
        }

        @Override
        public void onServerRequestCanceled() {
            listener.onCanceled();
        }
    }
}
