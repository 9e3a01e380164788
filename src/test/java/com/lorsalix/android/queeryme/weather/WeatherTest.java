package com.lorsalix.android.queeryme.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.weather.WeatherFragment;
import com.lorsalix.android.queeryme.settings.CityChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest
{
    private static final String ERROR = "Weather is unavailable for the location you've selected.\n\nTouch here to select a new location.";

    @Test
    public void weatherOfTheChosenCity() throws Exception
    {
        // The same screens-test folder is used by both tests here.
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Weather");
            // No city chosen yet: the error card, whose tap opens the city chooser.
            assertTrue(host.screenTexts().contains(ERROR));
            host.step(ERROR);
            assertTrue(host.current() instanceof CityChooserActivity);
            host.step("Dallas");

            // t is a snapshot of the screen texts, so every check after a step below reads
            // host.screenTexts() again.
            List<String> t = host.screenTexts();
            assertTrue(t.contains("Dallas Weather"));
            // The server gives Fahrenheit.
            assertTrue(t.toString(), t.containsAll(Arrays.asList("91\u02da", "Mostly Sunny", "H 94\u02da", "L 76\u02da")));
            // Seven days, the last of them below the fold.
            assertTrue(t.containsAll(Arrays.asList("Tuesday", "Partly Cloudy", "95\u02da", "77\u02da", "20%")));
            // The seventh day is checked through its view by id, not through t.
            assertEquals("Monday", ((TextView) host.current().findViewById(R.id.day7)).getText().toString());
            assertFalse(t.contains(ERROR));
            // Back from the news, the weather shows again.
            host.step("News");
            host.step("back");
            assertTrue(host.screenTexts().contains("Mostly Sunny"));

            // A city the server has no weather for.
            for (String s : new String[]{"Settings", "Location", "Fort Worth", "back"}) host.step(s);
            assertTrue(host.screenTexts().contains("Fort Worth Weather"));
            assertTrue(host.screenTexts().contains(ERROR));
            // The Dallas forecast must not stay on screen for a city that has none.
            assertFalse(host.screenTexts().contains("Mostly Sunny"));

            // Dallas's weather again; its reply coming after the app has gone is dropped.
            for (String s : new String[]{"Settings", "Location", "Dallas", "back"}) host.step(s);
            // The fragment is looked up while the screen is still live, before the stop.
            Fragment weather = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            host.stop();
            ((WeatherFragment) weather).dataSetChanged("");
        } finally {
            // After the stop in the normal path, this stop runs a second time, so a second stop
            // must not throw.
            host.stop();
        }
    }
}
