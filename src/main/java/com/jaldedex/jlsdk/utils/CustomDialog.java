/*
 * Builds a titled message dialog entirely in code. The Builder collects the texts and two click
 * listeners, and create stacks the title, the message and a row of two equal buttons. Each button
 * hands the dialog and the matching DialogInterface constant to its listener, and that listener
 * decides whether to dismiss the dialog.
 */
package com.jaldedex.jlsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容和两个按钮 (views built in code).
 * The views carry the framework ids of an AlertDialog: android.R.id.title, android.R.id.message,
 * android.R.id.button1 (positive) and android.R.id.button2 (negative).
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Each create makes a new dialog from the values set so far. Texts that were never set stay
	 * null.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must run before setContentView below, because a window feature cannot be
			// requested once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// This is 16dp in pixels. At density 2.0 it is 32, so the layout gets 32px on the
			// left, top and right and 16px at the bottom.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(pad, pad, pad, pad / 2);

			TextView tvTitle = new TextView(context);
			tvTitle.setId(android.R.id.title);
			tvTitle.setText(title);
			tvTitle.setTextSize(18);
			tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvTitle.setGravity(Gravity.CENTER);
			layout.addView(tvTitle);

			TextView tvMessage = new TextView(context);
			tvMessage.setId(android.R.id.message);
			tvMessage.setText(message);
			tvMessage.setTextSize(15);
			tvMessage.setPadding(0, pad, 0, pad);
			layout.addView(tvMessage);

			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			Button btnNegative = new Button(context);
			btnNegative.setId(android.R.id.button2);
			btnNegative.setText(negativeButtonText);
			// Both setNegativeButton and setPositiveButton need a listener before a click, because
			// each handler calls its listener directly. The dialog stays open unless that listener
			// dismisses it.
			btnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// Width 0 with weight 1 makes the two buttons split the row evenly, with the negative
			// button added first.
			buttons.addView(btnNegative, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Button btnPositive = new Button(context);
			btnPositive.setId(android.R.id.button1);
			btnPositive.setText(positiveButtonText);
			btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			buttons.addView(btnPositive, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			layout.addView(buttons);

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
