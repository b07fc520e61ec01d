/*
 * Gives Facebook async requests default error handling: each of the four error callbacks writes
 * the exception message to the log under this class's tag and ignores the state object. Nothing is
 * passed on, so a subclass that must react to a failure overrides the matching method, and every
 * subclass still implements onComplete.
 */
package com.ixvetec.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A Facebook request listener whose error callbacks only log; subclasses supply onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	private static final String TAG = BaseRequestListener.class.getSimpleName();

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(TAG, "Facebook error: " + e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(TAG, "Resource not found: " + e.getMessage());
	}

	@Override
	public void onIOException(IOException e, Object state) {
		Log.e(TAG, "Network error: " + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(TAG, "Invalid URL: " + e.getMessage());
	}
}
