/*
 * Thrown when a manager answers a Query with Unwilling; the message carries its address and
 * status.
 */
package com.meldavex.rx.xdmcp;

public class XDMCPUnwillingException extends XDMCPException {
	public XDMCPUnwillingException(String message) {
		super(message);
	}
}
