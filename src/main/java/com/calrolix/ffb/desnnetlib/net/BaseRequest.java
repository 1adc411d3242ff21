/*
 * Sends the app's HTTP calls. All the public send, request, get and post variants go through
 * execute, which records a replay URL and hands the request to performRequest. performRequest
 * builds the final URL on the calling thread, runs http on a new thread for each request, and
 * posts either the body or NET_ERROR back through a main-looper Handler. handleResponse sits
 * between the raw body and the caller's ResponseCallback and receives the replay URL for retries.
 * The session token lastMds is static, so all instances share it.
 */
package com.calrolix.ffb.desnnetlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrolix.ffb.desnnetlib.net.callback.ResponseCallback;
import com.calrolix.ffb.desnnetlib.service.Request;
import com.calrolix.ffb.desnnetlib.service.callback.RequestCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests of the app: run on a worker thread, answered on the main thread. Every request
 * carries the session token as parameter "mds". The boolean arguments are (cancelable, quiet,
 * dataFormat) as handleResponse takes them; quiet calls are background ones and show nothing here.
 */
public class BaseRequest {
    /**
     * Base that relative URLs are joined to; its trailing slash is removed before joining.
     */
    private static final String DEFAULT_BASE_URL = "http://server.example:8021/GetDateServices.asmx/";
    /** The last token handed to performRequest, for requests that bring none (HttpRequest). */
    private static String lastMds = "";

    protected Context context;

    public BaseRequest(Context context) {
        this.context = context;
    }

    public static Class<?> getLoginActivityClass() {
        return NetConfig.loginActivityClass;
    }

    /**
     * send, request and get all build the same GET request; cancelable and dataFormat are passed
     * on to handleResponse.
     */
    public void send(String url, boolean cancelable, boolean quiet, boolean dataFormat, ResponseCallback callback) {
        execute(new Request<String>("GET", url, null), cancelable, dataFormat, callback);
    }

    public void request(String url, boolean cancelable, boolean quiet, boolean dataFormat, ResponseCallback callback) {
        execute(new Request<String>("GET", url, null), cancelable, dataFormat, callback);
    }

    public void get(String url, boolean cancelable, boolean quiet, boolean dataFormat, ResponseCallback callback) {
        execute(new Request<String>("GET", url, null), cancelable, dataFormat, callback);
    }

    /**
     * Takes the net.callback RequestCallback, a ResponseCallback subtype, so it follows the same
     * GET path as the methods above.
     */
    public void requestThreeMethList(String url, boolean cancelable, boolean quiet, boolean dataFormat,
                                     com.calrolix.ffb.desnnetlib.net.callback.RequestCallback callback) {
        execute(new Request<String>("GET", url, null), cancelable, dataFormat, callback);
    }

    /**
     * requestList, requestWithParams and post send params as a POST; a java.io.File among the
     * values makes the body multipart.
     */
    public void requestList(String url, Map<String, ?> params, boolean cancelable, boolean quiet, boolean dataFormat,
                            com.calrolix.ffb.desnnetlib.net.callback.RequestCallback callback) {
        execute(new Request<String>("POST", url, params), cancelable, dataFormat, callback);
    }

    public void requestWithParams(String url, Map<String, ?> params, boolean cancelable, boolean quiet, boolean dataFormat,
                                  ResponseCallback callback) {
        execute(new Request<String>("POST", url, params), cancelable, dataFormat, callback);
    }

    public void post(String url, Map<String, ?> params, boolean cancelable, boolean quiet, boolean dataFormat,
                     ResponseCallback callback) {
        execute(new Request<String>("POST", url, params), cancelable, dataFormat, callback);
    }

    private void execute(final Request<String> request, final boolean cancelable, final boolean dataFormat,
                         final ResponseCallback callback) {
        // The URL handed on describes the whole request (a POST's text fields as query), so a
        // retry can send it again as a GET.
        StringBuilder url = new StringBuilder(request.getUrl());
        // For example, url "Login" with params {user=a b, photo=File} gives "Login?user=a+b": the
        // file is left out and the value is form-encoded. A '?' already in the URL makes the
        // separator '&'.
        if (request.getParams() != null) {
            for (Map.Entry<String, ?> e : request.getParams().entrySet()) {
                if (!(e.getValue() instanceof File)) {
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(encode(e.getValue()));
                }
            }
        }
        final String replayUrl = url.toString();
        // mds is passed as null, so the request carries whichever token performRequest last
        // received.
        performRequest(request, new RequestCallback() {
            @Override
            public void onResponse(String body) {
                handleResponse(body, dataFormat, callback, cancelable, replayUrl);
            }

            @Override
            public void onError(NetworkReasonEnums reason, String msg) {
                // Errors skip handleResponse; ResponseCallback.onError forwards them to onFailure
                // unless a subclass overrides it.
                callback.onError(reason, msg);
            }
        }, DEFAULT_BASE_URL, null);
    }

    /**
     * Joins a relative URL to the base, swaps the origin per NetConfig, adds mds and sends the
     * request off the main thread; the callback runs on the main thread.
     */
    public void performRequest(final Request<?> request, final RequestCallback callback, String defaultBaseUrl, String defaultMds) {
        // A null token keeps the stored one, so only a caller that brings a token changes it, and
        // then for every later request.
        if (defaultMds != null) {
            lastMds = defaultMds;
        }
        String url = request.getUrl();
        // Case-insensitive test for an absolute http or https URL; anything else counts as
        // relative.
        if (!url.matches("(?i)https?://.*")) {
            url = defaultBaseUrl.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
        }
        // The origin swap happens after joining, so relative URLs are redirected too.
        url = NetConfig.resolve(url);
        // The '?' test runs on the unescaped URL. escape keeps '?' and '&', so the separator stays
        // correct: "a?b=1" becomes "a?b=1&mds=" followed by the encoded token.
        final String fullUrl = escape(url) + (url.indexOf('?') < 0 ? "?" : "&") + "mds=" + encode(lastMds);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One new thread per request, so the blocking http call never runs on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    final String body = http(request.getMethod(), fullUrl, request.getParams());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The body is read on the worker thread and only delivered here, so
                            // the callback always runs on the main thread.
                            callback.onResponse(body);
                        }
                    });
                } catch (final IOException e) {
                    // Every IOException, including the non-200 status thrown by http, becomes
                    // NET_ERROR with a fixed message; the real cause is only logged.
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(NetworkReasonEnums.NET_ERROR, "网络连接失败");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Passes the body on unchanged; dataFormat, cancelable and url are there for subclasses that
     * override this method.
     */
    public void handleResponse(String body, boolean dataFormat, ResponseCallback callback, boolean cancelable, String url) {
        callback.onResponse(body);
    }

    private static String http(String method, String url, Map<String, ?> params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s for each read; exceeding either throws an IOException,
        // which is reported as NET_ERROR.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                // A single File value among the params switches the whole body to multipart.
                boolean multipart = false;
                for (Object value : params.values()) {
                    multipart |= value instanceof File;
                }
                // nanoTime makes the boundary differ from one request to the next.
                String boundary = "----desnnetlib" + System.nanoTime();
                conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    Object value = e.getValue();
                    if (!multipart) {
                        // Form fields are only collected here and are written after the loop.
                        form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(encode(value));
                    } else if (value instanceof File) {
                        // A file part carries the file's name as filename and a generic binary
                        // type; the whole file is read into memory before it is written.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                                + ((File) value).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream((File) value);
                        out.write(readAll(in));
                        in.close();
                        out.write("\r\n".getBytes("UTF-8"));
                    } else {
                        // Plain fields in a multipart body are written as their String.valueOf
                        // text and are not URL-encoded.
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                                + value + "\r\n").getBytes("UTF-8"));
                    }
                }
                // Writes either the closing boundary or the collected form; closing the stream
                // completes the request body.
                out.write((multipart ? "--" + boundary + "--\r\n" : form.toString()).getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 fails, other 2xx codes included.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs on both success and failure, releasing the connection.
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads 8 KB at a time until read returns -1; the stream is left open for the caller to
        // close.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String encode(Object value) {
        try {
            // String.valueOf turns null into "null". Form encoding turns spaces into '+' and
            // non-ASCII characters into UTF-8 %XX escapes, so "a b" gives "a+b".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always available, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** Percent-encodes what may not stand in a URL (spaces, non-ASCII, '#'); '%' escapes stay. */
    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : url.getBytes("UTF-8")) {
                // Bytes are signed, so every non-ASCII UTF-8 byte is negative and gets escaped;
                // space (32) and control bytes are escaped too. '%' is kept, so escapes already in
                // the URL pass through.
                if (b > 32 && b < 127 && "\"<>\\^`{|}#".indexOf(b) < 0) {
                    sb.append((char) b);
                } else {
                    // & 0xff turns the signed byte into 0..255, so "é" (bytes -61, -87) becomes
                    // "%C3%A9" and a space becomes "%20".
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
