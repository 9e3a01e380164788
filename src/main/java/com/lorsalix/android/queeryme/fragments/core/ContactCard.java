/*
 * Runs the phone, email and website buttons of a contact layout. The constructor hides each button
 * it finds and makes this object its click listener. Each setter stores its value and reveals its
 * button only when the value passes Utils.isValidString. A click sends the stored value for that
 * button to the matching UIUtils phone, email or URL launcher, using the fragment's context.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.ui.UIUtils;

public class ContactCard implements View.OnClickListener {
    private String phone, email, website;
    private Fragment frag;
    private Button phoneButton, emailButton, websiteButton;
    /**
     * Stays null until setWebsiteLabel runs, and while it is null setWebsite puts the URL itself
     * on the button.
     */
    private String websiteLabel = null;

    public ContactCard(Fragment f, View itemView) {
        frag = f;
        // The constructor copes with any of the three buttons missing from the layout, but the
        // setters use their button without a check once given a value that passes
        // Utils.isValidString.
        phoneButton = (Button)itemView.findViewById(R.id.contact_phone);
        if(phoneButton != null) {
            phoneButton.setVisibility(View.GONE);
            phoneButton.setOnClickListener(this);
        }
        emailButton = (Button)itemView.findViewById(R.id.contact_email);
        if(emailButton != null) {
            emailButton.setVisibility(View.GONE);
            emailButton.setOnClickListener(this);
        }
        websiteButton = (Button)itemView.findViewById(R.id.contact_website);
        if(websiteButton != null) {
            websiteButton.setVisibility(View.GONE);
            websiteButton.setOnClickListener(this);
        }
    }

    public void setPhone(String phoneNumber) {
        phone = phoneNumber;
        if(Utils.isValidString(phoneNumber)) {
            phoneButton.setVisibility(View.VISIBLE);
            phoneButton.setText(phone);
        }
    }

    public void setWebsite(String url) {
        website = url;
        if(Utils.isValidString(url)) {
            websiteButton.setVisibility(View.VISIBLE);
            // A label set first wins: setWebsiteLabel("Home") and then setWebsite(url) leaves
            // "Home" on the button while clicks still open url.
            if(websiteLabel == null) {
                websiteButton.setText(website);
            }
        }
    }

    public void setWebsiteLabel(String label) {
        websiteLabel = label;
        // Only the text changes here; the button becomes visible through setWebsite.
        if(Utils.isValidString(label)) {
            websiteButton.setText(websiteLabel);
        }
    }

    public void setEmail(String emailAddress) {
        email = emailAddress;
        if(Utils.isValidString(emailAddress)) {
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setText(email);
        }

    }

    public void onClick(View v) {
        // Buttons are told apart by identity, and a button only becomes visible after its setter
        // got a valid value, so the value launched is the one shown.
        if (v == phoneButton) {
            UIUtils.launchPhone(frag.getContext(), phone);
        } else if (v == emailButton) {
            UIUtils.launchEmail(frag.getContext(), email);
        } else if (v == websiteButton) {
            UIUtils.launchURL(frag.getContext(), website);
        }
    }
}
