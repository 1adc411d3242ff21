package com.calrolix.ffb.desnnetlib.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrolix.ffb.desnnetlib.net.NetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file of the version VersionStore holds into the app's files directory. start()
 * blocks, so call it off the main thread; the listener is called on the main thread.
 */
public class UpdateManager {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        post(0);
        try {
            String url = VersionStore.getVersion(context).getDownloadUrl();
            HttpURLConnection conn = (HttpURLConnection) new URL(NetConfig.resolve(url)).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            post(1);
            File file = new File(context.getFilesDir(), url.substring(url.lastIndexOf('/') + 1).replaceAll("[?&=]", "_"));
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            post(2);
        } catch (Exception e) {
            e.printStackTrace();
            post(3);
        }
    }

    /** 0 start, 1 update (downloading), 2 finish, 3 error. */
    private void post(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (event == 0) {
                    listener.onStart();
                } else if (event == 1) {
                    listener.onUpdate();
                } else if (event == 2) {
                    listener.onFinish(context);
                } else {
                    listener.onError();
                }
            }
        });
    }

    public interface UpdateListener {
        void onStart();

        void onCancel();

        void onFinish(Context context);

        void onUpdate();

        void onError();
    }
}
