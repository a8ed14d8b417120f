/*
 * Holds the decoded fields of a RandR request that names a window and an output. It tags itself
 * with the RANDR major opcode and the RRSetOutputPrimary minor opcode. createRealRequest, given
 * the sending client, turns it into the server-side RRSetOutputPrimaryRequest. The trace hook
 * writes window and then output. equals and hashCode check the inherited envelope first and then
 * both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRSetOutputPrimaryRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RRSetOutputPrimary request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRRSetOutputPrimaryRequest extends RawExtensionRequest<RandROpCode> {

    @NotNull public final RawWINDOW window;

    @NotNull public final RawOUTPUT output;

    /**
     * The opcodes are fixed here, so a caller supplies only the client index, sequence number and
     * the two decoded values; nothing beyond the annotations guards them against null.
     */
    public RawRRSetOutputPrimaryRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, @NotNull RawOUTPUT output) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRSetOutputPrimary, sequenceNumber);

        this.window = window;
        this.output = output;
    }

    @NotNull
    @Override
    public RRSetOutputPrimaryRequest createRealRequest(Client client) {
        // Hands this object itself, with the client, to the real request, which takes its values
        // from these public fields.
        return new RRSetOutputPrimaryRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        output.debugString(t, "output");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawRRSetOutputPrimaryRequest that = (RawRRSetOutputPrimaryRequest) o;

        return window.equals(that.window)
                && output.equals(that.output);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Fields are folded in the order equals compares them, starting from the envelope's hash;
        // with a super hash of 1 and field hashes 2 and 3 this gives (31*1+2)*31+3 = 1026.
        result = 31 * result + window.hashCode();
        result = 31 * result + output.hashCode();
        return result;
    }
}
