/*
 * Keeps the app-wide authenticator, server request builder and Facebook login switch in static
 * fields, which init fills and the getters return to the screens. Until init runs, the getters
 * return null or false, and isADSEnabled reads the forum configuration through the stored
 * authenticator.
 */
package com.ixvetec.util;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.model.beans.ConfigurationInfo;
import com.ixvetec.server.requests.apimethods.ServerRequestBuilder;

/**
 * Holds the services the screens share; the Application sets them up at start.
 */
public class ServicesManager {

	private static IAuthenticator authenticator;
	private static ServerRequestBuilder serverRequestBuilder;
	private static boolean facebookLoginEnabled;

	public static void init(IAuthenticator appAuthenticator, ServerRequestBuilder builder, boolean facebookEnabled) {
		authenticator = appAuthenticator;
		serverRequestBuilder = builder;
		facebookLoginEnabled = facebookEnabled;
	}

	public static IAuthenticator getAuthenticator() {
		return authenticator;
	}

	public static ServerRequestBuilder getServerRequestBuilder() {
		return serverRequestBuilder;
	}

	public static boolean isFacebookLoginEnabled() {
		return facebookLoginEnabled;
	}

	/**
	 * Ads show when the forum's configuration turns them on.
	 */
	public static boolean isADSEnabled() {
		// A null authenticator or a null configuration both give false, so ads stay off before
		// init or before a configuration is known.
		ConfigurationInfo configurationInfo = authenticator == null ? null : authenticator.getConfigurationInfo();
		return configurationInfo != null && configurationInfo.getShow() != null && configurationInfo.getShow().isAds();
	}
}
