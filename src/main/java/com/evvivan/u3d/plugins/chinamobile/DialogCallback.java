/*
 * Receives a dialog's button outcome together with the payload given when the dialog was built.
 */
package com.evvivan.u3d.plugins.chinamobile;

interface DialogCallback {
	public void onPositive(String param);

	public void onNeutral(String param);

	public void onNegative(String param);
}
