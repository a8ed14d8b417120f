/*
 * Carries a RandR GetOutputInfo request from the connection layer to the server-side
 * RRGetOutputInfoRequest: the output to describe and the configuration timestamp the client
 * supplied. The superclass is given the RANDR major opcode and the RRGetOutputInfo minor opcode.
 * Equality, hashing and debug tracing all add both fields on top of what the superclass covers.
 */
package com.meldavex.rx.xserver.clientconnector.request.randr;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.randr.request.RRGetOutputInfoRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRRGetOutputInfoRequest extends RawExtensionRequest<RandROpCode> {

    @NotNull
    public final RawOUTPUT output;
    /**
     * The client's configuration timestamp is only stored and passed along here; nothing in this
     * class compares it with any server state.
     */
    @NotNull
    public final RawTIMESTAMP configTimestamp;

    public RawRRGetOutputInfoRequest(final int clientIndex, final long sequenceNumber, @NotNull final RawOUTPUT output, @NotNull final RawTIMESTAMP configTimestamp) {
        super(clientIndex, OpCode.RANDR, RandROpCode.RRGetOutputInfo, sequenceNumber);
        this.output = output;
        this.configTimestamp = configTimestamp;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRRGetOutputInfoRequest that = (RawRRGetOutputInfoRequest) o;

        // Two requests are equal only if the superclass state matches and both the timestamp and
        // the output match; the order of the two checks does not change the result.
        return this.configTimestamp.equals(that.configTimestamp) && this.output.equals(that.output);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.output.hashCode();
        // Folds the fields in with the usual multiplier 31, output first. Swapping the order
        // changes the hash values but keeps them consistent with equals.
        result = 31 * result + this.configTimestamp.hashCode();
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        this.output.debugString(protocolDebugBuilder);
        this.configTimestamp.debugString(protocolDebugBuilder);
    }

    @Override
    @Nullable
    public Request createRealRequest(final Client requestingClient) {
        return new RRGetOutputInfoRequest(requestingClient, this);
    }
}
