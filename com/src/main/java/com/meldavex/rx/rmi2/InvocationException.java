/*
 * Checked exception for a remote call that could not be carried out, built from a message or
 * wrapping the failure behind it.
 */
package com.meldavex.rx.rmi2;

/**
 * A failure of a remote invocation itself, as opposed to an exception thrown by the invoked method.
 */
public class InvocationException extends Exception
{
	private static final long serialVersionUID = 1L;


	public InvocationException(String message) {
		super(message);
	}


	public InvocationException(Throwable cause) {
		super(cause);
	}
}
