/*
 * Carries a record of coordinates, timestamps, status strings and display flags as a Parcelable,
 * so it can be passed between Android components. Values enter through the setters or the Parcel
 * constructor and leave through the getters, writeToParcel and toString. A Parcel holds no field
 * names, so writeToParcel and the Parcel constructor must visit the same fields in the same order
 * with matching types. The CREATOR field ties that constructor to the framework. Several fields
 * have no getter or setter here and travel only through the parcel and toString.
 */
package com.fendara.guanaibao.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrolix.ffb.desnnetlib.entity.BaseEntity;

/**
 * 车辆信息
 */

public class CarInfo extends BaseEntity implements Parcelable {
    private long sysTime;
    /**
     * Text fields start as "" but can become null after unparcelling, because readString returns
     * null whenever null was written.
     */
    private String userName = "";
    private double lat;
    private double lng;
    private long datetime;
    private long heartTime;
    private String su = "";
    private String statusStr = "";
    private String status = "";
    private float hangxiang;
    private String simId = "";
    private String userId = "";
    private String saleType = "";
    private String iconType = "";
    private long serverTime;
    private String productType = "";
    private String expireDate = "";
    private String groupId = "";
    private String setSignalType = "";
    private String electric = "";
    private String sortLetters = "";
    private String statuses = "";

    private String addr = "";
    private String statenumber = "";

    /**
     * isMore and isShowAddr default to true only for instances built by the no-arg constructor.
     * The Parcel constructor overwrites every flag with the parcelled value.
     */
    private boolean isMore = true;
    private boolean isMyLoc = false;
    private boolean isChoose = false;
    private boolean isShowAddr = true;

    private String motionState = "";
    private String motionDescription = "";
    private long totleTime;
    private String totleTimeDescription = "";
    /**
     * isEnable and isExpire start false and are set only from a parcel, so callers of this class
     * can read them but not change them.
     */
    private boolean isEnable;
    private boolean isExpire;
    private String left = "";
    private String sim = "";

    /**
     * Leaves every field at its declared default, to be filled later through the setters.
     */
    public CarInfo() {
    }

    public String getStatenumber() {
        return statenumber;
    }

    /**
     * isMore is the only flag here with both a getter and a setter.
     */
    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setHangxiang(float hangxiang) {
        this.hangxiang = hangxiang;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setHeartTime(long heartTime) {
        this.heartTime = heartTime;
    }

    public void setSu(String su) {
        this.su = su;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Writes the field named setSignalType. The matching reader is getSetSignalType, not a
     * getSignalType.
     */
    public void setSignalType(String signalType) {
        setSignalType = signalType;
    }

    public double getLng() {
        return lng;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setElectric(String electric) {
        this.electric = electric;
    }

    public void setMotionState(String motionState) {
        this.motionState = motionState;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setMotionDescription(String motionDescription) {
        this.motionDescription = motionDescription;
    }

    /**
     * Zero tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getHeartTime() {
        return heartTime;
    }

    public String getSu() {
        return su;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getStatus() {
        return status;
    }

    public float getHangxiang() {
        return hangxiang;
    }

    public String getSimId() {
        return simId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSaleType() {
        return saleType;
    }

    public String getIconType() {
        return iconType;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getProductType() {
        return productType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSetSignalType() {
        return setSignalType;
    }

    public String getElectric() {
        return electric;
    }

    @Override
    public String toString() {
        // Prints all thirty-six fields, but labels several in snake_case (sys_time, user_name,
        // sim_id and others) instead of by their Java names, so search logs by these labels.
        return "CarInfo{" +
                "sys_time=" + sysTime +
                ", user_name='" + userName + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", datetime=" + datetime +
                ", heart_time=" + heartTime +
                ", su='" + su + '\'' +
                ", statusStr='" + statusStr + '\'' +
                ", status='" + status + '\'' +
                ", hangxiang=" + hangxiang +
                ", sim_id='" + simId + '\'' +
                ", user_id='" + userId + '\'' +
                ", sale_type='" + saleType + '\'' +
                ", iconType='" + iconType + '\'' +
                ", server_time=" + serverTime +
                ", product_type='" + productType + '\'' +
                ", expire_date='" + expireDate + '\'' +
                ", group_id='" + groupId + '\'' +
                ", setSignalType='" + setSignalType + '\'' +
                ", electric='" + electric + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", statuses='" + statuses + '\'' +
                ", addr='" + addr + '\'' +
                ", Statenumber='" + statenumber + '\'' +
                ", isMore=" + isMore +
                ", isMyLoc=" + isMyLoc +
                ", isChoose=" + isChoose +
                ", isShowAddr=" + isShowAddr +
                ", motionState='" + motionState + '\'' +
                ", motionDescription='" + motionDescription + '\'' +
                ", totleTime=" + totleTime +
                ", totleTimeDescription='" + totleTimeDescription + '\'' +
                ", isEnable=" + isEnable +
                ", isExpire=" + isExpire +
                ", left='" + left + '\'' +
                ", sim='" + sim + '\'' +
                '}';
    }

    public String getAddr() {
        return addr;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isExpire() {
        return isExpire;
    }

    /**
     * Rebuilds an instance by reading values back in exactly the order writeToParcel wrote them. A
     * single mismatch in order or type shifts every later read onto the wrong bytes. Code outside
     * the package reaches this constructor through CREATOR.
     */
    protected CarInfo(Parcel in) {
        sysTime = in.readLong();
        userName = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        datetime = in.readLong();
        heartTime = in.readLong();
        su = in.readString();
        statusStr = in.readString();
        status = in.readString();
        hangxiang = in.readFloat();
        simId = in.readString();
        userId = in.readString();
        saleType = in.readString();
        iconType = in.readString();
        serverTime = in.readLong();
        productType = in.readString();
        expireDate = in.readString();
        groupId = in.readString();
        setSignalType = in.readString();
        electric = in.readString();
        sortLetters = in.readString();
        statuses = in.readString();
        addr = in.readString();
        statenumber = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads as true, which matches the
        // 1 or 0 that writeToParcel writes.
        isMore = in.readByte() != 0;
        isMyLoc = in.readByte() != 0;
        isChoose = in.readByte() != 0;
        isShowAddr = in.readByte() != 0;
        motionState = in.readString();
        motionDescription = in.readString();
        totleTime = in.readLong();
        totleTimeDescription = in.readString();
        isEnable = in.readByte() != 0;
        isExpire = in.readByte() != 0;
        left = in.readString();
        sim = in.readString();
    }

    /**
     * Flattens all thirty-six fields in a fixed order. To add a field, write it here and read it
     * at the same position in the Parcel constructor. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Longs, doubles and floats occupy fixed widths, so each must be read back with the reader
        // of the same type.
        dest.writeLong(sysTime);
        dest.writeString(userName);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeLong(datetime);
        dest.writeLong(heartTime);
        dest.writeString(su);
        dest.writeString(statusStr);
        dest.writeString(this.status);
        dest.writeFloat(hangxiang);
        dest.writeString(simId);
        dest.writeString(userId);
        dest.writeString(saleType);
        dest.writeString(iconType);
        dest.writeLong(serverTime);
        dest.writeString(productType);
        dest.writeString(expireDate);
        dest.writeString(groupId);
        dest.writeString(setSignalType);
        dest.writeString(electric);
        dest.writeString(sortLetters);
        dest.writeString(statuses);
        dest.writeString(addr);
        dest.writeString(statenumber);
        dest.writeByte((byte) (isMore ? 1 : 0));
        dest.writeByte((byte) (isMyLoc ? 1 : 0));
        dest.writeByte((byte) (isChoose ? 1 : 0));
        dest.writeByte((byte) (isShowAddr ? 1 : 0));
        dest.writeString(motionState);
        dest.writeString(motionDescription);
        dest.writeLong(totleTime);
        dest.writeString(totleTimeDescription);
        dest.writeByte((byte) (isEnable ? 1 : 0));
        dest.writeByte((byte) (isExpire ? 1 : 0));
        dest.writeString(left);
        dest.writeString(sim);
    }

    /**
     * The framework looks up this public static field named CREATOR to rebuild instances, for
     * example when a CarInfo arrives inside an Intent extra or a Bundle.
     */
    public static final Creator<CarInfo> CREATOR = new Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel in) {
            return new CarInfo(in);
        }

        @Override
        public CarInfo[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework then fills
            // when unparcelling arrays.
            return new CarInfo[size];
        }
    };

    public String getLeft() {
        return left;
    }

    public String getMotionState() {
        return motionState;
    }

    public String getMotionDescription() {
        return motionDescription;
    }
}
