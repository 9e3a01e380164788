/*
 * Public-field holder that ties a form id to an app id with a title and text, all stored as
 * passed.
 */
package com.lorsalix.android.queeryme.data;

public class FormLink {
    public int app_id;
    public String title;
    public String text;
    public int id;

    public FormLink(int id, int app_id, String title, String text) {
        this.id = id;
        this.app_id = app_id;
        this.title = title;
        this.text = text;
    }
}
