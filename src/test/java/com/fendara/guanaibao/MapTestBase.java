package com.fendara.guanaibao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.fendara.guanaibao.bean.Userprofile;
import com.fendara.guanaibao.dao.UserprofileDao;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The map screens' tests: the stand-in server, anna logged in with Lily (watch ...001) current, a phone fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MapTestBase {
    protected static final String WATCH = "860000000000001";
    protected TrackerServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = TrackerServer.start(null);
        app = RuntimeEnvironment.getApplication();
        Userprofile user = new Userprofile();
        user.username = "anna@example.com";
        user.pwd = "anna123";
        user.mds = "";
        UserprofileDao.getInstance(app).saveUserprofile(user);
        AppHelper.saveUsername(app, user.username);
        AppHelper.saveBabyId(app, "201");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The SMS service Robolectric lacks (SmsManager.divideMessage asks it for the subscription).
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
                        : method.getReturnType() == boolean.class ? (Object) false : null));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(22.55);
        phone.setLongitude(114.06);
        phone.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent.setClass(app, screen))
                .setup().get();
        idle();
        return activity;
    }

    protected Intent next() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
    }

    protected void waitForToast(final int text) throws Exception {
        waitFor(() -> app.getString(text).equals(toast()));
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected List<Marker> markers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getMap().getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    protected <T extends Overlay> T overlay(MapView map, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : map.getMap().getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found.size() > index ? found.get(index) : null;
    }

    protected static MarkerDataEntity entity(Marker marker) {
        return (MarkerDataEntity) marker.getExtraInfo().getSerializable("markerDataEntity");
    }

    protected Marker marker(MapView map, String name) {
        for (Marker marker : markers(map)) {
            if (entity(marker).getUser_name() != null && entity(marker).getUser_name().startsWith(name)) {
                return marker;
            }
        }
        return null;
    }

    /** A tap at x, y of the map. */
    protected void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** Clicks the view under root showing this text. */
    protected boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            root.performClick();
            idle();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected JsonObject watch(String macid) {
        JsonObject state = server.state();
        synchronized (state) {
            JsonArray watches = state.getAsJsonArray("Watches");
            for (int i = 0; i < watches.size(); i++) {
                if (watches.get(i).getAsJsonObject().get("Macid").getAsString().equals(macid)) {
                    return watches.get(i).getAsJsonObject();
                }
            }
        }
        return null;
    }

    protected int commands(String op) {
        int n = 0;
        JsonObject state = server.state();
        synchronized (state) {
            for (int i = 0; i < watch(WATCH).getAsJsonArray("Commands").size(); i++) {
                if (watch(WATCH).getAsJsonArray("Commands").get(i).getAsJsonObject().get("Cmd").getAsString().equals(op)) {
                    n++;
                }
            }
        }
        return n;
    }
}
