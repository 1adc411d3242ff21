/*
 * Describes one map point as a serialisable value object, with plain getters and setters over its
 * fields and a deepCopy helper. Numbers that are never set stay 0 and strings stay null, so a
 * point built without setLat and setLng sits at 0.0, 0.0. Every field, including the
 * ExpansionMarkerData, is serialisable, so deepCopy can copy a whole point.
 */
package com.calrolix.ffb.basemapdesn.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One point on a map: position, label and state. Its field names are the JSON keys the map page reads.
 */
public class MarkerDataEntity implements Serializable {
    /**
     * Fields that have only a setter here (myLoc, expire, enable, motionState, hangxiang,
     * server_time, statenumber and the strings from status down) are never read by this class;
     * they are carried along whenever the whole object is serialised, as deepCopy does.
     */
    private String user_name;
    private double lat;
    private double lng;
    private String motionDescription;
    private boolean more;
    private long sys_time;
    private boolean myLoc;
    private long heart_time;
    private boolean showHeartTime;
    private String sim_id;
    private boolean expire;
    private boolean enable;
    /**
     * Held by reference: the setter and getter share the same object, so changing its treeMap
     * changes this point's buttons. deepCopy is the way to get a separate copy.
     */
    private ExpansionMarkerData expansionMarkerData;
    private String motionState;
    private float hangxiang;
    private long datetime;
    private long server_time;
    private String setSignalType;
    private String statenumber;
    private String status;
    private String addr;
    private String electric;
    private String expire_date;
    private String group_id;
    private String iconType;
    private String left;
    private String product_type;
    private String sale_type;
    private String user_id;
    private String su;
    private String statusStr;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getMotionDescription() {
        return motionDescription;
    }

    public void setMotionDescription(String motionDescription) {
        this.motionDescription = motionDescription;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public long getSys_time() {
        return sys_time;
    }

    public void setSys_time(long sys_time) {
        this.sys_time = sys_time;
    }

    public void setMyLoc(boolean myLoc) {
        this.myLoc = myLoc;
    }

    public long getHeart_time() {
        return heart_time;
    }

    public void setHeart_time(long heart_time) {
        this.heart_time = heart_time;
    }

    public boolean isShowHeartTime() {
        return showHeartTime;
    }

    public void setShowHeartTime(boolean showHeartTime) {
        this.showHeartTime = showHeartTime;
    }

    public String getSim_id() {
        return sim_id;
    }

    public void setSim_id(String sim_id) {
        this.sim_id = sim_id;
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public ExpansionMarkerData getExpansionMarkerData() {
        return expansionMarkerData;
    }

    public void setExpansionMarkerData(ExpansionMarkerData expansionMarkerData) {
        this.expansionMarkerData = expansionMarkerData;
    }

    public void setMotionState(String motionState) {
        this.motionState = motionState;
    }

    public void setHangxiang(float hangxiang) {
        this.hangxiang = hangxiang;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public String getSetSignalType() {
        return setSignalType;
    }

    public void setSetSignalType(String setSignalType) {
        this.setSignalType = setSignalType;
    }

    public void setStatenumber(String statenumber) {
        this.statenumber = statenumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setElectric(String electric) {
        this.electric = electric;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setSale_type(String sale_type) {
        this.sale_type = sale_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setSu(String su) {
        this.su = su;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    /** An independent copy of the given object (through serialisation). */
    public Object deepCopy(Object object) {
        // Writes the argument, not this point, into memory and reads it straight back, so the
        // result shares no objects with it. For example, calling setLat(1.0) on a copied point
        // leaves the original's latitude as it was. The caller casts the returned Object.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream, so the byte array is complete before it is read
            // back.
            out.close();
            // readObject rebuilds the whole object graph; a non-serialisable object anywhere in it
            // has already made writeObject fail.
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Every failure, such as NotSerializableException, is rethrown unchecked, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }
}
