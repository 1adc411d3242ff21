/*
 * Tests the safe-area screen for one watch against the test server: the saved fence drawn as a
 * Circle, phone and watch markers, the on/off toggle, the radius bar and a reverse-geocoded
 * address. openSafeArea first stores the baby rows with GetBabyListRequest so the screen finds
 * them. It then sets the static ReverseGeocoder.geocoder to a Geocoder whose shadow returns one
 * fixed address, and waits until all of the screen's asynchronous results are drawn. Circles and
 * markers are read from the map through MapTestBase helpers, and server state is read under its
 * lock.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.calrolix.ffb.basemapdesn.geocoder.reverse.ReverseGeocoder;
import com.calrolix.ffb.desnnetlib.net.NetCallback;
import com.calrolix.ffb.desnnetlib.net.NetworkReasonEnums;
import com.calrolix.ffb.lib_discreteseekbar.widgets.discreteseekbar.DiscreteSeekBar;
import com.fendara.guanaibao.request.GetBabyListRequest;
import com.fendara.guanaibao.view.fragmentActivity.SafeAreaFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SafeAreasFragAty;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SafeAreaJobsTest extends MapTestBase {
    /**
     * Set by openSafeArea and stays null in tests that don't call it.
     */
    private SafeAreaFragAty screen;
    private MapView map;

    /** Stores anna's baby rows, as the main screen's list does. */
    private void storeBabies() throws Exception {
        // An array so the anonymous callback can write it; waitFor polls it. onFailure does
        // nothing, so a failed request ends only when waitFor gives up.
        final boolean[] loaded = {false};
        new GetBabyListRequest(app, true, false, new NetCallback.NetworkCallback() {
            @Override
            public void onFailure(NetworkReasonEnums reason, String msg) {
            }

            @Override
            public void onSuccess(List list) {
                loaded[0] = true;
            }
        });
        waitFor(() -> loaded[0]);
    }

    /** Opens the safe area of Lily's watch (its baby row stored first) once all is shown. */
    private void openSafeArea() throws Exception {
        storeBabies();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "深圳市南山区科技园");
        // The screen's lookups go through this static field, so every reverse lookup answers with
        // the single address line set above.
        ReverseGeocoder.geocoder = new Geocoder(app);
        shadowOf(ReverseGeocoder.geocoder).setFromLocation(Collections.singletonList(address));
        screen = open(SafeAreaFragAty.class, new Intent().putExtra("macid", WATCH));
        map = (MapView) screen.findViewById(R.id.alarm_mapView);
        // Waits for the phone and watch markers, the fence, its saved 500 m radius and the
        // geocoded address, since each one arrives on its own.
        waitFor(() -> markers(map).size() == 2 && fence() != null && fence().getRadius() == 500
                && "深圳市南山区科技园".equals(text(screen, R.id.tv_addr)));
    }

    private Circle fence() {
        // The fence is the first Circle overlay on the map.
        return overlay(map, Circle.class, 0);
    }

    @Test
    public void openShowsSavedFenceAndBothPositions() throws Exception {
        openSafeArea();
        assertEquals(22.5431, fence().getCenter().latitude, 1e-9);
        assertEquals(114.0579, fence().getCenter().longitude, 1e-9);
        assertTrue(((ToggleButton) screen.findViewById(R.id.tb_item_function_lv)).isChecked());
        // The bar shows 300 for the 500 m radius; the radius test below pairs progress 100 with
        // 300 m.
        assertEquals(300, ((DiscreteSeekBar) screen.findViewById(R.id.seekBar_play)).getProgress());
        assertEquals(22.55, marker(map, app.getString(R.string.str_my_position)).getPosition().latitude, 1e-9);
        assertEquals(22.5433, marker(map, app.getString(R.string.baby_loc)).getPosition().latitude, 1e-9);
    }

    @Test
    public void tappingTheMapMovesTheCentreAndShowsItsAddress() throws Exception {
        openSafeArea();
        ((android.widget.TextView) screen.findViewById(R.id.tv_addr)).setText("");
        // Tapping 50 px right of the map's centre moves the fence east, so its longitude grows
        // while the radius stays 500.
        tap(map, map.getWidth() / 2f + 50, map.getHeight() / 2f);
        assertTrue(fence().getCenter().longitude > 114.0579);
        assertEquals(500, fence().getRadius());
        waitFor(() -> "深圳市南山区科技园".equals(text(screen, R.id.tv_addr)));
    }

    @Test
    public void radiusSwitchAndSaveStoreTheFence() throws Exception {
        openSafeArea();
        ((DiscreteSeekBar) screen.findViewById(R.id.seekBar_play)).setProgress(100);
        assertEquals(300, fence().getRadius());
        // The toggle starts checked, so this click turns the fence off, which is saved as
        // defenceStatus 0.
        screen.findViewById(R.id.tb_item_function_lv).performClick();
        // The header's right text saves the fence; success is shown as a toast.
        screen.findViewById(R.id.base_right_text).performClick();
        waitForToast(R.string.setting_success);
        synchronized (server.state()) {
            JsonObject saved = watch(WATCH).getAsJsonObject("Fence");
            assertEquals(300, saved.get("defenceRad").getAsInt());
            assertEquals(0, saved.get("defenceStatus").getAsInt());
            // The centre was never moved, so the saved latitude is still the seeded one.
            assertEquals(22.5431, saved.get("defenceLat").getAsDouble(), 1e-9);
        }
    }

    @Test
    public void saveBeforeAnyCentreIsKnownAsksForOne() throws Exception {
        storeBabies();
        // With no last GPS fix, the phone's position can't supply a centre either.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // the server holds back the saved fence and the watch's fix
        synchronized (server.state()) {
            // Opening the screen and tapping save both happen inside the lock, so the tap comes
            // before any server answer could set a centre.
            screen = open(SafeAreaFragAty.class, new Intent().putExtra("macid", WATCH));
            screen.findViewById(R.id.base_right_text).performClick();
        }
        assertEquals(app.getString(R.string.str_please_select), toast());
    }

    @Test
    public void babyAndPhoneLocationRecentreTheFence() throws Exception {
        openSafeArea();
        screen.findViewById(R.id.baby_loc).performClick();
        // Compared exactly because the centre is set straight from the watch's reported 22.5433.
        waitFor(() -> fence().getCenter().latitude == 22.5433);
        screen.findViewById(R.id.phone_loc).performClick();
        // The phone position is applied after idle(); it moves both the fence and the map's
        // camera.
        idle();
        assertEquals(22.55, fence().getCenter().latitude, 1e-9);
        assertEquals(22.55, map.getMap().getCenter().latitude, 1e-9);
    }

    @Test
    public void safeAreaListOpensWithItsTitle() {
        // Opened with no intent extras.
        SafeAreasFragAty list = open(SafeAreasFragAty.class, null);
        assertEquals(app.getString(R.string.fragaty_safe_area), text(list, R.id.base_center_text));
    }
}
