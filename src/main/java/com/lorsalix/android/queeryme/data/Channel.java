package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One news channel row, with an optional translation cursor whose name replaces the default name.
 */
public class Channel
{
	private int id;
	private String name;

	public Channel(Cursor c, Cursor xlate)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));

		// The translated name replaces the default one; the translation cursor must already sit on
		// its row.
		if (xlate != null)
		{
			this.name = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("name")));
		}
	}

	/**
	 * This constructor stores the name as given, without escapeEdgeHTML.
	 */
	public Channel(int id, String name)
	{
		this.id = id;
		this.name = name;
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
