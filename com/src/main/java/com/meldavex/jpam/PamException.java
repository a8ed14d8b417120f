package com.meldavex.jpam;

/**
 * Exception generated during a call to PAM
 */
public class PamException extends Exception {

	/**
	 * Default constructor
	 */
	public PamException() {
	}

	/**
	 * Class constructor from a message
	 */
	public PamException(final String message) {
		// The message becomes the detail text returned by getMessage.
		super(message);
	}
}
