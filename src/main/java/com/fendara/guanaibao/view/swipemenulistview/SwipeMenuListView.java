/*
 * Wraps every adapter row in a RowLayout that stacks the row's view over a hidden menu.
 * dispatchTouchEvent intercepts touches to slide one row left and reveal that menu. A press
 * records the row under the finger and closes any other open row. A mostly horizontal move past
 * the touch slop cancels the list's own handling and drags the row, and release snaps it open or
 * shut. Only one row, openRow, stays open at a time, and a menu tap closes it before reporting.
 */
package com.fendara.guanaibao.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可左滑显示菜单的列表：行向左滑出右侧菜单，点击菜单项回调 OnMenuItemClickListener。
 */
public class SwipeMenuListView extends ListView {

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnSwipeListener swipeListener;
    private OnMenuItemClickListener menuItemClickListener;
    private int touchSlop;
    private float downX, downY;
    private int touchPosition;
    /**
     * The touched row's offset at the press, so dragging an open row continues from where its menu
     * sits.
     */
    private int startOffset;
    private boolean swiping;
    private RowLayout touchRow;
    /**
     * The one row left fully open. It closes when another row is pressed, a menu item is tapped,
     * or the row is reused.
     */
    private RowLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping makes every row a RowLayout; a null adapter is passed through as null.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Off any row this is -1, so getChildAt gives null and touchRow stays null. Header
                // and footer views fail the RowLayout test the same way.
                touchPosition = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(touchPosition - getFirstVisiblePosition());
                touchRow = child instanceof RowLayout ? (RowLayout) child : null;
                // Pressing anywhere but the open row closes it at once, before the event reaches
                // the list.
                if (openRow != null && openRow != touchRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                startOffset = touchRow == null ? 0 : touchRow.offset;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                // A swipe starts only on a row with a menu, once the horizontal distance passes
                // the slop and exceeds the vertical distance. dx is positive when the finger moves
                // left.
                if (!swiping && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchPosition);
                    }
                    // A cancel copy makes the list drop its press, click and scroll tracking for
                    // this gesture; the copy is recycled afterwards.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Clamped to 0..menuWidth. With a 200 px menu on a closed row, a finger 250 px
                    // left gives 200; from an open row (200), 80 px right gives 120.
                    touchRow.setOffset(Math.max(0, Math.min(touchRow.menuWidth, startOffset + (int) dx)));
                    // Consumed so the list does not scroll while a row is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // More than half the menu width opens it; with 200 px, offset 101 opens and
                    // 100 closes.
                    boolean open = touchRow.offset > touchRow.menuWidth / 2;
                    touchRow.setOffset(open ? touchRow.menuWidth : 0);
                    openRow = open ? touchRow : null;
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition);
                    }
                    // The release is consumed too, so it produces no item click.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 一行：内容在左，菜单藏在右侧，offset 为向左滑出的像素。
     */
    private class RowLayout extends FrameLayout {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        int menuWidth;
        int offset;
        int position;

        RowLayout(Context context, View content) {
            super(context);
            menu = new SwipeMenu();
            // Without a creator the menu is empty, menuWidth stays 0, and the row can never be
            // swiped.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                ImageView itemView = new ImageView(context);
                itemView.setBackgroundDrawable(item.background);
                itemView.setImageResource(item.icon);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row and clears openRow before the listener runs.
                        setOffset(0);
                        openRow = null;
                        if (menuItemClickListener != null) {
                            // position is the row's current adapter position, reset on every
                            // getView, so a reused row reports its present item.
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                // The menu width is the sum of the item widths; for example, two 100 px items give
                // 200.
                menuWidth += item.width;
            }
            setContent(content);
            addView(menuView, new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.RIGHT));
            setOffset(0);
        }

        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            // Index 0 puts the content under the menu in drawing order, and replacing the content
            // keeps that order.
            addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setOffset(int offset) {
            this.offset = offset;
            // Content and menu move together. With menuWidth 200 and offset 50, the content shifts
            // -50 and the menu +150, so the menu's left edge meets the content's right edge;
            // offset 0 pushes the menu fully off the right.
            content.setTranslationX(-offset);
            menuView.setTranslationX(menuWidth - offset);
        }
    }

    /**
     * 把原适配器的每一行包进带菜单的行里，其余一律交给原适配器。
     */
    private class MenuAdapter implements ListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                // Passes the old inner view to the wrapped adapter for reuse; only a different
                // returned view is swapped in.
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
                // A reused row cannot stay open for its new item, so it stops being openRow and
                // closes.
                if (row == openRow) {
                    openRow = null;
                }
                row.setOffset(0);
            } else {
                // A new row runs the menu creator once for its lifetime.
                row = new RowLayout(getContext(), adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its data-change notices reach the
            // list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types come from the wrapped adapter, so the list only passes back a RowLayout
            // whose inner view has the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
