/*
 * Registers a new account: the screen checks an email and a password typed twice, posts them with
 * the app ID to register.php through a LoadJSONTask, and waits for dataReceived. A PrideUser
 * holding the email is built before the request is sent. It is completed only if the reply carries
 * a user_id; in that case it is marked valid, saved to settings, and UserManager is told the
 * account changed. Unless handleGenericError dealt with the reply, an OK dialog follows, and
 * dismissing it returns RESULT_OK with a "registered" flag.
 */
package com.lorsalix.android.queeryme.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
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
import com.lorsalix.android.queeryme.user.PrideUser;
import com.lorsalix.android.queeryme.user.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Like the password screen, this activity handles its own button clicks, JSON replies and
 * OK-dialog dismissal.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,
        Utils.OKDialogListener, LoadJSONTask.JSONNotifier {

    private static final String TAG = "RegisterActivity";

    private SharedPreferences prefs;
    private Button registerButton;
    private EditText passwordField, verifyField;
    private EditText usernameField;
    private SimpleProgressDialog progressSpinner;
    protected RegisterActivity mContext = this;
    /**
     * The pending account, created in onClick and completed in dataReceived; it stays null until a
     * submit passes validation.
     */
    private PrideUser result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar b = getSupportActionBar();
        if (b!=null) {
            String title = DataVault.translateString("Register");
            b.setTitle(title);
            b.setDisplayHomeAsUpEnabled(true);
            b.setDisplayShowHomeEnabled(true);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        registerButton = (Button) findViewById(R.id.register_button);
        registerButton.setText(DataVault.translateString("Register"));
        registerButton.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.messageText);
        if (tv!=null) {
            // The colon is appended outside the translated text, so the translation key itself has
            // no colon.
            tv.setText(DataVault.translateString("Please provide your email and a password (twice)") + ":");
        }

        usernameField = (EditText) findViewById(R.id.username);
        if (usernameField!=null) {
            // Clears focus so the email field does not start out focused when the screen opens.
            usernameField.clearFocus();
            usernameField.setHint(DataVault.translateString("Email"));
        }

        passwordField = (EditText) findViewById(R.id.password);
        if (passwordField!=null) {
            passwordField.setHint(DataVault.translateString("Password"));
        }

        verifyField = (EditText) findViewById(R.id.verify);
        if (verifyField!=null) {
            verifyField.setHint(DataVault.translateString("Verify"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean res;

        if (id == android.R.id.home) {
            this.finish();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        if (v==registerButton) {
            //Validate fields first
            boolean valid = true;

            // An empty email fails both this check and the pattern below, and both set the same
            // message.
            String email = usernameField.getText().toString();
            if (email.length()==0) {
                //display message without submitting
                valid = false;
                usernameField.setError(DataVault.translateString("Please provide a valid email address."));
            }
            //Make sure email is valid
            Pattern pattern = Pattern.compile("^.+@.+\\..+$");
            Matcher matcher = pattern.matcher(email);
            if(!matcher.matches()){
                valid = false;
                usernameField.setError(DataVault.translateString("Please provide a valid email address."));
            }

            String password = passwordField.getText().toString();
            if (password.length()==0) {
                passwordField.setError(DataVault.translateString("Please fill out the registration form entirely."));
                valid = false;
            }

            String verify = verifyField.getText().toString();
            if (verify.length()==0) {
                verifyField.setError(DataVault.translateString("Please fill out the registration form entirely."));
                valid = false;
            }

            // setError replaces any earlier error, so on a mismatch both password fields show this
            // text even if one of them was empty.
            if (!verify.equals(password)) {
                passwordField.setError(DataVault.translateString("Passwords do not match!"));
                verifyField.setError(DataVault.translateString("Passwords do not match!"));
                valid = false;
            }

            if (valid) {
                Log.e(TAG, "Sending resigtration...");

                //Now create user account
                result = new PrideUser();
                result.account = email;

                // Stays invalid unless the reply supplies a user_id.
                result.valid = false;

                Map<String, String> params = new HashMap<String, String>();
                params.put("appID", "" + Common.APPLICATION_ID);
                params.put("username", email);
                params.put("password", password);
                // Besides the credentials, "format" is set to "json"; the reply reaches
                // dataReceived as a JSONObject.
                params.put("format", "json");
                String url = Common.APPS_URL + "register.php";

                //submit our registration
                LoadJSONTask task = new LoadJSONTask("register", url, params, this);
                task.execute();
                progressSpinner = new SimpleProgressDialog(this);
                // The spinner stays up until dataReceived dismisses it.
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
            if (!JSONError.handleGenericError(this, file)) {
                // Without user_id nothing is saved and UserManager is not told, yet the success
                // dialog below still appears.
                if (file.has("user_id")) {
                    // getLong throws if user_id cannot be read as a number, which skips saving and
                    // the dialog through the catch below.
                    result.ID = file.getLong("user_id");

                    result.valid = true;
                    // ID and valid are set first, so the copy written to settings carries both.
                    result.saveUserToSettings(this);

                    //let's notify our main user manager to consider us registered
                    sendAccountChangedBroadcast();
                }

                //No error, simply display message
                Utils.showOKDialog(this, "Registration Successful", "You are now registered.", this);
            }
        } catch (Exception e) {
            // Any failure while reading the reply or saving the user ends here; the spinner is
            // already gone and no dialog opens, so the screen stays as it was.
            Log.e(TAG, "Exception reading JSON data:" + e.getMessage());
        }
    }

    public void sendAccountChangedBroadcast() {
        // Passes the application context, not this activity, to both the singleton lookup and
        // accountChanged.
        UserManager um = UserManager.getSingleton(getApplicationContext());
        um.accountChanged(getApplicationContext());
    }

    @Override
    public void okDismissed() {
        //OK clicked - so close this window
        Utils.hide_keyboard(this);

        Intent returnIntent = new Intent();
        // The "registered" extra tells the starting activity that registration finished, as
        // opposed to the user backing out with Up.
        returnIntent.putExtra("registered", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
