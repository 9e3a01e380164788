/*
 * Reads a welcome title and body from a cursor row. When a translation cursor is given, it
 * replaces both values, and neither can change afterwards.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Welcome
{
	private final String TAG = "Welcome";
	
	private int id;
	private String title;
	private String body;
	
	public Welcome(Cursor c, Cursor xlate)
	{
		id = c.getInt(c.getColumnIndex("id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		
		if(xlate != null)
		{
			title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			body = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("body")));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

}
