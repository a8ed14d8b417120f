package com.meldavex.rx.xdmcp.messages;

import com.meldavex.rx.xdmcp.XDMCPException;

/**
 * This exception represents a problem with an XDMCP message
 * and forms the basis of the class of exceptions dealing
 * with XDMCP message parsing.
 */
public class XDMCPInvalidMessageException extends XDMCPException {

    public XDMCPInvalidMessageException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure, such as a buffer underflow while parsing a body.
     */
    public XDMCPInvalidMessageException(Throwable cause) {
        super(cause);
    }
}
