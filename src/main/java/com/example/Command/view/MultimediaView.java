/*
 * Lets the presenter hand records to a chat screen without knowing the screen's type.
 */
package com.example.Command.view;

import java.util.List;

/**
 * A screen showing intercom records: addRecord stores and shows one record, setRecords shows a loaded page.
 */
public interface MultimediaView {
    <T> void addRecord(T record);

    void setRecords(List records);
}
