/*
 * Shows one sponsor's name, summary, logo and a website link on a detail screen. onCreate reads
 * the sponsor id and title from the fragment arguments and looks the sponsor up in DataVault.
 * onCreateView inflates the layout, finds the views, creates a ContactCard and then calls
 * fillInData, so the views exist before they are filled. Any field without usable text or image is
 * hidden rather than left blank.
 */
package com.lorsalix.android.queeryme.fragments.sponsors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Sponsor;
import com.lorsalix.android.queeryme.fragments.core.ContactCard;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;

public class SponsorDetailFragment extends CoreDetailFragment {
    private static final String TAG = "SponsorDetailFragment";

    /**
     * Set only in onCreate from the argument id, and read by fillInData for every field.
     */
    private Sponsor sponsor = null;
    private TextView titleView;
    private TextView detailsView;
    private ImageView  icon;
    private ContactCard contactCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b!= null) {
            // Bundle.getInt yields 0 when the key is absent, and that 0 is then passed to
            // DataVault.getSponsor.
            int sponsorID = b.getInt("sponsor_id");
            sponsor = DataVault.getSponsor(sponsorID);
            // title is the inherited field shown by setTitle; SponsorLinkCard puts the sponsor
            // name under this key.
            title = b.getString("title");
            setTitle(title);
        }
        // With retain off, the fragment is rebuilt with its activity on a configuration change, so
        // onCreate runs again and re-reads the arguments.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup parent, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, parent, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_sponsor_detail, parent, false);
        setUpToolbar(v, true, false);

        titleView = (TextView)v.findViewById(R.id.title);
        detailsView = (TextView)v.findViewById(R.id.details);
        icon = (ImageView)v.findViewById(R.id.icon);
        contactCard = new ContactCard(this, v);
        // Must follow the view lookups and the ContactCard creation, since fillInData checks the
        // view fields and uses contactCard.
        fillInData();
        return v;
    }

    /**
     * Each text view shows its field when Utils.isValidString accepts it and is otherwise set to
     * GONE. Visibility is never set back to VISIBLE because the views come fresh from
     * onCreateView.
     */
    public void fillInData()
    {
        if (titleView != null) {
            if (Utils.isValidString(sponsor.getName()))
            {
                titleView.setText(sponsor.getName());
            }
            else {
                titleView.setVisibility(View.GONE);
            }
        }

        if (detailsView != null) {
            if (Utils.isValidString(sponsor.getSummary()))
            {
                detailsView.setText(sponsor.getSummary());
            }
            else
            {
                detailsView.setVisibility(View.GONE);
            }
        }
        if (icon != null) {
            if (sponsor.hasImage()) {
                // The image address carries the sponsor id, a maximum width of 200 and
                // Common.APPLICATION_ID; Glide loads it into the icon asynchronously.
                final String url = "http://www.sample-app.example/display/viewimage_sponsor.php?id=" + sponsor.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                Glide.with(getContext()).load(url).into(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        // Phone and email are passed as null, so only the website is offered, labelled with the
        // translated string.
        contactCard.setPhone(null);
        contactCard.setEmail(null);
        contactCard.setWebsite(sponsor.getURL());
        contactCard.setWebsiteLabel(DataVault.translateString("Visit Sponsor Website"));

    }


    @Override
    public void onResume() {
        super.onResume();
        logActivity("Sponsor Page");
    }
}
