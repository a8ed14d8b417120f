/*
 * Represents a ListExtensions request, which carries nothing past the header. The constructor only
 * fixes the opcode, createRealRequest hands this object and a Client to ListExtensionsRequest, and
 * isQuery reports true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ListExtensionsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawListExtensionsRequest extends RawRequest {
    public RawListExtensionsRequest(final int clientId, final long seqNum) {
        super(clientId, seqNum, OpCode.LIST_EXTENSIONS);
    }

    @Override
    @NotNull
    public ListExtensionsRequest createRealRequest(final Client client) {
        return new ListExtensionsRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    /**
     * Left empty because there are no request fields to add to the trace.
     */
    @Override
    public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        
    }
}
