package com.meldavex.rx.rmi2;

/**
 * Indicates a communications error during invocation. It may have happened due to:
 * <ul>
 * <li>a disconnect: The end point connected is no longer available</li>
 * <li>invalid messages from the end point connected to: An unmarshalled message
 * from the end point connected to could not be parsed for some reason.</li>
 * </ul>
 */
public class InvocationCommunicationsException extends InvocationException
{
	private static final long serialVersionUID = 1L;


	/**
	 * Both constructors only forward to InvocationException. The separate type lets
	 * InvocationCloser tell a disconnect apart from other invocation errors.
	 */
	public InvocationCommunicationsException(String message) {
		super(message);
	}


	public InvocationCommunicationsException(Throwable cause) {
		super(cause);
	}
}
