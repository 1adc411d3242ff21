/*
 * Stores the app name and login screen once at start-up, and rewrites absolute URLs toward an
 * optional origin.
 */
package com.calrolix.ffb.desnnetlib.net;

/**
 * App-wide settings of the library. The system property "desnnetlib.origin" (e.g.
 * "http://127.0.0.1:40123"), when set, replaces scheme, host and port of every URL the app builds.
 */
public class NetConfig {
    static String appName;
    static Class<?> loginActivityClass;

    public static void init(String appName, Class<?> loginActivityClass) {
        NetConfig.appName = appName;
        NetConfig.loginActivityClass = loginActivityClass;
    }

    public static String resolve(String url) {
        String origin = System.getProperty("desnnetlib.origin");
        // A missing or empty property, a null URL or a URL that is not http(s) is returned
        // unchanged.
        if (origin == null || origin.isEmpty() || url == null || !url.matches("(?i)https?://.*")) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return origin.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
