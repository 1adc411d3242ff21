/*
 * Captures the activity's display size and density once, when the object is built. Only the height
 * is exposed.
 */
package com.fendara.guanaibao.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

	private Activity activity;

	private float density;
	private int densityDpi;
	private int screenHeight;
	private int screenWidth;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
		this.loadMetrics();
	}

	private void loadMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Values are read once, so later rotation or resizing is not reflected.
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.density = metrics.density;
		this.densityDpi = metrics.densityDpi;
	}


	public int getScreenHeight() {
		return screenHeight;
	}

}
