/*
 * Title-less dialog that loads an image from a URL with Glide into the dialog_image_zoom layout,
 * with setters for a caption and a background color. show stretches the window to fill the screen.
 * close recycles the displayed bitmap when the drawable is a BitmapDrawable and then dismisses.
 * Tapping the content hides the dialog.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;

public class ImageZoomDialog extends Dialog {
	private ImageView mImageView;

	private TextView mTextView;

	private View mView;

	public ImageZoomDialog(Context context) {
		super(context);
		initView();
	}

	@Override
	public void show() {
		super.show();

		// copyFrom keeps the window's other current attributes, so only width and height change to
		// MATCH_PARENT.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
	}

	private void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_image_zoom, null);
		final View innerContent = mView.findViewById(R.id.content);
		mImageView = (ImageView) mView.findViewById(R.id.icon);
		mTextView = (TextView) mView.findViewById(R.id.text);
		setContentView(mView);
		innerContent.setOnClickListener(onClick);
	}

	public void close() {
		Drawable drawable = mImageView.getDrawable();
		// Any other drawable type, or no drawable, skips recycling.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			bitmap.recycle();
		}

		dismiss();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!isShowing())
				show();
			else
				hide();
		}
	};

	public void setImageURL(String url) {
		// Glide loads asynchronously, so the image can appear after this method returns.
		Glide.with(getContext())
				.load(url)
				.into(mImageView);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setBackgroundColor(int color) {
		mView.setBackgroundColor(color);
	}
}
