/*
 * Helpers for tests that drive WebView screens and date-range pickers against the server state. A
 * shadow WebView logs every URL passed to loadUrl, and count and last search that log. The track
 * helpers rewrite the timestamps of the seeded watch's points while holding the state object's
 * lock. The other helpers tap a range-dialog entry, advance the main looper, report a page as
 * fully loaded, and call the page's "android" bridge from a separate thread. CALLS is static and
 * nothing here clears it, so the log keeps growing in call order across every test that uses this
 * shadow.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Playback and Google-screen tests: track moved to yesterday, range picking, the WebView host played by the test. */
public abstract class PlaybackTestBase extends BabyTestBase {

    /** Records every page URL and javascript: call the screens send. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so the count and last helpers can read it without a shadow instance; entries
         * stay in the order loadUrl was called, which last relies on.
         */
        public static final List<String> CALLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Logged before passing on to the base shadow, so javascript: calls are kept in the
            // same list as page URLs.
            CALLS.add(url);
            super.loadUrl(url);
        }
    }

    /** Shifts the seeded track (the last 3 h) to 09:00-12:00 yesterday, so the "yesterday" preset finds it at any hour. */
    protected void moveTrackToYesterday() {
        // Seconds and milliseconds are kept from now, so the target is 12:00:ss yesterday; the
        // shift keeps every gap between points unchanged.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.add(Calendar.DAY_OF_MONTH, -1);
        // Example: at 15:30 today the shift is -27.5 h, so a point stamped 13:00 today moves to
        // 09:30 yesterday.
        long shift = noon.getTimeInMillis() - System.currentTimeMillis();
        JsonObject state = server.state();
        // The whole track is rewritten under the same lock the tests take before reading the
        // state.
        synchronized (state) {
            for (JsonElement p : stateItem("Watches", "Macid", WATCH).getAsJsonArray("Track")) {
                JsonArray point = p.getAsJsonArray();
                // Element 2 of each point holds its time in milliseconds, and only that element is
                // changed.
                point.set(2, new com.google.gson.JsonPrimitive(point.get(2).getAsLong() + shift));
            }
        }
    }

    /** Adds copies of the first two GPS points a minute apart in the last hour, so "one hour ago" finds a track without stops. */
    protected void addTrackInLastHour() {
        JsonObject state = server.state();
        synchronized (state) {
            JsonArray track = stateItem("Watches", "Macid", WATCH).getAsJsonArray("Track");
            for (int i = 0; i < 2; i++) {
                // Copied deeply so the seeded first two points keep their original times.
                JsonArray point = track.get(i).getAsJsonArray().deepCopy();
                // i = 0 gives now - 240000 (4 min ago) and i = 1 gives now - 180000 (3 min ago);
                // both are appended at the end of the track.
                point.set(2, new com.google.gson.JsonPrimitive(System.currentTimeMillis() - 240000 + i * 60000));
                track.add(point);
            }
        }
    }

    /** Taps an entry of the range dialog shown last (0 day before yesterday, 1 yesterday, ... 4 custom). */
    protected void pickRange(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView_select_time_histoty);
        // A null view is enough because the click only reaches the dialog's item listener;
        // position is passed as both the position and the id.
        list.performItemClick(null, position, position);
        // Runs whatever the click posted before the caller checks the result.
        idle();
    }

    protected void idleFor(long millis) {
        // Moves the main looper's clock forward, so delayed tasks that fall due within millis run,
        // unlike idle(), which runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page reports load finished. */
    protected void loadPage(WebView page) {
        ShadowWebView shadow = Shadow.extract(page);
        // Progress 100 is the signal the screens treat as load finished; this needs a
        // WebChromeClient to have been set, or it throws.
        shadow.getWebChromeClient().onProgressChanged(page, 100);
        idle();
    }

    /** Calls a bridge method as the page does: on a thread of its own. */
    protected Object callBridge(WebView page, String name, final Object... args) throws Exception {
        // The screens register their bridge under the name "android".
        final Object bridge = ((ShadowWebView) Shadow.extract(page)).getJavascriptInterface("android");
        Method found = null;
        // Matches only on the name, so with overloads the last one returned wins; if no method
        // matches, found stays null and setAccessible throws.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                found = m;
            }
        }
        final Method method = found;
        method.setAccessible(true);
        // result[0] receives the return value and result[1] any Throwable, including the
        // InvocationTargetException wrapping the bridge's own exception.
        final Object[] result = new Object[2];
        // A page calls its bridge off the main thread, so this call does the same; work the bridge
        // posts to the main looper runs only at the idle() below.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = method.invoke(bridge, args);
                } catch (Throwable e) {
                    result[1] = e;
                }
            }
        });
        thread.start();
        // join makes the result and error visible before they are checked.
        thread.join();
        assertTrue("bridge call failed: " + result[1], result[1] == null);
        idle();
        return result[0];
    }

    protected static int count(String function) {
        int n = 0;
        for (String call : RecordingWebView.CALLS) {
            // The "(" stops a name from matching a longer function that shares its prefix, such as
            // show and showAll.
            if (call.startsWith("javascript:" + function + "(")) {
                n++;
            }
        }
        return n;
    }

    protected static String last(String function) {
        // Each match overwrites the last, so this returns the most recent call, or null if the
        // function was never called.
        String found = null;
        for (String call : RecordingWebView.CALLS) {
            if (call.startsWith("javascript:" + function + "(")) {
                found = call;
            }
        }
        return found;
    }
}
