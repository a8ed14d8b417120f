/*
 * Holds a SYNC SetCounter request: a target counter as a RawCOUNTER and a 64-bit value as a
 * RawINT64, both passed in with the SYNC opcode and the SyncSetCounter minor opcode. equals
 * requires both fields to match after the superclass does, and hashCode folds them in the same
 * order. createRealRequest pairs this object with the client in a SyncSetCounterRequest, and
 * tracing lets the counter and then the value write themselves.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncSetCounterRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncSetCounterRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawCOUNTER counter;

    @NotNull
    public final RawINT64 value;

    /**
     * Neither argument is checked; NotNull is only an annotation.
     */
    public RawSyncSetCounterRequest(int pluginId, long sequenceNumberHint, @NotNull RawCOUNTER counter, @NotNull RawINT64 value) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncSetCounter, sequenceNumberHint);
        this.counter = counter;
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass must agree before either field is compared, and a counter mismatch skips
        // the value comparison.
        if (!super.equals(o)) return false;

        RawSyncSetCounterRequest that = (RawSyncSetCounterRequest) o;
        return counter.equals(that.counter) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + counter.hashCode();
        // With super hash h, counter hash c and value hash v this is 31*(31*h+c)+v = 961*h+31*c+v,
        // wrapping on overflow, so swapping counter and value hashes changes the result.
        result = 31 * result + value.hashCode();
        return result;
    }

    @NotNull
    @Override
    public SyncSetCounterRequest createRealRequest(Client c) {
        return new SyncSetCounterRequest(c, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // The counter is traced first, then the value, each through its own debugString.
        counter.debugString(protocolDebugBuilder);
        value.debugString(protocolDebugBuilder);
    }
}
