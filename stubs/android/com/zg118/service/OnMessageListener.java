// Stand-in for the zg118 push service library: the listener the app registers for pushes.
package com.zg118.service;

public interface OnMessageListener {
    /** Called on the main thread with the push's type and its JSON payload. */
    void onMessage(String jsonType, String jsonMessage);
}
