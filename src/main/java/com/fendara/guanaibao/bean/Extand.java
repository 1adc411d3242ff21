/*
 * Holds three String readings, null until set, and is carried by the Extand field of NewestLoc;
 * toString prints all three.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

public class Extand implements Serializable {
    public String SignalType;//信号类型
    public String BetteryV;//宝贝电池电量
    public String StepNumber;

    @Override
    public String toString() {
        return "Extand{" +
                "SignalType='" + SignalType + '\'' +
                ", BetteryV='" + BetteryV + '\'' +
                ", StepNumber='" + StepNumber + '\'' +
                '}';
    }
}
