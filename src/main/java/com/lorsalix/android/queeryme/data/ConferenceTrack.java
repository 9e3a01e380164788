/*
 * Holds a conference track's id and name, read from a cursor row.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class ConferenceTrack {
    private final String TAG = "ConferenceTrack";

    private String name;
    private int id;

    /**
     * A non-null xlate cursor supplies a translated name that replaces the base one.
     */
    public ConferenceTrack(Cursor c, Cursor xlate) {
        id = c.getInt(c.getColumnIndex("id"));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
        if(xlate != null)
            name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
