/*
 * The only constructor wraps a cause, so a timeout is always reported together with the exception
 * behind it.
 */
package com.meldavex.rx.rmi2;

/**
 * Indicates that no response arrived within the RMI response timeout.
 */
public class InvocationTimeoutException extends InvocationException
{
	private static final long serialVersionUID = 1L;


	public InvocationTimeoutException(Throwable cause) {
		super(cause);
	}
}
