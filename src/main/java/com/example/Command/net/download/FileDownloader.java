/*
 * Fetches one file over HTTP on a new background thread and hands the outcome to the main thread.
 * The constructor fixes the target file and a main-looper handler, and the thread runs download. A
 * posted runnable then calls onSuccess with the absolute path, or onFailure with NET_ERROR and the
 * exception text. Each construction starts its own thread, so the constructor returns before the
 * download has finished.
 */
package com.example.Command.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrolix.ffb.desnnetlib.net.NetConfig;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.desnnetlib.net.callback.NetCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file from the server (action is the path and query after the server root) into dir under
 * the app's external files dir, on its own thread, and reports the saved path through onSuccess(Object)
 * on the main thread. showProgress is not honoured: the downloader gets the app context, which can't show
 * a dialog.
 */
public class FileDownloader {
    private static final String SERVER_ROOT = "http://server.example:8021";

    public FileDownloader(Context context, final String action, boolean showProgress, final String dir,
            final String fileName, final NetCallback callback) {
        // The target is the external files dir, then dir, then fileName, fixed before the thread
        // starts.
        final File file = new File(new File(context.getExternalFilesDir(null), dir), fileName);
        // The handler is bound to the main looper rather than the caller's, so the callback runs
        // on the main thread whatever thread built the downloader.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // The URL is the server root joined with action, passed through
                    // NetConfig.resolve before connecting.
                    download(NetConfig.resolve(SERVER_ROOT + action), file);
                } catch (Exception e) {
                    // Any exception becomes this one reason string, whether it comes from a bad
                    // status, an I/O error or a failed rename.
                    error = e.toString();
                }
                // Copied into a final local so the posted runnable can capture it; null means the
                // download succeeded.
                final String reason = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reason == null) {
                            callback.onSuccess(file.getAbsolutePath());
                        } else {
                            callback.onFailure(NetworkReasonEnums.NET_ERROR, reason);
                        }
                    }
                });
            }
        }).start();
    }

    /** Writes to a temporary file first, so a failed download leaves no partial file under the final name. */
    private static void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails; for example, a 404 gives the reason text
            // "java.io.IOException: HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            // Creates the directory chain if needed; if that fails, the error surfaces when
            // FileOutputStream opens the part file.
            file.getParentFile().mkdirs();
            // A leftover .part file from an earlier failed attempt is overwritten, because
            // FileOutputStream truncates it.
            File part = new File(file.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // When the rename fails, the .part file stays and the call reports failure.
            if (!part.renameTo(file)) {
                throw new java.io.IOException("rename " + part);
            }
        } finally {
            connection.disconnect();
        }
    }
}
