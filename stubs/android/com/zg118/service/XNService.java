// Stand-in for the zg118 push service (com.zg118.service.XNService), which holds the connection to the push
// network. Here it is a bound service in the app's process: it takes the app's Messenger messages
// (10000 app info, 10004 "pushId,password") and hands each push to the registered listener on the main
// thread. The push network's part is played through the static deliver().
package com.zg118.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zg118.service.model.AppInfo;

public class XNService extends Service {
    private static OnMessageListener listener;
    private static AppInfo appInfo;
    private static String pushId;
    private static String pushPwd;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                appInfo = (AppInfo) msg.obj;
            } else if (msg.what == 10004) {
                String[] idPwd = String.valueOf(msg.obj).split(",", 2);
                pushId = idPwd[0];
                pushPwd = idPwd.length > 1 ? idPwd[1] : "";
            }
        }
    });

    public static void setOnMessageListener(OnMessageListener aListener) {
        listener = aListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The push network's part: a push of the given type and JSON reaches the listener on the main thread. */
    public static void deliver(final String type, final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessage(type, json);
                }
            }
        });
    }
}
