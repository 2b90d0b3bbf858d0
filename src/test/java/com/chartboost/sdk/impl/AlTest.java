/*
 * Checks under Robolectric that one ACTION_UP touch event at 0,0, dispatched to the object that
 * al.a returns for a new al, leaves that object disabled and writes exactly one log entry under
 * the "al" tag.
 */
package com.chartboost.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlTest {
	@Test
	public void tapDisablesTheButtonAndRunsTheAdsAction() {
		al ad = new al(RuntimeEnvironment.getApplication());
		bk button = al.a(ad);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

		assertFalse(button.isEnabled());
		assertEquals(1, ShadowLog.getLogsForTag("al").size());
	}
}
