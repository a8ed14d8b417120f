package com.meldavex.rx.xdmcp;

/**
 * Thrown when a request for manage is declined.
 */
public class XDMCPDeclinedException extends XDMCPException {

	/**
	 * Constructor.
	 *
	 * @param e
	 * 		The error message.
	 */
	public XDMCPDeclinedException(String e) {
		// The given text becomes the exception message unchanged.
		super(e);
	}
}
