/*
 * Drives an in-app update. start shows the offer on the main thread, a yes starts download on a
 * new thread, and each stage is posted back to the main thread as an event number that post maps
 * to a listener call. The downloaded file is kept in the file field, which the worker sets before
 * posting event 2, so the installer intent built on the main thread sees it. The listener is read
 * when each event runs, so a listener set later still receives pending events.
 */
package com.calrolix.ffb.desnnetlib.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calrolix.ffb.desnnetlib.net.NetConfig;
import com.fendara.guanaibao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the version VersionStore holds in a dialog; on yes downloads its file into the app's external
 * downloads directory off the main thread and hands it to the package installer. Cancel downloads
 * nothing. The listener is called on the main thread.
 */
public class UpdateManager {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateListener listener;
    private File file;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Posting lets start be called from any thread; the dialog needs a context that can show
        // one, such as an activity.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setMessage(R.string.soft_update_new)
                        .setPositiveButton(R.string.soft_update, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download blocks, so it runs on its own thread rather than
                                // the dialog's.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        download();
                                    }
                                }.start();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                post(4);
                            }
                        }).show();
            }
        });
    }

    private void download() {
        // onStart is posted before any network work, so it arrives even when the download then
        // fails.
        post(0);
        try {
            String url = VersionStore.getVersion(context).getDownloadUrl();
            HttpURLConnection conn = (HttpURLConnection) new URL(NetConfig.resolve(url)).openConnection();
            // A status other than 200 is treated like any other failure and ends in event 3.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            // Posted once when the transfer begins, not once per chunk, so onUpdate carries no
            // progress.
            post(1);
            // Names the file after the URL's last path segment with ?, & and = replaced by
            // underscores, so ".../app.apk?v=2" is saved as "app.apk_v_2". A later download with
            // the same name overwrites the file.
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url.substring(url.lastIndexOf('/') + 1).replaceAll("[?&=]", "_"));
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
            post(2);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, from a bad URL to a full disk, ends in onError and is only logged.
            post(3);
        }
    }

    /** 0 start, 1 update (downloading), 2 finish (the installer is started first), 3 error, 4 cancel. */
    private void post(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The installer starts before the listener check, so it opens even when no
                // listener is set; FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity
                // context.
                if (event == 2) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                if (listener == null) {
                    return;
                }
                if (event == 0) {
                    listener.onStart();
                } else if (event == 1) {
                    listener.onUpdate();
                } else if (event == 2) {
                    listener.onFinish(context);
                } else if (event == 3) {
                    listener.onError();
                } else {
                    // Any event outside 0 to 3 reaches onCancel; only the dialog's no button posts
                    // 4.
                    listener.onCancel();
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
