package com.lorsalix.android.queeryme.fragments.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.analytics.AnalyticsManager;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Map;
import com.lorsalix.android.queeryme.data.MapPin;
import com.lorsalix.android.queeryme.fragments.core.CoreFragment;
import com.lorsalix.android.queeryme.ui.TapListener;
import com.lorsalix.android.queeryme.ui.ZoomLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment for showing a map image with its pins
 */

public class MapFragment extends CoreFragment  implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener, TapListener, RequestListener<String, GlideDrawable> {

    /**
     * Log tag for this fragment.
     */
    private final String TAG = "MapFragment";
    private ImageView   mapImageView;
    private FrameLayout frames;
    private List<MapPinElement> pins;
    private int         bgWidth;
    private int         bgHeight;
    private int         viewWidth;
    private int         viewHeight;
    private Map         map;

    /**
     * Holds the last downloaded map image; set only in imageDownloadDone.
     */
    private Bitmap      mapBitmap = null;


    /**
     * Resolves the map from the "map_id" argument and takes the toolbar title from "title", both
     * as set by MapLinkCard.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting the bundle, if avaiable
        Bundle b = getArguments();
        if (b != null) {
            int mapid = b.getInt("map_id");
            map = DataVault.getMap(mapid);
            title = b.getString("title");
            setTitle( title );
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment_map, container, false);
        setUpToolbar(v, true, false);

        // Getting the image view
        mapImageView = (ImageView)v.findViewById(R.id.image);

        // Getting the main zoom layout
        ZoomLayout zl = (ZoomLayout)v.findViewById(R.id.zoomLayout);

        // Setting the listener so we can detect tap
        zl.tapListener = this;

        // Setting the map
        String imageURL = "http://www.mapimages.example/display/viewimage_map.php?id="+map.getId()+"&maxwidth=100000";
        // Loads the map as a Bitmap. imageDownloadDone then records its size and schedules pin
        // layout.
        Glide.with(this).load(imageURL).asBitmap().into(new BitmapImageViewTarget(mapImageView) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                imageDownloadDone(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // When the map image cannot be fetched, the pins are laid out over a blank placeholder map.
                imageDownloadDone(BitmapFactory.decodeResource(getResources(), R.drawable.map_placeholder));
            }
        });

        // Getting the placeholder for pins
        frames = (FrameLayout)v.findViewById(R.id.mapHolder);

        // Loading pins
        Log.d("MapFragment","Setting up map "+map.getId());
        // Builds one MapPinElement per pin, each made of a pin button layout and a hidden pop-up
        // layout.
        pins = new ArrayList<MapPinElement>();
        List<MapPin> l = DataVault.getMapPinList(map.getId());
        Iterator<MapPin> it = l.iterator();
        while( it.hasNext() ) {
            MapPin pin = it.next();
            MapPinElement mp = new MapPinElement();
            Log.e("MapFragment", "PIN:" + pin.getX() + "," + pin.getY());

            // Allocating the button
            ImageButton button = new ImageButton(getContext());
            // The pin drawable is picked by name from the pin colour. For example, colour "Red"
            // gives "pin_22_red_info".
            String pincolor = pin.getColor().toLowerCase();
            String file  = "pin_22_"+pincolor+"_info";
            int    resID = getActivity().getResources().getIdentifier(file, "drawable", getActivity().getPackageName());

            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), resID);
            button.setImageBitmap(bitmap);
            button.setBackgroundColor(Color.TRANSPARENT);

            // The unscaled pin bitmap size in pixels; onPreDraw uses it to anchor the pin by its
            // bottom centre and to scale it.
            mp.width  = bitmap.getWidth();
            mp.height = bitmap.getHeight();
            mp.x      = pin.getX();
            mp.y      = pin.getY();

            // Setting the layout
            mp.layout = new RelativeLayout(getContext());
            // Pins stay hidden until the map image has arrived, because their positions depend on
            // the image scale.
            mp.layout.setVisibility(View.GONE);
            mp.parent = pin;

            // The tag lets onClick get from the tapped button back to its element.
            button.setTag(mp);
            mp.layout.addView(button);
            pins.add(mp);

            // Setting listener for the pin
            button.setOnClickListener(this);

            // Adding to FrameLayout
            frames.addView(mp.layout);

            // Now allocating the pop-up window
            mp.popup = new RelativeLayout(getContext());
            mp.popup.setVisibility(View.GONE);
            // Inflating into mp.popup makes the layout's root child 0 of the pop-up, which
            // onPreDraw reads as a LinearLayout.
            View pv = inflater.inflate(R.layout.map_pin_window, mp.popup);

            if (pv != null) {
                TextView title = (TextView)pv.findViewById(R.id.title);
                TextView text  = (TextView)pv.findViewById(R.id.text);

                title.setText(pin.getTitle());
                text.setText(pin.getText());
            }
        }

        // Now adding all pop-ups to the placeholder - we have to do it separately to
        // have them on top of all pins again
        Iterator<MapPinElement> pinIt = pins.iterator();
        // These are added after every pin, so child order puts each pop-up above all pins.
        while( pinIt.hasNext() ) {
            MapPinElement mp = pinIt.next();
            frames.addView(mp.popup);
        }

        // Finally returning the view
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        logActivity("Map Page");
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        return true;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Getting the bitmap size
        if (resource != null) {
            Rect r = resource.getBounds();
            bgWidth = r.width();
            bgHeight = r.height();
        }

        // Assigning the pre-draw observer so we'll be able to calculate some metrics
        // after the layout process is finished
        ViewTreeObserver vto = mapImageView.getViewTreeObserver();
        vto.addOnPreDrawListener(this);

        // Making all map pin images visible
        Iterator<MapPinElement> it = pins.iterator();
        while( it.hasNext() ) {
            MapPinElement mp = it.next();
            mp.layout.setVisibility( View.VISIBLE );
        }
        frames.invalidate();
        return true;
    }

    /**
     * Shows the bitmap, records its size for scaling, and makes the pins visible. The pin
     * positions are set in onPreDraw.
     */
    public void imageDownloadDone(Bitmap b) {
        Log.d("MapFragment", "Map image download is done!");
        mapBitmap = b;
        mapImageView.setImageBitmap(b);

        // Getting the bitmap size
        if (b != null) {
            bgWidth  = mapBitmap.getWidth();
            bgHeight = mapBitmap.getHeight();
        }

        // Assigning the pre-draw observer so we'll be able to calculate some metrics
        // after the layout process is finished
        ViewTreeObserver vto = mapImageView.getViewTreeObserver();
        // Registered on every download; onPreDraw removes it again, so the layout runs once per
        // image.
        vto.addOnPreDrawListener(this);

        // Making all map pin images visible
        Iterator<MapPinElement> it = pins.iterator();
        while( it.hasNext() ) {
            MapPinElement mp = it.next();
            mp.layout.setVisibility( View.VISIBLE );
        }
        frames.invalidate();
    }

    /**
     * Converts dp to pixels at the screen density. For example, 55dp at density 2.0 gives 110px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Fits the image inside the view keeping its aspect ratio and centres it, then places pins and
     * pop-ups in view pixels. For example, with a 1000x800 view and a 2000x1000 image, the factor
     * is 0.5, giving 1000x500 with dy=150. With a 1000x2000 image, the factor 1.0 gives a height
     * of 2000, which exceeds 800, so the factor becomes 0.4, giving 400x800 with dx=300.
     */
    @Override
    public boolean onPreDraw() {

        // We need default sizes for info windows
        int pinWinWidth  = (int)(getResources().getDimension(R.dimen.map_pin_width));
        int pinWinHeight = (int)(getResources().getDimension(R.dimen.map_pin_height));
        int winWidth     = pinWinWidth;
        int winHeight    = pinWinHeight;

        // The layout only needs to be calculated once
        mapImageView.getViewTreeObserver().removeOnPreDrawListener(this);
        viewHeight = mapImageView.getMeasuredHeight();
        viewWidth = mapImageView.getMeasuredWidth();

        Log.d("MapFragment","ImageView bounds are "+viewWidth+"x"+viewHeight);
        Log.d("MapFragment","Image bounds are "+bgWidth+"x"+bgHeight);

        // Now determining the new values
        float factor = (float)viewWidth/(float)bgWidth;
        int new_width = (int)(bgWidth*factor), new_height = (int)(bgHeight*factor);
        if (new_height>viewHeight) {
            factor     = (float)viewHeight/(float)bgHeight;
            new_width  = (int)(bgWidth*factor);
            new_height = (int)(bgHeight*factor);
        }

        int dx = 0, dy = 0;
        if (new_width<viewWidth) {
            dx += (viewWidth-new_width)/2;
        }
        if (new_height<viewHeight) {
            dy += (viewHeight-new_height)/2;
        }

        // Scale first, then translate, so dx and dy are in view pixels and are not scaled.
        Matrix mtrx = new Matrix();
        mtrx.reset();
        mtrx.postScale(factor, factor);
        mtrx.postTranslate(dx, dy);
        mapImageView.setImageMatrix(mtrx);
        mapImageView.invalidate();

        // Now looping through all pin controls and transforming the layout params
        Iterator<MapPinElement> it = pins.iterator();
        while( it.hasNext() ) {
            MapPinElement mp = it.next();

            // Now we need to transform the pin location (bottom center)
            int nx = mp.x - mp.width/2, ny = mp.y - mp.height;

            // Applying transformations to old x,y coordinates
            nx = (int) (nx*factor + dx);
            ny = (int) (ny*factor + dy);

            // Old coordinated also need to be transformed
            int px = (int)(mp.x*factor + dx);
            int py = (int)(mp.y*factor + dy);

            // We'll adjust the pin width and hight as well
            int w = (int)(mp.width*factor);
            int h = (int)(mp.height*factor);

            // Resizing the custom pin
            ImageButton b = (ImageButton)mp.layout.getChildAt(0);   // We need the actual image button inside the pin's layout
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setScaleType(ImageView.ScaleType.FIT_CENTER);
            b.setPadding(0,0,0,0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
            params.setMargins(nx,ny,0,0);
            b.setLayoutParams(params);

            // Now determining which bubble background we need to display based on location
            LinearLayout ll = (LinearLayout)mp.popup.getChildAt(0);     // We need the inner view of pop-up layout
            // Pins in the left half get a bubble extending right, and pins in the top half get one
            // opening downward. For example, a top-left pin uses "bubble_dn_right".
            String hp = px<viewWidth/2?"right":"left";
            String vp = py<viewHeight/2?"dn":"up";
            String fn = "bubble_"+vp+"_"+hp;
            int    resID = getActivity().getResources().getIdentifier(fn, "drawable", getActivity().getPackageName());
            ll.setBackgroundResource(resID);

            int statusBarSize = (int)(0.157*winWidth);      // 15.7% for popup
            int fp_off_x = (int)dipToPixels(getContext(),55);

            // Now we know vertical/horizontal pointing and need to set up the pin at the right coordinates smartly
            // x - always adjust for the popup pinnacle size
            // y - check if popup can fir above native pin, if not move it below
            int newx = hp.equalsIgnoreCase("right")?px-fp_off_x:px-winWidth+fp_off_x, newy;
            if (newx<0) newx = 0;
            if (newx+winWidth>viewWidth) {
                newx = viewWidth - winWidth;
            }
            ll.setTranslationX(newx);

            // Now object is shown either up or down of the pin, depending on the map element's vertical position
            newy = vp.equalsIgnoreCase("up") ? py - winHeight - h : py;
            if (newy<0) newy = ny + h;
            ll.setTranslationY(newy);
        }
        // Returning true lets this frame draw.
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState){
        // Stores the map id under the key "map".
        savedInstanceState.putInt("map", map.getId());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Sends the view analytics and logs the bounds of the displayed image
     */

    @Override
    public void onStart() {
        super.onStart();

        // Reports the view, then logs the drawable's intrinsic size next to the view size measured
        // in onPreDraw.
        AnalyticsManager.getSingleton( getContext()).sendViewItemAnalytics("Map Page", null);

        // Debugging what image we have been set - bounds
        Drawable drawable = mapImageView.getDrawable();
        Rect imageBounds  = drawable!=null?drawable.getBounds():null;

        if (drawable != null) {

            if (imageBounds != null) {
                int width  = viewWidth;
                int height = viewHeight;
                int bitmapWidth  = drawable.getIntrinsicWidth();
                int bitmapHeight = drawable.getIntrinsicHeight();

                Log.d("MapFragment", "Resulting pub page bounds are " + bitmapWidth + "," + bitmapHeight);
                Log.d("MapFragment","ImageView bounds are "+width+","+height);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * When click on the pin image button is detected
     */
    @Override
    public void onClick(View v) {

        // Determining which view was exactly touched
        if (v instanceof ImageButton) {

            ImageButton b = (ImageButton)v;
            MapPinElement mp = (MapPinElement)b.getTag();

            if (mp!=null) {
               // Closes every pop-up first, so at most one is open.
               hideAllPins();
               mp.popup.setVisibility( View.VISIBLE );
            }
        }
    }

    private void hideAllPins() {
        // Now hiding all other elements
        Iterator<MapPinElement> it = pins.iterator();
        while( it.hasNext() ) {
            MapPinElement mp = it.next();
            if (mp.popup!=null) {
                mp.popup.setVisibility( View.GONE );
            }
        }
    }


    /**
     * Called upon touch
     */

    @Override
    public void touched() {}

    /**
     * Called upon single tap
     */
    @Override
    public void singleTap() {
        // A tap on the map itself closes any open pop-up.
        hideAllPins();
    }
}
