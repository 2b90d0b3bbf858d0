/*
 * Shows a plain toast with a fixed text and duration when run. ManifestChecker posts it to the UI
 * thread.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ToastRunnable implements Runnable {
	private final String message;
	private final int duration;

	ToastRunnable(String message, int duration) {
		this.message = message;
		this.duration = duration;
	}                           

	@Override
	public void run() {
		Toast.makeText(UnityPlayer.currentActivity, message, duration).show();
	} 
}
