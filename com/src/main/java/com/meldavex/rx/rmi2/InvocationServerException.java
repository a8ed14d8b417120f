/*
 * Offers two constructors, one taking a text message and one wrapping a cause; both pass their
 * argument straight to InvocationException.
 */
package com.meldavex.rx.rmi2;

/**
 * Indicates that the serving end point could not carry out an invocation, for example because the service or
 * method was not found there. It is sent back to the invoking end point.
 */
public class InvocationServerException extends InvocationException
{
	private static final long serialVersionUID = 1L;


	public InvocationServerException(String message) {
		super(message);
	}


	public InvocationServerException(Throwable cause) {
		super(cause);
	}
}
