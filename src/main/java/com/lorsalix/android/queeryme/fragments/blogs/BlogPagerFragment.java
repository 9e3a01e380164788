/*
 * Pages through one or more blog articles in a ViewPager, with floating buttons to share, email,
 * comment and change the text size. Arguments give the starting blog id and, optionally, the ids
 * to page through; without them the pager holds only the start id. The toolbar title follows the
 * selected page, and every button acts on the article at the pager's current position, looked up
 * again in DataVault. A new text size is saved to the "font_size" preference and the pager's
 * adapter is rebuilt so its pages are created again. onResume shows a one-time swipe hint, and a
 * snackbar when the comment screen left a "commented" result.
 */
package com.lorsalix.android.queeryme.fragments.blogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.activity.MainActivity;
import com.lorsalix.android.queeryme.data.Blog;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.TextSizeDialogFragment;
import com.lorsalix.android.queeryme.fragments.TextSizeInterface;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.fragments.news.CommentFragment;
import com.lorsalix.android.queeryme.settings.LoginActivity;

public class BlogPagerFragment extends CoreFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TextSizeInterface {

    private static final String TAG = "NewsFragment";

    /**
     * Replaced in changeBaseTextSize; onPageSelected and onClick always use the current instance.
     */
    private BlogSlideAdapter adapter;
    private ViewPager viewPager;
    private CoordinatorLayout coordinator;

    /**
     * Article for the start id, used only for the first title and the guard in onCreateView;
     * onClick looks up its own.
     */
    private Blog article;
    /**
     * Stays 0 when there are no arguments.
     */
    private int startID = 0;
    /**
     * Left null when there are no arguments, in which case onCreateView skips all pager and button
     * wiring.
     */
    private int[] articles;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            startID = args.getInt("blog_id");
            article = DataVault.getBlog(startID);
            if (args.containsKey("articles")) {
                articles = getArguments().getIntArray("articles");
            }else{
                // Without an id list, the pager gets a single page for the start id.
                articles = new int[1];
                articles[0] = startID;
            }
        }
        if (article != null) {
            setTitle(article.getTitle());
        }
        // Uses the child fragment manager so the article pages belong to this fragment.
        adapter = new BlogSlideAdapter(articles, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_blog_pager, parent, false);

        // If either value is missing, the plain inflated layout is returned with nothing wired.
        if(article!=null && articles!=null){
            setUpToolbar(view, true, false);

            this.coordinator = (CoordinatorLayout) view.findViewById(R.id.coordinator);

            this.viewPager = (ViewPager) view.findViewById(R.id.pager);
            this.viewPager.setAdapter(this.adapter);
            this.viewPager.addOnPageChangeListener(this);

            // Finds the position of startID in the id list and falls back to 0 if it is absent.
            // For example, ids {12, 7, 30} with startID 7 give start 1. With duplicate ids, break
            // keeps the first match.
            int start = 0;
            for (int i = 0; i < articles.length; i++) {
                if (articles[i] == startID) {
                    start = i;
                    break;
                }
            }
            this.viewPager.setCurrentItem(start);

            FloatingActionButton shareButton = (FloatingActionButton) view.findViewById(R.id.fab_share);
            // Each button label goes through DataVault.translateString.
            shareButton.setLabelText(DataVault.translateString("Share"));
            shareButton.setOnClickListener(this);

            FloatingActionButton textButton = (FloatingActionButton) view.findViewById(R.id.fab_text);
            textButton.setLabelText( DataVault.translateString("Change text size") );
            textButton.setOnClickListener(this);

            FloatingActionButton emailButton = (FloatingActionButton) view.findViewById(R.id.fab_email);
            emailButton.setLabelText( DataVault.translateString("Email") );
            emailButton.setOnClickListener(this);

            FloatingActionButton commentButton = (FloatingActionButton) view.findViewById(R.id.fab_comment);
            commentButton.setLabelText( DataVault.translateString("Add comment"));
            commentButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume(){
        super.onResume();

        logActivity("Blog Article Page");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only the presence of the key is tested, so the hint is shown once; the stored 1 itself
        // is never read.
        if( !prefs.contains("swipe_hint") ){
            Utils.showOKDialog(
                    getContext(),
                    "Hint",
                    "You can swipe left and right to flip through additional information in this view.",
                    null
            );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("swipe_hint", 1);
            editor.apply();
        }

        // The result is cleared after the snackbar is shown so it appears only once.
        String result = MainActivity.getFragmentResult("story");
        if( result != null && result.equalsIgnoreCase("commented") ){
            Snackbar.make(coordinator, DataVault.translateString("Your comment has been submitted to our editorial team for approval and publishing."), Snackbar.LENGTH_LONG).show();
            MainActivity.clearFragmentResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do here
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do here
    }

    @Override
    public void onPageSelected(int pos) {
        // getScreenTitle gives null for ids of zero or below.
        setTitle( adapter.getScreenTitle(pos) );
    }

    @Override
    public void onClick(View view){

        // The article is taken from the current page rather than the field because the user may
        // have swiped away from the start article.
        int pos= viewPager.getCurrentItem();
        int blogId = adapter.getItemID(pos);
        Blog article = DataVault.getBlog(blogId);

        // The four ids handled here are the floating buttons wired in onCreateView.
        if( view.getId() == R.id.fab_email){
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to mail apps, unlike the text/plain share
            // below.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            // The body is a translated intro, the app name, the quoted title, the synopsis, a web
            // address ending in the article id and a translated closing line.
            String msg = DataVault.translateString("I thought you might be interested in the following story from") + " ";
            msg += Common.APPLICATION+":\n\n";
            msg += "\""+article.getTitle()+"\"\n";
            msg += article.getSynopsis() + "\n\n";
            msg += "http://www.stories.example/?"+article.getId()+"\n\n";
            msg += DataVault.translateString("To view this story, click the link above or paste it into your browser.");

            intent.putExtra(Intent.EXTRA_TEXT, msg);
            // If no app can take the intent, a toast is shown instead.
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        }else if( view.getId() == R.id.fab_comment){

            // must be logged in to add comment
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // -1 marks no stored user id, which sends the user to LoginActivity instead of the
            // comment screen.
            long userId = prefs.getLong("EdgeAccountUserId", -1);
            if (userId == -1){
                getContext().startActivity( new Intent(getContext(), LoginActivity.class) );
            }else{
                // The comment screen replaces the main content and is added to the back stack, so
                // Back returns to this pager.
                FragmentManager fm = getFragmentManager();
                CommentFragment fragment = new CommentFragment();
                Bundle args = new Bundle();
                args.putString("title", DataVault.translateString("Sound off!"));
                // The story id is passed as a string.
                args.putString("story_id", ""+article.getId());

                fragment.setArguments(args);
                fm.beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack("newsarticle")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }

        }else if(view.getId() == R.id.fab_share){

            // Same subject and body as the email branch, sent as plain text to any sharing app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            String msg = DataVault.translateString("I thought you might be interested in the following story from") + " ";
            msg += Common.APPLICATION+":\n\n";
            msg += "\""+article.getTitle()+"\"\n";
            msg += article.getSynopsis() + "\n\n";
            msg += "http://www.stories.example/?"+article.getId()+"\n\n";
            msg += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
            intent.putExtra(Intent.EXTRA_TEXT, msg);

            try {
                startActivity(Intent.createChooser(intent, "Share with..."));
            } catch (ActivityNotFoundException ex) {
                // A failure here is only printed.
                ex.printStackTrace();
            }

        }else if(view.getId() == R.id.fab_text){

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Falls back to 16 when no size has been saved yet.
            int fontSize = prefs.getInt("font_size", 16);

            TextSizeDialogFragment dialog = new TextSizeDialogFragment();
            // This fragment implements TextSizeInterface, whose changeBaseTextSize stores and
            // applies a new size.
            dialog.myParent = this;
            dialog.currentFontSize = fontSize;
            dialog.show(getFragmentManager(), "TextSizeDialogFragment");

        }
    }

    @Override
    public void changeBaseTextSize(int size){
        Log.e(TAG, "Changing base text size to "+size);
        /*
         * Store the size in preferences so the child pages can read it from there
         */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the rebuilt pages read the new size.
        editor.putInt("font_size", size);
        editor.apply();

        /*
         * Rebuild the adapter so the pages are recreated with the new size,
         * keeping the current position.
         */
        int current = this.viewPager.getCurrentItem();
        // A new adapter makes the pager create fresh pages instead of reusing the saved ones.
        this.adapter = new BlogSlideAdapter(articles, getChildFragmentManager());
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(current);
        this.adapter.notifyDataSetChanged();

    }
}
