/*
 * Carries a client connector index in a pseudo request whose own client index and sequence number
 * are 0. The index is laid out as one byte followed by three pad bytes. It can be traced, compared
 * and hashed, but createRealRequest always throws, so this request is never turned into a real
 * request.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pseudo request carrying a client connector index.
 */
public class RawClientIndexRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /**
     * The message for the exception thrown by createRealRequest.
     */
    protected static final String XSERVER_SHOULD_NOT_RECEIVE_THIS = "An XServer object should not receive this request";

    public final static String REQUEST_NAME = "PseudoClientIndex";

    /**
     * Held in an int but marked as a single unsigned byte, so only values 0–255 fit the wire form.
     * The three pad bytes that follow complete four bytes.
     */
    @BLOCKSIZE(3) @CARD8 public final int clientConnectorIndex;
    @PAD8(3) private static final int pad = 0;

    /**
     * The connector index is stored only in the field; the client index passed to the base class
     * stays 0.
     */
    public RawClientIndexRequest(int clientConnectorId)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOClientIndex, 0L);
        this.clientConnectorIndex = clientConnectorId;
    }

    @Override
    public Request createRealRequest(Client client) {
        // Throws unconditionally, so any code path that tries to build a real request from this
        // one fails with a RuntimeException.
        throw new RuntimeException(XSERVER_SHOULD_NOT_RECEIVE_THIS);
    }

    @Override
    protected String getRequestName() {
        return REQUEST_NAME;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The trace label is clientConnectorId, although the field is named clientConnectorIndex.
        protocolDebugBuilder.decimal("clientConnectorId", clientConnectorIndex);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawClientIndexRequest that = (RawClientIndexRequest) o;

        if (clientConnectorIndex != that.clientConnectorIndex) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the inherited hash with the connector index by the usual factor of 31: a base
        // hash of 7 and index 2 give 7·31+2 = 219.
        result = 31 * result + clientConnectorIndex;
        return result;
    }
}
