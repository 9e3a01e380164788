/*
 * Declares the read-only accessors that every album implementation must supply: id, title, photo
 * count, script URL and type.
 */
package com.lorsalix.android.queeryme.data;

public interface Album {

    int getID();
    String getTitle();
    int getNumPhotos();
    String getScriptURL();
    String getType();
}
