/*
 * Holds the views of one story card in a RecyclerView list and opens the article pager when the
 * card is tapped. A story is bound with setArticle and a channel may be set with setChannel; both
 * are kept on the holder so that onClick can build the pager's arguments later. Because the same
 * holder is reused for different stories, setArticle sets the visibility of the attribution line
 * and the picture again for each story it binds.
 */
package com.lorsalix.android.queeryme.fragments.news;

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
import com.lorsalix.android.queeryme.data.News;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Card showing a summary of a news story. Clicking it opens the article pager on that story,
 * able to swipe through the rest of its channel.
 */
public class ArticleLinkCard extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The story bound last. It is null until setArticle receives a non-null story, and a tap does
     * nothing while it is null.
     */
    private News article;
    /**
     * -1 means no channel was set. The pager then gets only the single article id and no list of
     * neighbouring stories.
     */
    private int channel = -1;
    private TextView title, subtitle, desc, attribution;
    private ImageView icon;
    /**
     * The fragment hosting the list. Its activity's fragment manager performs the navigation, and
     * Glide's image loads are tied to it.
     */
    private Fragment frag;

    ArticleLinkCard(Fragment f, View itemView) {
        super(itemView);
        frag = f;
        // Only the inner card view listens for taps, not the whole item view.
        RelativeLayout card = (RelativeLayout) itemView.findViewById(R.id.card);
        card.setOnClickListener(this);
        title = (TextView) itemView.findViewById(R.id.title);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
        desc = (TextView) itemView.findViewById(R.id.description);
        attribution = (TextView) itemView.findViewById(R.id.attribution);
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }

    /**
     * Clicking the card displays the attached story.
     */
    @Override
    public void onClick(View v) {
        if (article != null) {
            // The new pager replaces the content frame and is added to the back stack, so Back
            // returns to the list.
            NewsArticlePagerFragment fragment = new NewsArticlePagerFragment();
            Bundle args = new Bundle();
            args.putInt("article_id", article.getId());
            // The pager gets the channel's article id list so the user can swipe to neighbouring
            // stories.
            if (channel != -1) {
                int[] articles = DataVault.getArticleIDList(channel);
                args.putIntArray("articles", articles);
            }
            fragment.setArguments(args);
            // The hosting fragment has to be attached to an activity when the tap happens, because
            // getActivity() returns null otherwise.
            FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    public void setChannel(int channelNumber) {
        channel = channelNumber;
    }

    /**
     * Sets the story for the card to display.
     */
    public void setArticle(News a) {
        if (a != null) {
            article = a;
            if (title != null) {
                if (Utils.isValidString(a.getTitle())) {
                    title.setText(a.getTitle());
                }
            }
            if (subtitle != null) {
                // Months always use US English names whatever the device locale, e.g. "Mar 05,
                // 2016".
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                subtitle.setText(sdf.format(a.getPubDate()));
            }
            if (desc != null) {
                if (Utils.isValidString(a.getSynopsis())) {
                    desc.setText(a.getSynopsis());
                }
            }
            if (attribution != null) {
                // Cards are recycled, so the line is shown again after a story that hid it.
                attribution.setVisibility(View.VISIBLE);
                // The author is preferred and the credential is the fallback. With neither, the
                // line is removed from the layout rather than left blank.
                if (Utils.isValidString(a.getAuthor())) {
                    attribution.setText(a.getAuthor());
                } else if (Utils.isValidString(a.getCredential())) {
                    attribution.setText(a.getCredential());
                } else {
                    attribution.setVisibility(View.GONE);
                }
            }
            if (icon != null) {
                // A story without a picture has its icon set to GONE, so the text can use that
                // space. Glide shows the placeholder until the image arrives.
                if (a.hasImage()) {
                    icon.setVisibility(View.VISIBLE);
                    // Asks the server for the story's picture by application id and story id,
                    // limited to a width of 255.
                    String url = "http://www.appsite.example/display/viewimage_story.php?appID=" + Common.APPLICATION_ID + "&id=" + a.getId() + "&maxwidth=255";
                    Glide.with(frag).load(url).placeholder(R.drawable.news_image_placeholder).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
