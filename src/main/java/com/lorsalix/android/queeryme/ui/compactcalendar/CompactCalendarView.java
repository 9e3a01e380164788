package com.lorsalix.android.queeryme.ui.compactcalendar;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;

/**
 * The month calendar of the events screen. It adds to the library view a Sunday/Monday week
 * start switch and the selected day, which the library keeps to itself.
 */
public class CompactCalendarView extends com.github.sundeepk.compactcalendarview.CompactCalendarView {

    private Date currentDay;
    /**
     * Mirrors the flag given to the library, which does not expose it.
     */
    private boolean selectFirstDayOnScroll = true;

    public CompactCalendarView(Context context) {
        super(context);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShouldShowMondayAsFirstDay(boolean mondayFirst) {
        // Takes Calendar day constants, so only Sunday and Monday starts are offered here.
        setFirstDayOfWeek(mondayFirst ? Calendar.MONDAY : Calendar.SUNDAY);
    }

    /**
     * The selected day: today until a day is tapped, a month is scrolled to or setCurrentDate
     * is called.
     */
    public Date getCurrentDay() {
        if (currentDay == null) {
            // Fixed at the first call, so it stays on that date even after midnight.
            currentDay = new Date();
        }
        return currentDay;
    }

    @Override
    public void setCurrentDate(Date dateTimeMonth) {
        super.setCurrentDate(dateTimeMonth);
        // Stored as passed, including its time of day.
        currentDay = dateTimeMonth;
    }

    @Override
    public void shouldSelectFirstDayOfMonthOnScroll(boolean shouldSelectFirstDayOfMonthOnScroll) {
        super.shouldSelectFirstDayOfMonthOnScroll(shouldSelectFirstDayOfMonthOnScroll);
        selectFirstDayOnScroll = shouldSelectFirstDayOfMonthOnScroll;
    }

    /**
     * Notes the selected day before passing each event on to the listener.
     */
    @Override
    public void setListener(final CompactCalendarViewListener listener) {
        if (listener == null) {
            // Without the wrapper, taps and scrolls no longer update the selected day.
            super.setListener(null);
            return;
        }
        super.setListener(new CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Set before the listener runs, so a listener calling getCurrentDay() sees the
                // tapped day.
                currentDay = dateClicked;
                listener.onDayClick(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The library selects the first day of the new month unless told not to.
                if (selectFirstDayOnScroll) {
                    currentDay = firstDayOfNewMonth;
                }
                listener.onMonthScroll(firstDayOfNewMonth);
            }
        });
    }
}
