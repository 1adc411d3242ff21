/*
 * Holds the same four String fields as WhiteList, and its toString also labels itself "WhiteList",
 * so log lines from the two classes look alike.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

public class FamilyNumber implements Serializable {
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
