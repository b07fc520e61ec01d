// Small working replacement for the android-pulltorefresh library (not served from Maven Central):
// a ListView whose header is the pinned pull_to_refresh_header layout; a tap on the header, or a pull
// down past the header's height and release, shows the refreshing state and calls the listener.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.pulltorefresh.R;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private View header;
    private TextView text;
    private boolean refreshing;
    private float downY;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void prepareForRefresh() {
        refreshing = true;
        header.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
        header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
        text.setText(R.string.pull_to_refresh_refreshing_label);
    }

    /**
     * The library also scrolls the list back past its header after a refresh; here the header
     * stays in view and only the progress, image and label are reset.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
        header.findViewById(R.id.pull_to_refresh_image).setVisibility(View.VISIBLE);
        text.setText(R.string.pull_to_refresh_tap_label);
    }

    private void refresh() {
        if (refreshing) return;
        prepareForRefresh();
        if (onRefreshListener != null) onRefreshListener.onRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The library stretches the header's padding as the finger pulls and flips its arrow
        // image; here nothing moves, and only the label changes, with the pull measured from where
        // the touch went down.
        boolean pulled = getFirstVisiblePosition() == 0 && event.getY() - downY > header.getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) text.setText(pulled ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
                break;
            case MotionEvent.ACTION_UP:
                if (pulled) refresh();
                else if (!refreshing) text.setText(R.string.pull_to_refresh_tap_label);
                break;
        }
        return super.onTouchEvent(event);
    }
}
