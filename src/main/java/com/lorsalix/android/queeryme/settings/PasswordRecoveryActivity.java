/*
 * Lets a user request a password reset by email and then hands over to PasswordResetActivity.
 * onClick validates the address and posts it to recover_password.php behind a spinner. On a
 * non-error reply, dataReceived shows a dialog; dismissing it calls okDismissed, which opens the
 * reset screen with the same address. When that screen returns reset=true, this one finishes.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordRecoveryActivity extends AppCompatActivity implements View.OnClickListener, LoadJSONTask.JSONNotifier, Utils.OKDialogListener {
    private final static String TAG = "PasswordRecovery";

    private EditText emailField;
    private SimpleProgressDialog progressSpinner;
    /**
     * Kept as a field because okDismissed, which runs after the asynchronous reply and dialog,
     * needs the address; it is overwritten on every submit, even one that fails validation.
     */
    private String email;
    private Button submitButton;

    /**
     * Request code matched in onActivityResult for the reset screen.
     */
    private final int RC_RESET = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_recovery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = DataVault.translateString("Forgot Password");
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        TextView tv = (TextView) findViewById(R.id.messageText);
        if (tv != null) {
            tv.setText(DataVault.translateString("While we are unable to send you your existing password, we can help you re-set it. To proceed, simply enter your email address below; an email will be sent to that address with instructions."));
        }

        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setText(DataVault.translateString("Submit").toUpperCase());
        submitButton.setOnClickListener(this);

        emailField = (EditText) findViewById(R.id.email);
        emailField.setHint(DataVault.translateString("Email"));
        emailField.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            boolean valid = true;

            email = emailField.getText().toString();
            // Both checks always run; an empty address fails both and gets the same error.
            if (email.length() == 0) {
                valid = false;
                emailField.setError(DataVault.translateString("Please provide a valid email address."));
            }

            // check if the email address is valid
            Pattern pattern = Pattern.compile("^.+@.+\\..+$");
            Matcher matcher = pattern.matcher(email);
            if (!matcher.matches()) {
                valid = false;
                emailField.setError(DataVault.translateString("Please provide a valid email address."));
            }

            if (valid) {
                Log.e(TAG, "Requesting password reset...");

                Map<String, String> params = new HashMap<>();
                params.put("appID", Common.APPLICATION_ID + "");
                params.put("email", email);

                String url = Common.APPS_URL + "recover_password.php";
                // Sends the app id and the typed address; the reply comes back through
                // dataReceived.
                LoadJSONTask task = new LoadJSONTask("recover_password", url, params, this);
                task.execute();

                // Shown after the request starts and dismissed in dataReceived.
                progressSpinner = new SimpleProgressDialog(this);
                progressSpinner.show();
            }
        }
    }

    @Override
    public void dataReceived(String func, JSONObject file) {
        Log.e(TAG, "Got the data for change password");

        if (progressSpinner != null)
            progressSpinner.dismiss();

        try {
            // On an error reply nothing further happens here, so the user stays on this screen and
            // can submit again.
            boolean error = JSONError.handleGenericError(this, file);
            if (!error) {
                // show dialog that an email has been sent
                Utils.showOKDialog(this, "Done", "An email has been sent. Please switch to your email app and copy the passcode you received and then return here and press 'OK'", this);
            }
        } catch (Exception e) {
            // A failure while handling the reply is only logged; the spinner has already been
            // dismissed above.
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
        }
    }

    @Override
    public void okDismissed() {
        Utils.hide_keyboard(this);

        Intent intent = new Intent(this, PasswordResetActivity.class);
        // Carries the address the reset request was made for.
        intent.putExtra("email", email);
        startActivityForResult(intent, RC_RESET);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_RESET) {
            if (data != null) {
                // Only reset=true finishes this screen; a null intent or missing extra leaves it
                // open for another try.
                boolean result = data.getBooleanExtra("reset", false);
                if (result) {
                    // reset was successful, done here
                    finish();
                }
            }
        }
    }

}
