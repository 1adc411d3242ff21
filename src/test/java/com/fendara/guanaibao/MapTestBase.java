/*
 * Shared set-up and helpers for the map screen tests: before each test it grants fine location,
 * installs a fake SMS service and places the phone at a fix. Overlays are read straight from the
 * map's overlay list and filtered by class, and each marker's data entity is read from its extra
 * bundle under "markerDataEntity", which marker() and the subclasses match on. Server commands are
 * counted under the server-state lock, the same lock the tests hold whenever they change that
 * state.
 */
package com.fendara.guanaibao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The map screens' tests: the common set-up plus location permission, a phone fix and an SMS service. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MapTestBase extends BabyTestBase {
    @Before
    public void phoneFixAndSms() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The SMS service Robolectric lacks (SmsManager.divideMessage asks it for the subscription).
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        // The proxy answers every ISms call with 1 for int results, so a subscription lookup gets
        // an id, false for booleans and null otherwise.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? (Object) 1
                        : method.getReturnType() == boolean.class ? (Object) false : null));
        // Every test starts with the phone at this fix; a test that needs another point calls
        // phoneAt again.
        phoneAt(22.55, 114.06);
    }

    protected void waitForToast(int text) throws Exception {
        waitForToast(app.getString(text));
    }

    protected List<Marker> markers(MapView map) {
        return overlays(map, Marker.class);
    }

    private <T extends Overlay> List<T> overlays(MapView map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : map.getMap().getOverlays()) {
            if (type.isInstance(overlay)) {
                found.add(type.cast(overlay));
            }
        }
        return found;
    }

    protected <T extends Overlay> T overlay(MapView map, Class<T> type, int index) {
        List<T> found = overlays(map, type);
        // Returns null instead of throwing when there are too few overlays of that type, so
        // callers can test for absence.
        return found.size() > index ? found.get(index) : null;
    }

    protected static MarkerDataEntity entity(Marker marker) {
        return (MarkerDataEntity) marker.getExtraInfo().getSerializable("markerDataEntity");
    }

    protected Marker marker(MapView map, String name) {
        for (Marker marker : markers(map)) {
            // Matches by prefix because labels can carry more text after the name, such as a
            // battery line; markers with no label are skipped and the first match wins.
            if (entity(marker).getUser_name() != null && entity(marker).getUser_name().startsWith(name)) {
                return marker;
            }
        }
        return null;
    }

    /** A tap at x, y of the map. */
    protected void tap(View view, float x, float y) {
        // Down and up share one time and point, a zero-length press that the view handles as a
        // tap; idle() then lets the posted click handling run.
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
        // Depth-first search that stops at the first shown TextView whose whole text equals the
        // label; hidden matches are passed over.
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
        return stateItem("Watches", "Macid", macid);
    }

    /**
     * Counts the watch's recorded commands with this Cmd name; tests expect 1 to show an action
     * reached the server exactly once.
     */
    protected int commands(String op) {
        int n = 0;
        synchronized (server.state()) {
            for (JsonElement command : watch(WATCH).getAsJsonArray("Commands")) {
                if (command.getAsJsonObject().get("Cmd").getAsString().equals(op)) {
                    n++;
                }
            }
        }
        return n;
    }
}
