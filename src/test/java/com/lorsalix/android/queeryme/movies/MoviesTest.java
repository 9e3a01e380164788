/*
 * Walks the movies screen: the Shorts tab must page in more films as it is scrolled. A
 * documentary's page lists its screenings, and one of them opens the event's detail fragment in
 * the main content frame.
 */
package com.lorsalix.android.queeryme.movies;

import static org.junit.Assert.assertTrue;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.fragments.events.EventDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MoviesTest
{
    /** A category tab loads more movies near its end; a movie shows its screenings, which open the event. */
    @Test
    public void moviesAndTheirScreenings() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("back");
            host.step("Movies");
            host.step("Shorts");
            assertTrue(host.screenTexts().contains("Short Film 1"));
            // the first page holds 30 of the 32 shorts
            for (int i = 0; i < 6 && !host.screenTexts().contains("Short Film 32"); i++) host.step("@180,600>180,100");
            assertTrue(host.screenTexts().contains("Short Film 32"));

            host.step("Documentaries");
            host.step("Rainbow Road");
            assertTrue(host.screenTexts().contains("Texas Theatre") && host.screenTexts().contains("Ask the director"));
            host.step("Texas Theatre");
            // The screening must open the event rather than another movie page, so the fragment in
            // the content frame is checked by type.
            assertTrue(((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventDetailFragment);
            assertTrue(host.screenTexts().contains("View movie details"));
        } finally {
            host.stop();
        }
    }
}
