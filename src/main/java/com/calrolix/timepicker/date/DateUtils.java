/*
 * Converts between "yyyy-MM-dd HH:mm" strings, epoch milliseconds and display text. Each call
 * builds its own SimpleDateFormat in the device's default time zone and locale. Duration text
 * takes its unit labels from string resources of the passed Context.
 */
package com.calrolix.timepicker.date;

import android.content.Context;

import com.calrolix.timepicker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	private static DateUtils instance;

	private DateUtils() {

	}

	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	public static DateUtils getInstance() {
		if (instance == null) {
			instance = new DateUtils();
		}
		return instance;
	}

	/**
	 * 从年月日时分毫秒转换成毫秒
	 * 
	 * @param dateTime
	 *            yyyy-MM-dd HH:mm
	 * @return 毫秒数
	 */
	public long parseToMillis(String dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Stays the current time if parsing fails, so a malformed string returns the moment of the
		// call rather than throwing.
		Date date = new Date();
		try {
			date = sdf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 从毫秒转换成年月日时分毫秒
	 * 
	 * @param time
	 *            毫秒数
	 * @return 按 parttern 格式化后的时间
	 */
	public String formatMillis(long time, String parttern) {
		// A bad pattern throws here, before the try; only failures while formatting fall back to
		// the empty string.
		SimpleDateFormat sdf = new SimpleDateFormat(parttern);
		String dateTime = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			dateTime = sdf.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return dateTime;
		}
	}

	/**
	 * 格式化时间显示
	 */
	public String formatDuration(Context mContext, long duration) {

		String text = "";
		// Splits the duration into units; 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second and
		// 0 ms.
		long day = duration / (1000 * 60 * 60 * 24);
		long hour = (duration - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minute = (duration - day * (1000 * 60 * 60 * 24) - hour
				* (1000 * 60 * 60)) / (1000 * 60);
		long second = (duration - day * (1000 * 60 * 60 * 24) - hour
				* (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
		long millis = (duration - day * (1000 * 60 * 60 * 24) - hour
				* (1000 * 60 * 60) - minute * (1000 * 60) - second * 1000);

		String dayStr = day < 10 ? "0" + day : "" + day;
		String hourStr = hour < 10 ? "0" + hour : "" + hour;
		String minuteStr = minute < 10 ? "0" + minute : "" + minute;
		String secondStr = second < 10 ? "0" + second : "" + second;
		String millisStr = millis < 10 ? "0" + millis : "" + millis;

		if (millis < 100) {
			millisStr = "0" + millisStr;
		} else {
			millisStr = "" + millisStr;
		}

		// Only the two largest units are shown: days and hours, else hours and minutes, else
		// minutes and seconds, each padded to two digits, so 65000 ms gives "01" minutes "05"
		// seconds.
		if (day > 0) {
			text = dayStr + mContext.getString(R.string.str_day) + hourStr
					+ mContext.getString(R.string.str_hour);
		} else if (hour > 0) {
			text = hourStr + mContext.getString(R.string.str_hour) + minuteStr
					+ mContext.getString(R.string.str_minute);
		} else {
			text = minuteStr + mContext.getString(R.string.str_minute) + secondStr
					+ mContext.getString(R.string.str_second);
		}

		return text;
	}

	/**
	 * 把long转成日期
	 */
	public String formatDate(long dateLong, String parttern) {
		Date mDate = new Date(dateLong);
		SimpleDateFormat sdf = new SimpleDateFormat(parttern);
		return sdf.format(mDate);
	}

}
