/*
 * Provides shared behavior for list screens. It hides the window title and keeps a counted
 * indeterminate progress bar and a counted modal progress dialog. It can mount an ad view in a
 * footer container and moves a top bar view into its slot. It also routes the search key and the
 * options menu, and shows centered toasts. onCreate creates the Handler that the delayed-toast
 * overloads need, so those calls must come after it. onPostCreate looks up the progress bar once
 * subclasses have set their content, and onResume and onPause restore or hide it from the counter.
 * The ad layout exists only after addFooterWhirlAds succeeds, and the lifecycle methods forward
 * resume, pause and WebView destruction to it only when it is present.
 */
package com.ixvetec.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.ixvetec.R;
import com.ixvetec.error.AppError;
import com.ixvetec.menu.MainMenuBuilder;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.view.VBAdMobLayout;

import java.util.ArrayList;

public abstract class BaseListActivity extends ListActivity {

    private final static String TAG = BaseListActivity.class.getSimpleName();
    private static final int INDETERMINATE_PROGRESS_BAR_RESOURCER_ID = R.id.indeterminate_progress_bar;
    private VBAdMobLayout adlayout;
    protected Handler handler;
    private int progressBarCount = 0;
    private int modalProgressDialogCount = 0;

    private View indeterminateProgressBar;

    /**
     * Only logs load failures with their error code; every other ad event keeps AdListener's
     * default behavior.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, "failed to receive ad (" + errorCode + ")");
        }
    };

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
     *                           is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is added, so subclasses have to
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created on the UI thread, so runnables posted by the showToast overloads run on the main
        // thread.
        handler = new Handler();

        Log.d("MEMORYLEAK", Debug.getNativeHeapAllocatedSize() + "");
    }


    /**
     * Destroys each direct WebView child of the ad layout so its resources are released; views
     * nested deeper are not visited.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adlayout != null) {
            for (int i = 0; i < adlayout.getChildCount(); i++) {
                View v = adlayout.getChildAt(i);
                if (v instanceof WebView) {
                    ((WebView) v).destroy();
                }
            }
        }

    }

    /**
     * Runs after the subclass onCreate has set the content view, so the ID lookups here can find
     * the layout's views; a missing progress bar leaves the field null and is then ignored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // init progress bar
        indeterminateProgressBar = findViewById(INDETERMINATE_PROGRESS_BAR_RESOURCER_ID);
        if(indeterminateProgressBar != null) {
            // Moves the bar above its siblings in the same parent so list content does not cover
            // it.
            indeterminateProgressBar.bringToFront();
        }

        addTopBarView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("MEMORYLEAK", Debug.getNativeHeapAllocatedSize() + "");

        // onPause hides the bar without changing the count, so the count decides visibility here;
        // e.g. two shows and one hide leave a count of 1, and the bar reappears on resume.
        if (progressBarCount > 0) {
            setIndeterminateProgressBarVisibility(View.VISIBLE);
        } else {
            setIndeterminateProgressBarVisibility(View.INVISIBLE);

        }

        if (adlayout != null) {
            adlayout.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("MEMORYLEAK", Debug.getNativeHeapAllocatedSize() + "");

        setIndeterminateProgressBarVisibility(View.INVISIBLE);
        if (adlayout != null) {
            adlayout.onPause();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog ID, including MODAL_PROGRESS_DIALOG, is built by DialogHelper.
        return DialogHelper.onCreateDialog(this, id);
    }

    public void showDialog(AppError error) {
        DialogHelper.showDialog(this, error);
    }

    /**
     * Handling of search button, to hook up the search UI.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key goes to doSearchMethod; its default returns true, so the key is consumed
        // unless a subclass changes it.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return doSearchMethod();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Do search handling
     *
     * @return true if the search was triggered
     */
    public boolean doSearchMethod() {
        return true;
    }

    /**
     * Moves the view with ID topbar_view from the parent it was inflated in into the topbar_layout
     * container and makes it visible; nothing happens if either view is absent. A view can have
     * only one parent, so removeView must come before addView.
     */
    protected void addTopBarView() {
        ViewGroup topbar_layout = (ViewGroup) findViewById(R.id.topbar_layout);
        View topbar_view = findViewById(R.id.topbar_view);
        if (topbar_layout != null && topbar_view != null) {
            ViewGroup formerParent = (ViewGroup) topbar_view.getParent();
            formerParent.removeView(topbar_view);
            topbar_layout.addView(topbar_view);
            topbar_view.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Does something only when ads are enabled and the layout has an adscontainer. The listener is
     * attached before loadAds so that a failed first load is logged.
     */
    protected void addFooterWhirlAds() {

        if (ServicesManager.isADSEnabled()) {
            ViewGroup adWhirlLayoutBottom = (ViewGroup) findViewById(R.id.adscontainer);
            if (adWhirlLayoutBottom != null) {
                adlayout = new VBAdMobLayout(this);
                adlayout.setAdListener(adListener);
                adWhirlLayoutBottom.addView(adlayout);
                adlayout.loadAds();
            }

        }
    }

    /**
     * Returns true if the main menu should be displayed.
     *
     * @return true by default.
     */
    public boolean showMainMenu() {
        return true;
    }

    /**
     * Passed to the main menu dialog as the entry for this screen; subclasses may return a
     * different class.
     */
    public Class<? extends Activity> getMenuEntryClass() {
        return this.getClass();
    }

    /**
     * Instead of filling the menu, opens the main menu dialog when showMainMenu allows it.
     * Returning false means the system options menu itself is never displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu rootMenu) {
        if (showMainMenu()) {
            MainMenuBuilder.showMainMenuDialog(this, this.getString(R.string.app_name), getMenuEntryClass());
        }
        return false;
    }

    /**
     * Counted show: only the change from 0 to 1 makes the bar visible, so nested callers such as
     * two overlapping requests can each pair one show with one hide. Synchronized on the activity.
     */
    public void showInderterminateProgressBar() {
        synchronized (this) {
            if (progressBarCount++ == 0) {
                setIndeterminateProgressBarVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the change from 1 to 0 hides the bar; e.g. after show, show, hide the count is 1 and
     * the bar stays visible. A count below zero is only logged.
     */
    public void hideInderterminateProgressBar() {
        synchronized (this) {
            if (--progressBarCount == 0) {
                setIndeterminateProgressBarVisibility(View.INVISIBLE);
            }
            if (progressBarCount < 0) {
                Log.w(TAG, "WARNING: The progressBarCount is less than  zero");
            }
        }
    }

    protected void showModalProgressDialog() {
        // The dialog is built by DialogHelper.onCreateDialog. Only the first of nested calls
        // shows it.
        if (modalProgressDialogCount++ == 0) {
            showDialog(DialogHelper.MODAL_PROGRESS_DIALOG);
        }
    }

    protected void hideModalProgressDialog() {
        // Only the last matching hide dismisses the dialog.
        if (--modalProgressDialogCount == 0) {
            dismissDialog(DialogHelper.MODAL_PROGRESS_DIALOG);
        }
        if (modalProgressDialogCount < 0) {
            Log.w(TAG, "WARNING: The modalProgressDialogCount is less than  zero");
        }
    }

    /**
     * Checks for null because layouts without the progress bar view leave the field null.
     */
    private void setIndeterminateProgressBarVisibility(int visible) {
        if (indeterminateProgressBar != null) {
            indeterminateProgressBar.setVisibility(visible);
        }
    }

    protected void showToast(int stringId) {
        Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Posts the Runnable for 2500 ms of uptime from now, so it runs on the main thread shortly
     * after a LENGTH_SHORT toast. It needs the handler that onCreate sets.
     */
    protected void showToast(int stringId, Runnable afterToast) {
        this.showToast(stringId);
        handler.postAtTime(afterToast, SystemClock.uptimeMillis() + 2500);
    }

    protected void showToast(String stringId) {
        Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showToast(String stringId, Runnable afterToast) {
        this.showToast(stringId);
        handler.postAtTime(afterToast, SystemClock.uptimeMillis() + 2500);
    }

    /**
     * Adds one line for each recognized denied permission (external storage read or write, camera,
     * calendar read or write) and ignores any others. It then drops the trailing newline before
     * showing the toast. E.g. CAMERA and READ_CALENDAR build "camera text\ncalendar text\n", which
     * is shown without the final "\n".
     */
    protected void showPermissionDenied(ArrayList<String> deniedPermissions) {
        String permissionString = "";
        for (String permission : deniedPermissions) {
            switch (permission) {
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    permissionString += getResources().getString(R.string.read_external_storage_denied) + "\n";
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionString += getResources().getString(R.string.write_external_storage_denied) + "\n";
                    break;
                case Manifest.permission.CAMERA:
                    permissionString += getResources().getString(R.string.use_camera_denied) + "\n";
                    break;
                case Manifest.permission.READ_CALENDAR:
                    permissionString += getResources().getString(R.string.read_calendar_denied) + "\n";
                    break;
                case Manifest.permission.WRITE_CALENDAR:
                    permissionString += getResources().getString(R.string.write_calendar_denied) + "\n";
                    break;
            }
        }

        showToast(permissionString.substring(0, permissionString.length() - 1));
    }
}
