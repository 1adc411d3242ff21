/*
 * Gives presenters one helper that posts a toast to the main looper.
 */
package com.fendara.guanaibao.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fendara.guanaibao.util.ToastUtil;

/**
 * Base of the presenters. showMessage may be called from any thread; the toast is shown on the
 * main thread.
 */
public class BasePresenter {

    public void showMessage(final Context context, final String message) {
        // Creates a new main-looper Handler on each call. post queues the task even on the main
        // thread, so the toast shows after the current message finishes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context, message);
            }
        });
    }
}
