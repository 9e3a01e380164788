/*
 * Checks how DataVault loads and groups standard events, screenings, movies, conference sessions,
 * presenters and tracks from the test feeds. Each test starts a fresh host with TestHost.start()
 * and refreshes the feeds it needs, then reads them back through the event group classes or
 * DataVault getters. The spanish helper switches the language for tests that check translated
 * titles, and the method run after each test restores the saved locale and calls setLanguage
 * again. Getters return times in epoch milliseconds, which at() turns into local time; the SQL in
 * moved() writes seconds.
 */
package com.lorsalix.android.queeryme.data;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.data.events.AppEventGroup;
import com.lorsalix.android.queeryme.data.events.ConferenceEventGroup;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventItem;
import com.lorsalix.android.queeryme.data.events.EventRequest;
import com.lorsalix.android.queeryme.data.events.HubEventGroup;
import com.lorsalix.android.queeryme.data.events.ScreeningEventGroup;
import com.lorsalix.android.queeryme.data.events.StandardEventGroup;
import com.lorsalix.android.queeryme.json.feeds.ConferenceCategoryReader;
import com.lorsalix.android.queeryme.json.feeds.EventCategoryReader;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EventTest
{
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLanguage()
    {
        // The locale is restored before setLanguage, the same order spanish() uses, so DataVault's
        // language follows the restored locale.
        Locale.setDefault(locale);
        DataVault.setLanguage();
    }

    /** Switches the app to Spanish as LoadingScreenActivity does, reading the languages feed. */
    private static void spanish()
    {
        Locale.setDefault(new Locale("es"));
        // The languages feed is read after the locale changes and before setLanguage is called.
        DataVault.refreshLanguages(RuntimeEnvironment.getApplication(), null, false);
        DataVault.setLanguage();
    }

    private static List<String> titles(List<Event> l)
    {
        return l.stream().map(Event::getTitle).collect(toList());
    }

    /**
     * Converts milliseconds to the system zone, so hour and date checks match the device's local
     * clock; for example, a session at 11 local time gives getHour() 11.
     */
    private static ZonedDateTime at(long millis)
    {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault());
    }

    @Test
    public void eventsByType() throws Exception
    {
        Context c = TestHost.start();

        // standard events, by category; the past picnic is not upcoming
        assertTrue(DataVault.refreshEvents(c, null, false, false));
        // getAllEvents keeps the past picnic, getUpcomingEvents drops it, and getDayEvents keeps
        // only events on the given day, which here is just the parade.
        assertEquals(Arrays.asList("Spring Picnic", "Pride Parade", "Youth Dance"), titles(new StandardEventGroup(1).getAllEvents()));
        assertFalse(titles(new StandardEventGroup(1).getUpcomingEvents()).contains("Spring Picnic"));
        assertEquals(Arrays.asList("Pride Parade"), titles(new StandardEventGroup(1).getDayEvents(DateTime.now())));
        List<Event> cat2 = new StandardEventGroup(2).getAllEvents();
        assertEquals(Arrays.asList("Youth Dance", "Art Walk"), titles(cat2));
        // Index 1 of category 2 is both all-day and has a photo; index 0 carries business id 101.
        assertTrue(cat2.get(1).isAllDayEvent() && cat2.get(1).hasPhoto());
        assertEquals(101, cat2.get(0).getBusinessID());
        assertEquals("Volunteer", DataVault.getEventForms(1000, 123).get(0).title);
        assertFalse(DataVault.refreshEvents(c, k -> { }, false, false));

        // screenings; the untitled one takes its movie's title
        DataVault.refreshMovies(c, null, false, false, 1);
        DataVault.refreshScreenings(c, null, false, false);
        List<Event> screenings = new ScreeningEventGroup(10).getAllEvents();
        assertEquals(Arrays.asList("Rainbow Road", "Opening Night: The Long Weekend"), titles(screenings));
        assertTrue(screenings.get(0).isScreening());
        // The first screening carries movie id 300 and is flagged as a screening.
        assertEquals(300, screenings.get(0).getMovieID());

        // conference events, by category and by track, on their day
        DataVault.refreshConferenceEvents(c, null, false, false);
        // The two arguments select by category and by track: category 20 with track 0 lists all
        // three sessions, and category 0 with track 1 lists the two on track 1.
        assertEquals(Arrays.asList("Opening Keynote", "Youth Leadership Panel", "Wellness Workshop"),
                titles(new ConferenceEventGroup(20, 0).getAllEvents()));
        assertEquals(Arrays.asList("Opening Keynote", "Wellness Workshop"), titles(new ConferenceEventGroup(0, 1).getAllEvents()));
        // The panel falls five days from now, so getDayEvents finds it on that day.
        assertEquals(Arrays.asList("Youth Leadership Panel"), titles(new ConferenceEventGroup(0, 2).getDayEvents(DateTime.now().plusDays(5))));
    }

    @Test
    public void happeningNowFencedAndSorted() throws Exception
    {
        Context c = TestHost.start();
        spanish();
        DataVault.refreshEvents(c, null, false, false);
        assertEquals(Arrays.asList("Paseo del Arte"), titles(DataVault.getEventsWithGeoFences()));

        // Starting three days ahead, or ended a week ago, is not now.
        long now = System.currentTimeMillis() / 1000;
        // A window from three days plus 10 minutes to three days plus 70 minutes ahead is not now.
        assertFalse(moved(now + 3 * 86400 + 600, now + 3 * 86400 + 4200).isHappeningNow());
        // A window that began eight days ago and ended seven days and 10 minutes ago is not now.
        assertFalse(moved(now - 8 * 86400, now - 7 * 86400 - 600).isHappeningNow());
        // A window that began 10 minutes ago and ends in 50 minutes is now.
        assertTrue(moved(now - 600, now + 3000).isHappeningNow());

        EventItem today = new EventItem(), tomorrow = new EventItem();
        today.day = DateTime.now();
        tomorrow.day = today.day.plusDays(1);
        // Arrays.asList gives a fixed-size list, which Collections.sort can still reorder in
        // place.
        List<EventItem> items = Arrays.asList(tomorrow, today);
        // Only day is set on either item, and sorting puts the earlier day first.
        Collections.sort(items);
        assertEquals(today, items.get(0));
    }

    /** The parade (1000), moved to the given times (seconds). */
    private static Event moved(long begin, long end)
    {
        // Each call overwrites event 1000's times in the database and reads the event back, so
        // each result reflects only the latest move.
        DataVault.getDB().mDb.execSQL("UPDATE Events SET begin_timestamp = ?, end_timestamp = ? WHERE id = 1000", new Object[]{begin, end});
        return DataVault.getEvent(1000);
    }

    @Test
    public void singleEvent() throws Exception
    {
        Context c = TestHost.start();
        final Object[] got = {null};
        EventRequest r = new EventRequest(c, 1021, o -> got[0] = o);
        // The test waits on isLoading rather than on the callback, then reads the event the
        // callback stored in the array.
        TestHost.await(() -> !r.isLoading());
        Event e = (Event) got[0];
        assertEquals("Youth Leadership Panel", e.getTitle());
        // The panel begins at 11 local time, five days from today.
        assertEquals(11, at(e.getBeginTimestamp()).getHour());
        assertEquals(LocalDate.now().plusDays(5), at(e.getBeginTimestamp()).toLocalDate());
        // getEventForms takes the event id and 123, as for event 1000 above.
        assertEquals("Session feedback", DataVault.getEventForms(1021, 123).get(0).title);
        assertEquals(Arrays.asList("Alex Rivera", "Sam Lee"),
                DataVault.getEventPresenters(1021).stream().map(Presenter::getName).collect(toList()));
        // one event is not the whole list
        assertTrue(DataVault.refreshConferenceEvents(c, null, false, false));
    }

    @Test
    public void hubAndOtherAppEvents() throws Exception
    {
        Context c = TestHost.start();
        spanish();
        // Hub 5's events are read back through HubEventGroup(5); the first is a hub event that
        // links to app 124.
        DataVault.refreshHubEvents(c, null, 5, false, false);
        List<Event> hub = new HubEventGroup(5).getAllEvents();
        assertEquals(Arrays.asList("Encuentro del Hub", "Hub Brunch"), titles(hub));
        assertTrue(hub.get(0).isHubEvent());
        assertEquals(124, hub.get(0).getAppLink());

        // This loads the events of app 124, the app the hub event links to.
        DataVault.refreshOtherAppEvents(c, null, 124, false, false);
        List<Event> other = new AppEventGroup(124).getAllEvents();
        assertEquals(Arrays.asList("Reunion del grupo de apoyo", "Game Night"), titles(other));
        assertEquals(124, other.get(0).getAppID());
        // refreshEvents is never called in this test, so standard category 1 stays empty even
        // though other app events were loaded.
        assertTrue(new StandardEventGroup(1).getAllEvents().isEmpty());
    }

    @Test
    public void moviesAndScreenings() throws Exception
    {
        Context c = TestHost.start();
        spanish();

        // a single movie is kept out of the category lists
        final Object[] got = {null};
        MovieRequest r = new MovieRequest(c, 302, o -> got[0] = o);
        // The test waits on isLoading, then reads the movie that the callback put in the array.
        TestHost.await(() -> !r.isLoading());
        assertEquals("Bright Lights", ((Movie) got[0]).getTitle());
        assertTrue(DataVault.getMovieList(1).isEmpty());

        DataVault.refreshMovieCategories(c, null, false);
        assertEquals(Arrays.asList("Documentales", "Largometrajes", "Cortos"),
                DataVault.getMovieCategoryList().stream().map(MovieCategory::getName).collect(toList()));

        // paging through category 1
        DataVault.loadMoreMovies(c, null, false, 1, 0, 2);
        assertEquals(2, DataVault.getMovieList(1).size());
        DataVault.loadMoreMovies(c, null, false, 1, 2, 25);
        assertEquals(Arrays.asList("Bright Lights", "El fin de semana largo", "Camino Arcoiris"),
                DataVault.getMovieList(1).stream().map(Movie::getTitle).collect(toList()));

        // refreshMovies returns true for category 2's first load and false on the repeat call with
        // a callback.
        assertTrue(DataVault.refreshMovies(c, null, false, false, 2));
        assertEquals(2, DataVault.getMovieList(2).size());
        assertFalse(DataVault.refreshMovies(c, k -> { }, false, false, 2));
        // Screenings of movie 301: the first is event 1011, at a named location three days from
        // today.
        List<MovieScreening> s = DataVault.getMovieScreenings(301);
        assertEquals(1011, s.get(0).getEventID());
        assertEquals("Magnolia Theatre", s.get(0).getLocation());
        assertEquals(LocalDate.now().plusDays(3), at(s.get(0).getTimestamp()).toLocalDate());
        assertEquals("Q&A", DataVault.getMovieForms(300, 123).get(0).title);

        // after a reset the movies are fetched again
        DataVault.reset();
        // After reset(), refreshMovies reports a fresh load again and category 2 is refilled with
        // two movies.
        assertTrue(DataVault.refreshMovies(c, null, false, false, 2));
        assertEquals(2, DataVault.getMovieList(2).size());
    }

    @Test
    public void presentersAndTracks() throws Exception
    {
        Context c = TestHost.start();

        // one presenter, as the presenter page fetches it, does not stand for the whole list
        final Object[] got = {null};
        PresenterRequest r = new PresenterRequest(c, 401, o -> got[0] = o);
        TestHost.await(() -> !r.isLoading());
        assertEquals("Sam Lee", ((Presenter) got[0]).getName());
        // A single fetched presenter still leaves needToRefreshConferencePresenters true; only the
        // full refresh below makes it false.
        assertTrue(DataVault.needToRefreshConferencePresenters());

        List<String> loaded = new ArrayList<>();
        // Each loader's callback adds its tag to the same list, and the assertion expects the tags
        // in call order.
        DataVault.refreshConferencePresenters(c, loaded::add, false);
        new EventCategoryReader(c, DataVault.getDB(), Common.APPS_URL, loaded::add).go(false);
        new ConferenceCategoryReader(c, DataVault.getDB(), Common.APPS_URL, loaded::add).go(false);
        assertEquals(Arrays.asList("presenters", "event_cat", "conference_cat"), loaded);
        assertEquals(Arrays.asList("Sam Lee", "Alex Rivera"),
                DataVault.getConferencePresenterList().stream().map(Presenter::getName).collect(toList()));
        assertFalse(DataVault.needToRefreshConferencePresenters());
        // Presenter 400's sessions each carry an event id and a begin time; the first is event
        // 1020, five days ahead.
        List<PresenterEvent> pe = DataVault.getPresenterEvents(400);
        assertEquals(Arrays.asList("Opening Keynote", "Youth Leadership Panel"), pe.stream().map(PresenterEvent::getTitle).collect(toList()));
        assertEquals(1020, pe.get(0).getEventID());
        assertEquals(LocalDate.now().plusDays(5), at(pe.get(0).getBeginTimestamp()).toLocalDate());

        DataVault.refreshConferenceTracks(c, null, false);
        assertEquals(Arrays.asList("Health", "Leadership"),
                DataVault.getConferenceTracks().stream().map(ConferenceTrack::getName).collect(toList()));
    }
}
