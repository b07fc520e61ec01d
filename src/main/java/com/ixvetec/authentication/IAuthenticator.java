package com.ixvetec.authentication;

import com.ixvetec.client.httprequest.AuthenticationInfo;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.ConfigurationInfo;

/**
 * The app's session with the forum: access token, configuration and the logged user.
 */
public interface IAuthenticator {

    interface AuthenticatorListener {
        void onSuccess();

        void onError(AppError error);

        void onCanceled();
    }

    /**
     * Gets the forum configuration and a new access token.
     */
    void appInit(AuthenticatorListener listener);

    ConfigurationInfo getConfigurationInfo();

    AuthenticationInfo getAuthenticationInfo();

    void login(AuthenticatorListener listener, String userName, String password);

    void login(AuthenticatorListener listener, String userName, String password, boolean privacyConsent);

    void loginAnonymous(AuthenticatorListener listener);

    void loginFacebook(AuthenticatorListener listener, String signedRequest);

    void logout(AuthenticatorListener listener);

    /**
     * Gets a new access token only when there is no valid one.
     */
    void renewAccessToken(AuthenticatorListener listener);

    /**
     * Same as renewAccessToken, blocking the calling thread.
     */
    void renewAccessTokenSync();

    /**
     * True when a forum user (not a guest) is logged in.
     */
    boolean isUserLogged();

    boolean isAnonymous();

    String getUserId();
}
