/*
 * Shows one giveaway, chosen by an ID from the fragment arguments, and handles taps on the enter,
 * share and rules buttons. The header, icon and web card are filled by dataRequestResponse. That
 * method runs right away when DataVault has the giveaway cached, or later through dataSetChanged
 * after a refresh. The field give is the shared state here: it stays null until loaded, and
 * onClick ignores enter and share while it is null. Entering posts a JSON request through
 * LoadJSONTask with a progress spinner showing; dataReceived dismisses the spinner and records the
 * entry in DataVault.
 */
package com.lorsalix.android.queeryme.fragments.giveaways;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.BasicWebViewActivity;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Giveaway;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;
import com.lorsalix.android.queeryme.json.JSONError;
import com.lorsalix.android.queeryme.json.LoadJSONTask;
import com.lorsalix.android.queeryme.settings.LoginActivity;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.user.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiveawayDetailFragment extends CoreDetailFragment implements View.OnClickListener,
        Utils.OKDialogListener, LoadJSONTask.JSONNotifier, DataVault.DataSetNotifier {

	private static final String TAG="GiveawayDetailFragment";
    private WebViewCard webViewCard;
    private Giveaway give = null;
    /**
     * Stays -1 when there are no arguments; a bundle without the "giveaway_id" key gives 0 from
     * getInt.
     */
    private int giveID = -1;
    private Button enterButton;
    /**
     * A new spinner is made for each entry request; dataReceived dismisses it, so it relies on
     * onClick having created it first.
     */
    private SimpleProgressDialog progressSpinner;
    private CoordinatorLayout coordinator;

    private LinearLayout headerCard;
    private TextView titleView;
    private TextView detailsView;
    private ImageView icon;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null){
            giveID = b.getInt("giveaway_id");
            title = b.getString("title");
            setTitle(title);
		}

        // Not retained, so after a configuration change a new instance reads the giveaway ID from
        // its arguments again.
        setRetainInstance(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_giveaway_detail, container, false);
        setUpToolbar(v, true, false);

        coordinator = (CoordinatorLayout) v.findViewById(R.id.coordinator);

        headerCard = (LinearLayout) v.findViewById(R.id.header_card);
        // Kept hidden until dataRequestResponse has a giveaway to show.
        if(headerCard != null) headerCard.setVisibility(View.GONE);
        titleView = (TextView) v.findViewById(R.id.title);
        detailsView = (TextView) v.findViewById(R.id.details);

        enterButton = (Button) v.findViewById(R.id.enterButton);
        enterButton.setOnClickListener(this);

        icon = (ImageView) v.findViewById(R.id.icon);

		webViewCard = new WebViewCard(v);

        // A cached giveaway is shown right away; one that is not cached (e.g. after the city
        // changed) is loaded from the server, and the header card stays hidden until it arrives.
        give = DataVault.getGiveaway(giveID);
        if(give != null) dataRequestResponse(give);
        else DataVault.refreshGiveaways(getContext(), this, true);


        FloatingActionButton fab = (FloatingActionButton)v.findViewById(R.id.fab_share);
        // Button labels go through DataVault.translateString, as the other user-facing strings
        // here do.
        fab.setLabelText(DataVault.translateString("Share"));
        fab.setOnClickListener(this);

        fab = (FloatingActionButton)v.findViewById(R.id.fab_info);
        fab.setLabelText(DataVault.translateString("Contest Rules"));
        fab.setOnClickListener(this);


		return v;
	}

    /**
     * Called directly with the cached giveaway or from dataSetChanged with a fresh lookup.
     * Anything that is not a Giveaway, including null when the refreshed data lacks giveID, shows
     * the error dialog instead.
     */
    public void dataRequestResponse(Object response){
        if (response instanceof Giveaway) {
            give = (Giveaway)response;

            if(headerCard != null)headerCard.setVisibility(View.VISIBLE);

            if(titleView != null){
                // A name that fails Utils.isValidString hides the title view rather than showing
                // an empty title.
                if(Utils.isValidString(give.getName())) {
                    titleView.setText(give.getName());
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
            if(detailsView != null){
            }

            if(icon != null){
                if(give.hasImage()){
        			// The image is looked up by product ID, not giveaway ID, with a max width of
        			// 200 and the application ID; the list card builds the same URL.
        			String url = "http://www.giveapp.example/display/viewimage_giveaway.php?id="+give.getProductID()+"&maxwidth=200&applicationID="+ Common.APPLICATION_ID;
                    // Glide.with(this) ties the image load to this fragment's lifecycle.
                    Glide.with(this).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            // The offer text is rendered as HTML in the web view card.
            webViewCard.setHTML(give.getOffer());
        } else {
            Utils.showErrorDialog(getContext(), "Unable to load giveaway information from the server.");
        }
    }

    /**
     * The giveaways have been loaded from the server; a page left meanwhile shows nothing.
     */
    @Override
    public void dataSetChanged(String name) {
        // The name argument is not checked, so any data-set notification reads the giveaway again
        // by giveID.
        if(isAdded()) dataRequestResponse(DataVault.getGiveaway(giveID));
    }

	@Override
	public void onClick(View v) {
        // Entering and sharing wait for the giveaway to be loaded.
        if(give == null && v.getId() != R.id.fab_info) return;
        // Enter has three outcomes: a user ID of -1 opens LoginActivity, an already-entered
        // contest shows the confirmation snackbar, and otherwise an entry request is sent.
        if(v == enterButton){
            if(UserManager.getUserID(getContext()) == -1) {
                getActivity().startActivity(new Intent(getContext(), LoginActivity.class));
            } else if(DataVault.getGiveawayStatus(give.getId())){
                Snackbar.make(coordinator, DataVault.translateString("You have been entered in this contest. You will be notified via email when it is awarded."), Snackbar.LENGTH_LONG).show();
            } else {
                // The server request carries the app, contest and user IDs and asks for JSON; the
                // "giveawayenter" tag is passed back to dataReceived, which does not check it.
                Map<String, String> args = new HashMap<>();
                args.put("appID", ""+Common.APPLICATION_ID);
                args.put("contestID", "" + give.getId());
                args.put("userID", "" + UserManager.getUserID(getContext()));
                args.put("format", "json");
                String url = Common.APPS_URL + "addgiveawayentry.php";
                LoadJSONTask task = new LoadJSONTask("giveawayenter", url, args, this);
                task.execute();
                // The spinner is shown after the task is started and stays up until dataReceived
                // dismisses it.
                progressSpinner = new SimpleProgressDialog(getContext());
                progressSpinner.show();
            }
        } else if(v.getId() == R.id.fab_share){
            // Share builds a plain-text intent whose subject and quoted body use the name and
            // synopsis, passed through escapeEdgeHTML.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Utils.escapeEdgeHTML(give.getName()));
            String shareBody = DataVault.translateString("I thought you might be interested in the following giveaway from ");
            shareBody += Common.PUBLISHER + ":\n\n";
            shareBody += "\"" + Utils.escapeEdgeHTML(give.getName()) + "\"\n" + Utils.escapeEdgeHTML(give.getSynopsis()) + "\n\n";
            // The link uses giveID from the arguments, not the ID of the loaded giveaway.
            shareBody += "http://www.newsportal.example/?giveaway=" + giveID + "\n\n";
            shareBody += DataVault.translateString("To view this giveaway, click the link above or paste it into your browser.");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            try{
                // If no app can take the share, the ActivityNotFoundException is caught and
                // nothing happens.
                startActivity(Intent.createChooser(sharingIntent, "Share with..."));
            } catch (ActivityNotFoundException e){}
        } else if( v.getId() == R.id.fab_info){
			// A null template becomes an empty string so the replace calls below cannot fail.
			String contents = Utils.readTextFile(getActivity(), R.raw.giveawayrules);
            if(contents == null) contents = "";
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Font sizes come from the font_size preference, default 16: title = size + 8 (24),
            // header = size + 2 (18), body = size (16).
            int fontSize = sp.getInt("font_size", 16);
            contents = contents.replace("__PARTNER__", "" + Common.PUBLISHER);
            contents = contents.replace("__APPLICATION__", "" + Common.APPLICATION);
            contents = contents.replace("__TITLE_FONT_SIZE__", "" + (fontSize+8));
            contents = contents.replace("__BODY_FONT_SIZE__", "" + (fontSize));
            contents = contents.replace("__HEADER_FONT_SIZE__", "" + (fontSize+2));
            Intent rulesIntent = new Intent(getActivity(), BasicWebViewActivity.class);
            Bundle activityBundle = new Bundle();
            // The title and filled-in HTML go to BasicWebViewActivity as extras.
            activityBundle.putString("title", DataVault.translateString("Promotion Rules"));
            activityBundle.putString("html", contents);
            rulesIntent.putExtras(activityBundle);
            startActivity(rulesIntent);
        }
	}
	
	@Override
	public void dataReceived(String jsonTag, JSONObject json) {
		Log.e(TAG, "Got the data for entering the giveaway");
        // The spinner is dismissed before parsing, so it closes even when the JSON handling
        // throws.
        progressSpinner.dismiss();
        try{
            // A false result from handleGenericError is taken as success; only then is the
            // snackbar shown and the entry recorded.
            if(!JSONError.handleGenericError(getContext(), json)){
                Snackbar.make(coordinator, DataVault.translateString("You have been entered in this contest. You will be notified via email when it is awarded."), Snackbar.LENGTH_LONG).show();
                DataVault.setGiveawayStatus(give.getId(), 0);
            }
        } catch (Exception e){
            // Exceptions are only logged; the user gets no message.
            Log.e(TAG, "Exception reading JSON data:"+e.getMessage());
        }
	}
	
	@Override
	public void okDismissed() {}
	
	@Override
    public void onResume() {
        super.onResume();
        // The page view is logged on every resume, not only on first display.
        logActivity("Giveaway Page");
	}
}
