package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

/**
 * A comment on a blog post, read from one BlogComments row, whose columns are those of a news
 * comment.
 */
public class BlogComment extends NewsComment {

    public BlogComment(Cursor c) {
        // NewsComment reads every column; the cursor must sit on the row.
        super(c);
    }
}
