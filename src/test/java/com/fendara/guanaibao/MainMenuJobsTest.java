/*
 * Exercises the main map screen: the user header, the baby list, the tracked watch's marker and
 * accuracy circle, the drawers and the command bar. Tests start the activity through a Robolectric
 * controller, wait for the watch marker and its avatar, then drive clicks, map taps and the
 * "mainBabyListAction" broadcast, changing the seeded watch under the server-state lock. Results
 * are read back from map overlays, captured intents, toasts, sent SMS parameters and the server's
 * recorded commands. Order matters: the marker must exist before the bar can be opened from it,
 * and a reload must finish before the next action reads the changed field.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.calrolix.dynamicload.internal.DynamicLoadManager;
import com.example.Command.view.act.MyActivity;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.view.fragmentActivity.AboutUsFragAty;
import com.fendara.guanaibao.view.fragmentActivity.AddBabyFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FamilyMembersFragAty;
import com.fendara.guanaibao.view.fragmentActivity.FeedbackFragAty;
import com.fendara.guanaibao.view.fragmentActivity.InfoCenterFragAty;
import com.fendara.guanaibao.view.fragmentActivity.MainMenuFragAty;
import com.fendara.guanaibao.view.fragmentActivity.NotificationBarFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SafeAreaFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SendVoiceFragAty;
import com.fendara.guanaibao.view.fragmentActivity.SettingUserFragAty;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class MainMenuJobsTest extends MapTestBase {
    /**
     * Kept so a test can pause the screen later and check that the periodic refresh stops.
     */
    private ActivityController<MainMenuFragAty> controller;
    private MainMenuFragAty screen;
    private MapView map;

    private void openMain() throws Exception {
        controller = Robolectric.buildActivity(MainMenuFragAty.class).setup();
        screen = controller.get();
        map = (MapView) screen.findViewById(R.id.bmapView);
        waitFor(() -> babyMarker() != null);
        // the avatar replaces the placeholder icon (24 px)
        waitFor(() -> babyMarker().getIcon().getBitmap().getWidth() != 24);
    }

    /**
     * Finds the watch marker by exact equality on its seeded latitude, so any shift of that point
     * makes this return null; null also means the map has no watch marker, as after unbinding or
     * picking an unbound baby.
     */
    private Marker babyMarker() {
        for (Marker marker : markers(map)) {
            if (entity(marker).getLat() == 22.5431) {
                return marker;
            }
        }
        return null;
    }

    private ListView babies() {
        return (ListView) screen.findViewById(R.id.menu_baby_lv);
    }

    /** Changes the seeded watch and lets the screen reload the baby list (the bind broadcast). */
    private void reload(String field, Object value) throws Exception {
        // The value is written as a string whatever its type, so reload("IsAppSend", 1) stores
        // "1"; the wait compares the first baby's matching field in string form, SIM directly and
        // the others through String.valueOf.
        synchronized (server.state()) {
            watch(WATCH).addProperty(field, String.valueOf(value));
        }
        app.sendBroadcast(new Intent("mainBabyListAction").putExtra("flag", 2));
        final String expected = String.valueOf(value);
        waitFor(() -> {
            BabyInfo baby = (BabyInfo) babies().getAdapter().getItem(0);
            return expected.equals(field.equals("SIM") ? baby.SIM : String.valueOf(field.equals("IsAppSend") ? baby.IsAppSend : baby.SupportSOS));
        });
    }

    /** Taps the marker at the map's centre (the newest fix), then the bar's button with this label at its centre on screen. */
    private void action(String label) {
        // The tap lands 8 px above the centre, on the marker drawn for the centred fix, which
        // opens the bar whose buttons are found inside the map view.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 8);
        ArrayList<View> found = new ArrayList<>();
        map.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // When several views carry the label the last one found is tapped; the tap goes to the
        // decor view at window coordinates, so the touch travels the whole view tree.
        View button = found.get(found.size() - 1);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        tap(screen.getWindow().getDecorView(), at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
    }

    private void settleDrawers() {
        // Drawer animations advance as time passes and the views are drawn, so 60 rounds of 20 ms
        // idling plus a full draw, 1.2 s in all, let an open or close finish before isDrawerOpen
        // is asserted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void openShowsUserBabiesAndLatestFixesThenRefreshesWhileShown() throws Exception {
        openMain();
        assertEquals("Anna", text(screen, R.id.tv_name));
        assertEquals("Lily", text(screen, R.id.base_center_text));
        assertEquals(2, babies().getAdapter().getCount());
        assertEquals("Lily\n" + app.getString(R.string.str_electricity) + "85%", entity(babyMarker()).getUser_name());
        // The first circle is the accuracy ring of the watch's fix, radius 30 here; three markers
        // are expected on the map after loading.
        Circle circle = overlay(map, Circle.class, 0);
        assertEquals(30, circle.getRadius());
        assertEquals(22.5433, circle.getCenter().latitude, 1e-9);
        assertEquals(3, markers(map).size());

        // Battery 103.7 is set while the screen is resumed; 11 s of looper time should let the
        // periodic refresh fetch it, after which the label ends in "3.70V".
        synchronized (server.state()) {
            watch(WATCH).addProperty("Battery", "103.7");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> entity(babyMarker()).getUser_name().endsWith("3.70V"));

        // Once paused, a change to 90 must not reach the label even after 30 s of looper time and
        // half a second of real time for background work.
        controller.pause();
        synchronized (server.state()) {
            watch(WATCH).addProperty("Battery", "90");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        idle();
        assertTrue(entity(babyMarker()).getUser_name().endsWith("3.70V"));
    }

    @Test
    public void headPictureArrivingAfterUnbindLeavesTheMapAlone() throws Exception {
        // The image loader is emptied and paused so the avatar cannot arrive before the unbind
        // broadcast; resuming it lets the late image come in, and the marker must stay absent
        // rather than be added back with the picture.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();
        controller = Robolectric.buildActivity(MainMenuFragAty.class).setup();
        screen = controller.get();
        map = (MapView) screen.findViewById(R.id.bmapView);
        waitFor(() -> babyMarker() != null);
        app.sendBroadcast(new Intent("mainBabyListAction").putExtra("flag", 2).putExtra("isUnbundling", true));
        idle();
        ImageLoader.getInstance().resume();
        Thread.sleep(500);
        idle();
        assertNull(babyMarker());
    }

    @Test
    public void newerLbsFixGetsA200MetreCircle() throws Exception {
        synchronized (server.state()) {
            // Setting the WIFI fix's time to 0 makes the LBS fix the newer one, so the circle
            // takes the LBS radius of 200 and its centre, unlike the 30 m circle of the first
            // test.
            watch(WATCH).getAsJsonObject("WIFI").addProperty("Time", 0);
        }
        openMain();
        assertEquals(200, overlay(map, Circle.class, 0).getRadius());
        assertEquals(22.544, overlay(map, Circle.class, 0).getCenter().latitude, 1e-9);
    }

    @Test
    public void pickingAnUnboundBabyClearsMarkersAndOffersBinding() throws Exception {
        openMain();
        // Row 1 is the second baby, which has no watch bound: the watch marker goes, the title
        // changes and a dialog offers binding, whose positive button should start AddBabyFragAty
        // carrying the baby with Id 202; picking row 0 again brings the marker back.
        babies().performItemClick(null, 1, 1);
        idle();
        assertNull(babyMarker());
        assertEquals("Tom", text(screen, R.id.base_center_text));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = next();
        assertEquals(AddBabyFragAty.class.getName(), next.getComponent().getClassName());
        assertEquals("202", ((BabyInfo) next.getSerializableExtra("babyInfo")).Id);

        babies().performItemClick(null, 0, 0);
        waitFor(() -> babyMarker() != null);
    }

    @Test
    public void drawerItemsAndTitleOpenTheirScreensAndDrawers() throws Exception {
        openMain();
        DrawerLayout drawers = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        View left = screen.findViewById(R.id.left_drawer), right = screen.findViewById(R.id.right_drawer);
        // base_back toggles the left drawer and base_right_riv opens the right one; each click is
        // followed by settleDrawers because the drawer state changes only once its animation ends.
        screen.findViewById(R.id.base_back).performClick();
        settleDrawers();
        assertTrue(drawers.isDrawerOpen(left));
        screen.findViewById(R.id.base_back).performClick();
        settleDrawers();
        assertFalse(drawers.isDrawerOpen(left));
        screen.findViewById(R.id.base_right_riv).performClick();
        settleDrawers();
        assertTrue(drawers.isDrawerOpen(right));

        // items and screens are parallel arrays: clicking items[i] must start screens[i], and only
        // the first two, the information centre and the safe area, carry the watch's macid extra.
        int[] items = {R.id.menu_item_quests, R.id.menu_item_opensoft, R.id.menu_item_blog, R.id.menu_item_gitapp,
                R.id.menu_item_rss, R.id.menu_item_about, R.id.tl_header, R.id.menu_item_send_cmd};
        Class<?>[] screens = {InfoCenterFragAty.class, SafeAreaFragAty.class, FamilyMembersFragAty.class,
                NotificationBarFragAty.class, FeedbackFragAty.class, AboutUsFragAty.class, SettingUserFragAty.class, MyActivity.class};
        for (int i = 0; i < items.length; i++) {
            screen.findViewById(items[i]).performClick();
            Intent next = next();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i < 2) {
                assertEquals(WATCH, next.getStringExtra("macid"));
            }
        }
        // After the clicks, DynamicLoadManager's static userInfo is expected to hold the current
        // watch and baby name.
        assertEquals(WATCH, DynamicLoadManager.userInfo.macid);
        assertEquals("Lily", DynamicLoadManager.userInfo.babyName);
    }

    @Test
    public void myPositionMarksThePhonesFix() throws Exception {
        openMain();
        // Moves the phone's fix away from the base class default, so the my-position marker, found
        // by its name prefix, is told apart by its latitude and the map must recentre on it.
        phoneAt(22.6, 114.1);
        screen.findViewById(R.id.btn_location).performClick();
        idle();
        Marker mine = marker(map, app.getString(R.string.str_my_position));
        assertEquals(22.6, mine.getPosition().latitude, 1e-9);
        assertEquals(114.1, map.getMap().getCenter().longitude, 1e-9);
    }

    @Test
    public void findDeviceRingsTheWatch() throws Exception {
        openMain();
        action(app.getString(R.string.str_find_device));
        waitForToast(R.string.com_success);
        // Exactly one SetRingDown command must be recorded on the server for the watch.
        assertEquals(1, commands("SetRingDown"));
    }

    @Test
    public void locateNowCommandsOrTextsTheWatch() throws Exception {
        openMain();
        // Immediate positioning has three paths chosen by the baby's fields: by default a
        // SendLocationCmd on the server, with IsAppSend 1 an SMS of DW# to the watch SIM, and with
        // an empty SIM only a toast.
        action(app.getString(R.string.str_immediate_positioning));
        waitForToast(R.string.send_success);
        assertEquals(1, commands("SendLocationCmd"));

        reload("IsAppSend", 1);
        action(app.getString(R.string.str_immediate_positioning));
        assertEquals("13900000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("DW#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        reload("SIM", "");
        action(app.getString(R.string.str_immediate_positioning));
        assertEquals(app.getString(R.string.str_no_sim_number_in_the_device), toast());
    }

    /**
     * Picks a row of the SOS choice dialog, then confirms the alert that follows it.
     */
    private void sosItem(int item) {
        Dialog list = ShadowDialog.getLatestDialog();
        ((ListView) list.findViewById(R.id.listView_select_time_histoty)).performItemClick(null, item, item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void sosTextsTheSosMessageOrCancelsOnTheServer() throws Exception {
        // Row 0 texts SOS# to the watch; row 1 cancels on the server, recorded once as
        // CancelSOSWarnByMacid.
        openMain();
        action("SOS");
        sosItem(0);
        assertEquals("SOS#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        action("SOS");
        sosItem(1);
        waitForToast(R.string.str_canceled);
        assertEquals(1, commands("CancelSOSWarnByMacid"));

        // Without a SIM the test only clicks the row and expects a toast, so sosItem is not used;
        // with SupportSOS 0 the toast comes straight from the bar button.
        reload("SIM", "");
        action("SOS");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_select_time_histoty)).performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.str_no_sim_number_in_the_device), toast());

        reload("SupportSOS", 0);
        action("SOS");
        assertEquals(app.getString(R.string.str_the_device_does_not_support_sos_sms_issued), toast());
    }

    @Test
    public void callOpensTheDialerWithTheWatchSim() throws Exception {
        openMain();
        // The call button opens a dialog whose own btn_call should start ACTION_DIAL to a tel: URI
        // of the watch SIM; with an empty SIM it asks for the number instead, and for the unbound
        // second baby it asks to bind.
        screen.findViewById(R.id.btn_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_call).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        reload("SIM", "");
        screen.findViewById(R.id.btn_call).performClick();
        assertEquals(app.getString(R.string.add_the_device_s_phone_number), toast());
        babies().performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_call).performClick();
        assertEquals(app.getString(R.string.please_bundling_device), toast());
    }

    @Test
    public void voiceOpensTheChatForThisWatch() throws Exception {
        openMain();
        action(app.getString(R.string.str_speech));
        Intent next = next();
        assertEquals(SendVoiceFragAty.class.getName(), next.getComponent().getClassName());
        assertEquals(WATCH, next.getStringExtra("macid"));
    }

    @Test
    public void unbindBroadcastStopsTrackingAndBindBroadcastReloads() throws Exception {
        openMain();
        // Unbinding removes the marker at once, and 30 s of looper time plus a short real wait
        // show that no refresh puts it back; a reload with a new SIM rebinds, restoring the list
        // and the marker.
        app.sendBroadcast(new Intent("mainBabyListAction").putExtra("flag", 2).putExtra("isUnbundling", true));
        idle();
        assertNull(babyMarker());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        idle();
        assertNull(babyMarker());

        reload("SIM", "13900000009");
        assertNotNull(babies().getAdapter().getItem(0));
        waitFor(() -> babyMarker() != null);
    }
}
