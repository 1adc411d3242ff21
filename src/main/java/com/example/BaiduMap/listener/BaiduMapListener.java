/*
 * Callback through which track playback reports its progress and its end.
 */
package com.example.BaiduMap.listener;

/**
 * Playback position of BaiduMapController: index is the number of points played; stop is true when
 * playback ended or was stopped there.
 */
public interface BaiduMapListener {
    void syncProgress(int index, boolean stop);
}
