/*
 * Checks that ads are requested once the server's system feed turns them on. A copy of the sample
 * content with the ads flag set is served by a second ContentServer on a free port. The app is
 * pointed at that server after a fresh database is opened. The test then reads the interstitial
 * from MainActivity through reflection and reads the banner from the ad box on the News screen.
 * Both must carry the server's ad unit and still be loading. The finally block stops both the Host
 * and the extra server.
 */
package com.lorsalix.android.queeryme.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.TestHost;
import com.lorsalix.android.queeryme.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import contentserver.ContentServer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest
{
    /**
     * Holds the altered copy of the content. JUnit deletes it after each test, so Files.copy never
     * finds a file already there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The real ads SDK gets no fill here: the requests stay loading, and none fails. */
    @Test
    public void interstitialAndBannersAreRequestedWithTheServersAdCode() throws Exception
    {
        ContentServer server = new ContentServer(sampleWithAdsOn()).start(0);
        // TestHost.start also points APPS_URL at the shared server, so the next redirect must come
        // after it.
        TestHost.start(); // a fresh install: an empty database
        Host host = new Host(new File("target/screens-test"));
        try {
            Common.APPS_URL = server.url();
            MainActivity main = (MainActivity) host.start();
            // interstitial is a private field with no getter.
            Field f = MainActivity.class.getDeclaredField("interstitial");
            f.setAccessible(true);
            InterstitialAd interstitial = (InterstitialAd) f.get(main);
            assertEquals("/1234567/app_123", interstitial.getAdUnitId());
            assertTrue(interstitial.isLoading());

            host.step("No thanks");
            host.step("News");
            // The banner is added as the first child of the ad_box container.
            PublisherAdView banner = (PublisherAdView) ((ViewGroup) main.findViewById(R.id.ad_box)).getChildAt(0);
            assertEquals("/1234567/app_123", banner.getAdUnitId());
            assertEquals(AdSize.BANNER, banner.getAdSize());
            assertTrue(banner.isLoading());
        } finally {
            host.stop();
            server.stop();
        }
    }

    /** The sample content, with its system feed turning ads on (the sample has them off). */
    private File sampleWithAdsOn() throws Exception
    {
        Path from = new File("stubs/content").toPath();
        Path to = tmp.getRoot().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream's iterator method into an Iterable, so the walk can run in
            // a for-each loop.
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    // The relative path is resolved as a string, so each file keeps its place in
                    // the tree under the temporary root.
                    Path q = to.resolve(from.relativize(p).toString());
                    Files.createDirectories(q.getParent());
                    Files.copy(p, q);
                }
            }
        }
        Path system = to.resolve("files/json/123/system.json");
        String feed = new String(Files.readAllBytes(system), StandardCharsets.UTF_8);
        // A plain text replace of the exact "ads":"0" pair. If the feed wrote it in any other
        // form, nothing changes and ads stay off.
        Files.write(system, feed.replace("\"ads\":\"0\"", "\"ads\":\"1\"").getBytes(StandardCharsets.UTF_8));
        return to.toFile();
    }
}
