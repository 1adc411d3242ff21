/*
 * Tracks, in onTouchEvent, a pull that starts at the list's top and turns it into a growing header
 * text view. downY is -1 when no pull is being tracked. While refreshing is true, the header stays
 * at full height and new pulls are blocked until onRefreshComplete. Every event still goes to
 * ListView, so normal scrolling continues.
 */
package com.fendara.guanaibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list whose top can be pulled down: at the top, pulling down by more than the header's height and
 * letting go calls the refresh listener and shows "loading" until onRefreshComplete().
 */
public class DropdownListView extends ListView {
    public interface ListRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private final int headerHeight;
    private ListRefreshListener refreshListener;
    private float downY = -1;
    private boolean refreshing;

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp in pixels, for example 96 px at density 2. It serves both as the release threshold
        // and as the loading header's height.
        headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        setHeaderPadding(0);
        // A frame whose only child is gone measures 0 high, so the hidden header takes no room.
        FrameLayout headerFrame = new FrameLayout(context);
        headerFrame.addView(header);
        // The frame is added as an unselectable header with no data, so record positions start
        // after it.
        addHeaderView(headerFrame, null, false);
    }

    public void setOnRefreshListenerHead(ListRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderPadding(0);
    }

    /** The header is as tall as the given padding (0 hides it). */
    private void setHeaderPadding(int height) {
        // The padding is split into equal top and bottom halves around the text; for example, 96
        // gives 48 and 48, and odd values lose one pixel.
        header.setPadding(0, height / 2, 0, height / 2);
        header.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    /** The hidden header has no height, so the list is at its top when the first record's top shows. */
    private boolean isAtTop() {
        // An empty list counts as at the top. Otherwise the first visible row must be the header
        // or the first record, and its top must not be scrolled above the list.
        return getChildCount() == 0 || (getFirstVisiblePosition() <= getHeaderViewsCount() && getChildAt(0).getTop() >= 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts only at the top and while not refreshing; storing -1 makes the
                // rest of the gesture ignored.
                downY = isAtTop() && !refreshing ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only movement below the press point changes the header; moving back up leaves it
                // as last drawn.
                if (downY >= 0 && ev.getY() > downY) {
                    header.setText(ev.getY() - downY > headerHeight ? "松开加载更多" : "下拉加载更多");
                    // The header grows at half the finger distance, so 200 px down gives padding
                    // 100, while the text switches on the full distance.
                    setHeaderPadding((int) (ev.getY() - downY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The full finger distance decides. With a 96 px threshold, releasing 100 px below
                // the press refreshes and 90 px does not; with no listener, nothing starts.
                if (downY >= 0 && ev.getY() - downY > headerHeight && refreshListener != null) {
                    refreshing = true;
                    header.setText("加载中…");
                    setHeaderPadding(headerHeight);
                    refreshListener.onRefresh();
                } else if (!refreshing) {
                    setHeaderPadding(0);
                }
                downY = -1;
                break;
            default:
                break;
        }
        // Always passes the event on, so the list also scrolls during a pull.
        return super.onTouchEvent(ev);
    }
}
