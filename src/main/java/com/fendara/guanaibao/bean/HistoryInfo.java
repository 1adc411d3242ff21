/*
 * Holds one history point: lat and lon as ints, a Baidu LatLng, and boxed time, speed and
 * fangXiang values that stay null until set. toString prints "null" for any unset one.
 */
package com.fendara.guanaibao.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 历史信息
 */
public class HistoryInfo implements Serializable {
    public int lat;
    public int lon;
    public Long time;
    public Double speed;
    public Double fangXiang;
    public LatLng latLng;//bd

    @Override
    public String toString() {
        return "HistoryInfo [lat=" + lat + ", lon=" + lon + ", latLng="
                + latLng + ", time=" + time + ", speed=" + speed
                + ", fangXiang=" + fangXiang + "]";
    }
}
