package com.ixvetec.facebook;

import com.facebook.android.Facebook;

/** Points the SDK at the Graph stand-in through its own protected base URLs. */
class FacebookGraphUrl extends Facebook {

	private FacebookGraphUrl() {
		super(null);
	}

	static void set(String graphUrl, String restServerUrl) {
		GRAPH_BASE_URL = graphUrl;
		RESTSERVER_URL = restServerUrl;
	}
}
