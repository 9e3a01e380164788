/*
 * Holds one app record read from a database cursor row, with every text column passed through
 * Utils.escapeEdgeHTML, plus setters so an instance can also be filled in by hand after the
 * no-argument constructor.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class App {
    private int id = 0;
    private String title;
    private String type;
    private String alpha;
    private String androidID;

    public App() {}

    /**
     * Looks up each column by name, so the cursor must already be positioned on a row that
     * includes the id, title, type, alpha and android_id columns.
     */
    public App(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
        type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
        alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
        androidID = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("android_id")));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getAndroidID() {
        return androidID;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    /**
     * Returns true for every instance, whatever its fields hold.
     */
    public boolean hasImage() {
        return true;
    }
}
