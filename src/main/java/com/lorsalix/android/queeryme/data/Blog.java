/*
 * Builds a read-only blog post from the current row of a database cursor. Each text column is
 * cleaned with Utils.escapeEdgeHTML, and two derived values, a scaled timestamp and an image flag,
 * are computed once here and never change afterwards.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Blog {
    private final String TAG = "Blog";

    private int id;
    private int bloggerID;
    private String author;
    private String credential;
    private String link;
    private String sourceURL;
    private String body;
    private String image;
    private String imageCaption;
    private String title;
    private boolean hasImage;
    private String synopsis;
    private long timestamp;
    private String imageSource;

    /**
     * Column lookups are by name, so the cursor must sit on a row that includes every column read
     * below.
     */
    public Blog(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
        bloggerID = c.getInt(c.getColumnIndex("blogger_id"));
        author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
        credential = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("credential")));
        link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
        synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
        sourceURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("source_url")));
        // Scales the stored value by 1000, so 1500000000 becomes 1500000000000; getLong already
        // yields a long, so the product is computed in long arithmetic, and getTimestamp returns
        // this scaled value.
        timestamp = c.getLong(c.getColumnIndex("timestamp"))*1000;
        body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
        image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));
        imageCaption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_caption")));
        imageSource = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_source")));
        // An image counts as present only when the cleaned string is non-empty and is not the
        // literal text "null"; the call on image requires that escapeEdgeHTML returned a non-null
        // string.
        if(!image.equals("null") && image.length() != 0)
            hasImage = true;
        else
            hasImage = false;
    }

    public int getId() {
        return id;
    }

    public int getBloggerID() {
        return bloggerID;
    }

    public String getAuthor() {
        return author;
    }

    public String getCredential() {
        return credential;
    }

    public String getLink() {
        return link;
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public String getImageCaption() { return imageCaption; }

    public String getTitle() { return title; }

    public boolean hasImage() {
        return hasImage;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getImageSource() {
        return imageSource;
    }

}
