package com.calrolix.ffb.desnnetlib.entity;

/**
 * Fields every position record of the library carries.
 */
public class BaseEntity {
    private long gpsTime;
    private long serverTime;
    private String rawSpeed;
    private String power;
    private boolean stopped;
    private String dataType;
    private String speed;
    private float direction;

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setRawSpeed(String rawSpeed) {
        this.rawSpeed = rawSpeed;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }
}
