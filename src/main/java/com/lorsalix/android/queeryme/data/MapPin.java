package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One pin of a map, placed in pixels of the unscaled map image. A translation row replaces the
 * title and text.
 */
public class MapPin
{
	private int x;
	private int y;
	private String color;
	private String title;
	private String text;

	public MapPin(Cursor c, Cursor xlate)
	{
		// Pixels of the unscaled map image, so the drawing code must scale them with the image.
		this.x = c.getInt(c.getColumnIndex("x"));
		this.y = c.getInt(c.getColumnIndex("y"));
		// color is not escaped, as it becomes part of a drawable name.
		this.color = c.getString(c.getColumnIndex("color"));
		this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		this.text = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("text")));

		// Title and text are replaced together from the translation row.
		if (xlate != null)
		{
			this.title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));
			this.text = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("text")));
		}
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * Names the pin drawable pin_22_<color>_info.
	 */
	public String getColor()
	{
		return color;
	}

	public String getTitle()
	{
		return title;
	}

	public String getText()
	{
		return text;
	}
}
