/*
 * Builds and shows an alert dialog from its stored arguments when run, so it has to run on the UI
 * thread; UiHelper.showAlertDialog posts it there. The icon code picks a system icon, and a null
 * title falls back to the platform alert title. Each of the three buttons is added only when its
 * label is non-empty. Each button gets a listener that closes the dialog and passes the payload to
 * the shared callback.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

class AlertDialogRunnable implements Runnable {
	private final int iconType;
	private final String title;
	private final String positiveLabel;
	private final String body;
	private final String neutralLabel;
	private final String negativeLabel;
	private final DialogCallback callback;
	/**
	 * Given unchanged to whichever button listener fires, so the callback can tell which dialog
	 * answered.
	 */
	private final String payload;

	/**
	 * The constructor takes the title, then the body, then the labels in positive, neutral and
	 * negative order.
	 */
	AlertDialogRunnable(int iconType, String title,
			String body, String positiveLabel, String neutralLabel,
			String negativeLabel, DialogCallback callback, String extraParam) {
		this.iconType = iconType;
		this.title = title;
		this.body = body;
		this.positiveLabel = positiveLabel;
		this.neutralLabel = neutralLabel;
		this.negativeLabel = negativeLabel;
		this.callback = callback;
		this.payload = extraParam;
	}

	@Override
	public void run() {
		// This default icon stays for any iconType outside 1 to 5, such as 0 or 9.
		int iconResId = android.R.drawable.ic_dialog_alert;
		AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);

		switch (this.iconType) {
		case 1: {
			iconResId = android.R.drawable.ic_dialog_info;
			break;
		}
		case 2: {
			iconResId = android.R.drawable.ic_dialog_email;
			break;
		}
		case 3: {
			iconResId = android.R.drawable.ic_dialog_dialer;
			break;
		}
		case 4: {
			iconResId = android.R.drawable.ic_dialog_map;
			break;
		}
		case 5: {
			iconResId = android.R.drawable.btn_star;
			break;
		}
		}
		builder.setIcon(iconResId);
		if (this.title != null) {
			builder.setTitle(this.title);
		} else {
			builder.setTitle(android.R.string.dialog_alert_title);
		}
		// A null body shows an empty message instead of passing null to the builder.
		builder.setMessage(this.body == null ? "" : this.body);

		// Labels are matched ignoring case, so "sys_ok" also gives the system OK text. All three
		// branches report through onPositive.
		if (this.positiveLabel != null && !this.positiveLabel.equals("")) {
			if (this.positiveLabel.equalsIgnoreCase("SYS_OK")) {
				builder.setPositiveButton(android.R.string.ok,
						new OkClickListener(this, callback, payload));
			} else if (this.positiveLabel.equalsIgnoreCase("SYS_YES")) {
				builder.setPositiveButton(android.R.string.yes,
						new YesClickListener(this, callback, payload));
			} else {
				builder.setPositiveButton(this.positiveLabel,
						new PositiveClickListener(this, callback, payload));
			}
		}

		// Only null and exactly "" are skipped, and the label is trimmed after that test, so "  "
		// still adds a button with empty text.
		if (this.neutralLabel != null && !this.neutralLabel.equals("")) {
			builder.setNeutralButton(this.neutralLabel.trim(),
					new NeutralClickListener(this, callback, payload));
		}

		// SYS_CANCEL, SYS_NO and a custom label all end in onNegative.
		if (this.negativeLabel != null && !this.negativeLabel.equals("")) {
			if (this.negativeLabel.equalsIgnoreCase("SYS_CANCEL")) {
				builder.setNegativeButton(android.R.string.cancel,
						new CancelClickListener(this, callback, payload));
			} else if (this.negativeLabel.equalsIgnoreCase("SYS_NO")) {
				builder.setNegativeButton(android.R.string.no,
						new NoClickListener(this, callback, payload));
			} else {
				builder.setNegativeButton(this.negativeLabel,
						new NegativeClickListener(this, callback, payload));
			}
		}
		builder.create().show();
	}
}
