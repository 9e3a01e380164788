/*
 * Builds touch events in a view's own coordinates and dispatches them straight to it: one finger's
 * tap, and two fingers spreading apart for a pinch. Every event of a gesture shares one down time,
 * and pointer ids equal pointer indices, so the second finger is always id and index 1.
 */
package com.lorsalix.android.queeryme.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger's and two fingers' gestures on a view, in its own coordinates. */
public final class Gestures
{
    private Gestures()
    {
    }

    public static void tap(View v, float x, float y)
    {
        // Down and up at the same point with no move in between.
        long t = SystemClock.uptimeMillis();
        send(v, t, MotionEvent.ACTION_DOWN, new float[][]{{x, y}});
        send(v, t, MotionEvent.ACTION_UP, new float[][]{{x, y}});
    }

    /** Two fingers about the view's centre spread from 1/4 to 3/4 of its width apart. */
    public static void pinchOpen(View v)
    {
        long t = SystemClock.uptimeMillis();
        // The fingers start width/8 on each side of the centre, 1/4 of the width apart; for a
        // 400-pixel view that is 50 each side, 100 apart.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        send(v, t, MotionEvent.ACTION_DOWN, new float[][]{{cx - v.getWidth() / 8f, cy}});
        // Pointer index 1 is packed into the action's index bits, marking the second finger as the
        // one going down.
        send(v, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][]{{cx - v.getWidth() / 8f, cy}, {cx + v.getWidth() / 8f, cy}});
        // This first value is only there so d is definitely assigned; the loop, which always runs,
        // overwrites it.
        float d = v.getWidth() / 8f;
        for (int i = 1; i <= 10; i++) {
            // Each of the ten moves widens the gap by width/40 per finger; at i = 10, d = width/8
            // + width/4 = 3·width/8. For 400 pixels, d grows from 60 to 150, ending 300 apart,
            // three times the start.
            d = v.getWidth() / 8f + i * v.getWidth() / 40f;
            send(v, t, MotionEvent.ACTION_MOVE, new float[][]{{cx - d, cy}, {cx + d, cy}});
        }
        send(v, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][]{{cx - d, cy}, {cx + d, cy}});
        // Only the first finger remains for the final up.
        send(v, t, MotionEvent.ACTION_UP, new float[][]{{cx - d, cy}});
    }

    private static void send(View v, long down, int action, float[][] points)
    {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event time is taken now while the down time stays fixed; meta state, buttons,
        // device, edge flags, source and flags are 0, and precision is 1.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once the view has handled it.
        e.recycle();
    }
}
