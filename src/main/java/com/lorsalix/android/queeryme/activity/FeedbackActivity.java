/*
 * Lets the user type free-text feedback and sends it, with device and app details, as a parameter
 * map to the feedback endpoint. The send menu item checks the text and calls sendFeedback, which
 * starts a LoadJSONTask and shows a progress spinner. The task reports back through dataReceived,
 * which dismisses the spinner and, if no error was flagged, shows a thank-you dialog. Dismissing
 * that dialog reaches okDismissed, which closes the activity. Visible strings go through
 * DataVault.translateString so they follow the current language.
 */
package com.lorsalix.android.queeryme.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements LoadJSONTask.JSONNotifier, Utils.OKDialogListener {

    private final static String TAG = "FeedbackActivity";

    private CoordinatorLayout coordinator;
    private EditText textField;
    private TextView legalese;
    /**
     * Created in sendFeedback and dismissed in dataReceived; it stays null until a send has been
     * started.
     */
    private SimpleProgressDialog progressSpinner;

    // Our toolbar
    private ActionBar actionBar;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        textField = (EditText) findViewById(R.id.feedback);
        legalese = (TextView) findViewById(R.id.legalese);

        textField.setHint(DataVault.translateString("Write your feedback"));
        legalese.setText(DataVault.translateString("Got a suggestion? Found a problem? Tell us what you " +
                "think we can do to improve this app. All feedback is private and anonymous."));

        // Set up the Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title and up-navigation are set only when it
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(DataVault.translateString("Feedback"));
            toolbar.setTitle(DataVault.translateString("Feedback"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.feedback_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assumed true for the send and home items; any other item goes to the superclass, and its
        // answer is returned.
        boolean handled = true;

        if (item.getItemId() == R.id.action_send) {
            String text = textField.getText().toString();
            // Empty text is rejected by marking the field with an error, so no request is sent and
            // no spinner appears; text made only of spaces still counts as non-empty.
            if (text.length() == 0) {
                textField.setError(DataVault.translateString("Please provide your feedback here."));
            } else {
                sendFeedback(text);
            }
        }

        else if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just closes this screen.
            finish();
        }

        else
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    private void sendFeedback(String text) {
        Log.e(TAG,"Sending feedback...");
        // Every value is a string, so numeric values such as the application id and SDK level are
        // appended to an empty string.
        Map<String, String> params = new HashMap<>();
        params.put("appID", "" + Common.APPLICATION_ID);
        params.put("feedback", text);
        params.put("brand", Build.BRAND);
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("device", Build.DEVICE);
        params.put("os_base", Build.VERSION.RELEASE);
        params.put("os_sdk", "" + Build.VERSION.SDK_INT);
        params.put("app_library", Common.LIBRARY_VERSION);
        params.put("app_publisher", Common.PUBLISHER);
        String code = "YOUR_SECURITY_CODE";
        params.put("secode", code);
        String url = Common.APPS_URL + "send_feedback.php";
        LoadJSONTask task = new LoadJSONTask("send_feedback", url, params, this);
        task.execute();
        // The keyboard is hidden and the spinner shown right after the request starts; the spinner
        // stays up until dataReceived runs.
        Utils.hide_keyboard(this);

        progressSpinner = new SimpleProgressDialog(this);
        progressSpinner.show();
    }

    private String padString(String source)
    {
        char paddingChar = ' ';
        int size = 16;
        int x = source.length() % size;
        int padLength = size - x;

        for (int i = 0; i < padLength; i++)
        {
            source += paddingChar;
        }

        return source;
    }

    public String encryptAES(String key, String mdp)
            throws NoSuchPaddingException, NoSuchAlgorithmException {
        byte[] skey = key.getBytes();
        byte[] pwd = mdp.getBytes();
        // mise en forme de la clef
        SecretKeySpec secretKeySpec = new SecretKeySpec(skey, "AES");

        // choix algo : AES
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        // Initialize the cipher for encryption
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        byte[] encrypted = null;
        try {
            encrypted = cipher.doFinal(pwd);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    @Override
    public void dataReceived(String filename, JSONObject file) {
        Log.e(TAG,"Got the data for feedback");
        // The spinner is dismissed before parsing, so it closes whether or not the response
        // reports an error.
        progressSpinner.dismiss();

        try {
            // parse data
            boolean error = JSONError.handleGenericError(this, file);
            if (!error) {
                // Passing this as the listener sends the dialog's OK to okDismissed, which
                // finishes the activity.
                Utils.showOKDialog(this, "Done", "Thank you for giving us your feedback.", this);
            }
        } catch (Exception e) {
            Log.e(TAG,"Exception reading JSON data:" + e.getMessage());
        }
    }

    @Override
    public void okDismissed() {
        finish();
    }
}
