package com.lorsalix.android.queeryme.drawer;

import android.graphics.drawable.Drawable;

public class DrawerIcon {
    // A helper class for caching the menu group images.
    public String url = "";
    /**
     * Null means no image has been stored for url yet, so check before drawing.
     */
    public Drawable drawable = null;
}
