/*
 * Builds a sponsor entry from the current row of a cursor, with its text passed through
 * Utils.escapeEdgeHTML. The "photo" column is kept as text and also turned into an image flag. An
 * optional translation cursor replaces the name and summary. Only the category can be changed
 * later, and only through its setter.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Sponsor 
{
	private final String TAG = "Sponsor";
	
	private int id;
	private String name;
	private String summary;
	private String URL;
	private String alpha;
	private String image;
	private boolean hasImage;
	private String category;
	
	public Sponsor(Cursor c, Cursor xlate)
	{
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		URL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("url")));
		alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
		
		// Null-tolerant check: a missing value or anything other than exactly "1" sets hasImage to
		// false, and getImage returns this flag text.
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
		if(image != null && image.equals("1"))
			hasImage = true;
		else
			hasImage = false;
		
		// Translated name and summary override the main row's values.
		if(xlate != null)
		{
			name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
			summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
		}

	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getURL() {
		return URL;
	}
	
	public String getAlpha() {
		return alpha;
	}
	
	public String getImage() {
		return image;
	}
	
	public boolean hasImage() {
		return hasImage;
	}
	
	public String getCategory() {
		return category;
	}

	/**
	 * category is never read from the cursor, so it stays null until this is called.
	 */
	public void setCategory(String category) {
		this.category = category;
	}
}
