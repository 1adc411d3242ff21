/*
 * Bundles the values the command plug-in is opened with. Only baseUrl is changed on the way in: it
 * passes through NetConfig.resolve once, in the constructor, so the origin property must be set
 * before a UserInfo is built. loginId, babyName and vehicleType start null and are filled in by
 * callers.
 */
package com.calrolix.dynamicload.entity;

import com.calrolix.ffb.desnnetlib.net.NetConfig;

/**
 * What the command plug-in is opened with: the plug-in server's root (redirected as the app's URLs are),
 * the app login and the device.
 */
public class UserInfo {
    public String baseUrl;
    public String username;
    public String pwd;
    public String macid;
    public String loginId;
    public String babyName;
    public String vehicleType;

    public UserInfo(String baseUrl, String username, String pwd, String macid) {
        this.baseUrl = NetConfig.resolve(baseUrl);
        this.username = username;
        this.pwd = pwd;
        this.macid = macid;
    }
}
