/*
 * Hosts the Unity player in a NativeActivity: onCreate builds a fullscreen UnityPlayer view from
 * the player's settings, and the lifecycle, configuration, focus and multi-key callbacks forward
 * to it. Pause and resume are also reported to MobclickAgent. At creation an interstitial ad is
 * requested, and it shows itself once onReceiveAd reports that it loaded.
 */
package com.unity3d.player;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class UnityPlayerNativeActivity extends NativeActivity implements AdListener{
	protected UnityPlayer mUnityPlayer;	
	private static final String LOG_TAG = "Interstitial";

	private InterstitialAd interstitialAd;
	
	/**
	 * Each call builds a new InterstitialAd, replaces the field and starts a load; the readiness
	 * log reflects the state right after loadAd, while the ad is shown later from onReceiveAd.
	 */
	public void showme(){

		interstitialAd = new InterstitialAd(this, "ca-app-pub-0000000000000000/0000000000");
		
		// Set the AdListener
		interstitialAd.setAdListener(this);
		
		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		interstitialAd.loadAd(request);

		// Log whether the interstitial is already loaded
		if (interstitialAd.isReady()) {
		    Log.d(LOG_TAG, "ready");
		} else{
		    Log.d(LOG_TAG, "not ready");
		}

	}

	
	@Override
	public void onReceiveAd(Ad ad) {
	    // Ad received so show the ad
		if (ad == interstitialAd) {
	        interstitialAd.show();
	    }
	}
	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events go to Unity and its result is returned; all other events take the
		// default dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
		return super.dispatchKeyEvent(event);
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		showme();

		// Window features have to be requested before content is added, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// takeSurface(null) releases the window surface that NativeActivity claims in
		// super.onCreate, leaving drawing to the Unity view set below.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// hide_status_bar defaults to true and gles_mode defaults to 1 when the settings lack
		// them.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);

		View playerView = mUnityPlayer.getView();
		setContentView(playerView);
		playerView.requestFocus();
	}
	
	protected void onDestroy()
	{
		mUnityPlayer.quit();
		super.onDestroy();
	}
	
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		mUnityPlayer.pause();
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		mUnityPlayer.resume();
	}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		
	}
}
