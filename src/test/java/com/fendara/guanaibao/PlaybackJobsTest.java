/*
 * Tests the track playback and history trace screens against the seeded track. Each test opens a
 * screen for the watch, chooses a preset or custom time range through pickRange, and waits for the
 * seek bar's maximum to match the number of played points. It then checks playback progress,
 * marker visibility per point kind, and the no-data and range-limit refusals. Time is moved on
 * with idleFor between checks, so play, pause and the end of the track are observed step by step.
 */
package com.fendara.guanaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.calrolix.timepicker.view.WheelView;
import com.fendara.guanaibao.bean.BabyInfo;
import com.fendara.guanaibao.dao.BabyInfoDao;
import com.fendara.guanaibao.view.fragmentActivity.HistoryFragAty;
import com.fendara.guanaibao.view.fragmentActivity.PlayBackAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Issue 6: track playback (PlayBackAct) and the history trace (HistoryFragAty) on the Baidu map stand-in. */
public class PlaybackJobsTest extends PlaybackTestBase {

    private PlayBackAct openPlayback() {
        return open(PlayBackAct.class, new Intent().putExtra("macid", WATCH));
    }

    /** Visible markers on the playback map whose point is of this kind ("LBS", "WIFI"; null counts all). */
    private int markers(PlayBackAct screen, String kind) {
        int n = 0;
        for (Overlay overlay : ((MapView) screen.findViewById(R.id.mv_playback)).getMap().getOverlays()) {
            if (overlay instanceof Marker && overlay.isVisible()) {
                MarkerDataEntity point = (MarkerDataEntity) overlay.getExtraInfo().getSerializable("markerDataEntity");
                n += kind == null || kind.equals(point.getMotionDescription()) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void trackPlaysPausesSeeksAndTogglesPointGroups() throws Exception {
        moveTrackToYesterday();
        final PlayBackAct screen = openPlayback();
        pickRange(1); // the preset dialog opens by itself once the map is ready
        final SeekBar play = (SeekBar) screen.findViewById(R.id.seekBar_play);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getMax() == 6;
            }
        });
        // 6 GPS points play; 3 gaps of 5 min or more are stop points, shown with the moving marker
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rr_playback_ctrl).getVisibility());
        CheckBox playBox = (CheckBox) screen.findViewById(R.id.btn_play);
        assertTrue(playBox.isChecked());
        assertEquals(4, markers(screen, null));
        // After one second of play the progress must be at least 2; pausing then holds it
        // unchanged through two more seconds.
        idleFor(1000);
        assertTrue(play.getProgress() >= 2);
        playBox.performClick();
        int paused = play.getProgress();
        idleFor(2000);
        assertEquals(paused, play.getProgress());
        // Progress 3 of a maximum of 6 shows "50%" on the label; one tv_add click must leave the
        // speed bar at 1.
        play.setProgress(3);
        assertEquals("50%", ((TextView) screen.findViewById(R.id.imageButton)).getText().toString());
        click(screen, R.id.tv_add);
        assertEquals(1, ((SeekBar) screen.findViewById(R.id.sb_speed)).getProgress());
        // stop points hide; the LBS/WIFI box shows the LBS and the WIFI point, and hides them again
        click(screen, R.id.cb_p);
        // With stop points hidden only the moving marker is left.
        assertEquals(1, markers(screen, null));
        click(screen, R.id.cb_lbs);
        assertEquals(1, markers(screen, "LBS"));
        assertEquals(1, markers(screen, "WIFI"));
        click(screen, R.id.cb_lbs);
        assertEquals(0, markers(screen, "LBS") + markers(screen, "WIFI"));
        // playing on to the end unchecks play
        playBox.performClick();
        // Resuming from point 3 at the raised speed must reach the last point, 6, within three
        // seconds.
        idleFor(3000);
        assertEquals(6, play.getProgress());
        assertTrue(!playBox.isChecked());
        // a second range with GPS points only: its car, none of the first range's markers
        addTrackInLastHour();
        // base_right_text reopens the range dialog; the seek bar maximum drops to 2, and the first
        // range's markers must be gone.
        click(screen, R.id.base_right_text);
        pickRange(3);
        waitFor(() -> play.getMax() == 2);
        assertEquals(1, markers(screen, null));
    }

    @Test
    public void rangeWithoutTrackShowsNoDataAndHidesControls() throws Exception {
        PlayBackAct screen = openPlayback();
        pickRange(0);
        waitForToast(app.getString(R.string.str_no_data));
        assertEquals(View.GONE, screen.findViewById(R.id.rr_playback_ctrl).getVisibility());
    }

    @Test
    public void customRangeOverThreeDaysIsRefused() throws Exception {
        PlayBackAct screen = openPlayback();
        pickRange(4);
        // The custom-range dialog is captured here because the pickers opened next replace it as
        // the latest dialog, and its confirm button is pressed at the end.
        Dialog range = ShadowDialog.getLatestDialog();
        pickRange(0);
        // start: a year back on the year wheel; the end picker follows at once, left at now
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        WheelView year = (WheelView) start.findViewById(R.id.year);
        // A start a year back against an end left at now spans far more than three days, so
        // confirming must toast the limit and leave the controls hidden.
        year.setCurrentItem(year.getCurrentItem() - 1);
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the end picker is a new dialog and not the start picker still on top.
        assertNotEquals(start, end);
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        range.findViewById(R.id.tv_pos_dialog).performClick();
        waitForToast(app.getString(R.string.str_history_choose_time_tip));
        assertEquals(View.GONE, screen.findViewById(R.id.rr_playback_ctrl).getVisibility());
    }

    @Test
    public void historyTraceStepsAlongSeekBarWithPlayAndPause() throws Exception {
        moveTrackToYesterday();
        // A local baby record for the watch is stored through BabyInfoDao before the history
        // screen is opened.
        BabyInfo lily = new BabyInfo();
        lily.Id = "201";
        lily.BabyName = "Lily";
        lily.Macid = WATCH;
        BabyInfoDao.getInstance(app).insertAllBabyInfo(Collections.singletonList(lily));
        HistoryFragAty screen = open(HistoryFragAty.class, new Intent().putExtra("macid", WATCH));
        click(screen, R.id.base_right_text);
        pickRange(1);
        final SeekBar play = (SeekBar) screen.findViewById(R.id.seekBar_play);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getMax() == 6 && play.getProgress() == 1;
            }
        });
        assertTrue(text(screen, R.id.tv_loaction_history).length() > 0);
        // The first btn_play click holds progress at 1 through two seconds; the second advances to
        // 2 at once, then steps on to the last point, 6, within five seconds.
        click(screen, R.id.btn_play);
        idleFor(2000);
        assertEquals(1, play.getProgress());
        click(screen, R.id.btn_play);
        assertEquals(2, play.getProgress());
        idleFor(5000);
        assertEquals(6, play.getProgress());
    }
}
