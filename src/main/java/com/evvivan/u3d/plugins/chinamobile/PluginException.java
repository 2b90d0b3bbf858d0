/*
 * A checked exception for plugin errors, built with or without a message.
 */
package com.evvivan.u3d.plugins.chinamobile;

class PluginException extends Exception {
	public PluginException() {
	}
	
	public PluginException(String message) {
		super(message);
	}
	
	private static final long serialVersionUID = 1L;
}
