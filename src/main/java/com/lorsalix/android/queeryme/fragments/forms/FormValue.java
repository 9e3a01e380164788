/*
 * Holds one form element's answer, keyed by elementID, as text, an image or a float rating; each
 * constructor fills one response field and sets type to match.
 */
package com.lorsalix.android.queeryme.fragments.forms;

import android.graphics.Bitmap;

public class FormValue {
    public int elementID = -1;
    public String responseText;
    public int responseInteger;
    public float responseFloat;
    public String type = "int";
    public Bitmap responseImage;

    FormValue(int id, String text, String elementType){
        elementID = id;
        responseText = text;
        type = elementType;
    }

    FormValue(int id, Bitmap b){
        elementID = id;
        responseImage = b;
        type = "image";
    }

    FormValue(int id, float rating){
        elementID = id;
        responseFloat = rating;
        type = "rating";
    }
}
