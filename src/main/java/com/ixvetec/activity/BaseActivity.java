/*
 * Supplies shared behavior for the app's screens: a window without a title bar, a
 * reference-counted indeterminate progress bar and modal progress dialog, toasts, a top bar, a
 * footer ad view, and a main-menu dialog in place of the options menu. onPostCreate runs after the
 * subclass has set its layout in onCreate; it looks up the progress bar, moves the top bar view
 * and attaches the ad view. The progress counter survives pause and resume: onPause hides the bar,
 * and onResume shows it again if the count is above zero. The ad view created in addFooterWhirlAds
 * receives resume and pause calls, and its WebView children are destroyed in onDestroy.
 */
package com.ixvetec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

public abstract class BaseActivity extends Activity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private static final int INDETERMINATE_PROGRESS_BAR_RESOURCER_ID = R.id.indeterminate_progress_bar;
    /**
     * Created in onCreate on the main thread, so runnables posted by showToast run on that thread.
     */
    private Handler handler;
    private View indeterminateProgressBar;
    /**
     * Number of outstanding show calls; the bar is visible while this is above zero.
     */
    private int progressBarCount = 0;
    private int modalProgressDialogCount = 0;
    private VBAdMobLayout adlayout;

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Code to be executed when an ad request fails.
            Log.d(TAG, "failed to receive ad (" + errorCode + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before any setContentView, so subclasses set their layout after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler();

        // avoid opening the keyboard automatically
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Logs the native heap size under the MEMORYLEAK tag, as onResume and onPause also do.
        Log.d("MEMORYLEAK", ""+android.os.Debug.getNativeHeapAllocatedSize());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adlayout != null) {
            // Only WebView children are destroyed; the ad view is null when ads are disabled or
            // the layout has no container.
            for(int i = 0; i < adlayout.getChildCount(); i ++) {
                View v = adlayout.getChildAt(i);
                if(v instanceof WebView)
                    ((WebView)v).destroy();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Done here rather than in onCreate because the subclass's content view exists only after
        // its onCreate; layouts without the view leave the field null, and
        // setIndeterminateProgressBarVisibility then does nothing.
        indeterminateProgressBar = findViewById(INDETERMINATE_PROGRESS_BAR_RESOURCER_ID);
        if (indeterminateProgressBar != null) {
            // Moved to the top of its parent's drawing order so sibling views do not cover it.
            indeterminateProgressBar.bringToFront();
        }
        addTopBarView();
        addFooterWhirlAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MEMORYLEAK", ""+android.os.Debug.getNativeHeapAllocatedSize());
        // Restores what onPause hid; the count does not change while paused, so pending work shows
        // the bar again.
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
        Log.d("MEMORYLEAK", ""+android.os.Debug.getNativeHeapAllocatedSize());
        setIndeterminateProgressBarVisibility(View.INVISIBLE);
        if (adlayout != null) {
            adlayout.onPause();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogHelper.onCreateDialog(this, id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The search key is handed to doSearchMethod, and its result tells Android whether the key
        // was handled.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return doSearchMethod();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * This methods can be override by the sub classes to change the search
     * behavior.
     *
     * @return boolean value and the default implementation will return true;
     */
    public boolean doSearchMethod() {
        return true;
    }

    protected void showDialog(String error) {

        DialogHelper.showDialog(this, error);
    }

    protected void showDialog(AppError error) {
        DialogHelper.showDialog(this, error);
    }

    public boolean showMainMenu() {
        return true;
    }

    public Class<? extends Activity> getMenuEntryClass() {
        return getClass();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows a main-menu dialog instead of filling the options menu; returning false when
        // showMainMenu is false keeps the options menu from opening.
        boolean result = false;

        if (showMainMenu()) {
            MainMenuBuilder.showMainMenuDialog(this, getString(R.string.app_name), getMenuEntryClass());
            result = true;
           
        }
        return result;
    }

    protected void showInderterminateProgressBar() {
        // Post-increment: only the call that moves the count from 0 to 1 shows the bar. Example:
        // two shows give 2, the first hide leaves 1 with the bar visible, and the second reaches 0
        // and hides it.
        if (progressBarCount++ == 0) {
            setIndeterminateProgressBarVisibility(View.VISIBLE);
        }
    }

    protected void hideInderterminateProgressBar() {

        if (--progressBarCount == 0) {
            setIndeterminateProgressBarVisibility(View.INVISIBLE);
        }

        // A hide without a matching show makes the count negative, which is only logged; a later
        // show from -1 reaches 0, not 1, and does not make the bar visible.
        if (progressBarCount < 0) {
            Log.w(TAG, "WARNING: The progressBarCount is less than  zero");
        }

    }

    /**
     * Same counting for the modal dialog, which DialogHelper creates.
     */
    protected void showModalProgressDialog() {
        // Follows the same 0-to-1 rule as the progress bar: nested callers share one managed
        // dialog, which is dismissed when the last caller hides it.
        if (modalProgressDialogCount++ == 0) {
            showDialog(DialogHelper.MODAL_PROGRESS_DIALOG);
        }
    }

    protected void hideModalProgressDialog() {
        if (--modalProgressDialogCount == 0) {
            dismissDialog(DialogHelper.MODAL_PROGRESS_DIALOG);
        }

        if (modalProgressDialogCount < 0) {
            Log.w(TAG, "WARNING: The modalProgressDialogCount is less than  zero");
        }

    }

    /**
     * Sets the visibility of the indeterminate progress bar view, if the
     * layout has one.
     *
     * @param visibility
     */
    private void setIndeterminateProgressBarVisibility(int visibility) {

        if (indeterminateProgressBar != null) {
            indeterminateProgressBar.setVisibility(visibility);
        }
    }

    protected void addTopBarView() {
        // Moves topbar_view out of the parent the layout gave it, into topbar_layout, and shows
        // it; if either view is missing, nothing happens.
        final ViewGroup topbar_layout = (ViewGroup) findViewById(R.id.topbar_layout);
        final View topbar_view = findViewById(R.id.topbar_view);

        if (topbar_layout != null) {
            // A view can have only one parent, so it is removed from its current one before
            // addView.
            if (topbar_view != null) {
                ((ViewGroup)topbar_view.getParent()).removeView(topbar_view);
                topbar_layout.addView(topbar_view);
                topbar_view.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void addFooterWhirlAds() {
        // Ads are added only when enabled and when the layout has an adscontainer; adlayout is
        // kept so the lifecycle methods can forward to it.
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

    protected void showVBBranding() {
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent and added on top of the window's content, wrapping its own
        // size.
        final View splash = layoutInflater.inflate(R.layout.banner_splash, null);
        getWindow().addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fades in over 600 ms; when that ends, a fade-out starts after an 800 ms delay and lasts
        // 600 ms, then the view is set to GONE, about 2 seconds in total.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                splash.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setStartOffset(800);
                anim.setDuration(600);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        splash.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                splash.startAnimation(anim);
            }
        });
        splash.startAnimation(anim);
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void showToast(int stringId) {
        Toast toast = Toast.makeText(BaseActivity.this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showToast(int stringId, Runnable afterToast) {
        showToast(stringId);
        // Runs afterToast 2500 ms from now on the main-thread handler, after the short toast has
        // had time to show.
        handler.postAtTime(afterToast, SystemClock.uptimeMillis()+2500);
    }

    protected void showToast(String stringId) {
        Toast toast = Toast.makeText(BaseActivity.this, stringId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showToast(String stringId, Runnable afterToast) {
        showToast(stringId);
        handler.postAtTime(afterToast, SystemClock.uptimeMillis()+2500);
    }
    /**
     * Builds one line per recognized permission, in list order; permissions not listed add
     * nothing. The final substring drops the trailing newline of the last line.
     */
    protected void showPermissionDenied(ArrayList<String> id){
        String message = "";
        for (String permissionId : id) {
            switch (permissionId){
                case "android.permission.READ_CALENDAR":
                    message+= getResources().getString(R.string.read_calendar_denied) + "\n";
                    break;
                case "android.permission.WRITE_CALENDAR":
                    message+= getResources().getString(R.string.write_calendar_denied) + "\n";
                    break;
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    message+= getResources().getString(R.string.write_external_storage_denied) + "\n";
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE":
                    message+= getResources().getString(R.string.read_external_storage_denied) + "\n";
                    break;
                case "android.permission.CAMERA":
                    message+= getResources().getString(R.string.use_camera_denied) + "\n";
                    break;
            }
        }

        showToast(message.substring(0, message.length() - 1));
    }
}
