/*
 * Translates opcodes, error codes and event codes from a client's extension numbering to internal
 * values, with subclasses supplying the three maps. Values in the core ranges pass through
 * untouched. Anything else must be in the matching map, and a missing entry throws instead of
 * returning a value.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ClientExtensionMapUtil implements Serializable {
    @NotNull
    public final static String EXTENSION_NOT_ENABLED = "The requested extension is not enabled: ";

    protected abstract Map<OpCode, Integer> getOpCodeMap();

    protected abstract Map<Integer, Integer> getErrorCodeMap();

    protected abstract Map<Integer, Integer> getEventCodeMap();

    /**
     * Core opcodes use their ordinal; an extension opcode absent from the map was never added for
     * this client, so an IllegalStateException names it.
     */
    public int getProtocolForOpCode(@NotNull OpCode opCode) {
        final int result;
        if (opCode.isCoreOpCode()) {
            result = opCode.ordinal();
        } else {
            final Integer value = getOpCodeMap().get(opCode);
            if (value == null) {
                throw new IllegalStateException(EXTENSION_NOT_ENABLED + opCode.getDisplayName());
            }
            result = value;
        }
        return result;
    }

    public int getOpCodeForProtocol(int protocolOpCode) {
        if (OpCode.isCoreOpCode(protocolOpCode)) {
            return protocolOpCode;
        } else {
            // Linear scan over the values; if two opcodes share a number, whichever the HashMap
            // iteration meets first wins, and that order is unspecified.
            for (final Map.Entry<OpCode, Integer> entry : getOpCodeMap().entrySet()) {
                if (entry.getValue() == protocolOpCode) {
                    return entry.getKey().ordinal();
                }
            }
            throw new UnparseableRequestException();
        }
    }

    public int getErrorCodeForProtocol(int protocolErrorCode) {
        final int result;
        // The bound is inclusive: RESERVED127's own ordinal is still returned unchanged, and only
        // higher values go to the map.
        if (protocolErrorCode <= ErrorCode.RESERVED127.ordinal()) {
            // No need to check the map for core error codes
            result = protocolErrorCode;
        } else {
            final Integer value = getErrorCodeMap().get(protocolErrorCode);
            if (value == null) {
                throw new IllegalStateException("This extension error code is not defined: " + protocolErrorCode);
            }
            result = value;
        }
        return result;
    }

    public int getEventCodeForProtocol(int protocolEventCode) {
        final int result;
        // Event codes 0 to 63 are returned as is; 64 is the first value looked up, and the map
        // yields the server's code for it.
        if (protocolEventCode < 64) {
            // No need to check the map for core event codes
            result = protocolEventCode;
        } else {
            final Integer value = getEventCodeMap().get(protocolEventCode);
            if (value == null) {
                throw new IllegalStateException("This extension event code is not defined: " + protocolEventCode);
            }
            result = value;
        }
        return result;
    }

}
