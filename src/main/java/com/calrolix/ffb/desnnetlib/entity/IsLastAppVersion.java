/*
 * Carries the server's answer to a version check. downloadUrl is fixed by the constructor because
 * it has no setter, while isLastest can still be changed; any value other than 0 means an update
 * exists.
 */
package com.calrolix.ffb.desnnetlib.entity;

/**
 * The server's version answer: isLastest 0 means the app is the latest, else downloadUrl has the new one.
 */
public class IsLastAppVersion {
    private int isLastest;
    private String downloadUrl;

    public IsLastAppVersion(int isLastest, String downloadUrl) {
        this.isLastest = isLastest;
        this.downloadUrl = downloadUrl;
    }

    public int getIsLastest() {
        return isLastest;
    }

    public void setIsLastest(int isLastest) {
        this.isLastest = isLastest;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
