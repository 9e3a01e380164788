/*
 * Represents a giveaway read from a cursor row, including a flight window parsed from yyyy-MM-dd
 * text into Joda DateTime values. A date that fails to parse is logged, replaced with the current
 * time, and marks the giveaway invalid, so callers need isValid before relying on the dates.
 * Setters let each field be changed after construction.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;
import android.util.Log;

import com.lorsalix.android.queeryme.Utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Giveaway {
    private final String TAG = "Giveaway";

    private int id;
    private String imageURL;
    private String link;
    private String name;
    private String offer;
    private String synopsis;
    private int productID;
    private DateTime flightBegin;
    private DateTime flightEnd;
    private String localOffer;
    /**
     * Starts true and is cleared by the constructor when either flight date fails to parse;
     * setValid can change it afterwards.
     */
    private boolean valid = true;

    public Giveaway(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        imageURL = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("image_url")));
        link = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("link")));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
        offer = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("offer")));
        productID = c.getInt(c.getColumnIndex("product_id"));
        synopsis = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("synopsis")));
        localOffer = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("local_offer")));

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        // withOffsetParsed keeps any offset found in the text; this pattern has none, so the
        // default time zone applies and each parsed date falls at midnight.
        formatter = formatter.withOffsetParsed();
        String s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("flight_begin")));
        // Any exception, such as text that does not match the pattern, is caught, so construction
        // still completes.
        try {
            flightBegin = formatter.parseDateTime(s);
        } catch(Exception e) {
            Log.e(TAG, "Bad start date format", e);
            // The fallback is the current instant, so an invalid giveaway still has non-null
            // dates.
            flightBegin = new DateTime();
            setValid(false);
        }
        // The end date is parsed on its own, so a bad end date leaves a good start date as parsed.
        s = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("flight_end")));
        try {
            flightEnd = formatter.parseDateTime(s);
        } catch(Exception e) {
            Log.e(TAG, "Bad end date format", e);
            flightEnd = new DateTime();
            setValid(false);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Treats null, empty and the literal text "null" as no image.
     */
    public boolean hasImage() {
        return imageURL != null && imageURL.length() > 0 && !imageURL.equals("null");
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLocalOffer() {
        return localOffer;
    }

    public void setLocalOffer(String localOffer) {
        this.localOffer = localOffer;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public DateTime getFlightBegin() {
        return flightBegin;
    }

    public void setFlightBegin(DateTime flightBegin) {
        this.flightBegin = flightBegin;
    }

    public DateTime getFlightEnd() {
        return flightEnd;
    }

    public void setFlightEnd(DateTime flightEnd) {
        this.flightEnd = flightEnd;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

}
