/*
 * Subclasses call showInderterminateProgressBar and hideInderterminateProgressBar in pairs around
 * each request. progressBarCount counts the unfinished ones, and the bar is visible while the
 * count is above zero. onPause hides the bar without touching the count, and onResume restores it
 * from the count.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.util.DialogHelper;

/**
 * Base for tabbed screens, with BaseActivity's helpers: no title bar, a reference-counted progress
 * bar, DialogHelper dialogs, the main menu on the menu key and toasts.
 */
public abstract class BaseTabActivity extends TabActivity {

    private static final String TAG = BaseTabActivity.class.getSimpleName();
    private View indeterminateProgressBar;
    private int progressBarCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this runs before a
        // subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The bar is looked up here because the subclass sets its layout in its own onCreate. When
        // the layout lacks the view, every visibility change is skipped.
        indeterminateProgressBar = findViewById(R.id.indeterminate_progress_bar);
        if (indeterminateProgressBar != null) {
            indeterminateProgressBar.bringToFront();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIndeterminateProgressBarVisibility(progressBarCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setIndeterminateProgressBarVisibility(View.INVISIBLE);
    }

    protected void showDialog(AppError error) {
        DialogHelper.showDialog(this, error);
    }

    /**
     * The main menu dialog uses this class as the current entry; a subclass may return another
     * class.
     */
    public Class<? extends Activity> getMenuEntryClass() {
        return getClass();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MainMenuBuilder.showMainMenuDialog(this, getString(R.string.app_name), getMenuEntryClass());
        return true;
    }

    protected void showInderterminateProgressBar() {
        // Post-increment: only the step from 0 to 1 shows the bar, so a second request started
        // meanwhile is only counted.
        if (progressBarCount++ == 0) {
            setIndeterminateProgressBarVisibility(View.VISIBLE);
        }
    }

    protected void hideInderterminateProgressBar() {
        // Pre-decrement: the bar hides only when the count reaches 0, so from 2 it goes to 1 and
        // stays visible. An extra hide leaves the count negative and logs a warning.
        if (--progressBarCount == 0) {
            setIndeterminateProgressBarVisibility(View.INVISIBLE);
        }
        if (progressBarCount < 0) {
            Log.w(TAG, "WARNING: The progressBarCount is less than  zero");
        }
    }

    private void setIndeterminateProgressBarVisibility(int visibility) {
        if (indeterminateProgressBar != null) {
            indeterminateProgressBar.setVisibility(visibility);
        }
    }

    protected void showToast(int stringId) {
        Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
