/*
 * Declares an empty class with no fields or behavior.
 */
package com.lorsalix.android.queeryme.data;

public class ConferenceEventCategory {
}
