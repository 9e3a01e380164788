/*
 * DialogFragment that builds an alert from the dialog_message layout, using strings that onCreate
 * reads from its arguments bundle. Each title, message or button view is hidden when its string is
 * empty or missing. Buttons one to three open link1 to link3 through UIUtils.launchURL and then
 * dismiss, and button four only dismisses. Without arguments every field stays null, so all views
 * are hidden.
 */
package com.lorsalix.android.queeryme.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalix.android.queeryme.R;

public class MessageDialog extends DialogFragment {
	private String title, message, button1, button2, button3, button4, link1,
			link2, link3;

	/**
	 * The empty public constructor lets the framework recreate the fragment, which is why
	 * configuration comes only through arguments.
	 */
	public MessageDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing key defaults to the empty string, which onCreateDialog treats like null by
			// hiding the view.
			this.title = args.getString("title", "");
			this.message = args.getString("message", "");
			this.button1 = args.getString("button1", "");
			this.button2 = args.getString("button2", "");
			this.button3 = args.getString("button3", "");
			this.button4 = args.getString("button4", "");
			this.link1 = args.getString("link1", "");
			this.link2 = args.getString("link2", "");
			this.link3 = args.getString("link3", "");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The view is inflated with a null parent because the builder attaches it through setView.
		View view = inflater.inflate(R.layout.dialog_message, null);
		builder.setView(view);

		TextView textView;
		Button buttonView;

		textView = (TextView) view.findViewById(R.id.title);
		// The null check on each lookup lets the layout omit any of these views without a crash.
		if (textView != null) {
			if (title != null && title.length() > 0) {
				textView.setText(title);
			} else {
				textView.setVisibility(View.GONE);
			}
		}

		textView = (TextView) view.findViewById(R.id.message);
		if (textView != null) {
			if (message != null && message.length() > 0) {
				textView.setText(message);
			} else {
				textView.setVisibility(View.GONE);
			}
		}

		buttonView = (Button) view.findViewById(R.id.button1);
		if (buttonView != null) {
			if (button1 != null && button1.length() > 0) {
				buttonView.setText(button1);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link is launched first, and then the fragment dismisses itself.
						UIUtils.launchURL(getContext(), link1);
						MessageDialog.this.dismiss();
					}
				});
			} else {
				buttonView.setVisibility(View.GONE);
			}
		}

		buttonView = (Button) view.findViewById(R.id.button2);
		if (buttonView != null) {
			if (button2 != null && button2.length() > 0) {
				buttonView.setText(button2);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIUtils.launchURL(getContext(), link2);
						MessageDialog.this.dismiss();
					}
				});
			} else {
				buttonView.setVisibility(View.GONE);
			}
		}

		buttonView = (Button) view.findViewById(R.id.button3);
		if (buttonView != null) {
			if (button3 != null && button3.length() > 0) {
				buttonView.setText(button3);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIUtils.launchURL(getContext(), link3);
						MessageDialog.this.dismiss();
					}
				});
			} else {
				buttonView.setVisibility(View.GONE);
			}
		}

		buttonView = (Button) view.findViewById(R.id.button4);
		if (buttonView != null) {
			if (button4 != null && button4.length() > 0) {
				buttonView.setText(button4);
				buttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageDialog.this.dismiss();
					}
				});
			} else {
				buttonView.setVisibility(View.GONE);
			}
		}

		// create() returns the dialog without showing it, and the DialogFragment then shows it.
		return builder.create();
	}
}
