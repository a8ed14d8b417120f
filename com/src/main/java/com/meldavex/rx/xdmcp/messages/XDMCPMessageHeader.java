/*
 * Carries the three fields decoded from the start of an XDMCP message: version, opcode and
 * declared length.
 */
package com.meldavex.rx.xdmcp.messages;

/**
 * Represents the header of an XDMCP message
 *
 */
public class XDMCPMessageHeader {
    public static final int XDMCP_VERSION = 1;

    private final int version;
    private final XDMCPOpCode opcode;
    /**
     * Counts only bytes after the 6-byte header; the reader requires it to equal what remains
     * after those fields.
     */
    private final int length;

    public XDMCPMessageHeader(int version, XDMCPOpCode opcode, int length) {
        this.version = version;
        this.opcode = opcode;
        this.length = length;
    }

    public int getVersion() {
        return version;
    }

    public XDMCPOpCode getOpCode() {
        return opcode;
    }

    public int getLength() {
        return length;
    }
}
