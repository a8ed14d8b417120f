/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.meldavex.rx.nio.buffer;

@SuppressWarnings({"unused","WeakerAccess"})
public class BufferTooLargeException extends RuntimeException
{
	public BufferTooLargeException(final String message) 
	{
		super(message);
	}
}
