/*
 * Shows one hotel's details: onCreate reads the "hotel_id" and "title" arguments, looks the hotel
 * up in DataVault and sets the toolbar title. onCreateView then inflates the layout, binds the
 * title, details and icon views and builds the contact, map and web-view cards. Finally fillInData
 * copies the hotel's fields into them. fillInData depends on the hotel loaded in onCreate and on
 * the cards built in onCreateView, so it is called only at the end of onCreateView.
 */
package com.lorsalix.android.queeryme.fragments.hotels;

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
import com.lorsalix.android.queeryme.data.Hotel;
import com.lorsalix.android.queeryme.fragments.core.ContactCard;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;
import com.lorsalix.android.queeryme.fragments.core.MapCard;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;

public class HotelDetailFragment extends CoreDetailFragment {
    private static final String TAG = "HotelDetailFragment";

    private TextView titleView;
    private TextView detailsView;
    private ImageView icon;

    private ContactCard contactCard;
    private MapCard mapCard;
    private WebViewCard webViewCard;

    private Hotel hotel = null;

    public HotelDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Collect the parameters from the arguments
        Bundle b = getArguments();
        if (b != null) {
            // Bundle.getInt returns 0 when the key is absent, so the lookup then asks DataVault
            // for hotel id 0.
            int hotelID = b.getInt("hotel_id");
            hotel = DataVault.getHotel(hotelID);
            title = b.getString("title");

            setTitle(title);
        }

        // The fragment is not kept across configuration changes, so after a rotation onCreate runs
        // again and reloads the hotel from its arguments.
        setRetainInstance(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_hotel_detail, parent, false);

        setUpToolbar(v,true, false);

        titleView = (TextView)v.findViewById(R.id.title);
        detailsView = (TextView)v.findViewById(R.id.details);
        icon = (ImageView)v.findViewById(R.id.icon);

        contactCard = new ContactCard(this, v);
        mapCard = new MapCard(this, v);
        webViewCard = new WebViewCard(v);

        fillInData();

        return v;
    }

    public void fillInData() {
        // Each view is null-checked in case the layout lacks that id; a name that
        // Utils.isValidString rejects hides the title instead of showing blank text.
        if (titleView != null) {
            if (Utils.isValidString(hotel.getName()))
                titleView.setText(hotel.getName());
            else
                titleView.setVisibility(View.GONE);
        }

        if (detailsView != null) {
            // The details line is always hidden here; the hotel description is shown through the
            // web-view card instead.
            detailsView.setVisibility(View.GONE);
        }


        if (icon != null) {
            if (hotel.hasImage()) {
                // The logo URL carries the hotel id, a 200 pixel width limit and the application
                // id; for hotel id 42 it ends in "?id=42&maxwidth=200&applicationID=" followed by
                // Common.APPLICATION_ID.
                String url = "http://www.media-host.example/display/viewimage_hotel_logo.php?id="+hotel.getId()+"&maxwidth=200&applicationID="+Common.APPLICATION_ID;
                Glide.with(this).load(url).into(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        contactCard.setPhone(hotel.getPhone());
        contactCard.setEmail(hotel.getEmail());
        // The contact card's website slot holds the booking URL, and its label is the translated
        // "Book This Hotel" text.
        contactCard.setWebsite(hotel.getBookingURL());
        contactCard.setWebsiteLabel(DataVault.translateString("Book This Hotel"));

        mapCard.setMarkerName(hotel.getName());
        mapCard.setAddress(hotel.getFullAddress());
        // A longitude of exactly 0 counts as having no location and hides the map; latitude is not
        // checked.
        if (hotel.getLongitude() != 0)
            mapCard.setLocation(hotel.getLatitude(), hotel.getLongitude());
        else
            mapCard.hideMap();

        webViewCard.setHTML(hotel.getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this page logs it again.
        logActivity("Hotel Page");
    }
}
