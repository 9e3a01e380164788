/*
 * Describes a business category read from a cursor row, with an optional translated name replacing
 * the base one, plus a name-only constructor.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class BusinessCategory {
    private int id;
    private String name;
    private String icon;
    private int displayOrder;

    /**
     * When xlate is non-null, it must be positioned on a row, and its name column replaces the
     * base name.
     */
    public BusinessCategory(Cursor c, Cursor xlate) {
        id = c.getInt(c.getColumnIndex("id"));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
        icon = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("icon")));
        displayOrder = c.getInt(c.getColumnIndex("displayOrder"));
        if(xlate != null)
            name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
    }

    /**
     * Sets id to 0 and leaves icon null and displayOrder 0.
     */
    public BusinessCategory(String name) {
        this.id = 0;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }
}
