/*
 * Holds one geofence row read from a cursor: its centre, radius in meters, active window,
 * messages, action and URL. isHappeningNow and getFenceTimeMillis compare the stored seconds
 * against the clock at each call, so their results change over time.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

/**
 * One geofence row. begin and end are unix seconds; hello and goodbye may be null.
 */
public class Fence
{
	private String id;
	private long begin;
	private long end;
	private double meters;
	private double lat;
	private double lon;
	private String hello;
	private String goodbye;
	private String action;
	private String url;

	public Fence(Cursor c)
	{
		id = c.getString(c.getColumnIndex("id"));
		begin = c.getLong(c.getColumnIndex("begin"));
		end = c.getLong(c.getColumnIndex("end"));
		meters = c.getDouble(c.getColumnIndex("meters"));
		lat = c.getDouble(c.getColumnIndex("lat"));
		lon = c.getDouble(c.getColumnIndex("lon"));
		hello = c.getString(c.getColumnIndex("hello"));
		goodbye = c.getString(c.getColumnIndex("goodbye"));
		action = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("action")));
		url = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("url")));
	}

	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getMeters() {
		return meters;
	}

	public boolean isHappeningNow() {
		// The clock is cut to whole seconds to match begin and end; both ends count, so with begin
		// 100 and end 200 a now of 200 still returns true.
		long now = System.currentTimeMillis() / 1000;
		return begin <= now && now <= end;
	}

	/**
	 * Milliseconds from now until the fence ends.
	 */
	public long getFenceTimeMillis() {
		// end is turned into milliseconds before subtracting, e.g. end 1000 s at 999500 ms gives
		// 500; the result goes negative once the fence has ended.
		return end * 1000 - System.currentTimeMillis();
	}

	public String getAction() {
		return action;
	}

	public String getUrl() {
		return url;
	}

	public String getHello() {
		return hello;
	}

	public String getGoodbye() {
		return goodbye;
	}
}
