/*
 * Keeps one process-wide map of network callbacks keyed by string and passes a record list to
 * every one of them. getInstance creates the shared instance on its first call and returns it
 * afterwards.
 */
package com.fendara.guanaibao.callback;

import android.content.Context;

import com.calrolix.ffb.desnnetlib.net.NetCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbackRegistry {
    private CallbackRegistry(Context context) {
    }

    private static CallbackRegistry instance;

    HashMap<String, NetCallback> listeners = new HashMap<>();

    public static CallbackRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new CallbackRegistry(context);
        }
        return instance;
    }

    /**
     * Reusing a key replaces the earlier callback, so each key holds at most one listener.
     */
    public void addListener(String key, NetCallback callback) {
        listeners.put(key, callback);
    }

    public void notifyListeners(List records) {
        for(Map.Entry<String, NetCallback> entry : listeners.entrySet()){
            entry.getValue().onSuccess(records);
        }
    }
}
