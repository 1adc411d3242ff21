/*
 * Draws a number over a standard SeekBar and adapts the platform change callbacks to the bar's own
 * listener type. The number is the progress, mapped through the transformer when one is set, and
 * it is centred horizontally where the thumb sits. Every progress change repaints the bar so the
 * label follows the thumb.
 */
package com.calrolix.ffb.lib_discreteseekbar.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar that shows its value, passed through a NumericTransformer, above the thumb and reports
 * changes to an OnProgressChangeListener.
 */
public class DiscreteSeekBar extends SeekBar {

	public static abstract class NumericTransformer {
		public abstract int transform(int value);
	}

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	private NumericTransformer numericTransformer;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiscreteSeekBar(Context context) {
		super(context);
	}

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Invalidates so the label is redrawn with the new mapping at once; passing null goes back to
	 * showing the raw progress.
	 */
	public void setNumericTransformer(NumericTransformer transformer) {
		numericTransformer = transformer;
		invalidate();
	}

	/**
	 * Uses the single platform listener slot, so this replaces any listener set earlier with
	 * setOnSeekBarChangeListener.
	 */
	public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				invalidate();
				// The listener receives the raw progress, not the transformed value drawn on
				// screen.
				listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				listener.onStartTrackingTouch(DiscreteSeekBar.this);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				listener.onStopTrackingTouch(DiscreteSeekBar.this);
			}
		});
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int value = numericTransformer != null ? numericTransformer.transform(getProgress()) : getProgress();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Progress maps linearly across the padded track: with a width of 200, a left padding of
		// 10 and progress 25 of 100, x is 10 + 50 = 60. A max of 0 pins the label to the left
		// padding.
		float x = getPaddingLeft() + (getMax() > 0 ? width * getProgress() / (float) getMax() : 0);
		paint.setColor(Color.DKGRAY);
		// Text size is half the view height, and the baseline sits one text size down from the
		// top.
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(value), x, paint.getTextSize(), paint);
	}
}
