// Stand-in for the easypermissions library (not served): the result of a permission request.
package com.wangjun.app.easypermissionslibrary.permission;

import java.util.ArrayList;

public interface PermissionCallback {
    void onGranted(ArrayList<PermissionEnum> grantedPermissions);

    void onDenied(ArrayList<PermissionEnum> deniedPermissions);
}
