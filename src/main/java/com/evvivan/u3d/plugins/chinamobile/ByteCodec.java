package com.evvivan.u3d.plugins.chinamobile;

import android.util.Base64;

/**
 * Turns the text form of bytes sent through the engine (Base64) back into the bytes.
 */
class ByteCodec {
	static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
