/*
 * Drives UnityPlayerNativeActivity through its lifecycle with ActivityController and checks the
 * messages logged under the UnityPlayer, InterstitialAd and MobclickAgent tags. Start-up must make
 * the activity current, put the player's view first in the content and start a session. Key, focus
 * and configuration events, and the pause, stop and destroy steps, must then reach the player.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void startsThePlayerAndShowsTheAdThenPassesItsEvents() {
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		UnityPlayerNativeActivity activity = controller.get();
		// Runs the work the activity posted to the main looper during setup before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(activity, UnityPlayer.currentActivity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.mUnityPlayer.getView(), content.getChildAt(0));
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertTrue(logs("UnityPlayer").containsAll(List.of("init(1, false)", "resume")));
		assertEquals(List.of("session started"), logs("MobclickAgent"));

		// A multiple-key event with repeat count 3 must be consumed and forwarded as onKeyMultiple
		// with the same key code and count.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)));
		activity.onWindowFocusChanged(true);
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		controller.pause().stop().destroy();

		List<String> player = logs("UnityPlayer");
		assertTrue(player.contains("onKeyMultiple(" + KeyEvent.KEYCODE_A + ", 3)"));
		assertTrue(player.contains("windowFocusChanged(true)"));
		assertTrue(player.stream().anyMatch(m -> m.startsWith("configurationChanged(")));
		// The last two player entries must be pause then quit, so nothing is logged under that tag
		// after quit.
		assertEquals(List.of("pause", "quit"), player.subList(player.size() - 2, player.size()));
		// Index 1 is the MobclickAgent entry after "session started", written during the pause,
		// stop and destroy steps.
		assertTrue(logs("MobclickAgent").get(1).startsWith("session of "));
	}
}
