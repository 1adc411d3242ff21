// Stand-in for the easypermissions library (not served): asks for the permissions not yet granted and
// reports the result to the callback. A screen can have one request waiting for its answer at a time, so
// a screen's further requests are queued behind it.
package com.wangjun.app.easypermissionslibrary.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class PermissionManager {
    private static PermissionManager waiting;
    private static final LinkedList<PermissionManager> queue = new LinkedList<PermissionManager>();

    private final Activity activity;
    private int requestCode;
    private PermissionEnum[] permissions = new PermissionEnum[0];
    private PermissionCallback callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionManager setPermissions(PermissionEnum... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        ArrayList<String> missing = new ArrayList<String>();
        for (PermissionEnum permission : permissions) {
            if (activity.checkSelfPermission(permission.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.getPermission());
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<PermissionEnum>(Arrays.asList(permissions)));
            }
        } else if (waiting != null && waiting.activity == activity) {
            queue.add(this);
        } else {
            // A request of another screen: the earlier screen's requests are no longer in front.
            queue.clear();
            waiting = this;
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /** Called from the activity's onRequestPermissionsResult. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager request = waiting;
        if (request == null || request.requestCode != requestCode) {
            return;
        }
        waiting = null;
        ArrayList<PermissionEnum> granted = new ArrayList<PermissionEnum>();
        ArrayList<PermissionEnum> denied = new ArrayList<PermissionEnum>();
        for (PermissionEnum permission : request.permissions) {
            int i = Arrays.asList(permissions).indexOf(permission.getPermission());
            // A permission not in the answer was granted before the request or the request was cancelled.
            if (i >= 0 && i < grantResults.length ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : request.activity.checkSelfPermission(permission.getPermission()) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (request.callback != null) {
            if (denied.isEmpty()) {
                request.callback.onGranted(granted);
            } else {
                request.callback.onDenied(denied);
            }
        }
        if (!queue.isEmpty()) {
            queue.removeFirst().request();
        }
    }
}
