package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One event a conference presenter appears at. The stored time is in seconds;
 * getBeginTimestamp gives milliseconds.
 */
public class PresenterEvent {
    private final String TAG = "PresenterEvent";

    private int eventID;
    private String title;
    private long beginTimestamp;

    public PresenterEvent(Cursor c) {
        eventID = c.getInt(c.getColumnIndex("event_id"));
        title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
        // Seconds become milliseconds here, once. Example: 1500000000 becomes 1500000000000.
        beginTimestamp = c.getLong(c.getColumnIndex("begin_timestamp")) * 1000;
    }

    public int getEventID() {
        return eventID;
    }

    public String getTitle() {
        return title;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }
}
