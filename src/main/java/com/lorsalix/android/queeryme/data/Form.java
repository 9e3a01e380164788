/*
 * Models a form definition read from a cursor row, with every text column cleaned by
 * Utils.escapeEdgeHTML. Two nested value classes describe a form's elements and the choices an
 * element offers; they use public fields and are built directly from values rather than from a
 * cursor.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Form {
    private int id;
    private int appID;
    private String instructions;
    private String confirmation;
    private String socialMediaText;
    private String login;
    private String title;
    private String type;
    private String linkToText;

    /**
     * Requires id, app_id, instructions, confirmation, social_media_text, link_to_text, login,
     * title and type columns on the current row; login is kept as text, not converted to a
     * boolean.
     */
    public Form(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        appID = c.getInt(c.getColumnIndex("app_id"));
        instructions = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("instructions")));
        confirmation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("confirmation")));
        socialMediaText = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("social_media_text")));
        linkToText = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link_to_text")));
        login = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("login")));
        title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
        type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
    }

    public int getId() {
        return id;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public String getSocialMediaText() {
        return socialMediaText;
    }

    public String getLogin() {
        return login;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getLinkToText() {
        return linkToText;
    }

    public int getAppID() {
        return appID;
    }

    /**
     * A single selectable choice that pairs an id with its display name; both fields are public
     * and can be changed.
     */
    public static class FormElementOption {
        public int id;
        public String name;

        public FormElementOption(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
    
    /**
     * One element of a form; type, id, name and instructions are stored exactly as passed, without
     * escaping.
     */
    public static class FormElement {
        public String type;
        public int id;
        public String name;
        public String instructions;

        public FormElement(String type, int id, String name, String instructions) {
            this.type = type;
            this.id = id;
            this.name = name;
            this.instructions = instructions;
        }
    }
}
