/*
 * Builds one publication record from the current row of a database cursor, copying its numbers and
 * its text columns, with the text passed through Utils.escapeEdgeHTML. Two date columns are parsed
 * into Joda DateTime values with different patterns. Any parse failure is logged and falls back to
 * the current moment, so both date fields always hold a value after construction. After that the
 * record is read-only except for the title id.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Publication
{
	/**
	 * Log tag for the two date parse failures in the constructor.
	 */
	private final String TAG = "Publication";
	
	private int id;
	private int titleID;
	private String title;
	private int pages;
	private long filesize;
	private long filesizeLores;
	private DateTime date;
	private DateTime lastUpdate;
	private String live;
	
	/**
	 * c must already be positioned on a row that has every column named here.
	 */
	public Publication(Cursor c, Cursor xlate)
	{
		id = c.getInt(c.getColumnIndex("id")); 
		titleID = c.getInt(c.getColumnIndex("title_id")); 
		live = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("live")));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		pages = c.getInt(c.getColumnIndex("pages"));
		filesize = c.getLong(c.getColumnIndex("filesize"));
		filesizeLores = c.getLong(c.getColumnIndex("filesize_lores"));
		
		// The "date" column is expected as year-month-day separated by dashes.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		formatter = formatter.withOffsetParsed();
		String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("date")));
		try
		{
			date = formatter.parseDateTime(s);
		}
		catch(Exception e)
		{
			// Logging and falling back to new DateTime(), which is now in the default zone, keeps
			// date non-null for callers.
			Log.e(TAG, "Bad date format", e);
			date = new DateTime();
		}
		// "lastupdate" uses the compact pattern with no separators and a fresh formatter that does
		// not carry the offset setting used for "date".
		formatter = DateTimeFormat.forPattern("yyyyMMdd");
		s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("lastupdate")));
		try
		{
			lastUpdate = formatter.parseDateTime(s);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Bad update date format", e);
			lastUpdate = new DateTime();
		}

	}
	
	public int getId() {
		return id;
	}
	
	public String getLive() {
		return live;
	}

	public DateTime getDate() {
		return date;
	}
	
	public DateTime getLastUpdate() {
		return lastUpdate;
	}

	public String getTitle() {
		return title;
	}

	public int getPages() {
		return pages;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getFilesizeLores() {
		return filesizeLores;
	}
	
	public int getTitleID() {
		return titleID;
	}

	/**
	 * The only setter, so titleID is the one field that can change after construction.
	 */
	public void setTitleID(int titleID) {
		this.titleID = titleID;
	}
}
