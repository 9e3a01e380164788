/*
 * Binds one photo album's summary into a recycled list row and, on a tap, swaps the main content
 * area for that album's photo screen. The constructor looks up the card's views once and keeps the
 * hosting fragment. That fragment is needed twice: its activity supplies the fragment manager on a
 * click, and Glide uses it to tie image loads to its lifecycle. setAlbum stores the album that
 * onClick later reads, so a tap before any album is bound does nothing.
 */
package com.lorsalix.android.queeryme.fragments.photos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.PhotoAlbum;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Card showing a summary of a photo album. Clicking it opens the album's photos.
 */
class PhotoAlbumLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Stays null until setAlbum receives a non-null album; onClick checks it before opening
     * anything.
     */
    private PhotoAlbum album;
    private TextView title, subtitle, desc, attribution;
    private ImageView icon;
    private Fragment frag;

    PhotoAlbumLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;
        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        // The listener is attached to the inner card layout, not to the whole item view.
        card.setOnClickListener(this);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        desc = (TextView) itemView.findViewById(R.id.description);
        attribution = (TextView) itemView.findViewById(R.id.attribution);
        // Any of these views may be missing from the layout, so setAlbum null-checks each one
        // before use.
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    /**
     * Clicking the card opens the album's photo pager on its first photo.
     */
    @Override
    public void onClick(View v) {
        if (album != null) {
            PhotoAlbumFragment fragment = new PhotoAlbumFragment();
            Bundle args = new Bundle();
            args.putInt("albumid", album.getId());
            args.putString("title", album.getTitle());
            args.putString("type", "normal");
            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // The transaction replaces content_frame and is added to the back stack, so Back
            // returns to the album list.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * Sets the album for the card to display.
     */
    public void setAlbum(PhotoAlbum a) {
        // A null album leaves both the stored album and the card's current contents as they were.
        if (a != null) {
            album = a;
            if (title != null) {
                // When the title is not a valid string, the view keeps whatever text it already
                // had, which on a recycled card is the previous album's.
                if (Utils.isValidString(a.getTitle())) {
                    title.setText(a.getTitle());
                }
            }
            if (subtitle != null) {
                // For example "Jan 01, 2026 - 24 photos".
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                // Locale.US keeps the month names in English whatever the device locale is. Only
                // the word "photos" goes through translation.
                subtitle.setText(sdf.format(a.getPubDate()) + " - " + a.getNumPhotos() + " " + DataVault.translateString("photos"));
            }
            if (desc != null) {
                if (Utils.isValidString(a.getSynopsis())) {
                    desc.setText(a.getSynopsis());
                }
            }
            if (attribution != null) {
                // Cards are recycled, so the line is shown again after an album that hid it.
                attribution.setVisibility(View.VISIBLE);
                // A credential takes precedence over the author. With neither present, the line is
                // hidden.
                if (Utils.isValidString(a.getCredential())) {
                    attribution.setText(a.getCredential());
                } else if (Utils.isValidString(a.getAuthor())) {
                    attribution.setText(a.getAuthor());
                } else {
                    attribution.setVisibility(View.GONE);
                }
            }
            if (icon != null) {
                // The album's first photo stands for it.
                if (a.getNumPhotos() > 0) {
                    icon.setVisibility(View.VISIBLE);
                    // The parameters are appended with "&", so the script URL must already carry a
                    // query string. The thumbnail is photo 0, bounded to 255 x 255 at quality 25.
                    String url = a.getScriptURL() + "&photoNUM=0&maxwidth=255&maxheight=255&qu=25";
                    // Loading into the same ImageView replaces any earlier Glide request for it. A
                    // recycled card therefore does not end up showing the previous album's image.
                    Glide.with(frag).load(url).placeholder(R.drawable.news_image_placeholder).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
