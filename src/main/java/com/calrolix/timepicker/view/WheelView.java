/*
 * Draws a window of adapter rows centred on currentItem and turns vertical drags into whole-item
 * steps. setCurrentItem is the only path that changes the selection: it wraps or clamps the index,
 * notifies listeners only on a real change and repaints. Measuring, drawing and dragging all share
 * one row height derived from textSize.
 */
package com.calrolix.timepicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrolix.timepicker.adapter.NumericWheelAdapter;
import com.calrolix.timepicker.date.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of numbers: the current item in the middle, two neighbours above and below.
 * Dragging by one row height moves one item; each change is reported to the listeners.
 */
public class WheelView extends View {
	/**
	 * An odd count puts equal numbers of rows above and below the centre, at offsets -2 to 2.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels; 0 uses a default. */
	public int textSize;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private String label = "";
	private int currentItem;
	private List<OnWheelChangedListener> listeners = new ArrayList<>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The touch Y at which the last whole step was counted; a drag shorter than one row carries
	 * over to later moves.
	 */
	private float lastY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter list (e.g. fewer days in the month) keeps the current item in range.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo also wraps negative values: with 12 items, -1 becomes 11 and 13
			// becomes 1.
			index = ((index % count) + count) % count;
		} else {
			// A non-cyclic wheel clamps to its ends, so dragging past the last item keeps that
			// item selected and fires nothing.
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : listeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private float itemHeight() {
		// Rows are 1.6 times the text size, falling back to 24 px text, which gives 38.4 px rows
		// and a preferred height of 192 px.
		return (textSize > 0 ? textSize : 24) * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * VISIBLE_ITEMS);
		// Width follows the parent's spec; height asks for five rows, but resolveSize lets an
		// exact or smaller limit win.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float rowHeight = itemHeight();
		paint.setTextSize(textSize > 0 ? textSize : 24);
		paint.setTextAlign(Paint.Align.CENTER);
		float centreY = getHeight() / 2f;
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index) + (offset == 0 ? label : "");
			paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			// The baseline is lowered by a third of the text size so the glyphs sit roughly on
			// each row's middle.
			canvas.drawText(text, getWidth() / 2f, centreY + offset * rowHeight + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops a scrolling parent from taking over the gesture once the drag starts.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging up shows later items, dragging down earlier ones.
				int steps = (int) ((lastY - event.getY()) / itemHeight());
				// The cast truncates, so only whole rows count. A 60 px drag with 38.4 px rows
				// gives one step, and lastY moves by 38.4, leaving 21.6 px pending.
				if (steps != 0) {
					lastY -= steps * itemHeight();
					setCurrentItem(currentItem + steps);
				}
				break;
			default:
				break;
		}
		// Consumes every event so the view keeps receiving the move events of the gesture.
		return true;
	}
}
