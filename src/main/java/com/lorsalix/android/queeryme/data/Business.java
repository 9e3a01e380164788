/*
 * Represents one business listing built from a cursor row, optionally overlaid with translated
 * text, and formats its address parts for display in two layouts. The constructor also queries
 * BusinessCustomFieldMatrix through the shared database from DataVault.getDB() to collect custom
 * field values keyed by field id, so that database must be open before any Business is built. When
 * a second cursor is given, its summary and description replace the base ones.
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.db.Database;

import java.util.HashMap;
import java.util.Map;

public class Business {

    private int id;
    private String name;
    private String featured;
    private String summary;
    private String alpha;
    private String description;
    private String address1;
    private String address2;
    private String city;
    private String region;
    private String zip;
    private String phone;
    private String email;
    private String website;
    private double latitude;
    private double longitude;
    private int categoryID;
    private String photo;
    private boolean hasPhoto;

    private Map<Integer, String> customFields;

    /**
     * Appends only the parts that Utils.isValidString accepts: street lines each end with a
     * newline, city and region each end with a space, and zip closes the string. For example "1
     * Main St", no address2, "Springfield", "IL", "62701" gives "1 Main St\nSpringfield IL 62701";
     * with no valid part the result is empty.
     */
    public String getFullAddress() {
        String address = "";
        if(Utils.isValidString(address1))
            address += address1 + "\n";
        if(Utils.isValidString(address2))
            address += address2 + "\n";
        if(Utils.isValidString(city))
            address += city + " ";
        if(Utils.isValidString(region))
            address += region + " ";
        if(Utils.isValidString(zip))
            address += zip;
        return address;
    }

    /**
     * Builds a one-line form, skipping any part that is empty or the literal text "null"; the
     * fields are called directly, so none may be null. Street lines are joined by ", ", and city
     * gets a leading space and a trailing comma. For example "1 Main St", "", "Springfield", "IL",
     * "62701" gives "1 Main St Springfield, IL 62701".
     */
    public String getFullLocation() {
        String loc = "";
        if(address1.length() > 0 && !address1.equals("null"))
            loc = address1;
        if(address2.length() > 0 && !address2.equals("null")) {
            if(loc.length() > 0)
                loc += ", ";
            loc += address2;
        }
        if(city.length() > 0 && !city.equals("null"))
            loc += " " + city + ", ";
        if(region.length() > 0 && !region.equals("null"))
            loc += region + " ";
        if(zip.length() > 0 && !zip.equals("null"))
            loc += zip;

        return loc;
    }

    /**
     * Reads every column from c's current row; xlate, when non-null, must also be positioned on a
     * row with summary and description columns.
     */
    public Business(Cursor c, Cursor xlate) {
        id = c.getInt(c.getColumnIndex("id"));
        name = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("name")));
        featured = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("featured")));
        summary = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("summary")));
        // A summary stored as the text "null" is blanked here; other text fields keep that value
        // as read.
        if(summary.equals("null"))
            summary = "";
        alpha = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("alpha")));
        description = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("description")));
        address1 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address1")));
        address2 = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("address2")));
        city = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("city")));
        region = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("region")));
        zip = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("zip")));
        phone = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("phone")));
        email = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("email")));
        website = Utils.escapeEdgeHTML(c.getString(c.getColumnIndex("url")));
        latitude = c.getDouble(c.getColumnIndex("latitude"));
        longitude = c.getDouble(c.getColumnIndex("longitude"));
        // photo is read without escaping and compared to "1"; any other value, including "0",
        // leaves hasPhoto false.
        photo = c.getString(c.getColumnIndex("photo"));
        if(photo.equals("1"))
            hasPhoto = true;
        else
            hasPhoto = false;

        // Custom field values are loaded eagerly: each matrix row for this business id adds
        // field_id to value, so a repeated field_id keeps the value of the last row read.
        customFields = new HashMap<Integer, String>();
        String query = "SELECT * FROM BusinessCustomFieldMatrix WHERE business_id = ?";
        Database db = DataVault.getDB();
        // The business id is passed as a bound string argument, and the result cursor is closed
        // once the loop has read every row.
        Cursor cf = db.mDb.rawQuery(query, new String[]{""+id});
        while(cf.moveToNext()) {
            Integer i = new Integer(cf.getInt(cf.getColumnIndex("field_id")));
            String s = cf.getString(cf.getColumnIndex("value"));
            customFields.put(i, s);
        }
        cf.close();

        // Translated text is applied last, so it overrides both the base summary and the base
        // description.
        if(xlate != null) {
            summary = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("summary")));
            description = Utils.escapeEdgeHTML(xlate.getString(xlate.getColumnIndex("description")));
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFeatured() { return featured; }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getAlpha() {
        return alpha;
    }

    public String getAddress1() { return address1; }

    public String getAddress2() { return address2; }

    public String getCity() { return city; }

    public String getRegion() { return region; }

    public String getZip() { return zip; }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    /**
     * Returns the map built in the constructor itself, so changes a caller makes to it are seen by
     * this object.
     */
    public Map<Integer, String> getCustomFields() {
        return customFields;
    }
}
