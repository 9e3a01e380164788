/*
 * Holds one element placed on a publication page: how it is shown, its position and size, its
 * layout and optional popup, and the PageComponent it comes from.
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.widget.RelativeLayout;

import com.lorsalix.android.queeryme.data.PageComponent;

public class PublicationPageComponent {

    public enum ComponentType {
        HIDDEN,
        SCROLL,
        OVERLAY,
        WEB,
    }

    public RelativeLayout layout;
    public RelativeLayout popup = null;
    public PageComponent parent;
    public ComponentType type;
    public int x,y,width,height;

    public PublicationPageComponent() {

    }

}
