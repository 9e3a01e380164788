/*
 * Holds one news story read from the current row of a database cursor, with text columns passed
 * through Utils.escapeEdgeHTML. The constructor converts the stored timestamp to milliseconds so
 * getPubDate can wrap it directly in a Date, and it derives hasImage and isHero from column
 * values. Synopsis and timestamp can be changed after construction; all other fields are fixed.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

import java.util.Date;

public class News
{
	private final String TAG = "News";
	private int id;
	private String title;
	private String synopsis;
	private String author;
	private String credential;
	private String link;
	private String sourceURL;
	private long timestamp;
	private String body;
	private boolean isHero;
	private String image;
	private String imageCaption;
	private String imageSource;
	private boolean hasImage;
	
	public News(Cursor c)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		this.synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
		this.author = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("author")));
		this.credential = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("credential")));
		this.link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
		this.sourceURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("source_url")));
		// The column holds seconds; multiplying by 1000L in long arithmetic gives milliseconds, so
		// 1500000000 becomes 1500000000000.
		this.timestamp = c.getLong(c.getColumnIndex("timestamp")) * 1000L;
		this.body = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		// Only a stored value of exactly 1 marks the story as hero; 0 or any other number gives
		// false.
		this.isHero = (c.getInt(c.getColumnIndex("hero")) == 1);
		this.image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image")));
		this.imageCaption = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_caption")));
		this.imageSource = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_source")));
		// The literal text "null" is treated the same as an empty value, and both leave hasImage
		// false.
		if (this.image.equals("null") || this.image.length() == 0)
		{
			this.hasImage = false;
		}
		else
		{
			this.hasImage = true;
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
		
	public String getBody()
	{
		return body;
	}
	
	public boolean isHero()
	{
		return isHero;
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

	/**
	 * The value is stored as given with no scaling, so it should be in milliseconds to match
	 * getPubDate.
	 */
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
