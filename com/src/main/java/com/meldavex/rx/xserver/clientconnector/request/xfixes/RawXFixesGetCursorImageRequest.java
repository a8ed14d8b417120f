/*
 * Holds a decoded XFixes GetCursorImage request with no fields of its own. The constructor passes
 * the client index, the sequence number, and the XFIXES and GetCursorImage opcodes to the base.
 * createRealRequest wraps it in XFixesGetCursorImageRequest for the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesGetCursorImageRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXFixesGetCursorImageRequest extends RawExtensionRequest<XFixesOpCode> {
    
    public RawXFixesGetCursorImageRequest(final int clientIndex, final long sequenceNumber) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesGetCursorImage, sequenceNumber );
    }

    @NotNull
    @Override
    public XFixesGetCursorImageRequest createRealRequest(final Client client) {
        return new XFixesGetCursorImageRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        // Marked as a query because GetCursorImage is answered with a reply carrying the cursor
        // image.
        return true;
    }

    /**
     * Nothing is written here, since the request carries no fields of its own.
     */
    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
