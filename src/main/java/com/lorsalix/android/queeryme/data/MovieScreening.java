package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One screening of a movie: the event it belongs to, where and when. The stored time is in
 * seconds; getTimestamp gives milliseconds.
 */
public class MovieScreening {
    private final String TAG = "MovieScreening";

    private int eventID;
    private String location;
    private long timestamp;

    public MovieScreening(Cursor c) {
        eventID = c.getInt(c.getColumnIndex("event_id"));
        location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
        // Seconds become milliseconds here, once. Example: 1500000000 becomes 1500000000000.
        timestamp = c.getLong(c.getColumnIndex("timestamp")) * 1000;
    }

    public int getEventID() {
        return eventID;
    }

    public String getLocation() {
        return location;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
