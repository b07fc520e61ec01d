package com.ixvetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetec.activity.Demo;
import com.ixvetec.activity.Login;

import forum.ForumServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (its host here), as a new user meets it: Login finds no forum
 * and opens Demo, the forum stand-in's URL and API key are typed in, and Login starts again
 * against it. Prints the Login screen's fields and buttons and saves it as target/login.png.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ForumServer server = new ForumServer(0, ForumTestSupport.API_KEY, new File("stubs/forum/seed"));
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		Intent demoIntent = shadowOf(login).getNextStartedActivity();
		Activity demo = Robolectric.buildActivity(Demo.class, demoIntent).setup().get();
		((EditText) demo.findViewById(R.id.demo_url_edittext)).setText(server.url());
		((EditText) demo.findViewById(R.id.demo_api_key_edittext)).setText(ForumTestSupport.API_KEY);
		demo.findViewById(R.id.demo_save_button).performClick();
		Activity started = Robolectric.buildActivity(Login.class, shadowOf(demo).getNextStartedActivity()).setup().get();
		ForumTestSupport.waitFor(() -> com.ixvetec.util.ServicesManager.getAuthenticator().getConfigurationInfo() != null);
		View root = started.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(root);
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : text.getHint()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
