package com.lorsalix.android.queeryme.ui;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Gives every part of a toolbar one foreground colour: title, subtitle, navigation icon,
 * overflow icon and the action items.
 */
public class ToolbarColorizeHelper {

    /**
     * Safe with a null toolbar (a layout without one). Screens call this before their menu is
     * inflated, so the action items are tinted again whenever the toolbar lays out.
     */
    public static void colorizeToolbar(final Toolbar toolbar, final int color) {
        if (toolbar == null) {
            return;
        }
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        tintIcons(toolbar, color);

        // Each call adds another listener that is never removed. After two calls on one toolbar,
        // both run on every layout, the later one last.
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tintIcons(toolbar, color);
            }
        });
    }

    private static void tintIcons(Toolbar toolbar, int color) {
        // SRC_ATOP keeps each icon's alpha and paints its visible pixels in the one colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        tint(toolbar.getNavigationIcon(), filter);
        tint(toolbar.getOverflowIcon(), filter);

        // Covers items with icons. Text-only items need the view walk below.
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), filter);
        }

        // Text-only action items are TextViews inside the ActionMenuView.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ActionMenuView) {
                ViewGroup items = (ViewGroup) child;
                for (int j = 0; j < items.getChildCount(); j++) {
                    View item = items.getChildAt(j);
                    if (item instanceof TextView) {
                        TextView tv = (TextView) item;
                        // This runs on every layout pass, so the colour is set only when it
                        // differs.
                        if (tv.getCurrentTextColor() != color) {
                            tv.setTextColor(color);
                        }
                        for (Drawable d : tv.getCompoundDrawables()) {
                            tint(d, filter);
                        }
                    } else if (item instanceof ImageView) {
                        tint(((ImageView) item).getDrawable(), filter);
                    }
                }
            }
        }
    }

    private static void tint(Drawable d, PorterDuffColorFilter filter) {
        if (d != null) {
            // mutate() keeps the filter off the shared drawable state, so the same icon elsewhere
            // in the app stays untinted.
            d.mutate().setColorFilter(filter);
        }
    }
}
