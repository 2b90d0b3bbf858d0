/*
 * Shows a toast at one of nine screen positions when run, so it has to run on the UI thread;
 * UiHelper.showGravityToast posts it there.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.view.Gravity;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class GravityToastRunnable implements Runnable {
	private final int positionCode;
	private final int durationCode;
	private final String message;
	private final int xOffset;
	private final int yOffset;
	
	GravityToastRunnable(int positionCode, int durationCode, String message, int xOffset, int yOffset) {
		this.positionCode = positionCode;
		this.durationCode = durationCode;
		this.message = message;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	@Override
	public void run() {
		// Codes 0 to 8 form a 3×3 grid read row by row from the top left, so 5 means the middle
		// row, right column. Any other code keeps this bottom-centre default, the same as code 7.
		int position = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		switch (positionCode) {
		case 0: {
			position = Gravity.TOP | Gravity.LEFT;
			break;
		}
		case 1: {
			position = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		}
		case 2: {
			position = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		case 3: {
			position = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		}
		case 4: {
			position = Gravity.CENTER;
			break;
		}
		case 5: {
			position = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		}
		case 6: {
			position = Gravity.BOTTOM | Gravity.LEFT;
			break;
		}
		case 7: {
			position = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}
		case 8: {
			position = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		}
		}

		// Only durationCode 1 gives the long duration. Every other value, including 0 and
		// negatives, gives the short one.
		int duration = Toast.LENGTH_SHORT;
		switch (durationCode) {
		case 1: {
			duration = Toast.LENGTH_LONG;
			break;
		}
		}

		Toast toast = Toast.makeText(UnityPlayer.currentActivity, message, duration);
		// The pixel offsets are measured from the edges that the chosen gravity names.
		toast.setGravity(position, xOffset, yOffset);
		toast.show();
	}
}
