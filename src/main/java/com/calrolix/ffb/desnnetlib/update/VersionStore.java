/*
 * Stores the latest version answer in one private preferences file under two fixed keys.
 * getVersion rebuilds it from those keys, so it always returns whatever the most recent
 * saveVersion wrote.
 */
package com.calrolix.ffb.desnnetlib.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrolix.ffb.desnnetlib.entity.IsLastAppVersion;

/**
 * The last version answer, kept in preferences; "latest" (0) until one is saved.
 */
public class VersionStore {
    private static final String PREFS = "desnnetlib.version";

    public static IsLastAppVersion getVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Before any save, the download URL reads as null along with the default flag.
        return new IsLastAppVersion(prefs.getInt("isLastest", 0), prefs.getString("downloadUrl", null));
    }

    public static void saveVersion(Context context, IsLastAppVersion version) {
        // commit writes synchronously, so a getVersion call right after this one already sees the
        // new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("isLastest", version.getIsLastest())
                .putString("downloadUrl", version.getDownloadUrl())
                .commit();
    }
}
