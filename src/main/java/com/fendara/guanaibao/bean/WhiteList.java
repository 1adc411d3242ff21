/*
 * Holds one list entry of four Strings, Id, Tel, Name and BabyId, all null until set; toString
 * prints all four.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 白名单bean
 */

public class WhiteList implements Serializable {
    public String Id;
    public String Tel;
    public String Name;
    public String BabyId;

    @Override
    public String toString() {
        return "WhiteList [Id=" + Id + ", Tel=" + Tel + ", Name=" + Name
                + ", BabyId=" + BabyId + "]";
    }
}
