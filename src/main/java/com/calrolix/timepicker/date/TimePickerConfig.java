/*
 * Keeps one static value, the display height in pixels taken in init; getTextSize returns 0 until
 * init has run.
 */
package com.calrolix.timepicker.date;

import android.content.Context;

/**
 * Holds the screen height in pixels, which DateTimePicker scales into its wheel text size.
 */
public class TimePickerConfig {
	private static int textSize;

	public static void init(Context context) {
		textSize = context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getTextSize() {
		return textSize;
	}
}
