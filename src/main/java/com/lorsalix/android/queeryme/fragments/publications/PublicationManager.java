/*
 * One shared coordinator for downloading and opening publications. getSingleton creates the
 * instance once and points it at the latest activity, and the constructor registers a local
 * broadcast receiver for download updates. launchLoadPublication starts a LoadPublicationService
 * at once, or, if DataVault already holds a publication, first asks the user and keeps the id for
 * okPressed. DownloadStateReceiver handles the service's progress broadcasts: it reports failures,
 * forwards "pub_load" to the fragment in content_frame, and offers once per load to open the
 * finished publication.
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.services.LoadPublicationService;

public class PublicationManager implements Utils.OKCancelDialogListener,Utils.OKDialogListener {

    /**
     * Reset on each new load, so the "ready" dialog is offered at most once per load even though
     * progress broadcasts keep arriving.
     */
    private boolean pubLoadNotified;

    private static PublicationManager manager;

    protected FragmentActivity main;
    /**
     * Holds the id waiting for the user to confirm replacing the loaded publication; -1 until
     * then.
     */
    private int publicationToLoad =-1;
    /**
     * Non-null while this manager has started a load that it has not stopped.
     */
    private Intent loadService = null;

    public PublicationManager(FragmentActivity main) {
        this.main = main;

        IntentFilter filter = new IntentFilter("com.lorsalix.android.BROADCAST");
        DownloadStateReceiver receiver = new DownloadStateReceiver();
        // Registered on the application context in the constructor, so it happens once per
        // instance and outlives any single activity.
        LocalBroadcastManager.getInstance(main.getApplicationContext()).registerReceiver(receiver, filter);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers that each register a
     * receiver; later calls only swap in the current activity for dialogs and transactions.
     */
    public synchronized static PublicationManager getSingleton(FragmentActivity main) {
        if(manager == null)
            manager = new PublicationManager(main);
        else
            manager.main = main;
        return manager;
    }

    public void stopPublicationLoadService() {
        // need to see if there's a running publication, and kill it....
        if(loadService != null) {
            Intent sIntent = new Intent();
            sIntent.setAction("stop");
            // The stop request is a plain broadcast with action "stop" sent through the activity,
            // not through LocalBroadcastManager.
            main.sendBroadcast(sIntent);
            loadService = null;
        }
    }

    public void initiatePublicationLoad(int id) {
        // stop any loading pubs
        stopPublicationLoadService();

        loadService = new Intent(main.getApplicationContext(), LoadPublicationService.class);
        loadService.putExtra("pub_id",id);

        // reset loaded notification
        pubLoadNotified = false;

        main.startService(loadService);

    }

    public void launchPublication(Publication pub) {
        FragmentManager fm = main.getSupportFragmentManager();
        PublicationFragment fragment = new PublicationFragment();

        Bundle args = new Bundle();
        args.putInt("publication",pub.getId());

        fragment.setArguments(args);
        // Added to the back stack as "view_pub", so Back returns from the reader to the previous
        // screen.
        fm.beginTransaction()
                .replace(R.id.content_frame,fragment)
                .addToBackStack("view_pub")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    public void launchLoadPublication(Publication pub) {

        // -1 means DataVault holds no publication, so loading starts without asking.
        if(DataVault.getLoadedPublicationID() != -1) {
            // well, we already have a loaded publication. Ask them if they want to clobber....
            publicationToLoad = pub.getId();

            Utils.showOKCancelDialog(main,DataVault.translateString("Loading publication..."), pub.getTitle() + " : " + DataVault.translateString("Do you wish to download this publication and replace the one already stored in memory?"),this);
        } else {
            // nothing is loaded, pub can start loading no matter what...
            Utils.showOKDialog(main,DataVault.translateString("Loading publication..."), pub.getTitle() + " : " + DataVault.translateString("This publication is now downloading. Feel free to use the rest of the app while it loads; we'll alert you when the publication is ready to read."),this);

            initiatePublicationLoad(pub.getId());

        }
    }

    private class DownloadStateReceiver extends BroadcastReceiver implements Utils.OKCancelDialogListener,Utils.OKDialogListener {

        private Publication pubToView = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            // status defaults to 1 when it is missing, so only an explicit 0 counts as a failure;
            // a missing id becomes 0.
            int status = intent.getIntExtra("com.lorsalix.android.STATUS", 1);
            int pub_id = intent.getIntExtra("com.lorsalix.android.LOADUPDATE", 0);

            Publication pub = DataVault.getPublication(pub_id);

            // Updates for ids DataVault does not know are ignored.
            if(pub == null)
                return;

            // status 0 reports a failed load
            if(status == 0)  {
                Utils.showOKDialog(main, DataVault.translateString("Loading publication..."),pub.getTitle() + " : " + DataVault.translateString("We're sorry, but there was a problem loading this publication. Please try again later."),this);
                // Clearing the pages drops the count to 0, and a list screen treats that as a
                // signal to hide the bar and rebind.
                DataVault.clearPages();
            }

            FragmentManager fm = main.getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.content_frame);
            // Forwarded to whichever CoreFragment is showing; only fragments that handle
            // "pub_load" react.
            if(f!=null && f instanceof CoreFragment)
                ((CoreFragment) f).broadcast("pub_load",pub_id);

            // Complete once the stored pages reach the page count, and only if this load has not
            // been announced yet.
            if(DataVault.getNumberOfPages(pub.getId()) >= pub.getPages() && pubLoadNotified == false) {
                // we've finished downloading the publication. Let's see if we can pop up a little notification
                pubLoadNotified = true;

                // Compared by reference, so no dialog is shown again for the same Publication
                // object last offered.
                if(pubToView != pub) {
                    pubToView = pub;
                    Utils.showOKCancelDialog(main, DataVault.translateString("Loading publication..."), pub.getTitle() + ":" + DataVault.translateString("The publication is ready for you to enjoy. Would you like to read it now?"), this);
                }

            }

        }

        @Override
        public void cancelPressed() {

        }

        @Override
        public void okPressed() {
            // yes, they want to read the current publication
            launchPublication(pubToView);
        }

        @Override
        public void okDismissed() {

        }
    }



    @Override
    public void cancelPressed() {

    }

    @Override
    public void okDismissed() {

    }

    @Override
    public void okPressed() {
        // Confirms replacing the loaded publication, then loads the id kept in publicationToLoad.
        initiatePublicationLoad(publicationToLoad);
    }

}
