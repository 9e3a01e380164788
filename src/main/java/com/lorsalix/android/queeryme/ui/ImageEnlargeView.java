/*
 * Title-less dialog that shows an image and a caption from the imageenlarge layout and closes when
 * touched outside. The setters write straight to the inflated views, so they work at any time
 * after construction. The static factories build 350 ms animations that a caller can apply: a
 * slide in from the right across the parent's full width, and a scale up or down pivoted at the
 * parent's right edge and top.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

public class ImageEnlargeView extends Dialog {
	private ImageView mImageView;
	private TextView mTextView;
	private View mView;

	public ImageEnlargeView(Context context) {
		super(context);
		initView();
	}
	private void initView() {
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.imageenlarge, null);
		final View innerContent = mView.findViewById(R.id.content);
		mImageView = (ImageView) mView.findViewById(R.id.icon);
		mTextView = (TextView) mView.findViewById(R.id.text);
		setContentView(mView);
		innerContent.setOnClickListener(onClick);
	}
	public void close() {
		dismiss();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Tapping the content while the dialog is showing calls hide, which keeps the dialog
			// object so a later show can reuse it rather than dismissing it.
			if (!isShowing())
				show();
			else
				hide();
		}
	};

	public void setImageBitmap(Bitmap bmp) {
		mImageView.setImageBitmap(bmp);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setBackgroundColor(int color) {
		mView.setBackgroundColor(color);
	}
	
	/************************
	 * Animation behaviours *
	 ************************/
	
	// Slides in across 100% of the parent's width
	// From right to left ---in'
	public static Animation inFromRightAnimation() {
		// Moves x from +1.0 parent widths, fully off to the right, to 0, while y stays fixed.
		Animation inFromRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
		        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
		);
		inFromRight.setDuration(350);
		// AccelerateInterpolator starts slowly and speeds up, so the slide is fastest at its end.
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	// Scales up from nothing to full size
	public static Animation inScaleAnimation() {
		Animation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		scaleAnim.setDuration(350);
		return scaleAnim;
	}
	
	// Scales down from full size to nothing
	public static Animation outScaleAnimation() {
		Animation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		scaleAnim.setDuration(350);
		return scaleAnim;
	}
}
