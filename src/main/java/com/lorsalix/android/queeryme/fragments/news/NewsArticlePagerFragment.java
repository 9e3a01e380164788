/*
 * Shows a swipeable series of news articles and opens on the one whose id arrives in the
 * arguments. onCreate reads "article_id" and an optional "articles" id array from the arguments
 * and builds a NewsArticleSlideAdapter over that array; onCreateView attaches it to a ViewPager
 * and jumps to the page holding the start id. Selecting a page retitles the screen from the
 * adapter. The floating buttons (email, share, comment and text size) act on whichever page is
 * current. The text size dialog calls back into changeBaseTextSize, which saves the size and
 * rebuilds the pages. onResume shows a one-time swipe hint and a snackbar when MainActivity holds
 * a "commented" result.
 */
package com.lorsalix.android.queeryme.fragments.news;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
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
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.News;
import com.lorsalix.android.queeryme.fragments.TextSizeDialogFragment;
import com.lorsalix.android.queeryme.fragments.TextSizeInterface;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.settings.LoginActivity;

public class NewsArticlePagerFragment extends CoreFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, TextSizeInterface {

    private static final String TAG = "NewsFragment";

    /**
     * Replaced in changeBaseTextSize, so onClick and onPageSelected always read the adapter the
     * pager currently uses.
     */
    private NewsArticleSlideAdapter adapter;
    private CoordinatorLayout coordinator;
    private ViewPager viewPager;
    /**
     * The start article only; it is null when there are no arguments or DataVault has no news for
     * the id, and onCreateView then skips all pager setup.
     */
    private News article;
    /**
     * Article ids in page order: page i shows articles[i].
     */
    private int articles[];
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int startID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Grab the story object.
        Bundle bun = getArguments();
        if (bun != null)
        {
            // getInt yields 0 when the key is absent.
            startID = bun.getInt("article_id");
            article = DataVault.getNews(startID);
            if (bun.containsKey("articles"))
                articles = getArguments().getIntArray("articles");
            else
            {
                articles = new int[1];
                articles[0] = startID;
            }
        }

        if (article != null) {
            setTitle(article.getTitle());
        }

        // Built even if articles is null, but onCreateView attaches it only when both article and
        // articles are set.
        adapter = new NewsArticleSlideAdapter(articles, getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_news_article_pager, container, false);
        // With no start article or id list, the bare layout comes back without toolbar, pager or
        // button wiring.
        if (article == null || articles == null)
            return root;

        setUpToolbar(root, true, false);

        coordinator = (CoordinatorLayout) root.findViewById(R.id.coordinator);

        viewPager = (ViewPager) root.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(this);

        //Set it to the appropriate view.
        int pageNum = 0;
        // Linear search for the start id; the first match wins and the page stays 0 if the id is
        // missing, e.g. {7, 12, 30} with startID 12 gives page 1.
        for (int i = 0; i < articles.length; i++)
        {
            if (articles[i] == startID)
            {
                pageNum = i; break;
            }
        }
        viewPager.setCurrentItem(pageNum);

        FloatingActionButton shareFab = (FloatingActionButton) root.findViewById(R.id.fab_share);
        // Each button label goes through translateString so it follows the app's language.
        shareFab.setLabelText(DataVault.translateString("Share"));
        shareFab.setOnClickListener(this);

        FloatingActionButton textFab = (FloatingActionButton) root.findViewById(R.id.fab_text);
        textFab.setLabelText(DataVault.translateString("Change text size"));
        textFab.setOnClickListener(this);

        FloatingActionButton emailFab = (FloatingActionButton) root.findViewById(R.id.fab_email);
        emailFab.setLabelText(DataVault.translateString("Email"));
        emailFab.setOnClickListener(this);

        FloatingActionButton commentFab = (FloatingActionButton) root.findViewById(R.id.fab_comment);
        commentFab.setLabelText(DataVault.translateString("Add comment"));
        commentFab.setOnClickListener(this);

        return root;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        logActivity("News Article Page");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only the key's presence marks the hint as shown; the stored value 1 is never read.
        if (!prefs.contains("swipe_hint"))
        {
            Utils.showOKDialog(getContext(), "Hint", "You can swipe left and right to flip through additional information in this view.", null);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("swipe_hint", 1);
            editor.apply();
        }

        //See if a comment result was posted.
        String result = MainActivity.getFragmentResult("story");
        if (result != null && result.equalsIgnoreCase("commented"))
        {
            Snackbar.make(coordinator, DataVault.translateString("Your comment has been submitted to our editorial team for approval and publishing."), Snackbar.LENGTH_LONG).show();
            MainActivity.clearFragmentResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getScreenTitle returns null for ids of 0 or below, the same ids that get blank pages.
        setTitle(adapter.getScreenTitle(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v)
    {
        // The article comes from the current page, not the start article, and this local shadows
        // the field.
        int currentItem = viewPager.getCurrentItem();
        int id = adapter.getItemID(currentItem);
        News article = DataVault.getNews(id);
        if (v.getId() == R.id.fab_email) {
            Intent sendIntent = new Intent (Intent.ACTION_SEND);
            // The mail MIME type narrows the chooser to email apps, while the share branch uses
            // text/plain for any app.
            sendIntent.setType ("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            // Body: translated intro, app name, quoted title, synopsis, the story link with the
            // article id appended as its query, then a translated closing line.
            String message = DataVault.translateString("I thought you might be interested in the following story from") + " ";
            message += Common.APPLICATION + ":\n\n";
            message += "\"" + article.getTitle() + "\"\n";
            message += article.getSynopsis() + "\n\n";
            message += "http://www.news-portal.example/?" + article.getId() + "\n\n";
            message += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            try {
                startActivity(Intent.createChooser(sendIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        }
        else if (v.getId() == R.id.fab_comment)
        {
            //Check if logged in, or do so.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A stored id of -1 or no id at all means nobody is logged in, so the login screen
            // opens and the user has to tap the button again afterwards.
            Long userID = prefs.getLong("EdgeAccountUserId", -1);
            if (userID == -1)
            {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                getActivity().startActivity(intent);
            }
            else {

                //Launch the comment fragment
                FragmentManager fragmentManager = getFragmentManager();
                // The comment screen gets its title and the story id as a string; it replaces this
                // screen in content_frame on the back stack, so Back returns here and onResume can
                // pick up its result.
                CommentFragment fragment = new CommentFragment();

                Bundle args = new Bundle();
                args.putString("title", DataVault.translateString("Sound off!"));
                args.putString("story_id", "" + article.getId());
                fragment.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("newsarticle").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }

        }

        else if (v.getId() == R.id.fab_share)
        {
            Intent sendIntent = new Intent (Intent.ACTION_SEND);
            sendIntent.setType ("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
            String message = DataVault.translateString("I thought you might be interested in the following story from") + " ";
            message += Common.APPLICATION + ":\n\n";
            message += "\"" + article.getTitle() + "\"\n";
            message += article.getSynopsis() + "\n\n";
            message += "http://www.news-portal.example/?" + article.getId() + "\n\n";
            message += DataVault.translateString("To view this story, click the link above or paste it into your browser.");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            try {
                startActivity(Intent.createChooser(sendIntent, "Share with..."));
            } catch (ActivityNotFoundException ex) {
                // Unlike the email branch, a missing target app only prints the stack trace.
                ex.printStackTrace();
            }
        }
        else if (v.getId() == R.id.fab_text)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // 16 is used until a size has been saved; myParent lets the dialog call
            // changeBaseTextSize on this fragment.
            int fontSize = prefs.getInt("font_size", 16);
            TextSizeDialogFragment dialog = new TextSizeDialogFragment();
            dialog.myParent = this;
            dialog.currentFontSize = fontSize;

            dialog.show(getFragmentManager(), "TextSizeDialogFragment");
        }
    }

    @Override
    public void changeBaseTextSize(int size) {
        Log.e(TAG, "Changing base text size to " + size );

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("font_size", size);
        // apply updates the in-memory preferences at once, so anything reading "font_size" after
        // this line sees the new size even before the disk write ends.
        editor.apply();

        // Saved first because setting a new adapter would otherwise put the pager back on its
        // first page.
        int currentItem = viewPager.getCurrentItem();

        // A fresh adapter makes the pager drop its page fragments and build new ones for the same
        // ids.
        adapter = new NewsArticleSlideAdapter(articles, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem);

        adapter.notifyDataSetChanged();
    }
}
