// Stand-in for the ad SDK's internals (an ad service is not rebuilt here): a view that calls
// a(MotionEvent) when it is tapped.
package com.chartboost.sdk.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class bk extends View {
	public bk(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			a(event);
		return true;
	}

	protected void a(MotionEvent event) {
	}
}
