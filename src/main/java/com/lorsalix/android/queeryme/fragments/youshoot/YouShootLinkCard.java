/*
 * Holds one album card in the YouShoot list. The constructor looks up the card views once,
 * setAlbum fills them from a YouShootAlbum, and a tap on the card opens that album's photos. The
 * click relies on setAlbum having stored an album, and it uses the owning fragment's activity to
 * swap the main content frame.
 */
package com.lorsalix.android.queeryme.fragments.youshoot;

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
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.YouShootAlbum;
import com.lorsalix.android.queeryme.fragments.photos.PhotoAlbumFragment;

public class YouShootLinkCard  extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Fragment frag;
    private YouShootAlbum album;
    private TextView title = null;
    private TextView subtitle = null;
    private TextView desc = null;
    private ImageView icon = null;

    /**
     * The click listener goes on the card layout rather than the whole item view, so only taps
     * inside the card react.
     */
    YouShootLinkCard(Fragment fragment, View itemView) {
        super(itemView);
        frag = fragment;
        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        desc = (TextView) itemView.findViewById(R.id.description);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    public void onClick(View v) {

        // With no album stored the card was never bound, so the tap does nothing.
        if (album != null) {
            PhotoAlbumFragment fragment = new PhotoAlbumFragment();
            Bundle args = new Bundle();
            args.putInt("albumid", album.getId());
            args.putString("title", album.getName());
            args.putString("type", "youshoot");
            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            // The album fragment replaces whatever is in the content frame and is added to the
            // back stack, so Back returns to this list.
            FragmentTransaction ft = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    public void setAlbum(YouShootAlbum youShootAlbum) {
        // A null album leaves both the views and the stored album unchanged. Name and summary are
        // set only when Utils.isValidString accepts them; otherwise those views keep their current
        // text.
        if (youShootAlbum != null) {
            album = youShootAlbum;
            if (title != null) {
                if (Utils.isValidString(youShootAlbum.getName())) {
                    title.setText(youShootAlbum.getName());
                }
            }
            if (subtitle != null) {
                // Count followed by the translated word: a count of 12 gives "12 " plus the
                // translation of "photos".
                subtitle.setText(youShootAlbum.getCount() + " " + DataVault.translateString("photos"));
            }
            if (desc != null) {
                if (Utils.isValidString(youShootAlbum.getSummary())) {
                    desc.setText(youShootAlbum.getSummary());
                }
            }
            if (icon != null) {
                icon.setVisibility(View.VISIBLE);
                // The image address carries the application id and this album's id, with a width
                // limit of 255. Glide loads it into the icon using the owning fragment's context.
                String url = "http://www.app-server.example/display/viewimage_youshoot_photo.php?appID=" + Common.APPLICATION_ID + "&catID=" + youShootAlbum.getId() + "&maxwidth=255&v=0";
                Glide.with(frag.getContext()).load(url).into(icon);
            }
        }
    }
}
