/*
 * Reads a giveaway category's id and display name from a cursor row, letting a translation
 * cursor's name take the place of the default.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * A giveaway category. The name can be overridden by a translation row.
 */
public class GiveawayCategory {
    private int id;
    private String name;

    public GiveawayCategory(Cursor c, Cursor xlate) {
        id = c.getInt(c.getColumnIndex("id"));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
        // Whenever a translation cursor is given, its name overwrites the default name.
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
