/*
 * Holds one event row read from a database cursor and answers questions about it, such as whether
 * it is running now, which title to show and which image address to load. parseNormal fills nearly
 * every field from named columns, cleaning text through Utils, and must run before the time, photo
 * and type methods, which read the fields it sets. Film screenings take their title and image from
 * the movie named by movieID, looked up through DataVault.
 */
package com.lorsalix.android.queeryme.data.events;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Movie;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class Event { 
	
	private final String TAG = "Event";
	
	private int id;
	private String type;
	private int publisherID;
	private String publisherName;
	private int hubID;
	private int appID;
	private int appLink;
	private String title;
	private String synopsis;
	private String description;
	private String location;
	/**
	 * Starts as an empty string, so getWhereAt returns "" rather than null before parseNormal or
	 * setWhereAt run.
	 */
	private String whereAt = "";
	private int businessID;
	private String businessName;
	private float latitude;
	private float longitude;
	private int movieID;
	private String repeat;
	private int mapID;
	private int mapPinID;
	private String ticketURL;
	private String eventURL;
	private String showclixID;
	private String facebookID;
	private String photo;
	private boolean hasPhoto;
	/**
	 * Both timestamps are held in milliseconds because parseNormal multiplies the stored seconds
	 * by 1000; the setters store their argument as is, so callers must pass milliseconds to match.
	 */
	private long beginTimestamp;
	private long endTimestamp;
	private int allDayEvent;
	private float geoFenceMeters;
	private int geoFenceNotifyUsers;
	private String geoFenceHello;
	private String geoFenceGoodbye;
	
	/**
	 * Starts true and changes only through setValid.
	 */
	private boolean valid = true;
	
	/**
	 * Reads each column by name, so the cursor must already sit on a row that carries every column
	 * named here.
	 */
	public void parseNormal(Cursor c) {
		id = c.getInt(c.getColumnIndex("id"));
		type = c.getString(c.getColumnIndex("type"));
		
		publisherID = c.getInt(c.getColumnIndex("publisher_id"));
		publisherName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("publisher_name")));
		
		hubID = c.getInt(c.getColumnIndex("hub_id"));
		appID = c.getInt(c.getColumnIndex("app_id"));
		appLink = c.getInt(c.getColumnIndex("app_link"));
		title = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("title")));
		synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
		// Only the description goes through prepEdgeHTML; the other text fields go through
		// escapeEdgeHTML.
		description = Utils.prepEdgeHTML(c.getString(c.getColumnIndex("description")));
		location = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("location")));
		
		whereAt = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("where_at")));
		businessID = c.getInt(c.getColumnIndex("business_id"));
		businessName = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("business_name")));
		latitude = c.getFloat(c.getColumnIndex("latitude"));
		longitude = c.getFloat(c.getColumnIndex("longitude"));
		setMovieID(c.getInt(c.getColumnIndex("movie_id")));
		repeat = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("repeat")));
		mapID = c.getInt(c.getColumnIndex("map_id"));
		mapPinID = c.getInt(c.getColumnIndex("map_pin_id"));
		ticketURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("ticket_url")));
		eventURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("event_url")));
		showclixID = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("showclix_id")));
		facebookID = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("facebook_id")));
		photo = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("photo")));
		// Only the exact value "1" sets hasPhoto; any other value leaves it false.
		if (photo.equals("1"))
			hasPhoto = true;
		else
			hasPhoto = false;
		
		// Seconds times 1000 gives the milliseconds Joda DateTime expects, e.g. 1,500,000,000
		// becomes 1,500,000,000,000.
		beginTimestamp = c.getLong(c.getColumnIndex("begin_timestamp")) * 1000;
		endTimestamp = c.getLong(c.getColumnIndex("end_timestamp")) * 1000;
		allDayEvent = c.getInt(c.getColumnIndex("all_day_event"));
		geoFenceMeters = c.getFloat(c.getColumnIndex("geo_fence_meters"));
		geoFenceNotifyUsers = c.getInt(c.getColumnIndex("geo_fence_notify_users"));
		geoFenceHello = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("geo_fence_hello")));
		geoFenceGoodbye = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("geo_fence_goodbye")));
	} 
	
	/**
	 * True when the start is at most zero whole hours away, or in the past, and the end has not
	 * yet passed by a whole hour.
	 */
	public boolean isHappeningNow() {
		boolean happening = false;
		DateTime now = DateTime.now();
		
		DateTime startDate = new DateTime(beginTimestamp);
		DateTime endDate = new DateTime(endTimestamp);
		
		// The periods count the whole span in hours, so days, weeks and months away count too.
		Period startPeriod = new Period(now, startDate, PeriodType.hours());
		startPeriod.getHours();
		
		// An hours-only Period drops the leftover minutes, so a start 59 minutes ahead gives 0
		// hours and counts as started, while a start 61 minutes ahead gives 1 and does not.
		if (startPeriod.getHours() <= 0) {
			Period endPeriod = new Period(now, endDate, PeriodType.hours());
			// Likewise an end that passed 59 minutes ago gives 0 and still counts as happening,
			// while one 61 minutes ago gives -1 and does not.
			if (endPeriod.getHours() >= 0) {
				happening = true;
			}
		}
		return happening;
	}
	
	/**
	 * Returns milliseconds from now until endTimestamp, negative once the end has passed; an end
	 * two hours ahead gives about 7,200,000.
	 */
	public long getFenceTimeMillis() {
		DateTime endDate = new DateTime(endTimestamp);
		DateTime now = DateTime.now();
		Duration duration = new Duration(now.toInstant(), endDate.toInstant());
		return duration.getMillis();		
	}

	public int getId() {
		return id;
	}

	/**
	 * For "Film Screening" events with no title, the movie title is looked up and cached in the
	 * field, so later calls skip the lookup.
	 */
	public String getTitle() {
		if ((title == null || title.length() == 0) &&
				isScreening()) {
			Movie m = DataVault.getMovie(movieID);
			// A null movie leaves the title as it was, so the empty or null title comes back and
			// the lookup runs again on the next call.
			if (m != null)
				title = m.getTitle();
		}
		return title;
	}
	
	/**
	 * True only when both hubID and appLink are nonzero; either one left at zero makes this false.
	 */
	public boolean isHubEvent() {
		if (hubID != 0 && appLink != 0)
			return true;
		else
			return false;
	}
	
	public String getSynopsis() {
		return synopsis;
	}
	
	public String getDescription() {
		return description;
	}

	public String getLocation() {
		return location;
	}

	public int getBusinessID() {
		return businessID;
	}

	public String getRepeat() {
		return repeat;
	}

	public int getMapID() {
		return mapID;
	}
	
	public int getMapPinID() {
		return mapPinID;
	}
	
	public String getTicketURL() {
		return ticketURL;
	}

	public String getShowclixID() {
		return showclixID;
	}
	
	public String getEventURL() {
		return eventURL;
	}

	public String getPhoto() {
		return photo;
	}
	
	public boolean hasPhoto() {
		return hasPhoto;
	}

	public float getGeoFenceMeters() {
		return geoFenceMeters;
	}

	public int getGeoFenceNotifyUsers() {
		return geoFenceNotifyUsers;
	}

	public String getGeoFenceHello() {
		return geoFenceHello;
	}

	public String getGeoFenceGoodbye() {
		return geoFenceGoodbye;
	}

	public int getAppLink() {
		return appLink;
	}

	public int getHubID() {
		return hubID;
	}

	public String getWhereAt() {
		return whereAt;
	}
	
	public void setWhereAt(String where) {
		whereAt = where;
	}

	/**
	 * Only the stored value 1 counts as all-day; 0 or any other number does not.
	 */
	public boolean isAllDayEvent() {
		return (allDayEvent == 1);
	}
	
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean v) {
		valid = v;
	}
	
	public int getMovieID() {
		return movieID;
	}

	public void setMovieID(int movieID) {
		this.movieID = movieID;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public int getAppID() {
		return appID;
	}
	
	public void setAppID(int aid) {
		appID = aid;
	}
	
	/**
	 * Compares while ignoring case, so "film screening" matches too; type must be set by
	 * parseNormal or setType before this runs.
	 */
	public boolean isScreening() {
		return (type.equalsIgnoreCase("Film Screening"));
	}
	
	/**
	 * Screenings get an image address built from movieID and other events one built from id, both
	 * tagged with Common.APPLICATION_ID. Null comes back when a screening has movieID 0 or another
	 * event has hasPhoto false.
	 */
	public String getPhotoURL() {
		String result = null;
		
		if (type.equalsIgnoreCase("Film Screening")) {
			// get the movie photo
			if (movieID != 0)
				result = "http://www.events-app.example/display/viewimage_movie.php?movieID=" + movieID +
						"&applicationID=" + Common.APPLICATION_ID;
		} else {
			if (hasPhoto)
				result = "http://www.events-app.example/display/viewimage_event.php?id=" + id +
						"&applicationID=" + Common.APPLICATION_ID;
		}
		
		return result;
	}

	public long getBeginTimestamp() {
		return beginTimestamp;
	}

	public void setBeginTimestamp(long beginTimestamp) {
		this.beginTimestamp = beginTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public int getPublisherID() {
		return publisherID;
	}

	public void setPublisherID(int publisherID) {
		this.publisherID = publisherID;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getFacebookID() {
		return facebookID;
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}

}
