/*
 * Tests the Google-map screens (main menu, track playback, safe area and alarm location) with the
 * WebView shadow recording each URL and javascript call, while the test plays the page through
 * loadPage and callBridge. Before each test the map type is set to Google, the geocoder answers
 * with one street, location permissions are granted, the phone gets a GPS fix and baby 201 is
 * stored with its watch; after each test the static map settings are reset. The assertions read
 * the recorded calls through last and count, and check the server state for saved settings.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.calrolix.ffb.basemapdesn.geocoder.reverse.ReverseGeocoder;
import com.calrolix.ffb.basemapdesn.utils.MapConfig;
import com.calrolix.ffb.lib_discreteseekbar.widgets.discreteseekbar.DiscreteSeekBar;
import com.fendara.guanaibao.bean.Alarm;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.google.js.view.act.GoogleJsAlarmLocFragAty;
import com.fendara.guanaibao.google.js.view.act.GoogleJsDefenceFragAty;
import com.fendara.guanaibao.google.js.view.act.GoogleJsMainMenuFragAty;
import com.fendara.guanaibao.google.js.view.act.PlayBackGoogleJsAty;
import com.fendara.guanaibao.view.fragmentActivity.AboutUsFragAty;
import com.fendara.guanaibao.view.fragmentActivity.AddBabyFragAty;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Locale;

/** Issue 7: the Google-map WebView screens, the test playing the page (load finished, bridge calls). */
@Config(shadows = PlaybackTestBase.RecordingWebView.class)
public class GoogleScreensTest extends PlaybackTestBase {

    @Before
    public void googleMapPhoneFixAndGeocoder() {
        // CALLS is static and kept across tests, so it is emptied and index 0 is this test's first
        // load.
        RecordingWebView.CALLS.clear();
        // A static setting, so it holds until the @After method resets it.
        MapConfig.mapType = MapConfig.googleMapType;
        Address street = new Address(Locale.CHINA);
        street.setAddressLine(0, "Shennan Road");
        ReverseGeocoder.geocoder = new Geocoder(app);
        // The shadow geocoder returns this one address for every lookup, which is why the fence
        // and alarm screens show the same street.
        shadowOf(ReverseGeocoder.geocoder).setFromLocation(Collections.singletonList(street));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phoneAt(22.53, 114.05);
        BabyInfo lily = new BabyInfo();
        lily.Id = "201";
        lily.BabyName = "Lily";
        lily.Macid = WATCH;
        // The screens look up the current baby locally, so baby 201 and its watch must be in the
        // database before they open.
        BabyInfoDao.getInstance(app).insertAllBabyInfo(Collections.singletonList(lily));
    }

    @After
    public void baiduMap() {
        // Both statics go back to the Baidu map type and no geocoder, so later tests in the same
        // process don't get the Google setup.
        MapConfig.mapType = MapConfig.BAIDU_MAP;
        ReverseGeocoder.geocoder = null;
    }

    @Test
    public void mainScreenShowsBabyAndRunsPageActions() throws Exception {
        GoogleJsMainMenuFragAty screen = open(GoogleJsMainMenuFragAty.class, null);
        WebView page = (WebView) screen.findViewById(R.id.wv_main_menu);
        // The first recorded call is the load of the bundled map page.
        assertEquals("file:///android_asset/mapv3.html", RecordingWebView.CALLS.get(0));
        // the page (and its marker's buttons) ends above the screen's button row
        View row = (View) screen.findViewById(R.id.btn_location).getParent();
        // The page's measured height equals the top of the button row's parent, so the page ends
        // where the row begins.
        assertEquals(row.getTop(), page.getMeasuredHeight());
        // Only after the page reports it has loaded does the screen send the phone centre and
        // markers.
        loadPage(page);
        assertTrue(last("setPhoneLocCenter").contains("22.53"));
        final ListView babies = (ListView) screen.findViewById(R.id.menu_baby_lv);
        // Two babies come back from the server list.
        waitFor(() -> babies.getCount() == 2);
        // The first marker move comes a short delay after the list arrives, so the clock is moved
        // on first.
        idleFor(300);
        waitFor(() -> count("differentMarkerTypesMove") == 1);
        String move = last("differentMarkerTypesMove");
        // The move carries the baby's name and its location type from the server, here WIFI.
        assertTrue(move, move.contains("Lily") && move.contains("WIFI"));
        // Moving the clock 11 s brings the next periodic refresh and a second move.
        idleFor(11000);
        waitFor(() -> count("differentMarkerTypesMove") == 2);
        // The page asks the app for a localized string by its resource key.
        assertEquals("查找设备", callBridge(page, "getLanguage", "str_find_device"));
        // Argument 1 asks for a locate; with the server's default settings the command is sent and
        // confirmed by toast.
        callBridge(page, "HtmlcallJava2", 1);
        waitForToast(app.getString(R.string.send_success));
        // a list reload while refreshing keeps one refresh every 11 s; with SMS locate and no SIM, locate says so
        synchronized (server.state()) {
            stateItem("Watches", "Macid", WATCH).addProperty("IsAppSend", "1");
            stateItem("Watches", "Macid", WATCH).addProperty("SIM", "");
        }
        // Flag 2 in this broadcast makes the main screen load the baby list again.
        app.sendBroadcast(new Intent("mainBabyListAction").putExtra("flag", 2));
        waitFor(() -> ((BabyInfo) babies.getAdapter().getItem(0)).IsAppSend == 1);
        idleFor(300);
        waitFor(() -> count("differentMarkerTypesMove") == 3);
        idleFor(11000);
        // The sleep and idle let the request of any second refresh timer answer, so the exact
        // count of 4 would catch one.
        Thread.sleep(500);
        idle();
        assertEquals(4, count("differentMarkerTypesMove"));
        callBridge(page, "HtmlcallJava2", 1);
        // With app-send set and the SIM empty, locate stops before any request, so the toast is
        // read at once.
        assertEquals(app.getString(R.string.str_no_sim_number_in_the_device), toast());
        // Argument 3 opens a dialog instead of sending a request.
        callBridge(page, "HtmlcallJava2", 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(screen, R.id.btn_track);
        Intent track = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayBackGoogleJsAty.class.getName(), track.getComponent().getClassName());
        // The track screen gets the current baby's watch number as its macid extra.
        assertEquals(WATCH, track.getStringExtra("macid"));
        click(screen, R.id.menu_item_about);
        assertEquals(AboutUsFragAty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Tom has no watch: his markers are cleared and binding is offered
        for (int i = 0; i < babies.getCount(); i++) {
            if ("Tom".equals(((BabyInfo) babies.getAdapter().getItem(i)).BabyName)) {
                // The click is made with a null view, so the screen's handling relies only on the
                // position.
                babies.performItemClick(null, i, i);
            }
        }
        // One removal call clears that baby's markers from the page.
        assertEquals(1, count("removeDifferentMarkerTypes"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AddBabyFragAty.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playbackSendsTrackAndMovesPoint() throws Exception {
        // The base class's track data is moved to yesterday, so range 1 covers it.
        moveTrackToYesterday();
        PlayBackGoogleJsAty screen = open(PlayBackGoogleJsAty.class, new Intent().putExtra("macid", WATCH));
        loadPage((WebView) screen.findViewById(R.id.wv_playback));
        assertTrue(last("setPhoneLocCenter").contains("ic_area_phone_loc"));
        click(screen, R.id.base_right_text);
        // Picks the first time range in the picker the header button opened.
        pickRange(1);
        waitFor(() -> count("drawlines") == 1);
        // Counting gps_ by splitting gives the number of GPS points on the line: 6.
        assertEquals(6, last("drawlines").split("gps_").length - 1);
        String groups = last("addMarkerTypes");
        // With the LBS/WIFI box unchecked, the groups hold stop markers and no LBS ones.
        assertTrue(groups, groups.contains("stop_") && !groups.contains("lbs_"));
        // Playback starts by itself, so at least two point moves are recorded within 600 ms.
        idleFor(600);
        assertTrue(count("movePointGoogleMapFromObj") >= 2);
        click(screen, R.id.btn_play);
        int moves = count("movePointGoogleMapFromObj");
        idleFor(1000);
        // After pressing play while playing, no move is recorded for a whole second.
        assertEquals(moves, count("movePointGoogleMapFromObj"));
        ((SeekBar) screen.findViewById(R.id.seekBar_play)).setProgress(3);
        idle();
        // Seek bar position 3 sends point number 4 as the last argument of the move.
        assertTrue(last("movePointGoogleMapFromObj").endsWith(",4)"));
        assertEquals("50%", text(screen, R.id.imageButton));
        click(screen, R.id.tv_add);
        // The speed button steps the speed bar from 0 to 1.
        assertEquals(1, ((SeekBar) screen.findViewById(R.id.sb_speed)).getProgress());
        click(screen, R.id.cb_p);
        // Unchecking the stop box removes the stop group from the page.
        assertEquals("javascript:removeMarkerTypes(0,'im_stop')", last("removeMarkerTypes"));
        // the LBS/WIFI box sends the LBS and WIFI points the page has not had yet
        click(screen, R.id.cb_lbs);
        assertTrue(((CheckBox) screen.findViewById(R.id.cb_lbs)).isChecked());
        assertTrue(last("addMarkerTypes").contains("lbs_") && last("addMarkerTypes").contains("wifi_"));
        // The same boxes also send a removal call for the LBS and WIFI groups.
        assertEquals("javascript:removeMarkerTypes(1,'ic_lbs','ic_wifi')", last("removeMarkerTypes"));
        // a second range with GPS points only: its line, and empty groups in place of the first range's
        addTrackInLastHour();
        click(screen, R.id.base_right_text);
        pickRange(3);
        waitFor(() -> count("drawlines") == 2);
        assertEquals(2, last("drawlines").split("gps_").length - 1);
        // The groups are still sent, but empty, so the page drops the first range's markers.
        assertEquals("javascript:addMarkerTypes({\"ic_lbs\":{},\"ic_wifi\":{},\"im_stop\":{}})", last("addMarkerTypes"));
        // a longer range after that one played to its end starts at its first point
        idleFor(1000);
        // Clearing the recorded calls makes the first move found below belong to the new range.
        RecordingWebView.CALLS.clear();
        click(screen, R.id.base_right_text);
        pickRange(1);
        waitFor(() -> count("movePointGoogleMapFromObj") > 0);
        String first = RecordingWebView.CALLS.stream().filter(c -> c.startsWith("javascript:movePointGoogleMapFromObj(")).findFirst().get();
        // The new range starts at point 1, not where the last one stopped.
        assertTrue(first, first.endsWith(",1)"));
    }

    @Test
    public void safeAreaShowsFenceMovesCentreAndSaves() throws Exception {
        GoogleJsDefenceFragAty screen = open(GoogleJsDefenceFragAty.class, new Intent().putExtra("macid", WATCH));
        WebView page = (WebView) screen.findViewById(R.id.wv_fence);
        loadPage(page);
        final DiscreteSeekBar radius = (DiscreteSeekBar) screen.findViewById(R.id.seekBar_play);
        final ToggleButton onOff = (ToggleButton) screen.findViewById(R.id.tb_item_function_lv);
        // The screen is ready once the server fence is shown: the bar at 300, the switch on, and
        // the centre sent to the page.
        waitFor(() -> radius.getProgress() == 300 && onOff.isChecked() && last("setPhoneLocCenter") != null);
        // The page gets status 1, radius 500 and the server's centre, while the bar shows 300.
        assertTrue(last("setFence"), last("setFence").startsWith("javascript:setFence(1, 500,22.5431,114.0579"));
        // The centre icon is the baby's location icon, not the phone's.
        assertTrue(last("setPhoneLocCenter").contains("ic_area_baby_loc"));
        // The page reports a new fence centre, and the screen looks up its address with the
        // geocoder.
        callBridge(page, "returnFenceCenterLatLng", 22.55, 114.06);
        waitFor(() -> "Shennan Road".equals(text(screen, R.id.tv_addr)));
        radius.setProgress(600);
        // This click switches the fence off, so the status saved is 0.
        click(screen, R.id.tb_item_function_lv);
        click(screen, R.id.base_right_text);
        waitForToast(app.getString(R.string.setting_success));
        JsonObject fence = stateItem("Watches", "Macid", WATCH).getAsJsonObject("Fence");
        // The bar at 600 is saved as a radius of 800, the same gap as the 300 and 500 shown when
        // the screen opened.
        assertEquals(800, fence.get("defenceRad").getAsInt());
        assertEquals(0, fence.get("defenceStatus").getAsInt());
        assertEquals(22.55, fence.get("defenceLat").getAsDouble(), 1e-9);
        // The centre saved is the one the page reported, not the server's old one.
        assertEquals(114.06, fence.get("defenceLon").getAsDouble(), 1e-9);
    }

    @Test
    public void alarmLocationOpensPageAtAlarmWithAddress() throws Exception {
        Alarm alarm = new Alarm();
        alarm.Lat = "22.5431";
        alarm.Lon = "114.0579";
        // The time is kept as a string of epoch milliseconds.
        alarm.Ptime = String.valueOf(System.currentTimeMillis());
        alarm.type = R.string.sos_alarm;
        alarm.ic_img = R.drawable.icon_sos;
        // The alarm goes to the screen in the intent's extras.
        final GoogleJsAlarmLocFragAty screen = open(GoogleJsAlarmLocFragAty.class, new Intent().putExtra("alarm", alarm));
        // The alarm's coordinates go in the page URL's query, so the map opens at the alarm.
        assertEquals("file:///android_asset/mapv3.html?la=22.5431&ln=114.0579", RecordingWebView.CALLS.get(0));
        // The address comes from the shadow geocoder set up before the test.
        waitFor(() -> "Shennan Road".equals(text(screen, R.id.tv_addr)));
    }
}
