/*
 * Holds the content and display settings of one screen, read from the current row of a cursor.
 * Text fields pass through Utils.escapeEdgeHTML, while type, URL and colour fields pass through
 * Utils.prepEdgeHTML. The background change markers are copied raw. Colour getters trim on every
 * read, and the summary and body getters turn the literal text "null" into an empty string. The
 * nested MenuItem is an independent holder for one link entry.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Screen
{
	private final String TAG = "Screen";
	
	private int id;
	private String title;
	private String body;
	private String summary;
	private String type;
	private String URL;
	private String backgroundColor;
	private String bodyColor;
	private String titleColor;
	private String contentBackgroundColor;
	private String contentTitleColor;
	private String contentBodyColor;
	private String image;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Stays false unless the "gotPhoto" column holds exactly "1".
	 */
	private boolean hasImage = false;
	/**
	 * These empty defaults are replaced in the constructor by the raw column text, which skips the
	 * Utils helpers that the other columns go through.
	 */
	private String portraitLastChanged = "";
	private String landscapeLastChanged = "";
	
	/**
	 * c must be positioned on a row with all the columns read below. Every field is filled here,
	 * and only the change markers and content colours can change afterwards.
	 */
	public Screen(Cursor c)
	{
		id = c.getInt(c.getColumnIndex("id"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		type = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("type")));
		URL = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("url")));
		portraitLastChanged = c.getString(c.getColumnIndex("portrait_bg_change_date"));
		landscapeLastChanged = c.getString(c.getColumnIndex("landscape_bg_change_date"));
		backgroundColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("background_color")));
		bodyColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("body_color")));
		contentBackgroundColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("content_background_color")));
		contentTitleColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("content_title_color")));
		contentBodyColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("content_body_color")));
		titleColor = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("title_color")));
		// image keeps the flag text, not a picture, and only an exact "1" counts: "0" or "yes"
		// both leave hasImage false.
		image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("gotPhoto")));
		if(image.equals("1"))
			hasImage = true;
		else
			hasImage = false;
		
		// Height and width are read whatever the flag says.
		imageHeight = c.getInt(c.getColumnIndex("photoHeight"));
		imageWidth = c.getInt(c.getColumnIndex("photoWidth"));
	}

	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}

	public String getSummary() {
		// The comparison ignores case, so a stored "NULL" or "Null" also yields "", and any other
		// text is returned unchanged.
		if (summary.equalsIgnoreCase("null"))
			return "";

		return summary;
	}

	public String getBody() {
		if (body.equalsIgnoreCase("null"))
			return "";

		return body;
	}

	public String getType() {
		return type;
	}

	public String getURL() {
		return URL;
	}
	
	/**
	 * Trimming happens on read, so a stored " red " is returned as "red".
	 */
	public String getBackgroundColor() {
		return backgroundColor.trim();
	}
	
	public String getBodyColor() {
		return bodyColor.trim();
	}
	
	public String getTitleColor() {
		return titleColor.trim();
	}
	
	public boolean hasImage() {
		return hasImage;
	}

	public int getImageHeight() {
		return imageHeight;
	}
	
	public int getImageWidth() { 
		return imageWidth;
	}

	public String getPortraitLastChanged() {
		return portraitLastChanged;
	}
	
	/**
	 * Lets callers record a new background change marker after the row was read.
	 */
	public void setPortraitLastChanged(String s) {
		portraitLastChanged = s;
	}

	public String getLandscapeLastChanged() {
		return landscapeLastChanged;
	}
	
	public void setLandscapeLastChanged(String s) {
		landscapeLastChanged = s;
	}
	
	public String getContentBackgroundColor() {
		return contentBackgroundColor.trim();
	}
	
	/**
	 * Stored as given; the getter trims it when it is read.
	 */
	public void setContentBackgroundColor(String contentBackgroundColor) {
		this.contentBackgroundColor = contentBackgroundColor;
	}
	
	public String getContentTitleColor() {
		return contentTitleColor.trim();
	}
	
	public void setContentTitleColor(String contentTitleColor) {
		this.contentTitleColor = contentTitleColor;
	}
	
	public String getContentBodyColor() {
		return contentBodyColor.trim();
	}
	
	public void setContentBodyColor(String contentBodyColor) {
		this.contentBodyColor = contentBodyColor;
	}
	
	/**
	 * Public mutable fields set once by the constructor, with no checks on any value.
	 */
	public static class MenuItem
	{
		public String linkType;
		public int linkValue;
		public String title;
		public String text;
		
		public MenuItem(String type, int value, String title, String text){
			linkType = type;
			linkValue = value;
			this.title = title;
			this.text = text;
		}
	}
}
