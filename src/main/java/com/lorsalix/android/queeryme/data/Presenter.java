/*
 * Holds one presenter read from a database cursor row in either of two column layouts, told apart
 * by whether an event_id column is present. getName and getSummary build display strings from the
 * stored parts.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class Presenter
{
	private final String TAG = "Presenter"; 
	private int id;
	private String firstName;
	private String lastName;
	private boolean hasImage;
	private String title;
	private String affiliation;
	private String bio;
	private String image;

	public Presenter(Cursor c)
	{
		int column = c.getColumnIndex("event_id");

		// getColumnIndex returns -1 when the column is absent. When event_id is present, only the
		// id, names and photo flag are read, from presenter_id, first_name, last_name and
		// has_photo, which leaves title, bio and affiliation null. Otherwise the full row is read,
		// using id, firstname, lastname and fragment_photo.
		if (column != -1)
		{
			this.id = c.getInt(c.getColumnIndex("presenter_id"));
			this.firstName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("first_name")));
			this.lastName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("last_name")));
			this.image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("has_photo")));

			if (this.image.equals("1"))
			{
				this.hasImage = true;
			}
			else
			{
				this.hasImage = false;
			}
		}
		else
		{
			this.id = c.getInt(c.getColumnIndex("id"));
			this.title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
			this.firstName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("firstname")));
			this.lastName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("lastname")));
			this.bio = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("bio")));
			this.affiliation = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("affiliation")));
			this.image = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("fragment_photo")));
			if (this.image.equals("1"))
			{
				this.hasImage = true;
			}
			else
			{
				this.hasImage = false;
			}

		}
	}

	public int getId()
	{
		return id;
	}

	public String getAffiliation()
	{
		return affiliation;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getName()
	{
		return(firstName + " " + lastName);
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getSummary()
	{
		// A null title or the literal text "null" counts as empty, and affiliation is appended
		// only when it is neither. For example, title "Professor" with affiliation "Physics" gives
		// "Professor, Physics", while a null title gives just "Physics".
		String summary = title;
		if ((summary == null) || (summary.equals("null")))
		{
			summary = "";
		}
		
		if ((affiliation != null) && (!affiliation.equals("null")))
		{
			if (summary.length() > 0)
			{
				summary += ", ";
			}
			summary += affiliation;
		}
		
		return summary;
	}

	public String getBio()
	{
		return bio;
	}

	public String getImage()
	{
		return image;
	}

	public boolean hasImage()
	{
		return hasImage;
	}

}
