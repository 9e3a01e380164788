/*
 * Opens the maps list and checks that a map card hides an empty title but shows one again when it
 * is bound to a titled map. It then opens a map and checks its pins. Each pin's button is placed
 * so that its bottom centre lands where the image matrix puts the pin's map coordinates. Tapping a
 * pin shows its bubble, a pinch zooms the image and the pins together, and a tap on bare map
 * closes the bubble.
 */
package com.lorsalix.android.queeryme.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.fragments.maps.MapPinElement;
import com.lorsalix.android.queeryme.ui.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MapsTest
{
    @Test
    public void mapShowsItsPinsAndTheirBubbles() throws Exception
    {
        Host host = new Host(new File("target/screens-test"));
        try {
            host.start();
            host.step("No thanks");
            host.step("Maps");
            // The third map has no title; its card, bound again to the first map, shows that title.
            RecyclerView list = host.current().findViewById(R.id.list);
            // Position 2 is the third map; binding position 0 into the same holder shows that the
            // holder brings a hidden title back.
            RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(2);
            TextView title = card.itemView.findViewById(R.id.title);
            assertEquals(View.GONE, title.getVisibility());
            list.getAdapter().bindViewHolder(card, 0);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals("Festival Grounds", title.getText().toString());
            host.step("Festival Grounds");

            // The map image cannot be fetched here: the pins stand on the placeholder map, fitted
            // to the screen's width (1000 map pixels).
            ImageView image = host.current().findViewById(R.id.image);
            float[] m = new float[9];
            image.getImageMatrix().getValues(m);
            // With the 1000-pixel placeholder, an image 720 pixels wide gives a scale of 0.72.
            assertEquals(image.getWidth() / 1000f, m[Matrix.MSCALE_X], 0.001f);
            ViewGroup pins = host.current().findViewById(R.id.mapHolder);
            ImageButton mainStage = null;
            // The first three children of the pin holder are checked, and the Main Stage pin is
            // kept for the tap below.
            for (int i = 0; i < 3; i++) {
                ViewGroup pin = (ViewGroup) pins.getChildAt(i);
                assertEquals(View.VISIBLE, pin.getVisibility());
                ImageButton b = (ImageButton) pin.getChildAt(0);
                MapPinElement e = (MapPinElement) b.getTag();
                // The pin's point (bottom centre) sits on its map position.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
                // For example, a pin at map x 500 with scale 0.72 and no translation must have its
                // left margin plus half its width at 360, within 2 pixels.
                assertEquals(e.x * m[Matrix.MSCALE_X] + m[Matrix.MTRANS_X], lp.leftMargin + lp.width / 2f, 2);
                assertEquals(e.y * m[Matrix.MSCALE_Y] + m[Matrix.MTRANS_Y], lp.topMargin + lp.height, 2);
                if (e.parent.getTitle().equals("Main Stage")) mainStage = b;
            }
            assertFalse(host.screenTexts().contains("Main Stage"));

            // performClick runs the pin's listener directly, and the host settles before the
            // screen texts are read.
            mainStage.performClick();
            host.settle();
            assertTrue(host.screenTexts().contains("Main Stage"));
            assertTrue(host.screenTexts().contains("Music from noon to midnight."));

            View zoom = host.current().findViewById(R.id.zoomLayout);
            Gestures.pinchOpen(zoom);
            assertTrue(image.getScaleX() > 1.2f);
            // The pin layer must scale with the image, or the pins would drift off their spots
            // after the zoom.
            assertEquals(image.getScaleX(), pins.getScaleX(), 0.001f);

            // A tap on the map, away from the pins, closes the bubble.
            Gestures.tap(zoom, 5, 5);
            host.settle();
            assertFalse(host.screenTexts().contains("Main Stage"));
        } finally {
            host.stop();
        }
    }
}
