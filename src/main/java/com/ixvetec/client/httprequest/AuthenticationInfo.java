package com.ixvetec.client.httprequest;

/**
 * The access token that the forum issued at app init; every request carries it.
 */
public class AuthenticationInfo {

	private final String accessToken;

	public AuthenticationInfo(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
