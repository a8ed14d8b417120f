package com.meldavex.security;

/**
 * Exception type thrown when unexpected, unchecked exceptions are thrown.
 */
public class UnexpectedSecurityException extends RuntimeException {
	/**
	 * Construct with null message and cause.
	 */
	public UnexpectedSecurityException() {
		// Extends RuntimeException, so it can be thrown without a throws clause. A cause, when
		// given, is kept and returned by getCause.
		super();
	}

	/**
	 * Construct with the specified message and null cause.
	 */
	public UnexpectedSecurityException(final String message) {
		super(message);
	}

	/**
	 * Construct with null message and the specified cause.
	 */
	public UnexpectedSecurityException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Construct with the specified message and cause.
	 */
	public UnexpectedSecurityException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
