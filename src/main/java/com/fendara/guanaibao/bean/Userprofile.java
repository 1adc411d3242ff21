/*
 * Holds one user profile as public fields with no defaults, so the Strings start null and ID, sex
 * and age start at zero. The class is Serializable but declares no serialVersionUID.
 */
package com.fendara.guanaibao.bean;

import java.io.Serializable;

/**
 * 用户资料
 */
public class Userprofile implements Serializable {
    public int ID;
    public String username;
    /** 昵称 */
    public String nickname;
    /** 头像 */
    public String userpic;
    public String birthday;
    public String pwd;
    public String loginid;
    public int sex;
    /** 年龄 */
    public int age;
    public String mds;
    public String time;
    public String accountid;

    @Override
    public String toString() {
        // Prints all twelve fields in declaration order.
        return "Userprofile [ID=" + ID + ", username=" + username
                + ", nickname=" + nickname + ", userpic=" + userpic
                + ", birthday=" + birthday + ", pwd=" + pwd + ", loginid="
                + loginid + ", sex=" + sex + ", age=" + age + ", mds=" + mds
                + ", time=" + time + ", accountid=" + accountid + "]";
    }
}
