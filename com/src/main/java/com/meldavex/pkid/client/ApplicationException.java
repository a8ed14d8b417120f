/*
 * Pairs a failure message, and optionally its cause, with an int code that is fixed at
 * construction and read back through getCode.
 */
package com.meldavex.pkid.client;

/**
 * A failure of a PKI client command. The code is one of the PkiClient result codes and becomes the
 * command's exit code.
 */
public class ApplicationException extends Exception {

	private final int code;

	public ApplicationException(final String message, final int code) {
		super(message);
		this.code = code;
	}

	/**
	 * Keeps the underlying exception as the cause for stack traces.
	 */
	public ApplicationException(final String message, final int code, final Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
