// Stand-in for the game engine's player (Unity), which can't run here: it keeps the activity
// that created it and logs each call, so a run shows what the engine would have received.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayer {
	private static final String TAG = "UnityPlayer";

	public static Activity currentActivity;

	private final View view;

	public UnityPlayer(ContextWrapper context) {
		if (context instanceof Activity)
			currentActivity = (Activity) context;
		view = new View(context);
	}

	/** Hands a message to the engine's scripts: here one log line naming all three. */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, "UnitySendMessage(" + object + ", " + method + ", " + message + ")");
	}

	/** The engine's settings: none here, so the activity's defaults apply. */
	public Bundle getSettings() {
		return new Bundle();
	}

	public void init(int glesMode, boolean translucent) {
		Log.i(TAG, "init(" + glesMode + ", " + translucent + ")");
	}

	public View getView() {
		return view;
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged(" + newConfig + ")");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
	}

	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		Log.i(TAG, "onKeyMultiple(" + keyCode + ", " + count + ")");
		return true;
	}
}
