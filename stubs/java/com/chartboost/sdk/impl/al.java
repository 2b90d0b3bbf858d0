// Stand-in for the ad SDK's internals (an ad service is not rebuilt here): an ad whose button is
// the project's al$1, javac's name for al's anonymous class #1; so al holds no anonymous class.
package com.chartboost.sdk.impl;

import android.content.Context;
import android.util.Log;

public class al {
	private final bk button;

	public al(Context context) {
		button = new al$1(this, context);
	}

	static bk a(al ad) {
		return ad.button;
	}

	static al b(al ad) {
		return ad;
	}

	al p() {
		return this;
	}

	/** The ad's action. */
	void i() {
		Log.i("al", "ad action");
	}
}
