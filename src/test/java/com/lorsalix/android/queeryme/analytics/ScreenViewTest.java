package com.lorsalix.android.queeryme.analytics;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.lorsalix.android.queeryme.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreenViewTest
{
    @Test
    public void screensLogTheirViewsToFirebaseAnalytics() throws Exception
    {
        // Firebase Analytics logs each event it takes (as `setprop log.tag.FA DEBUG` does).
        ShadowLog.setLoggable("FA", Log.DEBUG);
        TestHost.start(); // a fresh install: an empty database
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Blogs");
            host.step("Pride Week Diary");
            // The article pager, then the article it shows (its neighbour, made ready, follows).
            assertEquals(Arrays.asList("Home Page", "Blog List", "Blog Article Page", "Blog Article"), screenViews().subList(0, 4));
        } finally {
            // Stopped in finally so that a failed assertion still shuts the host down before the
            // next test uses the same directory.
            host.stop();
        }
    }

    /** The screen names of the "screenview" events Firebase Analytics took, in order. */
    private static List<String> screenViews()
    {
        // The capture stops at the first comma or closing brace, so "Bundle[{screen_name=Blog
        // List, ...}]" yields "Blog List". A screen name that contains a comma would be cut short.
        Pattern p = Pattern.compile("Logging event \\(FE\\): screenview, Bundle\\[\\{screen_name=([^,}]*)");
        // find() rather than matches() lets the message carry text around the match. FA lines for
        // other events have no match and are dropped, so the list keeps only screen views, in
        // logged order.
        return ShadowLog.getLogsForTag("FA").stream().map(l -> p.matcher(l.msg)).filter(Matcher::find)
                .map(m -> m.group(1)).collect(toList());
    }
}
