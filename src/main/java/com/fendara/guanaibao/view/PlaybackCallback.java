/*
 * Interface a playback screen implements to receive a loaded track's points and per-source
 * markers, or the failure. Because calls may arrive off the main thread, an implementation has to
 * post its view updates to the main thread.
 */
package com.fendara.guanaibao.view;

import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;

import java.util.List;
import java.util.TreeMap;

/**
 * What TrackTimeSelector hands a playback screen after a track load. The calls may come from a
 * worker thread.
 */
public interface PlaybackCallback {

    /** The GPS points in time order: the track to play. */
    void showGpsPoints(List<MarkerDataEntity> points);

    /** Marker maps in the order stop points, LBS, GPS, WIFI. */
    void showMarkerMaps(TreeMap... maps);

    /** Point lists in the order stop points, LBS, WIFI. */
    void showLocatedPoints(List... lists);

    void onLoadFailed();
}
