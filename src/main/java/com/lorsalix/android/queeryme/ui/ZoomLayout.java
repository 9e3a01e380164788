package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Container that pinch-zooms and pans what it holds. All children get the same transform, so a
 * picture and the frame of pins laid over it stay together. Children keep their own clicks; a
 * drag or a pinch takes the gesture over from them. Double tap zooms in, or back out to fit.
 */
public class ZoomLayout extends FrameLayout {
    /**
     * Scale stays within 1 to 4. At 1 the content exactly fills the layout.
     */
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 4.0f;
    private static final float DOUBLE_TAP_ZOOM = 2.0f;

    /**
     * Told about every touch and about each confirmed single tap that no child used. May be null.
     */
    public TapListener tapListener;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;
    private int touchSlop;

    // Content transform: a point q of this layout is drawn at q * scale + (transX, transY).
    private float scale = MIN_ZOOM;
    private float transX = 0;
    private float transY = 0;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float downX, downY, lastX, lastY;
    private boolean dragging = false;
    // True while the current gesture was not taken by a child (it reached onTouchEvent).
    private boolean ownGesture = false;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        tapDetector = new GestureDetector(context, tapGestureListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (tapListener != null) {
                    tapListener.touched();
                }
                // Only this pointer drives one-finger panning. A second finger's motion is ignored
                // here.
                activePointerId = ev.getPointerId(0);
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                ownGesture = false;
                // While zoomed in, a drag pans here instead of paging an enclosing pager.
                if (scale > MIN_ZOOM) {
                    disallowParentIntercept(true);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                disallowParentIntercept(true);
                break;

            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index >= 0) {
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    // One-finger pans only. During a pinch, onScale pans by the focus movement
                    // instead.
                    if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                        // No drag can start at scale 1, so unzoomed swipes stay with the children
                        // and the parent.
                        if (!dragging && scale > MIN_ZOOM
                                && Math.hypot(x - downX, y - downY) > touchSlop) {
                            dragging = true;
                        }
                        if (dragging) {
                            translateBy(x - lastX, y - lastY);
                        }
                    }
                    // Tracked even before dragging starts, so the first pan step moves by the last
                    // movement, not the whole slop.
                    lastX = x;
                    lastY = y;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == activePointerId) {
                    // When the active finger lifts, another takes over. Its last position is reset
                    // so the content does not jump.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    lastX = ev.getX(newIndex);
                    lastY = ev.getY(newIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no active pointer, findPointerIndex gives -1 and moves are ignored until
                // the next down.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }

        // Children first: onTouchEvent marks a gesture no child took before the taps are judged.
        super.dispatchTouchEvent(ev);
        // The return values are ignored. These detectors see every event, including those a child
        // used.
        scaleDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        // The whole gesture stays here so the detectors see it to the end.
        return true;
    }

    /**
     * Once this returns true, the child gets ACTION_CANCEL and the rest of the gesture comes to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Take the gesture from a child once it becomes a pan or a pinch.
        return dragging || scaleDetector.isInProgress() || ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A down arrives here only when no child consumed it. That is what lets taps and
            // double taps through.
            ownGesture = true;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new size changes the allowed translation, and newly added children still need the
        // transform.
        clampTranslation();
        applyTransform();
    }

    /**
     * Returns the content to its original size and place.
     */
    public void resetZoom() {
        scale = MIN_ZOOM;
        transX = 0;
        transY = 0;
        applyTransform();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        newScale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newScale));
        // factor is the step from the current scale; 2 → 3 gives 1.5. Example: focus 100, transX
        // 0, scale 1 → 2. transX becomes 100 - 100 × 2 = -100, and content point 100 is still
        // drawn at 100 × 2 - 100 = 100.
        float factor = newScale / scale;
        // Keep the content point under the focus where it is.
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = newScale;
        clampTranslation();
        applyTransform();
    }

    private void translateBy(float dx, float dy) {
        transX += dx;
        transY += dy;
        clampTranslation();
        applyTransform();
    }

    /**
     * Keeps the zoomed content covering the whole layout, so no empty border can be dragged in.
     */
    private void clampTranslation() {
        // Example: width 1000 at scale 2 gives minX -1000, so transX stays in [-1000, 0]. At scale
        // 1 both bounds are 0.
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        transX = Math.max(minX, Math.min(0, transX));
        transY = Math.max(minY, Math.min(0, transY));
    }

    private void applyTransform() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pivot at this layout's origin, so every child scales about the same point.
            child.setPivotX(-child.getLeft());
            // -getLeft()/-getTop() is this layout's origin in the child's own coordinates.
            child.setPivotY(-child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(transX);
            child.setTranslationY(transY);
        }
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private float lastFocusX, lastFocusY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            disallowParentIntercept(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor() is the ratio since the previous event, hence scale times it.
            float fx = detector.getFocusX();
            float fy = detector.getFocusY();
            // Moving both fingers together pans as well.
            transX += fx - lastFocusX;
            transY += fy - lastFocusY;
            lastFocusX = fx;
            lastFocusY = fy;
            zoomTo(scale * detector.getScaleFactor(), fx, fy);
            return true;
        }
    };

    private final GestureDetector.SimpleOnGestureListener tapGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (ownGesture && tapListener != null) {
                tapListener.singleTap();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (ownGesture) {
                // Zoomed in at all goes back to fit. Otherwise zoom to 2× about the tapped point.
                if (scale > MIN_ZOOM) {
                    resetZoom();
                } else {
                    zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
            }
            return true;
        }
    };
}
