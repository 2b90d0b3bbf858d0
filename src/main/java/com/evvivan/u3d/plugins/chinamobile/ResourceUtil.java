/*
 * Looks up resources in the current Unity activity's own package by name and type at run time.
 */
package com.evvivan.u3d.plugins.chinamobile;

import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

public class ResourceUtil {
	/**
	 * Returns 0 when no resource matches the name and type.
	 */
	public static int getResourceId(String name, String type) {
		return UnityPlayer.currentActivity.getResources().getIdentifier(name,
				type, UnityPlayer.currentActivity.getPackageName());
	}

	/**
	 * An unknown name gives id 0, which getIntArray rejects with Resources.NotFoundException.
	 */
	public static int[] getResourceIntArray(String name, String type) {
		Resources appRes = UnityPlayer.currentActivity.getResources();
		return appRes.getIntArray(appRes.getIdentifier(name, type,
				UnityPlayer.currentActivity.getPackageName()));
	}
}
