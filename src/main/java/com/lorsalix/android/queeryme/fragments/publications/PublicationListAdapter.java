/*
 * RecyclerView adapter that draws one title's publications as cards, each with its title, page
 * count and size in MB, and a thumbnail loaded by URL through Glide at the card's width. The
 * publication DataVault holds as loaded gets its own background and a download progress bar. Each
 * view holder handles taps: a fully loaded publication opens through PublicationManager, a partly
 * loaded one offers to stop loading, and any other starts a new load. The list comes from
 * setPublicationList, or from refreshComplete after refreshItems has asked DataVault to refresh.
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;

import java.util.List;

public class PublicationListAdapter extends RecyclerView.Adapter<PublicationListAdapter.PublicationViewHolder> {

    private static final String TAG = "PublicationListAdapter";

    private List<Publication> pubList;
    /**
     * The fragment supplies the activity, resources and display size, and ties the Glide requests
     * to its lifecycle.
     */
    protected Fragment frag;
    /**
     * Selects which title's publications DataVault refreshes and returns.
     */
    private int titleID;

    /**
     * Holds the bound publication so that clicks and the stop-loading dialog act on the current
     * item; the holder is also that dialog's listener.
     */
    public static class PublicationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,Utils.OKCancelDialogListener {

        private static final String TAG = "PublicationViewHolder";

        /**
         * Set in onBindViewHolder; while it is null, clicks do nothing.
         */
        Publication publication;
        private Fragment frag;

        CardView cv;
        LinearLayout card;
        TextView pubTitle;
        ImageView pubImage;
        TextView pubDetails;
        ProgressBar progressBar;

        PublicationViewHolder(Fragment f, View itemView) {
            super(itemView);
            frag = f;
            itemView.setOnClickListener(this);

            cv = (CardView)itemView.findViewById(R.id.cv);
            card = (LinearLayout)itemView.findViewById(R.id.pubCard);
            pubTitle = (TextView)itemView.findViewById(R.id.pub_title);
            pubImage = (ImageView)itemView.findViewById(R.id.pub_image);
            pubDetails = (TextView)itemView.findViewById(R.id.pub_details);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progress);
            // Hidden by default; onBindViewHolder shows it only for a partly loaded publication.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            if(publication != null) {

                PublicationManager pm = PublicationManager.getSingleton(frag.getActivity());
                if(DataVault.getLoadedPublicationID() == publication.getId()) {

                    // A publication counts as loaded once its stored pages reach its page count:
                    // 40 of 40 opens the reader, while 25 of 40 asks whether to stop.
                    if(DataVault.getNumberOfPages(publication.getId())>=publication.getPages()) {
                        // this publication is already loaded. Let's go display it.
                        pm.launchPublication(publication);
                    } else {
                        // there's a publication loading still. Ask them if they want to abort.
                        Utils.showOKCancelDialog(frag.getContext(), DataVault.translateString("Loading publication..."),publication.getTitle() + ":" + DataVault.translateString("This publication is still loading. Do you wish to stop the loading process?"),this);

                    }
                } else {
                    // we have a new publication
                    pm.launchLoadPublication(publication);
                }
            }
        }

        @Override
        public void okPressed() {
            // stop publication load, clear the memory
            PublicationManager pm = PublicationManager.getSingleton(frag.getActivity());
            // Stops the running load, then drops its stored pages.
            pm.stopPublicationLoadService();

            DataVault.clearPages();

            // set the visiblity back to 'gone' since we stopped loading the publication
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void cancelPressed() {
            // they want to keep loading this publication. Do nothing.
        }

    }

    public PublicationListAdapter(Fragment f, int titleID) {
        this.frag = f;
        this.titleID = titleID;
    }

    public void setPublicationList(List<Publication> l) {
        this.pubList = l;
    }

    /**
     * Linear scan that returns the index of the first publication with this id, or -1 when none
     * matches.
     */
    public int getPublicationPosition(int id) {
        int i=0;
        for(Publication p : pubList) {
            if(p.getId()==id)
                return i;
            i++;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // pubList must be set by setPublicationList or refreshComplete before the RecyclerView
        // asks for the count.
        return pubList.size();
    }

    @Override
    public PublicationViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_pub_list, viewGroup, false);
        return new PublicationViewHolder(frag,v);
    }

    @Override
    public void onBindViewHolder(PublicationViewHolder pubViewHolder, int position) {
        Publication p = pubList.get(position);
        pubViewHolder.publication = p;
        pubViewHolder.pubTitle.setText(p.getTitle());

        int bytesPerMb = 1048576;
        // The size is divided as a float, so parts of a MB show, e.g. 5,767,168 bytes shows
        // "5.5 MB".
        float fs = (float) p.getFilesize() / bytesPerMb;
        // The MB value is not rounded, so sizes that are not exact fractions print with several
        // decimal digits.
        String details = p.getPages()+" pages, "+fs+" MB";
        pubViewHolder.pubDetails.setText(details);
        // The logo is a placeholder until Glide replaces it with the thumbnail.
        pubViewHolder.pubImage.setImageBitmap(BitmapFactory.decodeResource(frag.getActivity().getResources(), R.drawable.logo));

        // hack to figure out the width of the thumbnail
        Display display = frag.getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The card width is the screen width less 70 px. In landscape the short side is used
        // instead, so a 1080x1920 screen gives 1010 px in both orientations.
        int width = size.x-70;
        int heightLimit = size.y - 100;
        boolean landscape = false;

        if(frag.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            width = size.y -70;
            heightLimit = size.x;
        }

        // adjust the viewcard
        ViewGroup.LayoutParams params = pubViewHolder.cv.getLayoutParams();
        params.width = width;
        // The card is resized to the same width that is sent as maxwidth, so the thumbnail and the
        // card match.
        pubViewHolder.cv.setLayoutParams(params);

        // thumbnail URL, sized by the maxwidth parameter
        String url = "http://www.publications-host.example/display/viewimage_digitalPublicationIssue.php?id="+p.getId()+"&maxwidth="+width;
        if(landscape)
            url+="&orientation=landscape";
        else
            url+="&orientation=portrait";

        Log.e(TAG,"Loading digital publication image at: "+url);

        // Glide.with(frag) ties the request to the fragment's lifecycle.
        Glide.with(frag)
                .load(url)
                .into(pubViewHolder.pubImage);

        // Only the publication DataVault marks as loaded gets the loaded background and the
        // progress bar.
        if(DataVault.getLoadedPublicationID() == p.getId()) {

            // stylized - this is the loaded publication
            pubViewHolder.card.setBackgroundResource(R.drawable.magazine_loaded);

            // set the progress bar
            float pct = DataVault.getNumberOfPages(p.getId()) / (float)p.getPages();
            // pct is the fraction of pages stored: 10 of 40 gives 0.25 and progress 25, while 1.0
            // or more means complete and hides the bar.
            if(pct>=1.0) {
                pubViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                pubViewHolder.progressBar.setProgress((int)(pct*100));
                pubViewHolder.progressBar.setVisibility(View.VISIBLE);
            }

        } else {
            // hide the progress bar
            pubViewHolder.card.setBackgroundResource(R.drawable.magazine);
            // The bar must be hidden explicitly, because a recycled holder may still show it from
            // a loaded publication.
            pubViewHolder.progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Starts an asynchronous refresh; DataVault later calls back the notifier, which should then
     * call refreshComplete.
     */
    public void refreshItems(DataVault.DataSetNotifier fragment) {
        //Refresh items
        DataVault.refreshPublications(fragment, titleID);
    }

    public void refreshComplete() {
        // Re-reads the whole list from DataVault and redraws every card.
        pubList = DataVault.getPublicationList(frag.getContext(), titleID);
        notifyDataSetChanged();
    }
}
