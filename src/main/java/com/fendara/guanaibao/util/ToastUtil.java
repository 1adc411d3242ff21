/*
 * Shows a custom-layout toast at the bottom of the screen. One Toast is reused while messages keep
 * coming and is discarded one second after the last call.
 */
package com.fendara.guanaibao.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendara.guanaibao.R;

public class ToastUtil {

    private static Toast toast;
    /**
     * Bound to the looper of the thread that first loads this class, which must have one.
     * hideToastTask runs on that thread.
     */
    private static Handler handler = new Handler();

    public static void showToast(Context context,String text) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_message);
        tv.setText(text);
        // Cancelling the pending hide first restarts the one-second window, so rapid calls keep
        // the same toast alive.
        handler.removeCallbacks(hideToastTask);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 150);
        }
        toast.setView(view);
        handler.postDelayed(hideToastTask, 1000);
        toast.show();
    }

    private static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            // Clearing toast makes the next call build a fresh Toast with its own context.
            toast.cancel();
            toast = null;
        }};

}
