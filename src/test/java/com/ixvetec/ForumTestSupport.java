package com.ixvetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.error.AppError;
import com.ixvetec.util.NetworkConfig;
import com.ixvetec.util.ServicesManager;

import forum.ForumServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the forum stand-in in-process, points the app at it, and waits for answers.
 */
public class ForumTestSupport {

	public static final String API_KEY = "testkey";

	/** A fresh forum from the seed, stored as the app's forum (as Demo stores it). */
	public static ForumServer startForum() throws Exception {
		ForumServer server = new ForumServer(0, API_KEY, new File("stubs/forum/seed"));
		Application app = RuntimeEnvironment.getApplication();
		NetworkConfig.store(app, server.url(), API_KEY);
		NetworkConfig.apply(app);
		return server;
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** App init, then login with the seed user's name and password through the app's authenticator. */
	public static void login(String username, String password) {
		IAuthenticator authenticator = ServicesManager.getAuthenticator();
		Result init = new Result();
		authenticator.appInit(init);
		waitFor(init::done);
		Result login = new Result();
		authenticator.login(login, username, password);
		waitFor(login::done);
		assertTrue("login failed", authenticator.isUserLogged());
	}

	private static class Result implements IAuthenticator.AuthenticatorListener {
		private volatile boolean done;

		boolean done() {
			return done;
		}

		@Override
		public void onSuccess() {
			done = true;
		}

		@Override
		public void onError(AppError error) {
			done = true;
		}

		@Override
		public void onCanceled() {
			done = true;
		}
	}
}
