/*
 * Holds one photo record read from the current row of a database cursor: a numeric id and category
 * id, plus caption, status and type strings, each passed through Utils.escapeEdgeHTML. Values are
 * fixed after construction, and only getters follow.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class MyPhoto
{
	private final String TAG = "MyPhoto";
	private int id;
	private String caption;
	private String status;
	private String type;
	private int category_id;
	
	public MyPhoto(Cursor c)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.caption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("caption")));
		this.status = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("status")));
		this.type = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("type")));
		this.category_id = c.getInt(c.getColumnIndex("category_id"));
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getCaption()
	{
		return caption;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getType()
	{
		return type;
	}
	
	public int getCategoryID()
	{
		return category_id;
	}
}
