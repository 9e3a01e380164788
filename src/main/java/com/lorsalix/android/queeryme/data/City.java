/*
 * Holds a city's id, name, region and map position; the no-argument form yields id 0 named "All
 * Cities".
 */
package com.lorsalix.android.queeryme.data;

import android.database.Cursor;

import com.lorsalix.android.queeryme.Utils;

public class City {
    private int id = 0;
    private String name = "All Cities";
    private String region;
    private float latitude;
    private double longitude;
    private double mapZoom;

    public City() {
    }

    /**
     * Reads columns by position, not by name, so the query must select id, name, region, latitude,
     * longitude and map zoom in exactly that order.
     */
    public City(Cursor c) {
        int i = 0;
        this.id = c.getInt(i++);
        this.name = Utils.escapeEdgeHTML(c.getString(i++));
        this.region = Utils.escapeEdgeHTML(c.getString(i++));
        // All three numeric columns are read as float, and longitude and mapZoom are then widened
        // to double, so they carry only float precision.
        this.latitude = c.getFloat(i++);
        this.longitude = c.getFloat(i++);
        this.mapZoom = c.getFloat(i++);
    }

    /**
     * Keeps id 0 and leaves region null and all coordinates 0.
     */
    public City(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegion() { return region; }

    public float getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getMapZoom() {
        return mapZoom;
    }
}
