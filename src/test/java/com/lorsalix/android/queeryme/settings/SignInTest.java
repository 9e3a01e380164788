/*
 * Starts each test at the login screen and covers password sign-in, registration, password
 * recovery, and Google and Facebook sign-in. Results are checked in dialogs, on screen and in the
 * user records the content server keeps; the helper reads those records, including a recovery
 * passcode that would otherwise arrive by email. Google and Facebook answers are handed to the app
 * directly, as the comment on that test says.
 */
package com.lorsalix.android.queeryme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.lorsalix.android.queeryme.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

/** Signing in from Settings → Account: password, registration, password recovery, Google and Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * Created and started before each test and stopped after it.
     */
    private Host host;

    @Before
    public void openSignIn() throws Exception
    {
        host = new Host(new File("target/screens-test"));
        host.start();
        host.step("No thanks");
        host.step("Settings");
        host.step("Account");
        // Dismisses a prompt shown before the login screen, which must be current when this setup
        // ends.
        host.step("OK"); // the host has no Google Play services
        assertTrue(host.current() instanceof LoginActivity);
    }

    @After
    public void stop()
    {
        host.stop();
    }

    /** The user the content server keeps under the email, or null. */
    static JSONObject user(Host host, String email) throws Exception
    {
        // Scans the stored users and returns the first whose "username" equals the email;
        // optString gives "" for a record without one, so such a record is skipped rather than
        // throwing.
        JSONArray users = host.server.store().list("users", "users");
        for (int i = 0; i < users.length(); i++) {
            if (email.equals(users.getJSONObject(i).optString("username"))) return users.getJSONObject(i);
        }
        return null;
    }

    private void signIn(String email, String password)
    {
        // Fills both fields and presses the button; callers then check the dialog that follows.
        host.step("username=" + email);
        host.step("password=" + password);
        host.step("SIGN IN");
    }

    @Test
    public void wrongPasswordShowsTheServersMessageRightOneSignsIn()
    {
        signIn("alex@example.com", "wrong");
        // A wrong password shows the server's message in a dialog, which must be dismissed before
        // trying again.
        assertTrue(host.texts().contains("Wrong email address or password."));
        host.step("OK");
        signIn("alex@example.com", "rainbow1");
        assertTrue(host.texts().contains("Login Successful"));
        host.step("OK");
        assertTrue(host.screenTexts().contains("Signed in as alexr"));
        host.step("back");
        host.step("Open navigation drawer");
        // The signed-in handle also appears in the drawer.
        assertTrue(host.screenTexts().contains("alexr"));
    }

    @Test
    public void registerRefusesAMismatchThenTheNewAccountLogsIn() throws Exception
    {
        host.step("Register");
        host.step("username=newbie@example.com");
        host.step("password=abc123");
        host.step("verify=abc124");
        host.step("Register");
        // A mismatch is shown as an error on the verify field, and no account reaches the server.
        assertEquals("Passwords do not match!", ((EditText) host.current().findViewById(R.id.verify)).getError().toString());
        assertNull(user(host, "newbie@example.com"));

        host.step("verify=abc123");
        host.step("Register");
        assertTrue(host.texts().contains("Registration Successful"));
        host.step("OK");
        // A new account is shown by its email.
        assertTrue(host.screenTexts().contains("Signed in as newbie@example.com"));

        host.step("Signed in as newbie@example.com");
        host.step("Sign Out");
        // After signing out, the account entry leads back to the login screen through the same
        // prompt as in setup.
        host.step("Account");
        host.step("OK");
        signIn("newbie@example.com", "abc123");
        assertTrue(host.texts().contains("Login Successful"));
    }

    @Test
    public void recoveredPasscodeResetsThePassword() throws Exception
    {
        host.step("Forgot Password");
        host.step("email=sam@example.com");
        host.step("SUBMIT");
        // The passcode is read from the server record, and then entered as the old password.
        String passcode = user(host, "sam@example.com").getString("passcode"); // what the email carries
        host.step("OK");
        host.step("old_password=" + passcode);
        host.step("password=moonlight3");
        host.step("verify=moonlight3");
        host.step("CHANGE");
        assertTrue(host.texts().contains("Your password has been changed."));
        host.step("OK");
        // After the change the app returns to the login screen, where the new password works.
        assertTrue(host.current() instanceof LoginActivity);
        signIn("sam@example.com", "moonlight3");
        assertTrue(host.texts().contains("Login Successful"));
    }

    /**
     * Google and Facebook answer through their apps, which the host lacks: the test hands back
     * what they would (the sign-in screen's result; the Graph "me" reply), and the app signs in
     * with login.php.
     */
    @Test
    public void googleAndFacebookSignIn() throws Exception
    {
        host.step("Sign in with Google");
        Activity hub = host.current();
        assertTrue(hub instanceof SignInHubActivity);
        // The account is built from JSON carrying an id and email that the server record is
        // checked against.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-4711\",\"email\":\"kim@example.com\","
                + "\"displayName\":\"Kim\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"k\",\"grantedScopes\":[]}");
        // The hub's result carries the account and a success status; finishing it returns them to
        // the login screen.
        hub.setResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        hub.finish();
        host.settle();
        assertTrue(host.texts().contains("Login Successful"));
        // The Google id ends up in the server's record for that email.
        assertEquals("g-4711", user(host, "kim@example.com").getString("googleID"));
        host.step("OK");
        assertTrue(host.screenTexts().contains("Signed in as kim@example.com"));

        host.step("Signed in as kim@example.com");
        host.step("Sign Out");
        host.step("Account");
        host.step("OK");
        host.step("Sign in with Facebook");
        assertTrue(host.current() instanceof FacebookActivity);
        host.step("back"); // Facebook's page cannot load here: its dialog closes,
        host.step("back"); // then its screen
        ((LoginActivity) host.current()).onCompleted(new JSONObject().put("id", "fb-2001").put("name", "Sam Kim")
                .put("email", "sam@example.com"), null);
        host.settle();
        assertTrue(host.texts().contains("Login Successful"));
        // The Facebook id ends up in the server's record for that email.
        assertEquals("fb-2001", user(host, "sam@example.com").getString("fbID"));
        host.step("OK");
        assertTrue(host.screenTexts().contains("Signed in as samk"));
    }
}
