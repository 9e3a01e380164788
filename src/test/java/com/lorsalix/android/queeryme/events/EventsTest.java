/*
 * Drives the event screens end to end through a Host whose server store the tests edit in place to
 * shape what the screens load. Each test gets a new Host in start, which takes one back step
 * before the test, and stop shuts it down. Steps tap by visible text, and the helpers read the
 * texts on screen, the fragment in the content frame, and the intents sent outside the app as
 * "action data" strings in the order they were sent.
 */
package com.lorsalix.android.queeryme.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.fragments.businesses.BusinessDetailFragment;
import com.lorsalix.android.queeryme.fragments.events.EventListFragment;
import com.lorsalix.android.queeryme.fragments.movies.MovieDetailFragment;
import com.lorsalix.android.queeryme.ui.compactcalendar.CompactCalendarView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Host;

/** The events, event detail, screening and conference jobs, driven as the start command does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EventsTest
{
    private Host host;

    @Before
    public void start() throws Exception
    {
        host = new Host(new File("target/screens-test"));
        host.start();
        // Every test begins after one back step from the screen shown at start.
        host.step("back");
    }

    @After
    public void stop()
    {
        host.stop();
    }

    private boolean shows(String text)
    {
        // contains on the list matches a whole text on screen, not a part of one.
        return host.screenTexts().contains(text);
    }

    private Fragment screen()
    {
        // The cast fails if some activity other than MainActivity is in front.
        return ((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private List<String> outside()
    {
        List<String> l = new ArrayList<>();
        // Each outside intent becomes its action and data joined by a space, such as
        // android.intent.action.VIEW followed by its URI.
        for (Intent i : host.outside()) l.add(i.getAction() + " " + i.getData());
        return l;
    }

    /** A category entry: its calendar marks its days, a day and the tabs list them, pulling reloads. */
    @Test
    public void categoryCalendar() throws Exception
    {
        JSONArray events = host.server.store().list("events", "events");
        for (int i = 0; i < events.length(); i++) {
            // The edit lands before the screen loads; 300 minutes from 8 PM is 25:00, which is 1
            // AM the next day.
            if (events.getJSONObject(i).getInt("id") == 1001) events.getJSONObject(i).put("minutes", 300); // 8 PM to 1 AM
        }
        host.step("Festival");
        CompactCalendarView calendar = host.current().findViewById(R.id.calendar);
        // Midnight today plus two days is the day the dance is on.
        DateTime dance = new DateTime().withTimeAtStartOfDay().plusDays(2);
        assertEquals(1, calendar.getEvents(dance.toDate()).size());
        // the parade of the other category, today, is not marked
        assertTrue(calendar.getEvents(new DateTime().toDate()).isEmpty());

        ((EventListFragment) screen()).onDayClick(dance.toDate());
        // settle lets the work started by the day click finish before the texts are read.
        host.settle();
        // The day header reads the month name and the day number.
        assertTrue(shows(dance.monthOfYear().getAsText() + " " + dance.dayOfMonth().getAsText()));
        assertTrue(shows("Youth Dance"));
        // Opened from its day, the dance ends at 1 AM the next day.
        host.step("Youth Dance");
        DateTimeFormatter date = DateTimeFormat.forPattern("MMMM d, yyyy");
        // The range spans two dates, with a line break after the dash.
        assertTrue(shows(date.print(dance) + " 8:00PM - \n" + date.print(dance.plusDays(1)) + " 1:00AM"));
        host.step("back");
        // "All Upcoming" lists only this category's events, so the other category's parade stays
        // out.
        host.step("All Upcoming");
        assertTrue(shows("Art Walk"));
        assertFalse(shows("Pride Parade"));

        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("id") == 1001) events.getJSONObject(i).put("title", "Youth Dance Party");
        }
        // A drag at x 180 from y 450 down to 640 pulls the list to reload it, and the renamed
        // event shows.
        host.step("@180,450>180,640");
        assertTrue(shows("Youth Dance Party"));
    }

    /** An event's page: its texts, outside links, calendar, business and hub links. */
    @Test
    public void eventDetail() throws Exception
    {
        host.step("Events");
        host.step("Pride Parade");
        assertTrue(shows("The yearly march downtown.") && shows("At Fair Park Pavilion"));
        // The time line ends with the start and end times after a line break.
        assertTrue(host.screenTexts().stream().anyMatch(t -> t.endsWith("\n10:00AM-2:00PM")));
        host.step("https://example.org/parade");
        host.step("Visit our facebook page");
        host.step("Navigate");
        host.step("Buy Tickets");
        // The floating button sends the fifth outside intent, after the four links above.
        host.current().findViewById(R.id.fab).performClick();
        host.settle();
        List<String> out = outside();
        assertEquals("android.intent.action.VIEW https://example.org/parade", out.get(0));
        assertEquals("android.intent.action.VIEW fb://page/dallasteenpride", out.get(1));
        // Only the start of the coordinates is checked.
        assertTrue(out.get(2).startsWith("android.intent.action.VIEW google.navigation:q=32.779"));
        assertEquals("android.intent.action.VIEW https://example.org/tickets/parade", out.get(3));
        // The fifth intent carries the event title as an extra; its action is not checked.
        assertEquals("Pride Parade", host.outside().get(4).getStringExtra("title"));

        host.step("At Fair Park Pavilion");
        // The venue line opens the business page.
        assertTrue(screen() instanceof BusinessDetailFragment);
        assertTrue(shows("Event venue"));

        // Hub links lead through the hub's events to a further event and its own list of events.
        host.step("Hub Events");
        host.step("All");
        host.step("Hub Mixer");
        host.step("View Events");
        host.step("All");
        assertTrue(shows("Support Group Meetup"));
    }

    /** The screenings and the conference schedule list their own type of event. */
    @Test
    public void screeningsAndConference() throws Exception
    {
        host.step("Screenings");
        host.step("All");
        assertTrue(shows("Opening Night: The Long Weekend"));
        // Screenings list only screening events, so the parade is absent.
        assertFalse(shows("Pride Parade"));
        host.step("Opening Night: The Long Weekend");
        // The device turned before the movie has come from the server: the answer comes to a page
        // that is gone, and the new one shows it.
        host.current().findViewById(R.id.movie).performClick(); // "View movie details"
        // recreate rebuilds the activity as a turn would, and settle lets the pending reply arrive
        // at the new one.
        host.current().recreate();
        host.settle();
        assertTrue(screen() instanceof MovieDetailFragment);
        assertTrue(shows("The Long Weekend"));

        host.step("Conference");
        host.step("All");
        assertTrue(shows("Opening Keynote") && shows("Youth Leadership Panel"));
        // The conference schedule likewise holds only its own events.
        assertFalse(shows("Pride Parade"));
    }
}
