package com.lorsalix.android.queeryme.ui.compactcalendar;

import com.github.sundeepk.compactcalendarview.domain.Event;

/**
 * A coloured marker on one day of the month calendar.
 */
public class CalEvent extends Event {

    /**
     * Adds no state. Colour and time go to the library event unchanged.
     */
    public CalEvent(int color, long timeInMillis) {
        super(color, timeInMillis);
    }
}
