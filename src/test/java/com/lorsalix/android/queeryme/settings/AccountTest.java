/*
 * Signs in through Settings, edits the handle, names and photo, and checks both the screen and the
 * record the content server keeps. Native graphics are needed because the saved photo, stored as
 * Base64, is decoded into a bitmap. Two edge cases follow: a gallery result with no image, and a
 * camera result delivered to an edit screen rebuilt from saved state. The test then signs out and
 * checks the stored user id.
 */
package com.lorsalix.android.queeryme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.lorsalix.android.queeryme.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;

import host.Host;

/** The signed-in account: view it, edit the profile and photo, sign out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is decoded
public class AccountTest
{
    @Test
    public void editProfileAndPhotoThenSignOut() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            // The steps from the first prompt through sign-in to the account screen; an entry like
            // "username=…" supplies a field's text.
            for (String step : Arrays.asList("No thanks", "Settings", "Account", "OK", "username=alex@example.com",
                    "password=rainbow1", "SIGN IN", "OK", "Signed in as alexr")) {
                host.step(step);
            }
            assertTrue(host.current() instanceof AccountActivity);
            assertTrue(host.screenTexts().containsAll(Arrays.asList("alexr", "Alex Rivera")));

            host.step("Edit account");
            host.step("handle=lexi");
            host.step("fname=Alexa");
            host.step("lname=Rivers");
            host.step("Change photo");
            host.step("Choose existing photo"); // first the storage permission is asked for (and allowed)
            // The photo is chosen twice because the first attempt is taken up by the permission
            // request.
            host.step("Change photo");
            host.step("Choose existing photo");
            host.step("Change photo"); // and again, with the camera
            host.step("Take photo");
            host.step("Save");
            assertTrue(host.current() instanceof AccountActivity);
            assertTrue(host.screenTexts().containsAll(Arrays.asList("lexi", "Alexa Rivers",
                    "Your photo has been submitted. All photos are approved by our staff before they go live.")));
            // The server's record must hold the new handle and names, not just the screen.
            JSONObject alex = SignInTest.user(host, "alex@example.com");
            assertEquals(Arrays.asList("lexi", "Alexa", "Rivers"), Arrays.asList(alex.getString("user_handle"),
                    alex.getString("user_firstname"), alex.getString("user_lastname")));
            // Decoding to a non-null bitmap proves the stored photo is real image data, not just
            // any Base64 text.
            byte[] photo = Base64.getDecoder().decode(alex.getString("photo"));
            assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));

            // The gallery answers OK with no image, then Save: the profile goes without a photo.
            host.step("Edit account");
            ((AccountEditActivity) host.current()).onActivityResult(7, Activity.RESULT_OK, new Intent());
            host.step("Save");
            // The plainer message, without the photo note, shows the save went without a photo.
            assertTrue(host.screenTexts().toString(), host.screenTexts().contains("Your changes have been submitted."));
            // The screen is recreated while the camera is open; the camera's photo then shows on the new one.
            for (String step : Arrays.asList("Edit account", "Change photo", "Take photo")) {
                host.step(step);
            }
            // The running edit screen's state is saved here and handed to a second instance built
            // from the same intent, as if the system had recreated it.
            Bundle state = new Bundle();
            ((AccountEditActivity) host.current()).onSaveInstanceState(state);
            ActivityController<AccountEditActivity> again = Robolectric.buildActivity(AccountEditActivity.class,
                    host.current().getIntent()).setup(state);
            // The camera result comes with no data intent; the rebuilt screen must still find and
            // show the photo.
            again.get().onActivityResult(5, Activity.RESULT_OK, null);
            host.settle();
            // A Glide bitmap drawable in the avatar shows the photo was loaded into the new
            // screen.
            assertTrue(((ImageView) again.get().findViewById(R.id.avatarImage)).getDrawable() instanceof GlideBitmapDrawable);
            // The extra activity is torn down here; the following "back" acts on the host's own
            // current screen.
            again.pause().stop().destroy();
            host.step("back");

            host.step("Sign Out");
            assertTrue(host.screenTexts().contains("Not signed in"));
            // The default of 0 means a missing key fails the check; sign-out must write -1.
            assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(host.current()).getLong("EdgeAccountUserId", 0));
        } finally {
            host.stop();
        }
    }
}
