/*
 * Implements Album for a photo album read from the current row of a database cursor. It holds the
 * album's photo count, story-style text fields, an optional cover image and a publication time.
 * The constructor passes text columns through Utils.escapeEdgeHTML, converts the timestamp from
 * seconds to milliseconds and derives hasImage. getScriptURL builds a viewer address from the
 * application id and the album id, and the album type is always reported as normal.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;

import java.util.Date;

public class PhotoAlbum implements Album
{
	private final String TAG = "PhotoAlbum";
	private int id;
	private int numPhotos;
	private String title;
	private String synopsis;
	private String author;
	private String credential;
	private String link;
	private String sourceURL;
	private long timestamp;
	private String image;
	private String imageCaption;
	private String imageSource;
	private boolean hasImage;
	
	public PhotoAlbum(Cursor c)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.numPhotos = c.getInt(c.getColumnIndex("num_photos"));
		this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		this.synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
		this.author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
		this.credential = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("credential")));
		this.link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
		this.sourceURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("source_url")));
		// Converts seconds to milliseconds in long arithmetic, so getPubDate can pass the value
		// straight to Date; for example, 1500000000 becomes 1500000000000.
		this.timestamp = c.getLong(c.getColumnIndex("timestamp")) * 1000L;
		this.image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));
		this.imageCaption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_caption")));
		this.imageSource = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_source")));
		// Both an empty string and the literal text "null" count as no image.
		if (this.image.equals("null") || this.image.length() == 0)
		{
			this.hasImage = false;
		}
		else
		{
			this.hasImage = true;
		}
	}
	
	/**
	 * Returns the same id as getID; getID is the spelling that overrides the Album method.
	 */
	public int getId()
	{
		return id;
	}
	
	@Override
	public int getID()
	{
		return id;
	}
	
	@Override
	public String getTitle()
	{
		return title;
	}

	public String getAuthor()
	{
		return author;
	}
	
	public String getCredential()
	{
		return credential;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public String getSourceURL()
	{
		return sourceURL;
	}
	
	public Date getPubDate()
	{
		return new Date(timestamp);
	}
		
	public String getImage()
	{
		return image;
	}
	
	public boolean hasImage()
	{
		return hasImage;
	}
	
	public String getImageCaption()
	{
		return imageCaption;
	}
	
	public String getImageSource()
	{
		return imageSource;
	}
	
	public String getSynopsis()
	{
		return synopsis;
	}

	public void setSynopsis(String synopsis)
	{
		this.synopsis = synopsis;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	@Override
	public int getNumPhotos()
	{
		return numPhotos;
	}
	
	public void setNumPhotos(int numPhotos)
	{
		this.numPhotos = numPhotos;
	}
	
	/**
	 * The album id is appended as the storyID query value after the appID from
	 * Common.APPLICATION_ID, so id 42 ends the URL with &storyID=42.
	 */
	@Override
	public String getScriptURL()
	{
		return "http://www.albums.example/display/viewimage_photoalbum_photo.php?appID=" + Common.APPLICATION_ID + "&storyID=" + id;
	}
	
	@Override
	public String getType()
	{
		return "normal";
	}
}
