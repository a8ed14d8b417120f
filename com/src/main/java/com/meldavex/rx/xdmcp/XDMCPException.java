package com.meldavex.rx.xdmcp;

/**
 * Base class for all XDMCP exceptions.
 */
public class XDMCPException extends Exception {

	/**
	 * Constructor.
	 *
	 * @param message
	 * 		The error message.
	 */
	public XDMCPException(String message) {
		// The text is used as the message, with no cause attached.
		super(message);
	}

	/**
	 * Constructor.
	 *
	 * @param cause
	 * 		The root cause.
	 */
	public XDMCPException(Throwable cause) {
		// The message comes from cause.toString(), or is null for a null cause.
		super(cause);
	}
}
