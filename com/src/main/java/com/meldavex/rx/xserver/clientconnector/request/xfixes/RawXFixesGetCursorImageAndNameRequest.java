/*
 * Holds a decoded XFixes GetCursorImageAndName request. It carries no data beyond the client index
 * and sequence number, which go to the base together with the XFIXES and GetCursorImageAndName
 * opcodes. createRealRequest wraps it in XFixesGetCursorImageAndNameRequest for the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesGetCursorImageAndNameRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXFixesGetCursorImageAndNameRequest extends RawExtensionRequest<XFixesOpCode> {

    public RawXFixesGetCursorImageAndNameRequest(final int clientIndex, final long sequenceNumber) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesGetCursorImageAndName, sequenceNumber);
    }

    @NotNull
    @Override
    public XFixesGetCursorImageAndNameRequest createRealRequest(final Client client) {
        return new XFixesGetCursorImageAndNameRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        // Marked as a query because the request is answered with a reply holding the current
        // cursor's image and name.
        return true;
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
