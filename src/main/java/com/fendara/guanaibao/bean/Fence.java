/*
 * Holds one fence record: a point given by defenceLat and defenceLon, a radius in defenceRad, an
 * int status, and the mapType and macid Strings. toString prints all six.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 围栏bean
 */

public class Fence implements Serializable {
    public String mapType;
    public String macid;
    public double defenceRad;
    public int defenceStatus;
    public double defenceLat;
    public double defenceLon;

    @Override
    public String toString() {
        return "Fence [mapType=" + mapType + ", macid=" + macid
                + ", defenceRad=" + defenceRad + ", defenceStatus="
                + defenceStatus + ", defenceLat=" + defenceLat
                + ", defenceLon=" + defenceLon + "]";
    }
}
