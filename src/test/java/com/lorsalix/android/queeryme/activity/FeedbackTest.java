/*
 * Drives the app through the drawer's feedback form. One Host, with its screens under
 * target/screens-test, runs the whole test and is stopped in the finally block even when an
 * assertion fails. The first send with an empty field must only set an error on the field and
 * store nothing. The second send, after text is entered, must show the thanks and add one record
 * to the content server's feedback store.
 */
package com.lorsalix.android.queeryme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lorsalix.android.queeryme.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

/** The drawer's "Send feedback": empty text stays here, a text reaches the content server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest
{
    @Test
    public void feedbackIsStoredAndThanked() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            // "No thanks" is a button of the startup message dialog, which has to be closed before
            // the drawer can be reached.
            host.step("No thanks");
            host.step("Send feedback");
            // This same array is checked after the empty send and again after the real one.
            JSONArray stored = host.server.store().list("feedback", "feedback");
            host.step("Send");
            assertEquals("Please provide your feedback here.", ((EditText) host.current().findViewById(R.id.feedback)).getError().toString());
            assertEquals(0, stored.length());

            host.step("feedback=Loved the festival map!");
            host.step("Send");
            assertTrue(host.texts().contains("Thank you for giving us your feedback."));
            assertEquals("Loved the festival map!", stored.getJSONObject(0).getString("feedback"));
            host.step("OK");
            assertTrue(host.current() instanceof MainActivity);
        } finally {
            host.stop();
        }
    }
}
