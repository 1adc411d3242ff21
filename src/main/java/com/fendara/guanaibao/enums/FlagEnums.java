package com.fendara.guanaibao.enums;

/**
 * @Description: 判断事件类型 日、月、年、某年某月
 */
public enum  FlagEnums {

    /**
     * Not handled by TimeFormatter.formatTime, which returns null for it.
     */
    ISFINDPWD, //是或否找回密码过来的
    HOUR,   //年-月-日 时:分:秒
    MONTH,  //日-月
    YEAR,   //年
    DAY,    // 年月日
    ONLYMONTH,  //月
    HOURN // 年月日换行  时分秒
}
