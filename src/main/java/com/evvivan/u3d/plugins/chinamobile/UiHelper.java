/*
 * Static helpers for the current Unity activity: screen-on flags, blank-string tests, string
 * resources with defaults, URL encoding, and calls that post an alert dialog or a positioned toast
 * onto the UI thread.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

class UiHelper {
	/**
	 * The same texts that AlertDialogRunnable matches, ignoring case, to pick system button
	 * strings.
	 */
	private static final String sysOk = "SYS_OK";
	private static final String sysYes = "SYS_YES";
	private static final String sysCancel = "SYS_CANCEL";
	private static final String sysNo = "SYS_NO";

	static void allowScreenOff() {
		UnityPlayer.currentActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	static void keepScreenOn() {
		UnityPlayer.currentActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Whitespace-only text counts as empty, so "  " returns true.
	 */
	static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * A null name, a failed lookup (getIdentifier gives 0 and getString throws) or a blank result
	 * all give defaultValue.
	 */
	static String getStringResource(String strName, String defaultValue) {
		String str = null;
		if (strName != null)
			try {
				str = UnityPlayer.currentActivity.getString(ResourceUtil.getResourceId(strName,
						"string"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		return UiHelper.isEmpty(str) ? defaultValue : str;
	}

	/**
	 * Encodes as UTF-8 form data, so a space becomes "+". A null input or an encoding failure
	 * gives "".
	 */
	static String urlEncode(String text) {
		String ret = "";
		try {
			if (text != null)
				ret = URLEncoder.encode(text, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret == null ? "" : ret;
	}

	/**
	 * Reorders the arguments for the AlertDialogRunnable constructor, which takes the icon first
	 * and the extra parameter last.
	 */
	static void showAlertDialog(String extraParam, int iconCode, String positiveLabel,
			String neutralLabel, String negativeLabel, String title, String content,
			DialogCallback dialogCallback) {

		UnityPlayer.currentActivity.runOnUiThread(new AlertDialogRunnable(iconCode, title, content,
				positiveLabel, neutralLabel, negativeLabel, dialogCallback, extraParam));
	}
	
	/**
	 * The runnable takes positionCode before durationCode, the reverse of this method's
	 * parameters.
	 */
	static void showGravityToast(String message, int durationCode, int positionCode, int xOffset, int yOffset) {
		UnityPlayer.currentActivity.runOnUiThread(new GravityToastRunnable(positionCode, durationCode, message, xOffset, yOffset));
	}
}
