package com.meldavex.rx.xdmcp;

/**
 * Thrown if there is an error opening or manipulating the datagram channel.
 */
public class XDMCPChannelException extends XDMCPException {

	/**
	 * Constructor.
	 *
	 * @param cause
	 * 		The root cause.
	 */
	public XDMCPChannelException(Throwable cause) {
		// Exception(Throwable) takes its message from cause.toString(), or null when the cause is
		// null.
		super(cause);
	}

}
