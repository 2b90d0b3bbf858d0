/*
 * Checks at run time whether the app's manifest declares given permissions and components, and
 * reads the package version and meta-data, all through the current Unity activity's
 * PackageManager. Each check returns false on a miss and logs a message naming the entry. When
 * force is set, the check also shows a long toast. Toasts are posted to the UI thread and are
 * suppressed when toastEnabled is false. Lookup failures in the version and meta-data helpers are
 * printed and turned into default values.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

class ManifestChecker {
	static final String TAG = "EvviVan-Chinamobile-IAP";
	/**
	 * A global switch read by showToast; logging still happens when it is false.
	 */
	static boolean toastEnabled = true;
	
	/**
	 * Returns "" if the package lookup fails; versionName itself can still be null.
	 */
	static String getVersionName() {
		String ret = "";
		try {
			ret = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns 0 if the package lookup fails.
	 */
	static int getVersionCode() {
		int ret = 0;
		try {
			ret = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Any Exception, such as ClassNotFoundException, gives false. Class.forName also initialises a
	 * class it finds, and Errors thrown during that are not caught.
	 */
	static boolean isClassPresent(String className) {
		boolean ret = true;
		
		try {
			Class.forName(className);
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The name is taken as a class in this app's package. GET_META_DATA only widens the returned
	 * info; the result depends only on whether the lookup throws.
	 */
	static boolean checkActivityDeclared(String name, boolean force, String warning){
		boolean ret = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, name), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			ret = false;
			// With force true and the warning "IAP won't work", the message reads "TAG Error:
			// Activity "X" is not declared in AndroidManifest.xml, IAP won't work." followed by
			// the fixed hint sentence.
			String msg = TAG + " " + (force ? "Error" : "Warning" )+ ": Activity \"" + name + "\" is not declared in AndroidManifest.xml";
			if(warning != null)
				msg += (", " + warning + ".");
			else 
				msg += ".";
			
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(TAG, msg);
			if(force)
				showToast(msg, Toast.LENGTH_LONG);
		}
		return ret;
	}
	
	/**
	 * Follows the same pattern as checkActivityDeclared but looks up a service.
	 */
	static boolean checkServiceDeclared(String name, boolean force, String warning){
		boolean ret = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getServiceInfo(new ComponentName(UnityPlayer.currentActivity, name), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			ret = false;
			String msg = TAG + " " + (force ? "Error" : "Warning" )+ ": Service \"" + name + "\" is not declared in AndroidManifest.xml";
			if(warning != null)
				msg += (", " + warning + ".");
			else 
				msg += ".";
			
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(TAG, msg);
			if(force)
				showToast(msg, Toast.LENGTH_LONG);
		}
		return ret;
	}
	
	/**
	 * Follows the same pattern as checkActivityDeclared but looks up a broadcast receiver.
	 */
	static boolean checkReceiverDeclared(String name, boolean force, String warning){
		boolean ret = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, name), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			ret = false;
			String msg = TAG + " " + (force ? "Error" : "Warning" )+ ": Receiver \"" + name + "\" is not declared in AndroidManifest.xml";
			if(warning != null)
				msg += (", " + warning + ".");
			else 
				msg += ".";
			
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(TAG, msg);
			if(force)
				showToast(msg, Toast.LENGTH_LONG);
		}
		return ret;
	}
	
	/**
	 * Looks the name up as an activity, as checkActivityDeclared does; only the text of its
	 * message differs.
	 */
	static boolean checkComponentDeclared(String name, boolean force, String warning){
		boolean ret = true;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, name), PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			ret = false;
			String msg = TAG + " " + (force ? "Error" : "Warning" )+ ": Permission \"" + name + "\" is not declared in AndroidManifest.xml";
			if(warning != null)
				msg += (", " + warning + ".");
			else 
				msg += ".";
			
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(TAG, msg);
			if(force)
				showToast(msg, Toast.LENGTH_LONG);
		}
		return ret;
	}
	
	/**
	 * checkCallingOrSelfPermission reports whether the permission is granted, so a run-time
	 * permission that is declared but not yet granted also returns false.
	 */
	static boolean checkPermissionDeclared(String name, boolean force, String warning){
		boolean ret = true;
		if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(name)
				!= PackageManager.PERMISSION_GRANTED) {
			ret = false;
			String msg = TAG + " " + (force ? "Error" : "Warning" )+ ": Permission \"" + name + "\" is not declared in AndroidManifest.xml";
			if(warning != null)
				msg += (", " + warning + ".");
			else 
				msg += ".";
			
			msg += " Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?";
			Log.i(TAG, msg);
			if(force)
				showToast(msg, Toast.LENGTH_LONG);
		}
		return ret;
	}
	
	/**
	 * Returns null when the app has no meta-data, when the key is missing or holds a non-string
	 * value, or when any exception occurs.
	 */
	static String getMetaData(String name) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				return appInfo.metaData.getString(name);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Posted with runOnUiThread so that the checks can be called from any thread.
	 */
	private static void showToast(String msg, int duration) {
		if(toastEnabled)
			UnityPlayer.currentActivity.runOnUiThread(new ToastRunnable(msg, duration));
	}
	
	/**
	 * Unlike the checks, this has no force flag: it always logs and toasts, unless toastEnabled is
	 * false.
	 */
	static void logAndToast(String msg) {
		Log.i(TAG, msg);
		showToast(msg, Toast.LENGTH_LONG);
	}
}
