/*
 * Represents the SHAPE query-version request, which carries no payload beyond the client id and
 * sequence handed to the base class. It maps to a ShapeQueryVersionRequest for a client and
 * inherits equals and hashCode unchanged.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeQueryVersionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawShapeQueryVersionRequest extends RawExtensionRequest<ShapeOpCode> {
    public RawShapeQueryVersionRequest(int clientId, long sequence) {
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPEQueryVersion, sequence);
    }

    @Override
    @NotNull
    public ShapeQueryVersionRequest createRealRequest(Client client) {
        return new ShapeQueryVersionRequest(client,this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        
    }
}
