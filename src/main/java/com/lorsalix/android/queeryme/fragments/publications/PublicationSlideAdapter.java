/*
 * Creates one page fragment per pager position. Each gets the shared publication, its page number
 * and the parent fragment, which handles taps and page jumps. The page count comes from the
 * publication.
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsalix.android.queeryme.data.Publication;

public class PublicationSlideAdapter extends FragmentStatePagerAdapter {

    private Publication pub;
    private PublicationFragment parent;
    public PublicationSlideAdapter(Publication pub, FragmentManager fm, PublicationFragment pf) {
        super(fm);
        this.pub = pub;
        this.parent = pf;
    }


    @Override
    public Fragment getItem(int position) {


        PublicationPageFragment pf = new PublicationPageFragment();
        pf.setPub(pub);
        //Setting up the page for this component
        pf.setPage(position+1);
        pf.setParent(parent);
        return pf;
    }


    @Override
    public int getCount() {
        return pub.getPages();
    }
}
