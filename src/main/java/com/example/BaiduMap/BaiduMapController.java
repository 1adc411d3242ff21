/*
 * Plays a track on a Baidu map and manages marker groups. drawTrack loads the points and places
 * the moving marker. setPlaying and seekTo then let the main-thread handler advance index one
 * point per tick through step, which moves the marker, optionally recentres the map and reports
 * progress to the BaiduMapListener. The lifecycle calls only cancel or repost the pending tick and
 * leave index and playing alone, so playback resumes where it stopped. Marker groups are kept
 * separately in groups, keyed by icon resource.
 */
package com.example.BaiduMap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.example.BaiduMap.listener.BaiduMapListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Track playback on a map: the track line and a marker stepping along it, one point per tick with a
 * delay set by the speed, play/pause and seek; and marker groups keyed by their icon, shown and hidden.
 */
public class BaiduMapController extends BaseBaiduMaps {
    /**
     * Bound to the main looper, so every tick and every marker move it makes runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * There is a single shared Runnable, so removeCallbacks(step) cancels any pending tick before
     * a new one is posted, and two tick chains never run at once.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };
    private MapReadyListener readyListener;
    private boolean tracking;
    private List<MarkerDataEntity> points = new ArrayList<>();
    private Polyline trackLine;
    private Marker movingMarker;
    private BaiduMapListener listener;
    /** Number of points played: the next point to show. */
    private int index;
    private boolean playing;
    /**
     * Set from the speed bar as progress + 1; a higher level means a shorter wait between points.
     */
    private int speedLevel = 1;
    /**
     * Maps an icon resource id to that group's markers, keyed by their string keys.
     */
    private final HashMap<Integer, HashMap<String, Marker>> groups = new HashMap<>();

    public void setContext(Context context) {
        this.context = context;
    }

    /** With tracking the map follows the moving marker. The ready listener is called once set up. */
    public void initMap(TextureMapView view, float zoom, boolean tracking) {
        bindMap(view, zoom);
        this.tracking = tracking;
        // Posting defers the ready callback to a later pass of the main loop, so a listener set
        // right after initMap still receives it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (readyListener != null) {
                    readyListener.onMapReady();
                }
            }
        });
    }

    public void setMapMode(int mode) {
        baiduMap.setMapType(mode);
    }

    public void setOnMapReadyListener(MapReadyListener listener) {
        readyListener = listener;
    }

    public void setTrackingEnabled(boolean tracking) {
        this.tracking = tracking;
    }

    /** Stops playback and removes everything from the map. */
    public void clear() {
        handler.removeCallbacks(step);
        playing = false;
        // The whole map is cleared in one call, so the track, marker and group references are only
        // dropped here rather than removed one by one.
        baiduMap.clear();
        points = new ArrayList<>();
        trackLine = null;
        movingMarker = null;
        groups.clear();
        index = 0;
    }

    /** Draws the track line and puts the moving marker on its first point; playback starts paused there. */
    public void drawTrack(List<MarkerDataEntity> list, int iconRes, BaiduMapListener listener) {
        // Cancels the pending tick first, so a running playback cannot move a marker that is about
        // to be replaced.
        handler.removeCallbacks(step);
        playing = false;
        if (trackLine != null) {
            trackLine.remove();
        }
        if (movingMarker != null) {
            movingMarker.remove();
            movingMarker = null;
        }
        this.listener = listener;
        // A copy, so later changes to the caller's list do not shift playback.
        points = new ArrayList<>(list);
        index = 0;
        List<LatLng> line = new ArrayList<>();
        for (MarkerDataEntity point : points) {
            line.add(new LatLng(point.getLat(), point.getLng()));
        }
        // The line is drawn even for an empty list, but then no moving marker is made; setPlaying
        // and seekTo return early on empty points, which keeps step and show away from the missing
        // marker.
        trackLine = baiduMap.addOverlay(new Polyline(line));
        if (!points.isEmpty()) {
            movingMarker = addMarker(points.get(0), true, iconRes);
        }
    }

    /** Plays from the current point (from the start when at the end), or pauses. */
    public void setPlaying(boolean playing) {
        handler.removeCallbacks(step);
        if (points.isEmpty()) {
            return;
        }
        this.playing = playing;
        if (playing) {
            // After the last point, index equals the point count, so playing again restarts from
            // the first point.
            if (index >= points.size()) {
                index = 0;
            }
            handler.post(step);
        }
    }

    /** Speed bar progress: each step waits (10 - (progress + 1)) * 50 ms. */
    public void setSpeed(int progress) {
        speedLevel = progress + 1;
    }

    /** Goes to the point index; paused shows it and stops there. The end stops playback. */
    public void seekTo(int index, boolean paused) {
        if (points.isEmpty()) {
            return;
        }
        // points.size() is allowed as the end position; with 10 points, seekTo(15) gives 10.
        this.index = Math.max(0, Math.min(index, points.size()));
        if (paused) {
            handler.removeCallbacks(step);
            playing = false;
            // At the end position, the last real point is shown, because index itself lies past
            // the list.
            show(Math.min(this.index, points.size() - 1));
        }
        // Reached for paused and playing seeks alike: at the end, playback stops and the listener
        // is told it finished. A playing seek short of the end lets the pending tick show the new
        // index next.
        if (this.index == points.size()) {
            handler.removeCallbacks(step);
            playing = false;
            listener.syncProgress(this.index, true);
        }
    }

    private void step() {
        // A tick that outlived a pause, or that runs past the end, does nothing.
        if (!playing || index >= points.size()) {
            return;
        }
        show(index);
        // index counts the points shown, so after showing point 0 it is 1, and that is the value
        // syncProgress reports.
        index++;
        if (index >= points.size()) {
            playing = false;
            listener.syncProgress(index, true);
        } else {
            listener.syncProgress(index, false);
            if (playing) {
                // The wait is (10 - speedLevel) * 50 ms: progress 0 waits 450 ms and progress 4
                // waits 250 ms, while levels of 10 and above clamp to no wait.
                handler.postDelayed(step, Math.max(0, (10 - speedLevel) * 50));
            }
        }
    }

    private void show(int i) {
        MarkerDataEntity point = points.get(i);
        Bundle bundle = new Bundle();
        bundle.putSerializable("markerDataEntity", point);
        // Refreshing the bundle keeps the marker's extra info matched to the point it now stands
        // on.
        movingMarker.setExtraInfo(bundle);
        movingMarker.setPosition(new LatLng(point.getLat(), point.getLng()));
        if (tracking) {
            baiduMap.setCenter(movingMarker.getPosition());
        }
    }

    /**
     * Puts each group's points on the map with the group's key as icon, replacing that group's markers.
     * With moveTo the map centres on the index-th point of the first group.
     */
    public void showMarkerGroups(TreeMap<Integer, TreeMap<String, MarkerDataEntity>> markerGroups, int index,
                                 boolean moveTo) {
        for (Map.Entry<Integer, TreeMap<String, MarkerDataEntity>> group : markerGroups.entrySet()) {
            // A group that is present again has its old markers removed before the new ones are
            // added; groups left out of markerGroups keep their markers.
            HashMap<String, Marker> old = groups.get(group.getKey());
            if (old != null) {
                for (Marker marker : old.values()) {
                    marker.remove();
                }
            }
            HashMap<String, Marker> markers = new HashMap<>();
            for (Map.Entry<String, MarkerDataEntity> point : group.getValue().entrySet()) {
                // The group key doubles as the icon resource passed to addMarker.
                markers.put(point.getKey(), addMarker(point.getValue(), false, group.getKey()));
            }
            groups.put(group.getKey(), markers);
        }
        if (moveTo && !markerGroups.isEmpty()) {
            // A TreeMap orders its entries by ascending key, so the first group has the lowest
            // icon id, and index counts its points in string-key order.
            List<MarkerDataEntity> first = new ArrayList<>(markerGroups.firstEntry().getValue().values());
            // An index past the group's size leaves the map where it is.
            if (index < first.size()) {
                baiduMap.setCenter(new LatLng(first.get(index).getLat(), first.get(index).getLng()));
            }
        }
    }

    public void setMarkersVisible(int drawableId, boolean visible) {
        HashMap<String, Marker> markers = groups.get(drawableId);
        if (markers != null) {
            for (Marker marker : markers.values()) {
                marker.setVisible(visible);
            }
        }
    }

    public void setMarkerGroupsVisible(boolean visible, int[] drawableIds) {
        for (int drawableId : drawableIds) {
            setMarkersVisible(drawableId, visible);
        }
    }

    /** The markers of these groups by their keys (empty when the groups are absent or empty). */
    public void queryMarkers(MarkerQueryListener queryListener, int[] drawableIds) {
        HashMap<String, Marker> markers = new HashMap<>();
        for (int drawableId : drawableIds) {
            if (groups.get(drawableId) != null) {
                // Everything goes into one map, so a group listed later overwrites an earlier
                // group's marker that has the same string key.
                markers.putAll(groups.get(drawableId));
            }
        }
        queryListener.onMarkersQueried(markers);
    }

    public void onPause() {
        // Only the pending tick is cancelled; playing stays set so that onResume can restart it.
        handler.removeCallbacks(step);
    }

    public void onResume() {
        handler.removeCallbacks(step);
        // Reposting shows the current index right away, continuing from where the pause stopped
        // it.
        if (playing) {
            handler.post(step);
        }
    }

    public void onDestroy() {
        handler.removeCallbacks(step);
        playing = false;
    }
}
