/*
 * Packs an opcode byte, a detail byte and a 32-bit length into a pseudo request for a given client
 * index and sequence number, under the fixed PSEUDO_REQUEST major opcode and the PSEUDOBadOpcode
 * minor opcode. Equality and hashing combine the inherited state with these three values.
 * createRealRequest hands the object to a BadOpcodeRequest for the given Client. Tracing prints
 * the sequence number, then the opcode as an OpCode name, then the detail and the length.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.BadOpcodeRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawBadOpcodeRequest extends RawExtensionRequest<PseudoRequestsOpCode> {

    /**
     * The annotations give the wire sizes: one byte each for badOpcode and badDetail, two pad
     * bytes, then four bytes for badLength.
     */
    @CARD8 public final int badOpcode;
    @CARD8 public final int badDetail;

    /**
     * A static constant that exists only to carry the padding annotation, so it plays no part in
     * equals or hashCode.
     */
    @PAD8(2)
    private static final int pad = 0;

    @CARD32 public final int badLength;

    public RawBadOpcodeRequest(int clientIndex, long sequenceNumber, int badOpcode, int badDetail, int badLength)
    {
        // Only the client index and the sequence number come from the caller; both opcodes are
        // fixed for this class.
        super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOBadOpcode, sequenceNumber);
        this.badOpcode = badOpcode;
        this.badDetail = badDetail;
        this.badLength = badLength;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Inherited state is compared first, so equal bad values alone do not make two requests
        // equal.
        if (!super.equals(obj)) return false;

        RawBadOpcodeRequest that = (RawBadOpcodeRequest) obj;

        if (badDetail != that.badDetail) return false;
        if (badLength != that.badLength) return false;
        if (badOpcode != that.badOpcode) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in with the usual factor of 31: with a base hash of 0 and values 1, 2
        // and 3, the result is ((0·31+1)·31+2)·31+3 = 1026.
        int result = super.hashCode();
        result = 31 * result + badOpcode;
        result = 31 * result + badDetail;
        result = 31 * result + badLength;
        return result;

    }

    @NotNull
    @Override
    public BadOpcodeRequest createRealRequest(Client client) {
        // The real request receives this raw object together with the client it belongs to.
        return new BadOpcodeRequest(client, this);
    }

    @Override
    protected String getRequestName() {
        return "BadOpcode";
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("sequence number", sequenceNumber);
        // The opcode is printed through the OpCode enumeration instead of as a bare number.
        protocolDebugBuilder.enumeration("bad opcode", badOpcode, OpCode.class);
        protocolDebugBuilder.decimal("bad detail", badDetail);
        protocolDebugBuilder.decimal("bad length", badLength);
    }
}
