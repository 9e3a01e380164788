package com.lorsalix.android.queeryme.fragments.maps;

import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.data.MapPin;

/**
 * A single map pin object loaded from the map details
 */

public class MapPinElement  {

    // Real coordinates
    public int x;
    /**
     * Pin point in pixels of the unscaled map image.
     */
    public int y;

    // Image properties
    public int width;
    /**
     * Size of the unscaled pin bitmap.
     */
    public int height;

    // Real view element
    public RelativeLayout layout;

    // Pop-up element
    public RelativeLayout popup = null;
    /**
     * The pin data this element was built from.
     */
    public MapPin parent;

}
