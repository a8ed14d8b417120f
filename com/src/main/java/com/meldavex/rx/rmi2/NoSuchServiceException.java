/*
 * A checked exception, so callers of getRemoteService must handle a missing or mismatched service;
 * the two-argument form keeps the ClassCastException as its cause.
 */
package com.meldavex.rx.rmi2;

/**
 * Indicates that no service of the requested type is bound to the requested id.
 */
public class NoSuchServiceException extends Exception
{
	private static final long serialVersionUID = 1L;


	public NoSuchServiceException(String message) {
		super(message);
	}


	public NoSuchServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
