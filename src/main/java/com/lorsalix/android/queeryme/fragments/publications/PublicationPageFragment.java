/*
 * Shows one publication page and the views placed on it. onCreateView loads the page bitmap and
 * its components from DataVault, and builds a view for each component whose orientation matches
 * the screen. onPreDraw runs once the image view is measured: it computes one scale factor and one
 * centering offset, then applies them to the background matrix and to every built component.
 * Clicks on component buttons act on the component's action type: jump to a page through the
 * parent fragment, open a browser, or show one popup. pub and page must be set through the setters
 * or restored state before onCreateView, which reads pub.getId().
 */
package com.lorsalix.android.queeryme.fragments.publications;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Page;
import com.lorsalix.android.queeryme.data.PageComponent;
import com.lorsalix.android.queeryme.data.Publication;
import com.lorsalix.android.queeryme.ui.ZoomLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for pre-draw, which handles the layout pass, and for click and touch, which handle the
 * component buttons.
 */
public class PublicationPageFragment extends Fragment implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener, View.OnTouchListener {
    private final String TAG = "PublicationPageFragment";
    //Keeping track of the page that we are
    private int page;
    //Keeping track of what is the publication we are showing
    private Publication pub;
    //The image view that's going to show the results.
    private ImageView mImageView;
    /**
     * Holds only SCROLL, HIDDEN and OVERLAY entries, because Webview components are never added;
     * onPreDraw and hideAllPopups iterate this list.
     */
    private List<PublicationPageComponent> components;
    /**
     * Each component's layout is added here, and so is each popup layout, which goes in just
     * before the layout of its own component.
     */
    private FrameLayout frames;
    /**
     * Set in onPreDraw, so it is still 0 before the first draw pass.
     */
    private int viewWidth;
    /**
     * Gets taps from the ZoomLayout and page jumps from onClick; it can be null, which onClick
     * checks.
     */
    private PublicationFragment parent;

    public void setParent(PublicationFragment pf) {
        parent = pf;
    }

    private int viewHeight;
    /**
     * Size of whichever bitmap became the background; both stay 0 when the page has neither image.
     */
    private int bgWidth;
    private int bgHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the setters the adapter calls are not run again, so the publication is
        // fetched again by its saved id and the page number is restored.
        if (savedInstanceState != null) {
            int pubid = savedInstanceState.getInt("publication");
            pub = DataVault.getPublication(pubid);
            page = savedInstanceState.getInt("page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Inflate the layout for this fragment
         */
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_pub_page, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);

        ZoomLayout zl = (ZoomLayout) v.findViewById(R.id.zoomLayout);
        // Taps on the zoom layout go to the parent fragment instead of this one.
        zl.tapListener = parent;

        //Load the page and its components from the DataVault.
        Log.d(TAG,"Setting up page " + page);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        // Components are filtered by comparing their orientation string case-sensitively with
        // "Portrait" or "Landscape"; any orientation that is not landscape counts as "Portrait"
        // here.
        String os = "Portrait";
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
           os = "Landscape";
        }
        components = new ArrayList<>();

        // Page numbers are 1-based, because the adapter passes position+1.
        Page p = DataVault.getPublicationPage(pub.getId(), page);
        if (p != null) {
            //Inflate this page

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait prefers the portrait bitmap and falls back to the landscape one, and
                // the else branch does the reverse. When neither exists, no drawable is set and
                // bgWidth and bgHeight stay 0.
                if (p.getPortraitImage() != null) {
                    bgWidth = p.getPortraitImage().getWidth();
                    bgHeight = p.getPortraitImage().getHeight();
                    mImageView.setImageBitmap(p.getPortraitImage());
                } else if (p.getLandscapeImage() != null) {
                    bgWidth = p.getLandscapeImage().getWidth();
                    bgHeight = p.getLandscapeImage().getHeight();
                    mImageView.setImageBitmap(p.getLandscapeImage());
                }
            } else {
                if (p.getLandscapeImage() != null) {
                    bgWidth = p.getLandscapeImage().getWidth();
                    bgHeight = p.getLandscapeImage().getHeight();
                    mImageView.setImageBitmap(p.getLandscapeImage());
                } else if (p.getPortraitImage() != null) {
                    bgWidth = p.getPortraitImage().getWidth();
                    bgHeight = p.getPortraitImage().getHeight();
                    mImageView.setImageBitmap(p.getPortraitImage());
                }
            }


            // The view has no measured size yet in onCreateView, so scaling is deferred to
            // onPreDraw, which unregisters itself on its first call.
            final ViewTreeObserver vto = mImageView.getViewTreeObserver();
            vto.addOnPreDrawListener(this);

            frames = (FrameLayout) v.findViewById(R.id.pageHolder);
            if (frames != null) {
                List<PageComponent> l = DataVault.getPageComponents(p.getId());
                if (!l.isEmpty()) {
                    //Build a view for each component that matches the current orientation.
                    for (PageComponent pc : l) {
                        // A component whose orientation differs from os gets no view at all on
                        // this screen.
                        if (pc.getOrientation().equals(os)) {
                            Log.e("PublicationPageFragment", "Got a component here:" + pc.getType());
                            PublicationPageComponent ppc = new PublicationPageComponent();
                            ppc.x = pc.getX();
                            ppc.y = pc.getY();
                            ppc.width = pc.getWidth();
                            ppc.height = pc.getHeight();
                            ppc.layout = new RelativeLayout(getContext());
                            ppc.parent = pc;

                            if (pc.getType().equals("ScrollView")) {
                                ppc.type = PublicationPageComponent.ComponentType.SCROLL;
                                //We setup here the scrollview of the page component.
                                //The scrollview holds the component image and is added to the component's layout,
                                //positioned at the component's coordinates.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pc.getWidth(), pc.getHeight());
                                ScrollView sc = new ScrollView(getContext());
                                // These are unscaled page coordinates; onPreDraw replaces them
                                // with scaled ones.
                                params.setMargins(pc.getX(), pc.getY(), 0, 0);
                                //Add the image view
                                sc.setLayoutParams(params);
                                ImageView img = new ImageView(getContext());
                                sc.addView(img);
                                img.setImageBitmap(pc.getImage());
                                // With MATRIX scaling the bitmap is drawn at its natural size
                                // rather than fitted, so the scroll view can scroll through the
                                // image's full height.
                                img.setScaleType(ImageView.ScaleType.MATRIX);

                                sc.setTag(ppc);
                                ppc.layout.addView(sc);
                                components.add(ppc);
                            } else if (pc.getType().equals("Hidden")) {
                                Log.e("PublicationPageFragment", "HIDDEN:" + pc.getX() + "," + pc.getY() + " - " + pc.getWidth() + "," + pc.getHeight() + " - " + pc.getScrollHeight());
                                ppc.type = PublicationPageComponent.ComponentType.HIDDEN;
                                //Create a separate layout for this button
                                Button b = new Button(getContext());
                                b.setVisibility(View.VISIBLE);
                                b.setTag(ppc);
                                ppc.layout.addView(b);
                                components.add(ppc);
                                b.setOnClickListener(this);
                                b.setOnTouchListener(this);


                                // The popup image starts as GONE, and onClick shows it.
                                if (ppc.parent.getActionType().equalsIgnoreCase("popup")) {
                                    ImageView iv = new ImageView(getContext());
                                    iv.setVisibility(View.GONE);
                                    // The popup layout is only made and attached to the frame
                                    // when a pop image exists. Otherwise ppc.popup stays null.
                                    if (pc.getPopImage()!=null) {
                                        ppc.popup = new RelativeLayout(getContext());
                                        iv.setBackgroundColor(Color.TRANSPARENT);
                                        iv.setImageBitmap(pc.getPopImage());
                                        ppc.popup.addView(iv);
                                        frames.addView(ppc.popup);
                                    }
                                }

                            } else if (pc.getType().equals("Overlay")) {
                                Log.e("PublicationPageFragment", "OVERLAY:" + pc.getX() + "," + pc.getY() + " - " + pc.getWidth() + "," + pc.getHeight() + " - " + pc.getScrollHeight());
                                ppc.type = PublicationPageComponent.ComponentType.OVERLAY;
                                ImageButton b = new ImageButton(getContext());
                                b.setVisibility(View.VISIBLE);
                                if (pc.getImage()!=null) {
                                    b.setImageBitmap(pc.getImage());
                                    // The overlay's size comes from its bitmap, not from the
                                    // stored width and height, so onPreDraw scales the bitmap's
                                    // own size.
                                    ppc.width = pc.getImage().getWidth();
                                    ppc.height = pc.getImage().getHeight();
                                }
                                b.setTag(ppc);
                                ppc.layout.addView(b);
                                components.add(ppc);
                                b.setOnClickListener(this);
                                b.setOnTouchListener(this);

                                if (ppc.parent.getActionType().equalsIgnoreCase("popup")) {
                                    ImageView iv = new ImageView(getContext());
                                    iv.setVisibility(View.GONE);
                                    if (pc.getPopImage()!=null) {
                                        ppc.popup = new RelativeLayout(getContext());
                                        iv.setBackgroundColor(Color.TRANSPARENT);
                                        iv.setImageBitmap(pc.getPopImage());
                                        ppc.popup.addView(iv);
                                        frames.addView(ppc.popup);
                                    }
                                }

                            } else if (pc.getType().equals("Webview")) {
                                Log.e("PublicationPageFragment", "WEBVIEW:" + pc.getX() + "," + pc.getY() + " - " + pc.getWidth() + "," + pc.getHeight() + " - " + pc.getScrollHeight());
                                // Only the type is recorded; the layout stays empty and the entry
                                // is not put into components, so onPreDraw never positions it.
                                ppc.type = PublicationPageComponent.ComponentType.WEB;
                            }



                            frames.addView(ppc.layout);
                        }
                    }
                }
            }
        }
        return v;
    }

    @Override
    public boolean onPreDraw() {
        /**
         * Once the image view is measured, scale the page image and its components to fit it.
         */
        mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
        viewHeight = mImageView.getMeasuredHeight();
        viewWidth = mImageView.getMeasuredWidth();
        Log.d(TAG,"ImageView bounds are "+viewWidth+"x"+viewHeight);
        Log.d(TAG, "Image bounds are " + bgWidth+"x"+bgHeight);

        //Keeping aspect ratio.
        float factor = ((float)viewWidth) / ((float)bgWidth);
        int new_width = (int) ((float)bgWidth*factor);
        int new_height = (int) ((float)bgHeight*factor);
        // If fitting the width makes the image too tall, the height is fitted instead. Example: a
        // 1080x1000 view with the same bitmap gives 1620 > 1000, so factor = 1000/1200 ≈ 0.833 and
        // the size becomes 666x1000.
        if (new_height >viewHeight) {
            //The contents should be scaled so that they actually fit up there.
            factor = ((float)viewHeight) / ((float)bgHeight);
            new_width = (int) ((float)bgWidth*factor);
            new_height = (int) ((float)bgHeight*factor);
        }

        //New width and new height are the real dimensions.
        //If the real size is smaller than the container, center the content.
        int dx = 0;
        int dy = 0;
        // Leftover space is split evenly. In the examples dy = (1920-1620)/2 = 150 and dx =
        // (1080-666)/2 = 207.
        if (new_width < viewWidth) {
            dx += (viewWidth-new_width)/2;
        }
        if (new_height < viewHeight) {
            dy += (viewHeight-new_height)/2;
        }

        Matrix mtrx = new Matrix();
        mtrx.reset();
        // Scaling happens before translating, so dx and dy act in view pixels and are not scaled
        // themselves.
        mtrx.postScale(factor, factor);
        mtrx.postTranslate(dx,dy);
        mImageView.setImageMatrix(mtrx);
        mImageView.invalidate();
        //Resizing all the components of the document.
        for (PublicationPageComponent ppc : components) {

            // Component rectangles are in bitmap pixels and go through the same factor and offset,
            // so they stay aligned with the background. Example: x = 100 with factor 0.833 and dx
            // 207 gives nx = 290.
            int nx = (int) ((float)ppc.x*factor+dx);
            int ny = (int) ((float)ppc.y*factor+dy);
            int w = (int) ((float)ppc.width*factor);
            int h = (int) ((float)ppc.height*factor);

            if (ppc.type == PublicationPageComponent.ComponentType.SCROLL) {
                // getChildAt(0) depends on each layout's only child being the view added in
                // onCreateView.
                ScrollView sv = (ScrollView) ppc.layout.getChildAt(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.setMargins(nx, ny, 0, 0);
                sv.setLayoutParams(params);
            } else if (ppc.type == PublicationPageComponent.ComponentType.OVERLAY) {
                ImageButton b = (ImageButton) ppc.layout.getChildAt(0);
                // With a transparent background and zero padding, the visible button matches the
                // scaled rectangle exactly.
                b.setBackgroundColor(Color.TRANSPARENT);
                b.setScaleType(ImageButton.ScaleType.FIT_CENTER);
                b.setPadding(0,0,0,0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.setMargins(nx, ny, 0, 0);
                b.setLayoutParams(params);
            } else if (ppc.type == PublicationPageComponent.ComponentType.HIDDEN) {
                // A HIDDEN button is given a transparent background and the scaled bounds, so it
                // covers its page area without showing anything.
                Button b = (Button) ppc.layout.getChildAt(0);
                b.setBackgroundColor(Color.TRANSPARENT);
                b.setPadding(0,0,0,0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                params.setMargins(nx, ny, 0, 0);
                b.setLayoutParams(params);

            }
            // A popup is placed at its own pop coordinates and sized from its pop image; it does
            // not depend on the component's rectangle.
            if (ppc.parent.getActionType().equalsIgnoreCase("popup") && ppc.popup != null) {
                //Apply POPUP rules here.
                int px = ppc.parent.getPopX();
                int py = ppc.parent.getPopY();
                px = (int) ((float) px * factor + dx);
                py = (int) ((float) py * factor + dy);
                //Re-calculating the width and height of the whole popup.
                int pw = (int) ((float)ppc.parent.getPopImage().getWidth()*factor);
                int ph = (int) ((float)ppc.parent.getPopImage().getHeight()*factor);
                ImageView iv = (ImageView) ppc.popup.getChildAt(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pw,ph);
                params.setMargins(px, py, 0, 0);
                iv.setLayoutParams(params);

            }
        }




        // Returning true lets the current draw pass go ahead with the new matrix and layout
        // params.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the id is stored; onCreate uses it to look the publication up again in DataVault.
        savedInstanceState.putInt("publication", pub.getId());
        savedInstanceState.putInt("page", page);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A page with no image, or a missing page, leaves the image view without a drawable.
        Drawable drawable = mImageView.getDrawable();
        if (drawable == null) {
            return;
        }
        drawable.getBounds();

        // These values are only logged; they may still be 0 if onPreDraw has not run yet.
        int width = viewWidth;
        int height = viewHeight;
        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();
        Log.d(TAG,"Resulting pub page bounds are " + bitmapWidth+","+bitmapHeight);
        Log.d(TAG,"ImageView bounds are " + width+","+height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast works because the image is set with setImageBitmap. Recycling frees the page
        // bitmap, and a recycled bitmap can no longer be drawn by anything that holds it.
        BitmapDrawable bd = (BitmapDrawable) mImageView.getDrawable();
        if (bd!=null) {
            if (bd.getBitmap() != null) {
                Bitmap b = bd.getBitmap();
                b.recycle();
            }
        }
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Publication getPub() {
        return pub;
    }

    public void setPub(Publication pub) {
        this.pub = pub;
    }

    @Override
    public void onClick(View v) {
        /**
         * We get a click. We must check where the click is from and then perform a new action in there
         */

        Log.d(TAG,"Click");
        // ImageButton is not a subclass of Button, so at most one of the two branches below
        // matches a given view.
        if (v instanceof Button || v instanceof ImageButton) {
            PublicationPageComponent ppc=null;
            if (v instanceof Button) {
                Button b = (Button) v;
                ppc = (PublicationPageComponent) b.getTag();
            }
            if (v instanceof ImageButton) {
                ImageButton b = (ImageButton) v;
                ppc = (PublicationPageComponent) b.getTag();
            }
            if (ppc!=null) {
                // actionVar must parse as an int page number; if it doesn't parse, the exception
                // is caught and the click does nothing.
                if (ppc.parent.getActionType().equalsIgnoreCase("GoToPage")) {
                    try {
                        int page = Integer.parseInt(ppc.parent.getActionVar());
                        Log.d(TAG, "Go to page " + page);
                        if (parent != null) {
                            parent.skipToPage(page);
                        }
                    } catch (Exception ex) {

                    }
                } else if (ppc.parent.getActionType().equalsIgnoreCase("WebLink")) {
                    //Activating web link here
                    try {
                        // If no activity can handle the URI, the exception is swallowed and the
                        // click has no effect.
                        Uri uriUrl = Uri.parse(ppc.parent.getActionVar());
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    } catch (Exception e) {

                    }
                } else if (ppc.parent.getActionType().equalsIgnoreCase("YouTube")) {
                    //Opening youtube with the id
                    try {
                        // actionVar is appended as the video id in a watch URL that opens in a
                        // browser or a handling app.
                        Uri uriUrl = Uri.parse("http://www.youtube.com/watch?v=" + ppc.parent.getActionVar());
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                        startActivity(launchBrowser);
                    } catch (Exception e) {

                    }
                } else if (ppc.parent.getActionType().equalsIgnoreCase("popup")) {
                    //Immediately hiding all of the popups
                    hideAllPopups();
                    // All popups are hidden first, so at most one is visible; a component with a
                    // popup action but no pop image only hides the others.
                    if (ppc.popup != null) {
                        ImageView iv = (ImageView) ppc.popup.getChildAt(0);
                        iv.setVisibility(View.VISIBLE);
                    }


                }
            }
        }


    }

    private void hideAllPopups() {
        // Only components with a popup layout are touched; the child is the ImageView added in
        // onCreateView.
        for (PublicationPageComponent ppc : components) {
            if (ppc.popup!=null) {
                ImageView iv = (ImageView) ppc.popup.getChildAt(0);
                iv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only overlay ImageButtons swap images; a plain HIDDEN Button has no image to swap.
        if (v instanceof ImageButton) {
            ImageButton b = (ImageButton) v;
            PublicationPageComponent ppc = (PublicationPageComponent) b.getTag();
            //Swap to the tap image while pressed and back on release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The swap happens only when a tap image exists; otherwise the button keeps
                    // its normal image.
                    if (ppc.parent.getTapImage() != null) {
                        //Set the image that we have to the on-tap image
                        b.setImageBitmap(ppc.parent.getTapImage());
                        b.invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (ppc.parent.getTapImage() != null) {
                        //Reset the image to the previous image.
                        b.setImageBitmap(ppc.parent.getImage());
                        b.invalidate();
                    }
                    break;              }
        }
        // Returning false leaves the event unconsumed, so the button's own handling still runs and
        // onClick still fires.
        return false;
    }
}
