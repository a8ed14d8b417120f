/*
 * Represents an X GetKeyboardControl request with no fields of its own beyond RawRequest's.
 * createRealRequest wraps this object in a dix GetKeyboardControlRequest for the client,
 * traceRequestData writes nothing, and isQuery always reports the request as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetKeyboardControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGetKeyboardControlRequest extends RawRequest {

    public RawGetKeyboardControlRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, sequenceNumber, OpCode.GET_KEYBOARD_CONTROL);
    }

    @Override
    @NotNull
    public GetKeyboardControlRequest createRealRequest(Client client) {
        return new GetKeyboardControlRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
