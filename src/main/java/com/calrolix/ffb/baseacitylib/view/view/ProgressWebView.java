/*
 * Shows web and local pages and passes the browser's progress callbacks to one optional listener.
 * The chrome client reads the listener field on every callback, so the listener can be set or
 * replaced at any time, even while a page loads.
 */
package com.calrolix.ffb.baseacitylib.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript and file (asset) pages enabled that reports load progress (0..100)
 * to a ProgressListener.
 */
public class ProgressWebView extends WebView {

	public interface ProgressListener {
		void onProgressChanged(WebView view, int newProgress);
	}

	private ProgressListener progressListener;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// another app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressListener != null) {
					progressListener.onProgressChanged(view, newProgress);
				}
			}
		});
	}

	public void setProgressChanged(ProgressListener listener) {
		progressListener = listener;
	}
}
