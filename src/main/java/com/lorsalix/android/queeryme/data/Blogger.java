/*
 * Holds a blogger's id, name and bio, read from the current cursor row with the text columns
 * cleaned by Utils.escapeEdgeHTML.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Blogger {
    private final String TAG = "Blogger";

    private int id;
    private String name;
    private String bio;

    /**
     * Requires the cursor to sit on a row containing id, bio and name columns.
     */
    public Blogger(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        bio = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("bio")));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBio() {

        return bio;
    }
}
