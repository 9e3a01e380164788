/*
 * Holds one private int, menuItem; no code reads or sets it.
 */
package com.lorsalix.android.queeryme.drawer;

public class BackTrace {
    private int menuItem;
}
