// Stand-in for the zg118 push service library: the app description sent to the service (message 10000).
package com.zg118.service.model;

public class AppInfo {
    public int iconResId;
    public String packageName;
    public String activityName;
}
