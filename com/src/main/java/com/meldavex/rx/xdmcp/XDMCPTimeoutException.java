/*
 * Thrown by XDMCPSession.send when no complete response arrives within the retransmission schedule
 * or overall timeout.
 */
package com.meldavex.rx.xdmcp;

public class XDMCPTimeoutException extends XDMCPException {
	public XDMCPTimeoutException(String message) {
		super(message);
	}
}
