/*
 * Holds the decoded fields of a SYNC extension CreateCounter request, a counter id and a 64-bit
 * initial value, and turns them into a SyncCreateCounterRequest for a client via
 * createRealRequest. Tracing, equals and hashCode all use the same two fields on top of the base
 * request.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncCreateCounterRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncCreateCounterRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawCOUNTER counter;

    @NotNull
    public final RawINT64 initialValue;

    /**
     * The major opcode is fixed to SYNC and the minor to SyncCreateCounter here, so a decoder only
     * supplies the client index, length and payload fields.
     */
    public RawSyncCreateCounterRequest(int clientIndex, long xrequestLength, @NotNull RawCOUNTER counter, @NotNull RawINT64 initialValue) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncCreateCounter, xrequestLength);
        this.counter = counter;
        this.initialValue = initialValue;
    }

    @NotNull
    @Override
    public SyncCreateCounterRequest createRealRequest(Client client) {
        return new SyncCreateCounterRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        counter.debugString(protocolDebugBuilder);
        // The counter traces itself, but the value is given the label "initial-value" so it reads
        // distinctly in the debug output.
        initialValue.debugString(protocolDebugBuilder, "initial-value");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSyncCreateCounterRequest that = (RawSyncCreateCounterRequest) o;

        if (!counter.equals(that.counter)) return false;
        return initialValue.equals(that.initialValue);
    }

    /**
     * Starts from the base hash and folds in counter then initialValue with the 31 multiplier; any
     * field added to equals must be added here too to keep equal requests hashing alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + counter.hashCode();
        result = 31 * result + initialValue.hashCode();
        return result;
    }
}
