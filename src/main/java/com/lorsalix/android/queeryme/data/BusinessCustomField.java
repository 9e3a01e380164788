/*
 * Holds a custom field's id and its display name, read from a cursor row.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class BusinessCustomField {
    private int id;
    private String name;

    /**
     * When the xlate cursor is given, its name replaces the base name; both values pass through
     * Utils.escapeEdgeHTML.
     */
    public BusinessCustomField(Cursor c, Cursor xlate) {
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
