/*
 * Reads one comment's author, date, body and user id from a cursor row; author and body go through
 * Utils.escapeEdgeHTML while date and user id are kept as the stored strings. BlogComment reuses
 * this constructor for its own rows.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * A comment on a news story, read from one NewsComments row.
 */
public class NewsComment {
    private final String TAG = "NewsComment";

    private String author;
    private String date;
    private String body;
    private String userID;

    public NewsComment(Cursor c) {
        author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
        date = c.getString(c.getColumnIndex("date"));
        body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
        userID = c.getString(c.getColumnIndex("user_id"));
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getUserID() {
        return userID;
    }
}
