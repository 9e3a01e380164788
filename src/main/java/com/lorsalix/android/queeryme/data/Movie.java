/*
 * Holds one movie read from the current row of a database cursor, with every text column passed
 * through Utils.escapeEdgeHTML and a photo flag derived from a column value. getDetails combines
 * year, country and running time into one display line. A section number is not read from the
 * cursor and can be assigned after construction for grouping.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Movie
{
	private final String TAG = "Movie";
	private int id;
	private int category;
	private String title;
	private String alpha;
	private String synopsis;
	private String director;
	private String country;
	private String year;
	private int minutes;
	private String trailerURL;
	private String image;
	private boolean hasImage;
	private DataVault.DataRequestNotifier notify = null;
	/**
	 * Starts at 0 and changes only through setSection.
	 */
	private int section = 0;
	
	public Movie(Cursor c)
	{
		this.id = c.getInt(c.getColumnIndex("id"));
		this.category = c.getInt(c.getColumnIndex("categoryID"));
		this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		this.alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
		this.synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("body")));
		this.director = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("director")));
		this.country = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("country")));
		this.year = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("year")));
		this.minutes = c.getInt(c.getColumnIndex("minutes"));
		this.trailerURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("trailerURL")));
		this.image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo")));
		// The photo column acts as a flag: only the exact string "1" sets hasImage, and any other
		// value, such as "0" or "", leaves it false.
		if (this.image.equals("1"))
		{
			this.hasImage = true;
		}
		else
		{
			this.hasImage = false;
		}
	}
	
	public int getId()
	{
		return id;
	}

	public int getCategory()
	{
		return category;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getAlpha()
	{
		return alpha;
	}
	
	public String getSynopsis()
	{
		return synopsis;
	}
	
	public String getDirector()
	{
		return director;
	}
	
	public String getCountry()
	{
		return country;
	}
	
	public String getYear()
	{
		return year;
	}
	
	public int getMinutes()
	{
		return minutes;
	}
	
	public String getTrailerURL()
	{
		return trailerURL;
	}
	
	public String getImage()
	{
		return image;
	}
	
	public boolean hasImage()
	{
		return hasImage;
	}

	/**
	 * Example: year "1999", country "France" and minutes 95 give "1999, France, 95 Minutes". A
	 * year of "0000" is treated as unknown and skipped, and an empty country is skipped.
	 */
	public String getDetails()
	{
		String details = "";
		if (!year.equals("0000"))
		{
			details += year;
		}
		if (country.length() > 0)
		{
			details += ", " + country;
		}
		details += ", " + minutes + " Minutes";
		
		return details;
	}
	
	public int getSection()
	{
		return section;
	}
	
	public void setSection(int section)
	{
		this.section = section;
	}
}
