/*
 * Relays Facebook login and logout outcomes to listeners kept in two static lists shared across
 * the app. FbLoginButton calls the on* methods, and a registered listener stays referenced until
 * it is removed.
 */
package com.ixvetec.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners about Facebook logins and logouts.
 */
public class SessionEvents {

	/**
	 * A listener added twice is called twice for each event; remove drops one occurrence, matched
	 * by equals.
	 */
	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	// Each event walks a copy, because a listener may remove itself (an activity that finishes).
	public static void onLoginSuccess(Bundle values) {
		// Listeners run in the order they were added, synchronously on the thread that raised the
		// event.
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthSucceed(values);
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(authListeners)) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : new ArrayList<LogoutListener>(logoutListeners)) {
			listener.onLogoutFinish();
		}
	}

	/**
	 * onAuthSucceed gets the authorize dialog's Bundle; onAuthFail gets the error message, or
	 * "Action canceled" when the dialog is cancelled.
	 */
	public interface AuthListener {
		void onAuthSucceed(Bundle values);

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
