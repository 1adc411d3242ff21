/*
 * Holds seven String fields, all null until set, with from and to stored as text rather than as
 * parsed times; toString prints every field.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 历史轨迹bean
 */

public class History implements Serializable {
    public String school;
    public String custid;
    public String userID;
    public String macid;
    public String mapType;
    public String from;
    public String to;

    @Override
    public String toString() {
        return "History [school=" + school + ", custid=" + custid
                + ", userID=" + userID + ", macid=" + macid + ", mapType="
                + mapType + ", from=" + from + ", to=" + to + "]";
    }
}
