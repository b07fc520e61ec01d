package com.ixvetec;

import android.app.Application;

import com.ixvetec.authentication.Authenticator;
import com.ixvetec.server.requests.apimethods.ServerRequestBuilder;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.ServicesManager;

/**
 * Points the app at the stored forum and sets up the shared services.
 */
public class ForumApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		NetworkConfig.apply(this);
		ServicesManager.init(new Authenticator(this), new ServerRequestBuilder(), true);
	}
}
