/*
 * Handles a click on a custom-labelled positive button: it closes the dialog first, then reports
 * the stored payload through onPositive, or does nothing more when no callback is set.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
		final AlertDialogRunnable owner;
		private final DialogCallback callback;
		private final String payload;

		PositiveClickListener(AlertDialogRunnable owner,
				DialogCallback dialogCallback, String payload) {
			this.owner = owner;
			this.callback = dialogCallback;
			this.payload = payload;
		}

		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
			if (callback != null) {
				callback.onPositive(payload);
			}
		}
	}
