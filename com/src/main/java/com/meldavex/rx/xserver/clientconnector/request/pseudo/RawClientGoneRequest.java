/*
 * Reports that the client with a given index is gone, as a pseudo request carrying only that
 * index, with sequence number 0. createRealRequest turns it into a ClientGoneRequest for the
 * matching Client, and tracing adds no data.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.ClientGoneRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawClientGoneRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    public static final @NotNull String REQUEST_NAME = "PseudoClientGone";

    public RawClientGoneRequest(int clientIndex)
    {
        // The client index is the only variable value; it identifies which client the request
        // concerns.
        super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOClientGone, 0L);
    }

    @NotNull
    @Override
    public ClientGoneRequest createRealRequest(Client client) {
        // The returned type is narrowed to ClientGoneRequest, so callers get the concrete type
        // without a cast.
        return new ClientGoneRequest(client, this);
    }

    @NotNull
    @Override
    protected String getRequestName() {
        return REQUEST_NAME;
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
