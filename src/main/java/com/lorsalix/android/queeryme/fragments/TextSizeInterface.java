package com.lorsalix.android.queeryme.fragments;

/**
 * Used to modify the font size and allow fragments to provide updates to
 * the changes.
 */
public interface TextSizeInterface {
    /** If the fragment has text display boxes, calling this method will allow
        them to be resized "on the fly". */
    void changeBaseTextSize(int newSize);
}
