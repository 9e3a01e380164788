package com.lorsalix.android.queeryme.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

/**
 * Image view that rescales its bitmap to the view's width while keeping the aspect ratio.
 */
public class MatchWidthImageView extends ImageView {
	/**
	 * The last bitmap scaled here, which only this view may recycle; a caller's bitmap never is.
	 */
	private Bitmap mScaled;

	public MatchWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			Bitmap bitmap = null;
			if (drawable instanceof GlideBitmapDrawable) {
				bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
			} else if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
			if (bitmap != null) {
				// Example: a 200x100 bitmap in a 400-wide view gives ratio 0.5 and a 400x200
				// result.
				float aspectRatio = ((float) bitmap.getHeight())
						/ bitmap.getWidth();
				int hScaled = (int) (wNew * aspectRatio);
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, wNew,
						hScaled, true);
				setImageBitmap(newBitmap);
				// Only a bitmap this view created is recycled; a supplied bitmap is left alone.
				if (bitmap == mScaled) {
					bitmap.recycle();
				}
				mScaled = newBitmap;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the scaled copy when the view leaves the window, unless it still shows it: the view
		// may be attached again (a reused list row) and draw it.
		if (mScaled != null) {
			Drawable drawable = getDrawable();
			if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() != mScaled) {
				mScaled.recycle();
				mScaled = null;
			}
		}
	}
}
