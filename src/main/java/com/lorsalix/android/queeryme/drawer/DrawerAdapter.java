/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.lorsalix.android.queeryme.drawer;

public class DrawerAdapter  {
}
