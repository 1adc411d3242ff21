/*
 * Holds one profile record as public fields, Serializable under a fixed serialVersionUID. String
 * fields default to the empty string and numeric fields to zero, so reading any text field of a
 * fresh instance never yields null.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 宝贝信息
 */
public class BabyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String Id = "";
    public String BabyName = "";
    public String BabyPic = "";
    public String Birthday = "";
    public String Gender = "";
    public String Macid = "";
    /**
     * Height holds whole numbers only, while Weight below is a double and can carry a fraction.
     */
    public int Height;
    public double Weight;
    public String SIM = "";
    public String SMS = "";
    public String Phone = "";
    public int IsAppSend;
    public int SupportSOS;
    public String SOSSMS = "";
    public String Description = "";
    public String VehicleType = "";

    @Override
    public String toString() {
        // Prints all sixteen fields in declaration order, with String values quoted and numbers
        // bare.
        return "BabyInfo{" +
                "Id='" + Id + '\'' +
                ", BabyName='" + BabyName + '\'' +
                ", BabyPic='" + BabyPic + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Gender='" + Gender + '\'' +
                ", Macid='" + Macid + '\'' +
                ", Height=" + Height +
                ", Weight=" + Weight +
                ", SIM='" + SIM + '\'' +
                ", SMS='" + SMS + '\'' +
                ", Phone='" + Phone + '\'' +
                ", IsAppSend=" + IsAppSend +
                ", SupportSOS=" + SupportSOS +
                ", SOSSMS='" + SOSSMS + '\'' +
                ", Description='" + Description + '\'' +
                ", VehicleType='" + VehicleType + '\'' +
                '}';
    }
}
