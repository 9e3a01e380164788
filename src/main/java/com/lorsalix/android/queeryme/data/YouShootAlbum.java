/*
 * Adapts a photo album read from a cursor row to the Album interface. getTitle returns the name,
 * getNumPhotos returns the count and getID returns the id. getType always reports "youshoot", and
 * getScriptURL builds a viewer address from the application id and this album's id.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;

public class YouShootAlbum implements Album
{
	private final String TAG = "YouShootAlbum";
	
	private int id;
	private String name;
	private String summary;
	private int count;
	
	public YouShootAlbum(Cursor c, Cursor xlate)
	{
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
		count = c.getInt(c.getColumnIndex("count"));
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
	
	public int getCount() {
		return count;
	}
	
	// Album interface
	
	@Override
	public String getTitle()
	{
		return name;
	}
	
	@Override
	public int getNumPhotos()
	{
		return count;
	}
	
	@Override
	public int getID()
	{
		return id;
	}
	
	@Override
	public String getScriptURL()
	{
		// The query carries Common.APPLICATION_ID as appID, a fixed v=0, and this album's id as
		// catID, so an id of 12 ends the string with "&catID=12".
		return "http://www.appsite.example/display/viewimage_youshoot_photo.php?appID=" + Common.APPLICATION_ID + "&v=0&catID=" + id;
	}
	
	@Override
	public String getType()
	{
		return "youshoot";
	}	
}
