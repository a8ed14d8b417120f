/*
 * Holds the single counter id of a SYNC extension DestroyCounter request and wraps it with a
 * client in a SyncDestroyCounterRequest through createRealRequest. The debug trace, equals and
 * hashCode all rely on that one field together with the state kept by the base request.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncDestroyCounterRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncDestroyCounterRequest extends RawExtensionRequest<SyncOpCode> {
    @NotNull
    public final RawCOUNTER counter;


    /**
     * Major opcode SYNC and minor opcode SyncDestroyCounter are supplied here, leaving the caller
     * to pass only client index, length and counter id.
     */
    public RawSyncDestroyCounterRequest(int clientIndex, long xrequestLength, @NotNull RawCOUNTER counter) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncDestroyCounter, xrequestLength);
        this.counter = counter;
    }

    @NotNull
    @Override
    public SyncDestroyCounterRequest createRealRequest(Client client) {
        return new SyncDestroyCounterRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        counter.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Delegating to the base class first means two requests with the same counter but
        // different client index or length are not equal.
        if (!super.equals(o)) return false;

        RawSyncDestroyCounterRequest that = (RawSyncDestroyCounterRequest) o;

        return counter.equals(that.counter);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the base hash times 31 plus the counter hash, so equal requests always
        // produce equal hashes.
        int result = super.hashCode();
        result = 31 * result + counter.hashCode();
        return result;
    }
}
