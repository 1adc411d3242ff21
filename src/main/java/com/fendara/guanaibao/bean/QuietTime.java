/*
 * Holds one quiet-time entry: Id, BeginTime and EndTime as Strings, plus WeekRepeat and Onoff as
 * ints that default to zero. toString prints all five.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 免打扰时间bean
 */
public class QuietTime implements Serializable {
    public String Id;
    public String BeginTime;
    public String EndTime;
    public int WeekRepeat;
    public int Onoff;

    @Override
    public String toString() {
        return "QuietTime [Id=" + Id + ", BeginTime=" + BeginTime
                + ", EndTime=" + EndTime + ", WeekRepeat=" + WeekRepeat
                + ", Onoff=" + Onoff + "]";
    }
}
