package com.ixvetec.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixvetec.R;

/**
 * The Facebook connect button: a tap starts the Facebook authorization, or logs out a valid
 * session. Both outcomes go out through SessionEvents.
 */
public class FbLoginButton extends ImageButton {

	private Facebook facebook;

	public FbLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The authorize result comes back to the activity's onActivityResult under requestCode, which
	 * must hand it to Facebook.authorizeCallback.
	 */
	public void init(final Activity activity, final int requestCode, final Facebook facebook, final String[] permissions) {
		this.facebook = facebook;
		refresh(facebook);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facebook.isSessionValid()) {
					logout();
				} else {
					facebook.authorize(activity, permissions, requestCode, new LoginDialogListener());
				}
			}
		});
	}

	public void refresh(Facebook facebook) {
		setImageResource(facebook.isSessionValid() ? R.drawable.button_fblogout : R.drawable.button_fblogin);
	}

	private void logout() {
		SessionEvents.onLogoutBegin();
		// A token restored from SessionStore gets an SDK session built without a Context, and the
		// SDK's logout clears its caches through one: building a session here supplies it.
		new Session.Builder(getContext()).setApplicationId(facebook.getAppId()).build();
		final Handler handler = new Handler(Looper.getMainLooper());
		new AsyncFacebookRunner(facebook).logout(getContext(), new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				// The runner answers on its own thread; the listeners touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						SessionStore.clear(getContext());
						refresh(facebook);
						SessionEvents.onLogoutFinish();
					}
				});
			}
		});
	}

	private class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionStore.save(facebook, getContext());
			refresh(facebook);
			SessionEvents.onLoginSuccess(values);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action canceled");
		}
	}
}
