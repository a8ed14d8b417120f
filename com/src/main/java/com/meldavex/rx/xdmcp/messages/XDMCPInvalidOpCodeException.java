package com.meldavex.rx.xdmcp.messages;

/**
 * This class represents an invalid XDMCP OpCode.
 *
 */
public class XDMCPInvalidOpCodeException extends XDMCPInvalidMessageException {
    /**
     * Thrown by XDMCPOpCode.fromInt when a header carries an unmapped number.
     */
    public XDMCPInvalidOpCodeException(String message) {
        super(message);
    }

}
