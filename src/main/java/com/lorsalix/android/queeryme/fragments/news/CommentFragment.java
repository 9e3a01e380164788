/*
 * Lets the signed-in user type a comment and posts it with the application, story and user ids as
 * an asynchronous JSON request. onCreate reads the story id and title from the arguments. The Send
 * menu item checks the text, starts the task and shows a progress dialog, which stays up until the
 * task calls dataReceived on this fragment. A missing reply or an error reply shows a dialog and
 * keeps the typed text. Any other reply records a fragment result and closes the screen.
 */
package com.lorsalix.android.queeryme.fragments.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.UserManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the signed-in user write a comment on a story (a news story or a blog post, given as
 * "story_id") and sends it to the server. On success the story pager is told through the
 * "story" fragment result and the screen closes.
 */
public class CommentFragment extends CoreFragment implements LoadJSONTask.JSONNotifier {
    private static final String TAG = "CommentFragment";

    /**
     * Read once in onCreate and sent as the storyID parameter.
     */
    private String storyID;
    private EditText commentField;
    /**
     * A new dialog is created for each send. It is dismissed when the reply arrives, even if the
     * fragment has been detached by then.
     */
    private SimpleProgressDialog progressSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // title is a field inherited from CoreFragment. The same value labels the toolbar.
            title = b.getString("title");
            setTitle(title);
            storyID = b.getString("story_id");
        }
        // Without this, onCreateOptionsMenu is never called and the Send item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_comment, container, false);
        setUpToolbar(v, false, true);

        TextView prompt = (TextView) v.findViewById(R.id.comment_prompt);
        prompt.setText(DataVault.translateString("Your comment"));
        commentField = (EditText) v.findViewById(R.id.comment);
        commentField.setHint(DataVault.translateString("Comment"));
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_menu, menu);
        // The shared save menu is reused, with its item relabelled Send.
        menu.findItem(R.id.action_save).setTitle(DataVault.translateString("Send"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true, so both the home branch and the send branch report the item as consumed.
        // That includes a send refused for empty text.
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The keyboard is hidden before popping so that it does not stay open after this
            // screen is gone.
            Utils.hide_keyboard(getActivity());
            getFragmentManager().popBackStackImmediate();
        }
        else if (id == R.id.action_save) {
            // Trimming makes a comment of only spaces or newlines count as empty.
            String text = commentField.getText().toString().trim();
            // An empty comment is never sent; the field shows why.
            if (text.length() == 0) {
                commentField.setError(DataVault.translateString("Please write your comment here."));
            } else {
                sendComment(text);
            }
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("Comment");
    }

    private void sendComment(String text) {
        Log.e(TAG, "Sending comment on story " + storyID);
        Map<String, String> params = new HashMap<>();
        // The request parameters are all strings, so the numeric ids are turned into text by
        // concatenation with "".
        params.put("appID", "" + Common.APPLICATION_ID);
        params.put("storyID", storyID);
        params.put("userID", "" + UserManager.getUserID(getContext()));
        params.put("comment", text);
        String url = Common.APPS_URL + "addstorycomment.php";
        // "addstorycomment" is the name the task passes back to dataReceived. The task reports to
        // this fragment through JSONNotifier.
        LoadJSONTask task = new LoadJSONTask("addstorycomment", url, params, this);
        task.execute();
        Utils.hide_keyboard(getActivity());

        progressSpinner = new SimpleProgressDialog(getContext());
        progressSpinner.show();
    }

    @Override
    public void dataReceived(String name, JSONObject file) {
        Log.e(TAG, "Got the reply for the comment");
        // Checked so that a reply arriving without a dialog having been created does not fail.
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }
        // The reply can come after the user has left this screen; there is nothing to show then.
        if (!isAdded()) {
            return;
        }

        // A null reply is treated as a connection failure.
        if (file == null) {
            Utils.showErrorDialog(getContext(), DataVault.translateString("Error! Check your internet connection and try again."));
        }
        else if (!JSONError.handleGenericError(getContext(), file)) {
            // Set before popping, so the result is waiting for the story screen when it comes back
            // to the front.
            MainActivity.setFragmentResult("story", "commented");
            getFragmentManager().popBackStack();
        }
    }
}
