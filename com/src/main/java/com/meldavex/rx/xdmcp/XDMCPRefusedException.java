package com.meldavex.rx.xdmcp;

/**
 * Thrown when a request for manage is refused.
 */
public class XDMCPRefusedException extends XDMCPException {

	/**
	 * Constructor.
	 *
	 * @param reason
	 * 		The reason for the refuse.
	 */
	public XDMCPRefusedException(String reason) {
		// The refusal reason becomes the exception message unchanged.
		super(reason);
	}
}
