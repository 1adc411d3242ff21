/*
 * Formats timestamps and URL-encodes strings. formatTime splits a millisecond timestamp into
 * zero-padded fields in the fixed GMT+8 zone, then assembles the layout chosen by a FlagEnums
 * value.
 */
package com.fendara.guanaibao.util;

import com.fendara.guanaibao.enums.FlagEnums;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * @Description: 时间格式的转化
 */
public class TimeFormatter {

    /** URLEncoder编码 **/
    public static String urlEncode(String str){
        String urlStr = "";
        try {
            // Encodes as form data in UTF-8, so "a b&c" becomes "a+b%26c". An empty string is
            // returned only if encoding fails.
            urlStr = java.net.URLEncoder.encode(str,"UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    public static String formatTime(String dateline,FlagEnums flag){
        String result = null;
        // The zone is fixed at GMT+8 rather than the device's own, so every device shows the same
        // time. dateline must be decimal milliseconds; null or non-digit input throws
        // NumberFormatException.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(Long.parseLong(dateline));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        String monthStr = "";
        // Month, day, hour, minute and second below 10 are padded the same way, so 3 becomes "03".
        if(month < 10){
            monthStr = "0" + month;
        }else{
            monthStr = String.valueOf(month);
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dayStr = "";
        if(day < 10){
            dayStr = "0" + day;
        }else{
            dayStr = String.valueOf(day);
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String hourStr = "";
        if(hour < 10){
            hourStr = "0" + hour;
        }else{
            hourStr = String.valueOf(hour);
        }
        int minute = calendar.get(Calendar.MINUTE);
        String minuteStr = "";
        if(minute < 10){
            minuteStr = "0" + minute;
        }else{
            minuteStr = String.valueOf(minute);
        }
        int second = calendar.get(Calendar.SECOND);
        String secondStr = "";
        if (second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = String.valueOf(second);
        }
        switch (flag){
            case HOUR:      //年月日时分秒
                // For month 3, day 5 at 9:07:02 this gives the year followed by -03-05, three
                // spaces, then 09:07:02.
                result = year + "-" + monthStr + "-" + dayStr + "   " + hourStr + ":" + minuteStr + ":" + secondStr;
                break;

            case DAY:       //年月日
                result = year + "-" + monthStr + "-" + dayStr;
                break;
            case MONTH:     //日-月
                // Day comes first, so the same date gives "05-03".
                result =  dayStr+"-"+monthStr;
                break;
            case ONLYMONTH:     //月
                // The unpadded month number, such as "3".
                result = month+"";
                break;
            case YEAR:      //年
                result = year+"";
                break;
            case HOURN: //年月日换行  时分秒
                result = year + "-" + monthStr + "-" + dayStr + "\n" + hourStr + ":" + minuteStr + ":" + secondStr;
                break;
            // ISFINDPWD and any other value not listed return null.
            default:
                break;
        }
        return result;
    }
}
