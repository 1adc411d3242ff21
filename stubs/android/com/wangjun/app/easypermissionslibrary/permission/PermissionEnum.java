// Stand-in for the easypermissions library (not served): the permissions the app asks for, with their
// manifest names and Chinese labels.
package com.wangjun.app.easypermissionslibrary.permission;

import android.Manifest;

public enum PermissionEnum {
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, "读取存储"),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入存储"),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "精确定位"),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, "粗略定位"),
    CAMERA(Manifest.permission.CAMERA, "相机"),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, "录音");

    private final String permission;
    private final String name_cn;

    PermissionEnum(String permission, String name_cn) {
        this.permission = permission;
        this.name_cn = name_cn;
    }

    public String getName_cn() {
        return name_cn;
    }

    String getPermission() {
        return permission;
    }
}
