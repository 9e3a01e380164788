package com.lorsalix.android.queeryme.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.rss.PublicationParser;

/**
 * Service that downloads / processes publications without locking up the UI thread
 */
public class LoadPublicationService extends IntentService {

    private final static String TAG = "LoadPublicationService"; //Debug tag
    private Publication pub;                                    //Publication being loaded
    /**
     * Set from StopReceiver's onReceive and read by the page loop in onHandleIntent.
     */
    private volatile boolean stop = false;

    /**
     * Constructor sets thread name
     */
    public LoadPublicationService() {
        super("MyIntentService");
    }


    /**
     * Starts when intent sent
     * @param intent incoming intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset on every intent because one service instance can handle several loads in turn.
        stop = false;

        IntentFilter filter = new IntentFilter("stop"); //Listen for stop
        filter.addCategory(Intent.CATEGORY_DEFAULT);    //Listen for defaults too
        StopReceiver receiver = new StopReceiver();     //Create the stop receiver
        // Registered before loading starts so a stop sent during the first page is caught; every
        // exit path below unregisters it.
        registerReceiver(receiver,filter);              //Register the receiver


        Bundle extras = intent.getExtras();             //Get the sent package

        if (extras != null) {                           //If not null
            int id = extras.getInt("pub_id");           //Get the pub id
            pub = DataVault.getPublication(id);         //Get the pub object

            if (pub != null) {              //Confirm we have the object
                Log.d(TAG,"Loading publication "+pub.getTitle()+" in service.");

                // Pages from any earlier publication are cleared first, because the page count
                // below decides when loading is done.
                DataVault.clearPages();     //Clear out the pages
                updateProgress();           //Update the progress dialog to show we're just starting

                // The index is incremented before the first fetch, so the first URL asks for page
                // 1.
                int pageIndex = 0;      //Start at page index zero
                PublicationParser parser;

                do {
                    //Finish if we have all the pages or the user asked us to stop
                    if (DataVault.getNumberOfPages(pub.getId()) >= pub.getPages() || stop) {
                        updateProgress();
                        unregisterReceiver(receiver);
                        Log.d(TAG,"Service ending...pub "+pub.getTitle());
                        return;
                    }

                    //Fetch the xml for the next page...keep fetching until the parser fails
                    Log.d(TAG,"Loading more pages...we only have "+DataVault.getNumberOfPages(pub.getId())+" and we need "+pub.getPages());

                    //Create the parser
                    parser = new PublicationParser(getApplicationContext(),this);

                    //Increment the page index
                    pageIndex++;

                    //Create the URL (index starts at 1)
                    String URL = Common.APPS_URL+"xml/"+Common.APPLICATION_ID+"_digitalpub_"+pub.getTitleID()+"_issue_"+pub.getId()+"_pages_"+pageIndex+".xml";

                    //Set the URL
                    parser.setUrl(URL);

                    //Run the parser in our current thread
                    parser.run();

                    //Keep looping while we've successfully loaded the pages
                } while (parser.getSuccess());

                // Sent only when a page fails before all pages arrive; status 0 tells listeners
                // loading has ended, while 1 means progress.
                Intent localIntent = new Intent("com.lorsalix.android.BROADCAST").putExtra("com.lorsalix.android.STATUS",0);
                localIntent.putExtra("com.lorsalix.android.LOADUPDATE",pub.getId());

                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }
        }
        unregisterReceiver(receiver);
    }


    /**
     * Requires pub to be set, since its ID goes into the broadcast.
     */
    public void updateProgress() {
            Intent localIntent = new Intent("com.lorsalix.android.BROADCAST").putExtra("com.lorsalix.android.STATUS",1);
            localIntent.putExtra("com.lorsalix.android.LOADUPDATE",pub.getId());

            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }



    /*
        Broadcast receiver to handle the user cancel/stop action
     */
    public class StopReceiver extends BroadcastReceiver {
        /**
         * Matches the "stop" action of the filter registered in onHandleIntent.
         */
        public static final String ACTION_STOP = "stop";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"Got the stop command!");
            stop = true;
        }
    }
}
