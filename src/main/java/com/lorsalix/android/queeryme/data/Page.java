/*
 * Holds one page read from the current row of a database cursor: id, title, category and summary
 * text. It also holds up to four images for landscape and portrait layouts, each as a full image
 * and a thumbnail. Each image is decoded once in the constructor from a blob column, so the
 * getters return ready Bitmaps without further work.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorsalix.android.queeryme.Utils;

public class Page
{
	private final String TAG = "Page";
	private int id;
	private String title;
	private String category;
	private String summary;
	private Bitmap landscapeImage = null;
	private Bitmap landscapeThumbnail = null;
	private Bitmap portraitImage = null;
	private Bitmap portraitThumbnail = null;
	
	public Page(Cursor c)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		this.category = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("category")));
		this.summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));

		// One buffer variable is reused for all four blobs, and each decode depends only on its
		// own column. A null blob, or bytes decodeByteArray cannot decode, leaves that Bitmap
		// null, so any image getter here may return null.
		byte[] img;
		
		img = c.getBlob(c.getColumnIndex("landscape_image"));
		if (img != null)
		{
			this.landscapeImage = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		
		img = c.getBlob(c.getColumnIndex("landscape_thumbnail"));
		if (img != null)
		{
			this.landscapeThumbnail = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		
		img = c.getBlob(c.getColumnIndex("portrait_image"));
		if (img != null)
		{
			this.portraitImage = BitmapFactory.decodeByteArray(img, 0, img.length);
		}
		
		img = c.getBlob(c.getColumnIndex("portrait_thumbnail"));
		if (img != null)
		{
			this.portraitThumbnail = BitmapFactory.decodeByteArray(img, 0, img.length);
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

	public String getCategory()
	{
		return category;
	}

	public String getSummary()
	{
		return summary;
	}
	
	public Bitmap getLandscapeImage()
	{
		return landscapeImage;
	}

	public Bitmap getLandscapeThumbnail()
	{
		return landscapeThumbnail;
	}

	public Bitmap getPortraitImage()
	{
		return portraitImage;
	}

	public Bitmap getPortraitThumbnail()
	{
		return portraitThumbnail;
	}
}
