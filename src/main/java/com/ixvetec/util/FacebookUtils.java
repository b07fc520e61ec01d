/*
 * Keeps one process-wide holder for the Facebook SDK object and the current Facebook user's
 * details. getFbUserDetails has to complete first: it fills userid, name, email and birthdate from
 * the "me" request. getSignedRequest and the getters read those fields afterwards and see nulls
 * until then.
 */
package com.ixvetec.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.ixvetec.BrandConstants;
import com.ixvetec.facebook.BaseRequestListener;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's Facebook object, the details of its user and the signed request that
 * identifies that user to the forum.
 */
public class FacebookUtils {

	private static final String TAG = FacebookUtils.class.getSimpleName();
	public static final String[] PERMISSIONS = new String[] {"email", "user_birthday"};
	private static final String HMAC_SHA256 = "HmacSHA256";
	/**
	 * The URL-safe alphabet with no padding and no line breaks, which the signed request format
	 * uses.
	 */
	private static final int BASE64_URL = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

	/**
	 * Created lazily under the class lock in getInstance and kept for the life of the process.
	 */
	private static FacebookUtils instance;

	private final Facebook facebook = new Facebook(BrandConstants.FACEBOOK_APP_ID);
	private String userid;
	private String name;
	private String email;
	private Date birthdate;

	public static synchronized FacebookUtils getInstance() {
		if (instance == null) {
			instance = new FacebookUtils();
		}
		return instance;
	}

	public Facebook get() {
		return facebook;
	}

	/**
	 * Asks Facebook for "me"; the answer fills the user details, then the listener's onComplete
	 * runs on the main thread.
	 */
	public void getFbUserDetails(final BaseRequestListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// The runner calls back off the main thread, and the fields are written there, so they are
		// already set when the posted onComplete runs.
		new AsyncFacebookRunner(facebook).request("me", new BaseRequestListener() {
			@Override
			public void onComplete(final String response, final Object state) {
				try {
					JSONObject me = Util.parseJson(response);
					userid = me.getString("id");
					// A null fallback leaves a missing name or email as null rather than an empty
					// string.
					name = me.optString("name", null);
					email = me.optString("email", null);
					birthdate = parseBirthdate(me.optString("birthday", null));
				} catch (FacebookError e) {
					// Called directly from the callback thread, not through the handler.
					listener.onFacebookError(e, state);
					return;
				} catch (JSONException e) {
					Log.e(TAG, "Unreadable Facebook user: " + response);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(response, state);
					}
				});
			}
		});
	}

	private static Date parseBirthdate(String birthday) {
		// Facebook gives MM/DD/YYYY, or only MM/DD when the year is hidden.
		if (birthday == null) {
			return null;
		}
		try {
			// A value without a year, such as "03/14", does not match the pattern and ends as
			// null.
			return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A Facebook signed request for the current session: base64url(HMAC-SHA256 of the encoded
	 * payload, keyed with the app secret) + "." + base64url(payload JSON).
	 */
	public String getSignedRequest() {
		try {
			JSONObject payload = new JSONObject();
			payload.put("algorithm", "HMAC-SHA256");
			// Seconds since the epoch: the milliseconds divided by 1000.
			payload.put("issued_at", System.currentTimeMillis() / 1000);
			payload.put("oauth_token", facebook.getAccessToken());
			payload.put("user_id", userid);
			String encodedPayload = Base64.encodeToString(payload.toString().getBytes("UTF-8"), BASE64_URL);
			Mac mac = Mac.getInstance(HMAC_SHA256);
			mac.init(new SecretKeySpec(BrandConstants.FACEBOOK_APP_SECRET.getBytes("UTF-8"), HMAC_SHA256));
			// The signature covers the encoded payload string, not the raw JSON, so a receiver can
			// check it against the part after the dot.
			String signature = Base64.encodeToString(mac.doFinal(encodedPayload.getBytes("UTF-8")), BASE64_URL);
			return signature + "." + encodedPayload;
		} catch (JSONException | GeneralSecurityException | UnsupportedEncodingException e) {
			Log.e(TAG, "Unable to sign the request", e);
			// Any JSON, encoding or key failure gives null, so callers must handle a missing
			// signed request.
			return null;
		}
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public Date getBirthdate() {
		return birthdate;
	}
}
