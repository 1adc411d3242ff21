/*
 * Holds one alarm record as plain public fields, with no logic beyond toString. Every String field
 * starts as the empty string, so a reader gets "" rather than null for any text field never
 * assigned, while the int fields start at zero.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 报警bean
 */
public class Alarm implements Serializable {
    private static final long serialVersionUID = 1L;

    public String FullName = "";
    public String BabyName = "";
    public String Lat = "";
    public String Lon = "";
    public String Ptime = "";
    public String Speed = "";
    public int Classify;
    public String Id = "";
    public String content = "";
    public int ic_img;
    public int type;
    public String Macid = "";

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order and quotes the String ones, so an empty
        // value shows as ''.
        return "Alarm{" +
                "FullName='" + FullName + '\'' +
                ", BabyName='" + BabyName + '\'' +
                ", Lat='" + Lat + '\'' +
                ", Lon='" + Lon + '\'' +
                ", Ptime='" + Ptime + '\'' +
                ", Speed='" + Speed + '\'' +
                ", Classify=" + Classify +
                ", Id='" + Id + '\'' +
                ", content='" + content + '\'' +
                ", ic_img=" + ic_img +
                ", type=" + type +
                ", Macid='" + Macid + '\'' +
                '}';
    }
}
