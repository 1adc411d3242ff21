/*
 * Drives the alarm-list screen for the seeded watch through paging, pull-to-refresh, the empty
 * case and the detail screen. Each test opens the screen and waits until the list's wrapped
 * adapter holds the expected row count, since loading is asynchronous. It then fakes scroll-end
 * events through the list's own scroll listener, sends a raw touch drag, or clicks a row and opens
 * the detail screen from the captured intent. Server data is changed only while holding the server
 * state's lock, and before opening when the first fetch must see the change.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.baidu.mapapi.map.MapView;
import com.calrolix.ffb.basemapdesn.geocoder.reverse.ReverseGeocoder;
import com.fendara.guanaibao.bean.Alarm;
import com.fendara.guanaibao.view.PullToRefreshListView;
import com.fendara.guanaibao.view.fragmentActivity.AlarmTypeFragAty;
import com.fendara.guanaibao.view.fragmentActivity.InfoCenterFragAty;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

public class InfoCenterJobsTest extends MapTestBase {
    private InfoCenterFragAty screen;
    private PullToRefreshListView list;

    /**
     * The list adds a pull header and a footer, so its adapter is a HeaderViewListAdapter;
     * unwrapping it gives counts and items of alarms only, so index 0 is the first alarm and not
     * the header.
     */
    private ListAdapter alarms() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Fails through waitFor unless the first load settles on exactly this many rows; reading the
     * adapter before that could see an empty or partial list.
     */
    private void openCentre(final int rows) throws Exception {
        screen = open(InfoCenterFragAty.class, new Intent().putExtra("macid", WATCH));
        list = (PullToRefreshListView) screen.findViewById(R.id.lv_monitoring);
        waitFor(() -> alarms().getCount() == rows);
    }

    /** Lays the list out with every row shown and reports the end of a scroll, as the screen's listener gets it. */
    private void scrollToEnd() throws Exception {
        // A real measure and layout pass gives the list child views, so the listener's
        // visible-range checks can see the last row; the tall height keeps every row of these
        // pages on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 5000);
        // The screen's listener is read from AbsListView's private field by reflection, and
        // calling it with SCROLL_STATE_IDLE reports a finished scroll without simulating a fling.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void alarmsShowNewestFirstAndPageToTheEnd() throws Exception {
        openCentre(10);
        Alarm first = (Alarm) alarms().getItem(0);
        assertEquals("601", first.Id);
        assertEquals(R.string.sos_alarm, first.type);
        assertTrue(first.content.startsWith("[Lily]"));
        assertEquals(R.string.leave_alarm, ((Alarm) alarms().getItem(1)).type);
        assertEquals(R.string.arrive_remind, ((Alarm) alarms().getItem(2)).type);
        assertEquals(R.string.ty_didian, ((Alarm) alarms().getItem(3)).type);
        assertEquals(app.getString(R.string.load_more), text(screen, R.id.listview_foot_more));

        // Ten rows fill the first page while the footer offers more; the scroll fetches the
        // remaining two, 12 in all, and the test expects a page shorter than ten to switch the
        // footer to the full message.
        scrollToEnd();
        waitFor(() -> alarms().getCount() == 12);
        assertEquals("612", ((Alarm) alarms().getItem(11)).Id);
        assertEquals(app.getString(R.string.load_full), text(screen, R.id.listview_foot_more));
    }

    @Test
    public void aFullOlderPageIsFetchedOnceAndOffersMore() throws Exception {
        // Ten copies of the oldest alarm, each a further minute older (Ptime minus i times 60000
        // ms) with Ids 613 to 622, make 22 alarms in all: two full pages of ten and a last page of
        // two.
        synchronized (server.state()) {
            JsonArray all = watch(WATCH).getAsJsonArray("Alarms");
            JsonObject last = all.get(all.size() - 1).getAsJsonObject();
            for (int i = 1; i <= 10; i++) {
                JsonObject alarm = last.deepCopy();
                alarm.addProperty("Id", String.valueOf(612 + i));
                alarm.addProperty("Ptime", last.get("Ptime").getAsLong() - i * 60000L);
                all.add(alarm);
            }
        }
        openCentre(10);
        // Two scroll-ends in a row check that a page is requested once; the half-second idle loop
        // below gives a duplicate fetch time to land, and it would push the count past 20.
        scrollToEnd();
        scrollToEnd();
        waitFor(() -> alarms().getCount() >= 20);
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        // The second page was full, so the footer offers more again with its spinner hidden; only
        // the third scroll reaches the two-row tail, 22 in all.
        assertEquals(20, alarms().getCount());
        assertEquals(app.getString(R.string.load_more), text(screen, R.id.listview_foot_more));
        assertEquals(View.GONE, screen.findViewById(R.id.listview_foot_progress).getVisibility());
        scrollToEnd();
        waitFor(() -> alarms().getCount() == 22);
        assertEquals(app.getString(R.string.load_full), text(screen, R.id.listview_foot_more));
    }

    @Test
    public void pullingDownReloadsTheNewestAlarms() throws Exception {
        openCentre(10);
        // The copy gets Id 699 and a time one second ago, and is added after the first load, so
        // only a reload can show it; it goes at the end of the array, yet the test expects it at
        // row 0, newest first.
        synchronized (server.state()) {
            JsonObject alarm = watch(WATCH).getAsJsonArray("Alarms").get(0).getAsJsonObject().deepCopy();
            alarm.addProperty("Id", "699");
            alarm.addProperty("Ptime", System.currentTimeMillis() - 1000);
            watch(WATCH).getAsJsonArray("Alarms").add(alarm);
        }
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 200, 400 and 600, then up at 600, 20 ms apart at x 100; the test
        // relies on this drag releasing the pull header into a refresh.
        float[] ys = {10, 200, 400, 600, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        waitFor(() -> "699".equals(((Alarm) alarms().getItem(0)).Id));
    }

    @Test
    public void noAlarmsShowsItsMessage() throws Exception {
        // An empty Alarms array makes the first load return nothing; the row count is already zero
        // before the footer text changes, hence the extra wait for the empty message.
        synchronized (server.state()) {
            watch(WATCH).add("Alarms", new JsonArray());
        }
        openCentre(0);
        waitFor(() -> app.getString(R.string.load_empty).equals(text(screen, R.id.listview_foot_more)));
    }

    @Test
    public void tappingAnAlarmShowsItsTypeTimePointAndAddress() throws Exception {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "深圳市南山区");
        // The shadow of this framework Geocoder returns the single address for any lookup, so the
        // detail screen's address line is known in advance.
        ReverseGeocoder.geocoder = new Geocoder(app);
        shadowOf(ReverseGeocoder.geocoder).setFromLocation(Collections.singletonList(address));
        openCentre(10);
        // Position 2 counts the pull header, so it is alarm row 1, the leave alarm of the first
        // test; the click should start the detail screen, whose intent is then opened directly.
        list.performItemClick(null, 2, 1);
        Intent next = next();
        assertEquals(AlarmTypeFragAty.class.getName(), next.getComponent().getClassName());
        final AlarmTypeFragAty detail = open(AlarmTypeFragAty.class, next);
        assertEquals(app.getString(R.string.leave_alarm), text(detail, R.id.base_center_text));
        assertEquals("[Lily]" + app.getString(R.string.baby_has_left_school), text(detail, R.id.tv_content));
        assertTrue(text(detail, R.id.tv_time).length() > 0);
        MapView map = (MapView) detail.findViewById(R.id.alarm_mapView);
        // Marker and map centre must match the alarm's seeded point within 1e-9; the address
        // appears only after the reverse lookup, hence the wait.
        assertEquals(22.5401, markers(map).get(0).getPosition().latitude, 1e-9);
        assertEquals(114.0501, map.getMap().getCenter().longitude, 1e-9);
        waitFor(() -> "深圳市南山区".equals(text(detail, R.id.tv_addr)));
    }
}
