package com.meldavex.pkid.client;

/**
 * A simple wrapper to indicate a problem with command line arguments.
 *
 */
public class InvalidArgumentsException extends Exception {

	/**
	 * Constructor passing through a message.
	 * @param message
	 */
	public InvalidArgumentsException(final String message) {
		// The message is used as the detail text when the error is reported.
		super(message);
	}

}
