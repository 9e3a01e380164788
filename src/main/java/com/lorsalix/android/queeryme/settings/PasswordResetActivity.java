/*
 * Lets an account change its password: the screen collects the old password and the new one typed
 * twice, checks them locally, and posts them with the app ID and the account email to
 * change_password.php through a LoadJSONTask. Because this activity is passed as the notifier, the
 * reply comes back to dataReceived, which closes the progress spinner and, unless
 * handleGenericError dealt with it, shows the server's "msg" text in an OK dialog. Dismissing that
 * dialog reaches okDismissed, which returns RESULT_OK with a "reset" flag and closes the screen.
 * The account email must be in the starting intent's extras before onCreate runs.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, JSON callback and OK-dialog listener, so the submit tap,
 * the network reply and the dialog dismissal all come back into this one instance.
 */
public class PasswordResetActivity extends AppCompatActivity implements View.OnClickListener,
        LoadJSONTask.JSONNotifier, Utils.OKDialogListener {

    private static final String TAG = "PasswordResetActivity";

    private EditText oldField, passwordField, verifyField;
    private Button submitButton;
    /**
     * Read once from the intent extras in onCreate and sent as the "email" parameter; nothing on
     * the form can edit it.
     */
    private String email;
    /**
     * Created only when a request is actually sent, which is why dataReceived checks it for null
     * before dismissing it.
     */
    private SimpleProgressDialog progressSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        //The account email is passed in the intent extras
        Bundle extras = this.getIntent().getExtras();
        // Callers must start this screen with an "email" string extra; it is the only account
        // identifier included in the request.
        email = extras.getString("email");

        setSupportActionBar(toolbar);
        ActionBar b = getSupportActionBar();
        if (b!=null) {
            String title = DataVault.translateString("Change Password");
            b.setTitle(title);
            b.setDisplayHomeAsUpEnabled(true);
            b.setDisplayShowHomeEnabled(true);
        }

        //Set translated text
        TextView tv = (TextView) findViewById(R.id.messageText);
        if (tv!=null) {
            tv.setText(DataVault.translateString("Please provide your existing password (or passcode) and a new password (twice):"));
        }

        submitButton = (Button) findViewById(R.id.change_button);
        // The translated label is upper-cased here so it matches the other button styling
        // regardless of how the translation is cased.
        submitButton.setText(DataVault.translateString("Change").toUpperCase());
        submitButton.setOnClickListener(this);

        oldField = (EditText) findViewById(R.id.old_password);
        oldField.setHint(DataVault.translateString("Old Password"));

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setHint(DataVault.translateString("New Password"));
        verifyField = (EditText) findViewById(R.id.verify);
        verifyField.setHint(DataVault.translateString("Verify"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean res;

        if (id == android.R.id.home) {
            // Up closes the screen without calling setResult, so the caller gets the default
            // RESULT_CANCELED rather than the "reset" result.
            this.finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        if (v==submitButton) {
            //Validate fields first
            boolean valid = true;

            // Each check below runs even after an earlier one fails, so every empty field is
            // marked in a single tap instead of one per attempt.
            String old = oldField.getText().toString();
            if (old.length()==0) {
                //display message without submitting
                oldField.setError(DataVault.translateString("Please fill out the entire form."));
                valid = false;
            }

            String password = passwordField.getText().toString();
            if (password.length()==0) {
                //display message without submitting
                passwordField.setError(DataVault.translateString("Please fill out the entire form."));
                valid = false;
            }

            String verify = verifyField.getText().toString();
            if (verify.length()==0) {
                //display message without submitting
                verifyField.setError(DataVault.translateString("Please fill out the entire form."));
                valid = false;
            }

            // Runs after the empty checks, and setError replaces an earlier error: with an empty
            // new password and "x" in verify, both fields end up showing the mismatch text. Typing
            // "abc" and "abd" flags both fields the same way.
            if (!verify.equals(password)) {
                //Passwords match?
                passwordField.setError(DataVault.translateString("Passwords do not match!"));
                verifyField.setError(DataVault.translateString("Passwords do not match!"));
                valid = false;
            }

            if (valid) {
                Log.e(TAG, "Requesting password reset...");

                Map<String, String> params = new HashMap<String, String>();
                // The key names in this map are exactly what the request sends; renaming one
                // changes what change_password.php receives.
                params.put("appID", "" + Common.APPLICATION_ID);
                params.put("email", email);
                params.put("old_password", old);
                params.put("new_password", password);

                String url = Common.APPS_URL + "change_password.php";

                //submit our change password request
                LoadJSONTask task = new LoadJSONTask("change_password", url, params, this);
                task.execute();
                // The spinner stays up until dataReceived dismisses it.
                progressSpinner = new SimpleProgressDialog(this);
                progressSpinner.show();
            }
        }
    }

    @Override
    public void dataReceived(String url, JSONObject file) {
        Log.e(TAG, "Got the data for change password");

        if (progressSpinner!=null) {
            progressSpinner.dismiss();
        }

        try {
            // Only when handleGenericError returns false is the reply treated as a result carrying
            // a "msg" string; if "msg" is missing, getString throws, the catch below logs it, and
            // the screen stays open with no dialog.
            if (!JSONError.handleGenericError(this, file)) {
                //We got a message to display to the user
                String message = file.getString("msg");
                //Display message
                Utils.showOKDialog(this, "Done", message, this);

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
        }
    }

    @Override
    public void okDismissed() {
        //OK clicked - so close this window
        Utils.hide_keyboard(this);

        Intent returnIntent = new Intent();
        // The "reset" extra lets the starting activity tell a completed change apart from the user
        // backing out.
        returnIntent.putExtra("reset", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
