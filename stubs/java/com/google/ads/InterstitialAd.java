// Stand-in for the interstitial ad SDK (an ad service is not rebuilt here): loading delivers a
// plain ad to the listener on the main looper, later; showing it only logs.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private static final String TAG = "InterstitialAd";

	private final String adUnitId;
	private AdListener listener;
	private boolean ready = false;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			ready = true;
			if (listener != null)
				listener.onReceiveAd(this);
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		Log.i(TAG, "shown: " + adUnitId);
	}
}
