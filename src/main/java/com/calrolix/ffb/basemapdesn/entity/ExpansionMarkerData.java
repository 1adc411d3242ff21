/*
 * Holds the buttons of one marker's info bar.
 */
package com.calrolix.ffb.basemapdesn.entity;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * The buttons a marker's info bar offers: action code (as ActionListener receives it) to label.
 */
public class ExpansionMarkerData implements Serializable {
    /**
     * A TreeMap keeps the buttons ordered by action code, so codes 5, 1, 3 come out as 1, 3, 5; a
     * second put with the same code replaces the label.
     */
    public TreeMap<Integer, String> treeMap = new TreeMap<>();
}
