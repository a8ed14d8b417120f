/*
 * Represents an X GetScreenSaver request with no fields of its own beyond RawRequest's.
 * createRealRequest wraps this object in a dix GetScreenSaverRequest for the client,
 * traceRequestData adds nothing to the debug output, and isQuery always returns true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetScreenSaverRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGetScreenSaverRequest extends RawRequest {

    public RawGetScreenSaverRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GET_SCREEN_SAVER);
    }

    @Override
    @NotNull
    public GetScreenSaverRequest createRealRequest(Client client) {
        return new GetScreenSaverRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
