/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.lorsalix.android.queeryme.data;

public class Listing
{
}
