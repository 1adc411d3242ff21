/*
 * Maps a vehicle record to the map library's marker entity by copying its fields one by one, so a
 * marker can be drawn from the vehicle's data.
 */
package com.fendara.guanaibao.util;

import com.calrolix.ffb.basemapdesn.entity.MarkerDataEntity;
import com.fendara.guanaibao.bean.CarInfo;

public class CarMarkerConverter {

    /**
     * Returns a fresh entity on each call, and carInfo must not be null. Field names differ
     * between the two classes (getExpireDate to setExpire_date, getGroupId to setGroup_id and so
     * on), so a field added to one class needs its pair wired here by hand.
     */
    public static MarkerDataEntity toMarkerData(CarInfo carInfo) {
        MarkerDataEntity marker = new MarkerDataEntity();
        marker.setMotionDescription(carInfo.getMotionDescription());
        marker.setStatenumber(carInfo.getStatenumber());
        marker.setStatus(carInfo.getStatus());
        marker.setAddr(carInfo.getAddr());
        marker.setDatetime(carInfo.getDatetime());
        marker.setElectric(carInfo.getElectric());
        marker.setExpire_date(carInfo.getExpireDate());
        marker.setExpire(carInfo.isExpire());
        marker.setEnable(carInfo.isEnable());
        marker.setGroup_id(carInfo.getGroupId());
        marker.setServer_time(carInfo.getServerTime());
        marker.setHangxiang(carInfo.getHangxiang());
        marker.setHeart_time(carInfo.getHeartTime());
        marker.setIconType(carInfo.getIconType());
        marker.setLat(carInfo.getLat());
        marker.setLng(carInfo.getLng());
        marker.setLeft(carInfo.getLeft());
        // Motion state is the one field that gets converted, turned into its string form by
        // String.valueOf.
        marker.setMotionState(String.valueOf(carInfo.getMotionState()));
        marker.setProduct_type(carInfo.getProductType());
        marker.setSale_type(carInfo.getSaleType());
        marker.setSetSignalType(carInfo.getSetSignalType());
        marker.setUser_name(carInfo.getUserName());
        marker.setUser_id(carInfo.getUserId());
        marker.setSu(carInfo.getSu());
        marker.setSys_time(carInfo.getSysTime());
        marker.setStatusStr(carInfo.getStatusStr());
        marker.setSim_id(carInfo.getSimId());
        marker.setMore(carInfo.isMore());
        return marker;
    }
}
