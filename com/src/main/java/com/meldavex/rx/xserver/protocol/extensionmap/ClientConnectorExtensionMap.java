/*
 * Fills the inherited name map once, in the constructor, from the ExtensionDefinition enum. Each
 * entry uses the definition's opcode ordinal as its major opcode and the definition's own event
 * and error bounds. The translation methods then do no lookup at all.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Extension map pre-populated with every extension definition except the pseudo requests.
 * Opcodes, error codes and event codes are passed through unchanged.
 */
public class ClientConnectorExtensionMap extends BaseExtensionMap {
    public ClientConnectorExtensionMap() {
        // A definition listed here gets no entry, so isExtensionDefined returns false for its
        // name.
        final EnumSet<ExtensionDefinition> excludedExtensions = EnumSet.of(ExtensionDefinition.PseudoRequests);
        for (final ExtensionDefinition extDef : ExtensionDefinition.values()) {
            if (excludedExtensions.contains(extDef)) {
                continue;
            }
            internalSet(extDef.name, extDef.getOpCode().ordinal(), extDef.getFirstEvent(), extDef.getLastEvent(), extDef.getFirstError(), extDef.getLastError());
        }
    }

    public int getProtocolForOpCode(@NotNull OpCode opCode) {
        return opCode.ordinal();
    }

    public int getOpCodeForProtocol(int protocolOpCode) {
        return protocolOpCode;
    }

    public int getErrorCodeForProtocol(int protocolErrorCode) {
        return protocolErrorCode;
    }

    public int getEventCodeForProtocol(int protocolEventCode) {
        return protocolEventCode;
    }

    /**
     * Public, so callers may add or overwrite entries after construction; the name is the map key,
     * so reusing a name replaces its data.
     */
    public void internalSet(String name, int majorOpCode, int firstEvent, int lastEvent, int firstError, int lastError) {
        set(name, new ExtensionData(majorOpCode, firstEvent, lastEvent, firstError, lastError));
    }
}
