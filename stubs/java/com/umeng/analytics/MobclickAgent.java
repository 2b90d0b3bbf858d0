// Stand-in for the analytics SDK, which no registry serves: it keeps the session's start on
// resume and logs the session's length on pause.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static long sessionStart;

	public static void onResume(Context context) {
		sessionStart = SystemClock.elapsedRealtime();
		Log.i(TAG, "session started");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session of " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
	}
}
