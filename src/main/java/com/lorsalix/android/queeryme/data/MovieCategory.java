/*
 * Holds a movie category's id and name. It is built either from a cursor row, with an optional
 * translated name, or directly from a name with id 0.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class MovieCategory
{
	private int id;
	private String name;
	
	public MovieCategory(Cursor c, Cursor xlate)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));

		if (xlate != null)
		{
			this.name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));		
		}		
	}
	
	/**
	 * The name is stored as given, without going through escapeEdgeHTML.
	 */
	public MovieCategory(String category)
	{
		this.id = 0;
		this.name = category;
	}

	public int getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
}
