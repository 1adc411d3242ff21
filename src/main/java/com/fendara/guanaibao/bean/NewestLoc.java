/*
 * Holds the newest position report: Lat and Lon beside Gpstime, Llat and Llon beside LBSTime,
 * HeartTime and ServiceTime as text, and a nested Extand. toString includes Extand through its own
 * toString, which prints "null" when Extand is unset.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

public class NewestLoc implements Serializable{

	public double Lat;
	public double Lon;
	public String Gpstime;
	public double Llat;
	public double Llon;
	public String LBSTime;
	public String HeartTime;
	public String ServiceTime;
	public String Speed;
	public Extand Extand;
	public String Precision;

	@Override
	public String toString() {
		return "NewestLoc{" +
				"Lat=" + Lat +
				", Lon=" + Lon +
				", Gpstime='" + Gpstime + '\'' +
				", Llat=" + Llat +
				", Llon=" + Llon +
				", LBSTime='" + LBSTime + '\'' +
				", HeartTime='" + HeartTime + '\'' +
				", ServiceTime='" + ServiceTime + '\'' +
				", Speed='" + Speed + '\'' +
				", Extand=" + Extand +
				", Precision=" + Precision +
				'}';
	}
}
