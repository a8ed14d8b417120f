/*
 * Contract shared by the extension maps: iteration yields extension names, name lookups return
 * data or null, and four methods translate protocol opcode, error and event numbers.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public interface IExtensionMap extends Iterable<String>, Serializable {
    boolean isExtensionDefined(String name);

    @Nullable
    ExtensionData getData(String name);

    int getProtocolForOpCode(OpCode opCode);

    int getOpCodeForProtocol(int protocolOpCode);

    int getErrorCodeForProtocol(int protocolErrorCode);

    int getEventCodeForProtocol(int protocolEventCode);
}
