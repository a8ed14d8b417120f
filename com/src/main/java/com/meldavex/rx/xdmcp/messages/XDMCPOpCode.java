package com.meldavex.rx.xdmcp.messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum which represents an XDMCP op code
 */
public enum XDMCPOpCode {

    /**
     * These numbers are the wire values; they must stay unique, since a duplicate would overwrite
     * an earlier entry in the lookup map.
     */
    BROADCAST_QUERY(1, "BroadcastQuery"),
    QUERY(2, "Query"),
    INDIRECT_QUERY(3, "IndirectQuery"),
    FORWARD_QUERY(4, "ForwardQuery"),
    WILLING(5, "Willing"),
    UNWILLING(6, "Unwilling"),
    REQUEST(7, "Request"),
    ACCEPT(8, "Accept"),
    DECLINE(9, "Decline"),
    MANAGE(10, "Manage"),
    REFUSE(11, "Refuse"),
    FAILED(12, "Failed"),
    KEEP_ALIVE(13, "KeepAlive"),
    ALIVE(14, "Alive");

    private final int value;

    private final String description;

    XDMCPOpCode(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * Retrieve the integer value corresponding to this enum value
     * @return integer corresponding to this enum value
     */
    public int toInt() {
        return value;
    }

    @Override
    public String toString() {
        // Returns the message name, which also appears in error text such as "Unrecognized opcode
        // KeepAlive".
        return description;
    }

    /**
     * Retrieve the enum corresponding to the supplied integer value
     * @param value integer corresponding to the enum
     * @return the enum
     * @throws XDMCPInvalidOpCodeException if the integer does not specify a valid enum value
     */
    public static XDMCPOpCode fromInt(int value) throws XDMCPInvalidOpCodeException {
        // Values outside 1 to 14, including 0, find no entry and throw.
        XDMCPOpCode opcode = intToOpcodeMap.get(value);
        if (opcode == null) {
            throw new XDMCPInvalidOpCodeException("Invalid opcode: " + value);
        }
        return opcode;
    }

    // Map for converting from integer to equivalent enum value
    private static final Map<Integer, XDMCPOpCode> intToOpcodeMap;

    // Initializes the map
    static {
        // Enum static fields are set after all constants exist, so values() is complete here.
        intToOpcodeMap = new HashMap<Integer, XDMCPOpCode>();
        for(XDMCPOpCode opcode : values()) {
            intToOpcodeMap.put(opcode.toInt(), opcode);
        }
    }


}
