/*
 * Recycler view holder that shows a link to a form and, when its card is tapped, opens a
 * FormFragment for that form in the activity's content frame. setFormLink stores the form and
 * picks the link text, and setScreenID can add a screen id to the arguments the new fragment gets.
 * A tap before setFormLink does nothing because form is still null.
 */
package com.lorsalix.android.queeryme.fragments.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.FormLink;
import com.lorsalix.android.queeryme.fragments.forms.FormFragment;

public class FormLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Fragment frag;
    private FormLink form;
    private TextView link;

    /**
     * -1 means no screen id, so the "screen_id" argument is then left out of the bundle.
     */
    private int screenID = -1;

    public FormLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;
        LinearLayout card = itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        link = itemView.findViewById(R.id.link);
    }

    @Override
    public void onClick(View v) {
        // When the user clicks on the view, launch the form fragment for the linked form.
        if (form != null) {
            FormFragment fragment = new FormFragment();

            // Use the bundle to pass in the form to process
            Bundle args = new Bundle();
            // The new fragment's title is the text the link shows, so the form opens under the
            // same caption as the card.
            args.putString("title", link.getText().toString());
            args.putInt("app_id", form.app_id);
            args.putInt("form_id", form.id);

            if(screenID != -1) {
                args.putInt("screen_id", screenID);
            }

            fragment.setArguments(args);

            // Replace the current fragment with the new one.
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // Replacing content_frame and adding the step to the back stack under "form" lets back
            // navigation, such as CoreFragment's home handling, return to the screen that holds
            // this card.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack("form")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    public void setFormLink(final FormLink fl) {
        // A null link is ignored, so any form set earlier stays in place.
        if (fl != null) {
            form = fl;

            if(link != null) {
                // The text falls back from fl.text to fl.title to a translated default; a form
                // with no text but the title "Survey" shows "Survey".
                if(Utils.isValidString(fl.text)) {
                    link.setText(fl.text);
                } else if(Utils.isValidString(fl.title)) {
                    link.setText(fl.title);
                } else {
                    link.setText(DataVault.translateString("Fill out our form"));
                }
            }
        }
    }

    public void setScreenID(int id) {
        screenID = id;
    }

}
