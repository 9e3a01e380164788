/*
 * A RecyclerView holder that binds one Blog to a summary card: blogger name, title, date,
 * synopsis, attribution and image. Tapping the card replaces the activity's content_frame with a
 * BlogPagerFragment. It gives that fragment this article's ID and DataVault's full blog ID list,
 * and adds the change to the back stack so Back returns to the list.
 */
package com.lorsalix.android.queeryme.fragments.blogs;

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
import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.Blogger;
import com.lorsalix.android.queeryme.data.DataVault;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Card showing a summary of a blog article. Clicking it opens the
 * article pager.
 */
public class BlogLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Blog article;
    private TextView blogTitle, title, subtitle, desc, attribution;
    private ImageView icon;
    /**
     * The hosting fragment supplies the activity used for navigation and the lifecycle scope for
     * Glide loads.
     */
    private Fragment frag;

    BlogLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;
        RelativeLayout card = (RelativeLayout)itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        blogTitle = (TextView) itemView.findViewById(R.id.blog_title);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        desc = (TextView) itemView.findViewById(R.id.description);
        attribution = (TextView) itemView.findViewById(R.id.attribution);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    /**
     * Clicking the card displays the attached blog article.
     */
    @Override
    public void onClick(View v) {
        if (article != null) {
            Fragment fragment = new BlogPagerFragment();
            Bundle args = new Bundle();
            args.putInt("blog_id", article.getId());
            // The ID list is read from DataVault at click time, not from the adapter's rows.
            int[] articleList = DataVault.getBlogIDList();
            args.putIntArray("articles", articleList);
            fragment.setArguments(args);
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * Sets the model for the card to display.
     */
    public void setBlog(Blog a) {
        // A null blog is ignored, so the card keeps its previous contents.
        if (a != null) {
            article = a;
            if (blogTitle != null) {
                // A blogger missing from DataVault hides the blog title row instead of showing an
                // empty one.
                Blogger b = DataVault.getBlogger(a.getBloggerID());
                if (b == null) {
                    blogTitle.setVisibility(View.GONE);
                } else {
                    blogTitle.setText(b.getName());
                    blogTitle.setVisibility(View.VISIBLE);
                }
            }
            if (title != null) {
                if (Utils.isValidString(a.getTitle())) {
                    title.setText(a.getTitle());
                }
            }
            if (subtitle != null) {
                // Locale.US keeps the month abbreviations in English whatever the device locale
                // is; a new formatter is made on each bind.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                subtitle.setText(sdf.format(a.getTimestamp()));
            }
            if (desc != null) {
                if (Utils.isValidString(a.getSynopsis())) {
                    desc.setText(a.getSynopsis());
                }
            }
            if (attribution != null) {
                // The credential is preferred, then the author, and the row is hidden when neither
                // is a valid string.
                if (Utils.isValidString(a.getCredential())) {
                    attribution.setText(a.getCredential());
                    attribution.setVisibility(View.VISIBLE);
                } else if (Utils.isValidString(a.getAuthor())) {
                    attribution.setText(a.getAuthor());
                    attribution.setVisibility(View.VISIBLE);
                } else {
                    attribution.setVisibility(View.GONE);
                }
            }
            if (icon != null) {
                if (a.hasImage()) {
                    icon.setVisibility(View.VISIBLE);
                    // The image URL is built from APPLICATION_ID and the article ID with a
                    // maxwidth of 255, not taken from the article's own image field.
                    String url = "http://www.appsite.example/display/viewimage_story.php?appID=" + Common.APPLICATION_ID + "&id=" + a.getId() + "&maxwidth=255";
                    Glide.with(frag).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
