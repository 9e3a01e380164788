package com.lorsalix.android.queeryme.ui;

public interface TapListener {
   public void singleTap();
   /**
    * Declares two no-argument callbacks, singleTap and touched, for a listener to implement.
    */
   public void touched();
}
