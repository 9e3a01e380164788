/*
 * Drives the app under Robolectric through a Host session that is started first and stopped in the
 * finally block. It walks the YouShoot album pager, then a sign-in and a photo upload whose saved
 * record is read back from the content server's store. After removing the store's first album, the
 * next upload shows the error text. It ends by saving again and stopping the app while that reply
 * is still queued.
 */
package com.lorsalix.android.queeryme.youshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.lorsalix.android.queeryme.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class YouShootTest
{
    @Test
    public void signedInUserSendsAPhotoAndSeesARefusal() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("YouShoot");
            host.step("Festival Selfies");
            // The album opened here must have exactly three pages in its pager.
            assertEquals(3, ((ViewPager) host.current().findViewById(R.id.pager)).getAdapter().getCount());
            host.step("back");

            // Signing in first, then the device asks for the storage permission once.
            for (String s : new String[]{"Add photo", "OK", "username=alex@example.com", "password=rainbow1", "SIGN IN", "OK",
                    "Add photo", "Choose existing photo", "Add photo", "Take photo", "caption=Float at Main St",
                    "category=Festival Selfies", "Save"}) {
                host.step(s);
            }
            assertTrue(host.texts().contains("Photo Submitted!"));
            // The upload is checked on the server's side: the store's youshoot photos list must
            // hold the one saved record with the caption, album and user it was sent with.
            JSONArray photos = host.server.store().list("youshoot", "photos");
            assertEquals(1, photos.length());
            JSONObject p = photos.getJSONObject(0);
            assertEquals("Float at Main St", p.getString("caption"));
            assertEquals(2, p.getInt("album_id"));
            assertEquals(1, p.getInt("user_id"));
            host.step("OK");

            // The server no longer takes photos for the album: the upload shows its error.
            host.server.store().list("youshoot", "albums").remove(0);
            for (String s : new String[]{"Add photo", "Choose existing photo", "Save"}) host.step(s);
            assertTrue(host.texts().contains("Error! Check your internet connection and try again."));
            // The refused upload must leave the count of saved photos at one.
            assertEquals(1, photos.length());

            // Sent again, and the app goes before the reply: the reply finds no screen to show on.
            Fragment upload = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Saving straight on the fragment starts another upload without a Host step, so the
            // test controls when its reply arrives.
            upload.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
            host.stop();
            // Running the main looper's pending messages now hands the upload's result to a
            // fragment whose app has already stopped.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Stop runs here as well, so a failing assertion still ends the session; on the
            // passing path it is called a second time.
            host.stop();
        }
    }
}
