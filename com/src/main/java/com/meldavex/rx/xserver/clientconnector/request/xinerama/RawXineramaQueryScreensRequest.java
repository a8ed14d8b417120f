/*
 * Holds one decoded XineramaQueryScreens request, which has no payload of its own. The constructor
 * fixes the XINERAMA major opcode and the XineramaQueryScreens minor opcode in the base class.
 * createRealRequest passes this record to the Client-bound server request, and isQuery reports
 * true for every instance.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinerama;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.extensions.xinerama.request.XineramaQueryScreensRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XineramaQueryScreens request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXineramaQueryScreensRequest extends RawExtensionRequest<XineramaOpCode> {

    public RawXineramaQueryScreensRequest(int clientIndex, long sequenceNumber) {
        super(clientIndex, OpCode.XINERAMA, XineramaOpCode.XineramaQueryScreens, sequenceNumber);
    }

    @NotNull
    @Override
    public XineramaQueryScreensRequest createRealRequest(Client client) {
        return new XineramaQueryScreensRequest(client, this);
    }

    /**
     * Left empty because there is no request-specific data to trace.
     */
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check keeps this request from equalling a RawXineramaIsActiveRequest
        // with the same base-class values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashing uses only the base class, so an IsActive request with the same base-class state
        // may hash alike while still comparing unequal.
        int result = super.hashCode();
        return result;
    }
}
