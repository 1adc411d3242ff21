/*
 * Drives a header holding a state line and a last-updated line through three states in
 * onTouchEvent. It uses the first visible position that it records from its own scroll callback.
 * The header hides behind a negative top padding equal to its measured height. Pulling shrinks
 * that padding; releasing past the threshold sets it to 0 and calls onRefresh; setLastUpdatedLabel
 * hides it again.
 */
package com.fendara.guanaibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendara.guanaibao.R;

/**
 * A ListView with a header row: pulled down from the top past the header's height and released, it
 * shows "refreshing" and calls the refresh listener. setLastUpdatedLabel ends the refresh and shows
 * the label. A screen that sets its own scroll listener forwards onScroll/onScrollStateChanged here.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * PULL means hidden or below the threshold; RELEASE means past it, so letting go refreshes;
     * REFRESHING means held open, with pulls ignored until setLastUpdatedLabel.
     */
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

    private final LinearLayout header;
    private final TextView stateText;
    private final TextView updatedText;
    private final int headerHeight;
    private OnRefreshListener refreshListener;
    private int state = PULL;
    private float downY = -1;
    private int firstVisibleItem;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        stateText = new TextView(context);
        updatedText = new TextView(context);
        header.addView(stateText);
        header.addView(updatedText);
        // Measuring with unspecified sizes before layout gives the header's natural height for its
        // two text lines.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(header);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        updatedText.setText(label);
        // Resets to PULL whatever the current state, so it also collapses a header the user is
        // pulling.
        state = PULL;
        header.setPadding(0, -headerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Position 0 is the header row, so a pull starts only when the header is the first
                // visible row.
                downY = firstVisibleItem == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && state != REFRESHING && ev.getY() > downY) {
                    // Half the finger distance counts. With an 80 px header, 200 px down gives
                    // pulled 100, padding 20, and RELEASE because 100 > 80.
                    int pulled = (int) ((ev.getY() - downY) / 2);
                    header.setPadding(0, pulled - headerHeight, 0, 0);
                    state = pulled > headerHeight ? RELEASE : PULL;
                    stateText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // REFRESHING is entered even when no listener is set, and then only
                // setLastUpdatedLabel ends it.
                if (state == RELEASE) {
                    state = REFRESHING;
                    header.setPadding(0, 0, 0, 0);
                    stateText.setText(R.string.pull_to_refresh_refreshing_label);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    header.setPadding(0, -headerHeight, 0, 0);
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for the next ACTION_DOWN check.
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
