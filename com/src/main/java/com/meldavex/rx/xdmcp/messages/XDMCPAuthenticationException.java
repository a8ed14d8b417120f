package com.meldavex.rx.xdmcp.messages;

/**
 * Invalid message exception signalling an authentication problem.
 * 
 */
public class XDMCPAuthenticationException extends XDMCPInvalidMessageException {

    /**
     * A subclass of the invalid-message exception, so handlers catching that also catch
     * authentication failures.
     */
    public XDMCPAuthenticationException(String message) {
        super(message);
    }
}
