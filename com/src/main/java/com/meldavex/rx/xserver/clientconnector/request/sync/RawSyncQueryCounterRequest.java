/*
 * Holds a SYNC QueryCounter request naming one counter as a RawCOUNTER, handed to the superclass
 * with the SYNC opcode and the SyncQueryCounter minor opcode. The request is marked as a query.
 * equals and hashCode combine the superclass's result with the counter, createRealRequest pairs
 * this object with the client in a SyncQueryCounterRequest, and tracing lets the counter describe
 * itself.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncQueryCounterRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncQueryCounterRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawCOUNTER counter;

    public RawSyncQueryCounterRequest(int pluginId, long sequenceNumberHint, @NotNull RawCOUNTER counter) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncQueryCounter, sequenceNumberHint);
        this.counter = counter;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Class and superclass equality are checked first, so the cast below cannot fail and the
        // counter is compared only when everything else matches.
        if (!super.equals(o)) return false;

        RawSyncQueryCounterRequest that = (RawSyncQueryCounterRequest) o;
        return counter.equals(that.counter);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With super hash h and counter hash c the result is 31*h+c, wrapping on int overflow; a
        // null counter would throw here.
        result = 31 * result + counter.hashCode();
        return result;
    }

    @NotNull
    @Override
    public SyncQueryCounterRequest createRealRequest(Client c) {
        return new SyncQueryCounterRequest(c, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // The counter writes its own debug fields into the builder.
        counter.debugString(protocolDebugBuilder);
    }
}
