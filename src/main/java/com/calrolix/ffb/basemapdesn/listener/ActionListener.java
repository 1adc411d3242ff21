package com.calrolix.ffb.basemapdesn.listener;

/**
 * A button of a marker's info bar was pressed: its action code and the marker's data.
 */
public interface ActionListener {
    <T> void onAction(int action, T o);
}
