/*
 * Walks a signed-out user through the volunteer form with a Host: sign-in, a refused empty save,
 * text, choice, rating and photo answers, a save whose entry reaches the server store, and sharing
 * the confirmation. The Host is stopped in finally whatever fails.
 */
package com.lorsalix.android.queeryme.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.settings.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class FormsTest
{
    /**
     * The "Forms" entry (no app_id) loads this app's form; it sends a signed-out user to sign in;
     * an empty form is refused; the answers reach the server and the confirmation can be shared.
     */
    @Test
    public void volunteerFormIsFilledInAndSubmitted() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Volunteer");
            // A signed-out user is sent to the login screen before the form opens.
            assertEquals(LoginActivity.class, host.current().getClass());
            // Steps of the form "field=value" enter text; the others tap by label, ending with the
            // dialog's OK.
            for (String s : new String[]{"OK", "username=alex@example.com", "password=rainbow1", "SIGN IN", "OK"}) host.step(s);
            assertTrue(host.screenTexts().containsAll(Arrays.asList("Volunteer", "Tell us when you can help.", "Your name", "Shift", "Morning")));

            host.step("Save");
            // An empty save opens an error dialog with exactly these texts.
            assertEquals(Arrays.asList("Error", "Please answer at least one question.", "OK"), host.texts());
            host.step("OK");

            // The photo steps here only bring the storage permission request; the camera answers
            // on the second try below.
            for (String s : new String[]{"element_text=Alex", "Morning", "element_rating=4", "Add Photo", "Take photo"}) host.step(s);
            // The first time the storage permission is asked for; then the camera answers.
            ViewGroup elements = host.current().findViewById(R.id.form_elements);
            // The photo element is the fourth child of form_elements; its drawable is kept now so
            // a change can be detected.
            ImageView photo = elements.getChildAt(3).findViewById(R.id.element_photo);
            Drawable placeholder = photo.getDrawable();
            host.step("Add Photo");
            host.step("Take photo");
            // Polls with settle for up to 20 seconds until the drawable is no longer the
            // placeholder.
            long end = System.currentTimeMillis() + 20000;
            while (photo.getDrawable() == placeholder && System.currentTimeMillis() < end) host.settle();
            assertNotSame(placeholder, photo.getDrawable());

            host.step("Save");
            assertEquals(Arrays.asList("Volunteer Sign-up", "Thank you for volunteering!", "Share", "OK"), host.texts());
            JSONArray entries = host.server.store().list("form_entries", "form_entries");
            // The newest entry is the last in the store's list.
            JSONObject entry = entries.getJSONObject(entries.length() - 1);
            assertEquals(123, entry.getInt("app_id"));
            assertEquals(1, entry.getInt("form_id"));
            assertEquals(1, entry.getInt("user_id"));
            JSONObject answers = entry.getJSONObject("answers");
            // Answers are keyed by element id: 101 the text, 102 the chosen option's id 1001, 103
            // the rating as a float string, 104 the photo as a long string.
            assertEquals("Alex", answers.getString("101"));
            assertEquals("1001", answers.getString("102"));
            assertEquals(4, Float.parseFloat(answers.getString("103")), 0);
            assertTrue(answers.getString("104").length() > 100);

            host.step("Share");
            // The share is the last outside intent, a chooser wrapping the send intent.
            Intent share = host.outside().get(host.outside().size() - 1);
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("I just signed up to volunteer at Pride!", send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            host.stop();
        }
    }
}
