package com.meldavex.rx.xserver.dix.client;

/**
 * The enum identifying the save set operation mode.
 *
 */
public enum SaveSetMode {

	/** Insert the provided window into the save-set. */
	INSERT,
	/** Delete the provided window from the save-set, if any. */
	DELETE
}
