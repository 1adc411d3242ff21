/*
 * Base class for the Robolectric tests: a fresh TrackerServer and a stored, logged-out user with
 * current baby 201 for every test, plus helpers that drive screens and wait for replies.
 * startServer must run before anything touches a DAO, because it clears their cached statics
 * first. Network replies arrive on other threads and post back to the main looper, so every helper
 * that waits keeps idling that looper until its condition holds or ten seconds pass. Tests check
 * results both on screen and in the server's JSON state through stateItem.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.dao.ChatRecordDao;
import com.fendara.guanaibao.dao.ConfigsDao;
import com.fendara.guanaibao.dao.UserprofileDao;
import com.fendara.guanaibao.database.DbManager;
import com.fendara.guanaibao.request.GetBabyListRequest;
import com.fendara.guanaibao.request.LoginRequest;
import com.fendara.guanaibao.server.TrackerServer;
import com.fendara.guanaibao.util.AppHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up for the baby-area tests: the stand-in server, anna logged in with baby 201 (Lily) current. */
@RunWith(RobolectricTestRunner.class)
public abstract class BabyTestBase {
    protected static final String WATCH = "860000000000001"; // Lily's watch
    /**
     * Started anew before each test and stopped after it; state() is the live JSON the tests read
     * and change.
     */
    protected TrackerServer server;
    /**
     * The application Robolectric creates for the current test; the DAOs are rebuilt against it.
     */
    protected Application app;

    @Before
    public void startServer() {
        // The DAOs keep the first context they get: each test's new application gets new ones.
        for (Class<?> c : new Class<?>[]{UserprofileDao.class, ConfigsDao.class, BabyInfoDao.class, ChatRecordDao.class, DbManager.class}) {
            // Only static reference fields are nulled, so each cached instance or context is
            // dropped and the next getInstance call builds a new one for this test's application;
            // primitive statics are left alone.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    try {
                        // The null receiver is allowed because the field is static.
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The server must be running before any request helper below is used.
        server = TrackerServer.start(null);
        app = RuntimeEnvironment.getApplication();
        Userprofile user = new Userprofile();
        user.username = "anna@example.com";
        user.pwd = "anna123";
        user.mds = "";
        // The profile goes to the local database and the username and baby id to AppHelper, so
        // screens and requests start as if this user had logged in and chosen baby 201.
        UserprofileDao.getInstance(app).saveUserprofile(user);
        AppHelper.saveUsername(app, user.username);
        AppHelper.saveBabyId(app, "201");
    }

    @After
    public void stopServer() {
        // This idles before the server stops, so main-looper work left over from the test still
        // runs before shutdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // lets ToastUtil's shared toast expire
        server.stop();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // With no intent a bare one for the screen is built; a given intent keeps its extras, and
        // setClass points it at the screen. setup() takes the activity through create, start and
        // resume and makes it visible.
        T activity = Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent.setClass(app, screen))
                .setup().get();
        // Runs the work the screen posted while starting, such as the handling of its first
        // replies.
        idle();
        return activity;
    }

    /** The screen the app started last. */
    protected Intent next() {
        idle();
        // The shadow takes the intent off its queue, so each call returns the next started screen,
        // or null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the screen the app started last, with its extras. */
    protected Activity openNext() throws Exception {
        Intent next = next();
        assertTrue("no screen started", next != null);
        // The class is found by the intent's component name, and the same intent is passed on so
        // the new screen gets the caller's extras.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Logs the stored user in through LoginRequest, so the stored mds is the server's. */
    protected void login() throws Exception {
        // A one-element array, because the anonymous callback cannot assign a local variable.
        final boolean[] done = new boolean[1];
        new LoginRequest(app, AppHelper.loadUserProfile(app), false, false, new NetCallback.NetworkCallback() {
            // Only success sets the flag, so a failed login ends in waitFor's timeout rather than
            // returning early.
            @Override
            public void onSuccess(List records) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Logs in and stores anna's babies, as the login and main screens do. */
    protected void logInAndLoadBabies() throws Exception {
        // The login runs first, so the baby-list request goes out with the server's mds.
        login();
        final boolean[] done = new boolean[1];
        new GetBabyListRequest(app, false, false, new NetCallback.NetworkCallback() {
            @Override
            public void onSuccess(List records) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** The phone's last GPS fix. */
    protected void phoneAt(double lat, double lng) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(lat);
        phone.setLongitude(lng);
        // Stamped with the current time, so the fix looks recent to code that checks its age.
        phone.setTime(System.currentTimeMillis());
        // The provider is enabled as well, so code that asks whether GPS is on also gets this fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
    }

    protected void idle() {
        // Runs only the tasks already due on the main looper and does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the net library answers on its own threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline on the wall clock, since the replies come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before each check, so a callback posted since the last pass counts at
            // once.
            idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that holds on the
            // last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A short sleep gives the network threads time to answer without spinning the CPU.
            Thread.sleep(20);
        }
    }

    protected String toast() {
        // The app's toasts use a custom view, so there is no text without one; this returns null
        // when no toast has been shown.
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return null;
        }
        // Reads the message view of the latest toast only, so an older toast's text is never
        // returned.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    protected void waitForToast(final String text) throws Exception {
        // Comparing with text first makes a missing toast (null) a plain mismatch.
        waitFor(() -> text.equals(toast()));
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected String text(Activity screen, int id) {
        // Searches the whole decor view, so views outside the content layout are found too.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(Activity screen, int id) {
        // Idling after the click runs what the handler posted, but a network reply still needs
        // waitFor.
        screen.findViewById(id).performClick();
        idle();
    }

    protected void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(() -> {
            // A fixed 480 by 800 layout makes the ListView create row views, so getChildAt works
            // afterwards.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // getCount is the adapter's size and getChildCount the rows laid out; both must match,
            // so zero rows means an empty adapter with no leftover rows.
            return list.getCount() == rows && list.getChildCount() == rows;
        });
    }

    /** Swipes row {@code row} to the left and taps the delete item the swipe shows. */
    protected void swipeDelete(ListView list, int row) {
        View child = list.getChildAt(row);
        // Touches at the row's vertical middle, so every event stays inside that row.
        float y = child.getTop() + child.getHeight() / 2f;
        long t = 0;
        // A 300-pixel drag to the left in four steps, from a down event at x 400 to an up event at
        // x 100.
        float[] xs = {400, 380, 300, 150, 100};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times go 10, 20, 30, 40 and 50 ms, so the moves arrive in order with a steady
            // speed.
            MotionEvent e = MotionEvent.obtain(0, t += 10, action, xs[i], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // The row's second child is the menu; a translation of zero means the swipe has slid it
        // fully into view.
        View menu = ((android.view.ViewGroup) child).getChildAt(1);
        assertTrue("menu not shown", menu.getTranslationX() == 0);
        ((android.view.ViewGroup) menu).getChildAt(0).performClick();
        // Only the click's posted work runs here; the delete reply is awaited with waitForToast.
        idle();
    }

    protected JsonObject stateItem(String list, String key, String value) {
        JsonObject state = server.state();
        // The scan holds the state object's lock; the item returned is the live object, so changes
        // made through it reach the server state.
        synchronized (state) {
            JsonArray items = state.getAsJsonArray(list);
            for (int i = 0; i < items.size(); i++) {
                JsonObject item = items.get(i).getAsJsonObject();
                // Matches on the string form of the value and returns the first hit; a list with
                // no match gives null.
                if (item.has(key) && value.equals(item.get(key).getAsString())) {
                    return item;
                }
            }
        }
        return null;
    }
}
