/*
 * Builds a hotel from one database row, passing the text columns through Utils.escapeEdgeHTML and
 * keeping the coordinates and a logo flag. A translation row, when given, replaces only the
 * description, so name and address stay as stored. getFullAddress assembles the displayed address
 * from these fields.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * A hotel read from one row. A translation row replaces the description.
 */
public class Hotel
{
	private int id;
	private String name;
	private String description;
	private String bookingURL;
	private String address1;
	private String address2;
	private String city;
	private String region;
	private String zip;
	private String phone;
	private String email;
	private double latitude;
	private double longitude;
	private boolean hasImage;

	public Hotel(Cursor c, Cursor xlate)
	{
		id = c.getInt(c.getColumnIndex("id"));
		name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
		description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
		bookingURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("booking_url")));
		address1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address1")));
		address2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address2")));
		city = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("city")));
		region = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("region")));
		zip = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("zip")));
		phone = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("phone")));
		email = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("email")));
		latitude = c.getDouble(c.getColumnIndex("latitude"));
		longitude = c.getDouble(c.getColumnIndex("longitude"));
		// Only the exact "1" marks a logo, as with sponsors.
		hasImage = "1".equals(c.getString(c.getColumnIndex("logo")));

		if (xlate != null)
		{
			description = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("description")));
		}
	}

	/**
	 * Joins only the parts Utils.isValidString accepts, as Business does.
	 */
	public String getFullAddress()
	{
		// With address2 rejected, address1 "1 Main St", city "Springfield", region "IL" and zip
		// "62701" give "1 Main St\nSpringfield IL 62701"; without a zip the result keeps a
		// trailing space, and with no accepted part it is empty.
		String address = "";
		if (Utils.isValidString(address1))
			address += address1 + "\n";
		if (Utils.isValidString(address2))
			address += address2 + "\n";
		if (Utils.isValidString(city))
			address += city + " ";
		if (Utils.isValidString(region))
			address += region + " ";
		if (Utils.isValidString(zip))
			address += zip;
		return address;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getBookingURL()
	{
		return bookingURL;
	}

	public String getPhone()
	{
		return phone;
	}

	public String getEmail()
	{
		return email;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public boolean hasImage()
	{
		return hasImage;
	}
}
