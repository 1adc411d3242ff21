/*
 * Callback through which the push path hands a received intercom record to the open chat.
 */
package com.example.Command.callback;

import com.example.Command.entity.MultimediaRecord;

/**
 * Receives the intercom records that arrive by push while a chat is open.
 */
public interface OnRecordReceivedListener {
    void onRecordReceived(MultimediaRecord record);
}
