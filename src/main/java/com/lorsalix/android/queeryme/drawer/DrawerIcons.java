/*
 * Static shared list of DrawerIcon entries; it is null until something assigns it.
 */
package com.lorsalix.android.queeryme.drawer;

import java.util.ArrayList;

public class DrawerIcons {
    public static ArrayList<DrawerIcon> icons;
}
