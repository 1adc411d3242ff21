/*
 * Holds one data record as public String fields, all null until assigned, and toString prints
 * every one of them.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

public class Data implements Serializable {
    /**
     * Macid and macid are separate fields that differ only in letter case, so each must be set on
     * its own.
     */
    public String Macid;
    public String DataType;
    public String Content;


    public String Addtime;
    public String address;
    public String title;
    public String info;
    public String classify;
    public String macid;
    public String OffStr;
    public String type;

    @Override
    public String toString() {
        return "Data [Macid=" + Macid + ", Content=" + Content + ", Addtime="
                + Addtime + ", DataType=" + DataType + ", address=" + address
                + ", title=" + title + ", info=" + info + ", classify="
                + classify + ", macid=" + macid + ", OffStr=" + OffStr
                + ", type=" + type + "]";
    }
}
