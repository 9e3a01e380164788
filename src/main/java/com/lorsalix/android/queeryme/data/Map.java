/*
 * Builds a map entry from the current row of a database cursor: its id, title, thumbnail type and
 * an optional thumbnail image. A second cursor, when given, supplies a translated title that
 * replaces the first.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsalix.android.queeryme.Utils;

public class Map
{
	private int id;
	private String title;
	private String thumbnailType;
	private Bitmap thumbnail = null;
	
	public Map(Cursor c, Cursor xlate)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		this.thumbnailType = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("thumbnail_type")));

		// A null blob leaves thumbnail null, and decodeByteArray also yields null for bytes it
		// cannot decode, so getThumbnail may return null.
		byte[] img = c.getBlob(c.getColumnIndex("thumbnail"));
		if (img != null)
		{
			this.thumbnail = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
	
		if (xlate != null)
		{
			this.title = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("title")));		
		}
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getThumbnailType()
	{
		return thumbnailType;
	}
	
	public Bitmap getThumbnail()
	{
		return thumbnail;
	}
}
