/*
 * Holds a decoded XFixes DestroyPointerBarrier request until the server turns it into an
 * executable request. The only data it carries is the barrier it names. The constructor fixes the
 * major opcode to XFIXES and the minor opcode to DestroyPointerBarrier, so callers supply only the
 * client index, sequence number and barrier. createRealRequest hands this object to
 * XFixesDestroyPointerBarrierRequest. The barrier also feeds equality, hashing and the protocol
 * trace.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesDestroyPointerBarrierRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesDestroyPointerBarrierRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawBARRIER barrier;

    public RawXFixesDestroyPointerBarrierRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawBARRIER barrier) {

        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesDestroyPointerBarrier, sequenceNumber);

        this.barrier = barrier;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The base-class comparison runs first, and the barrier decides the result only when that
        // comparison passes.
        if (!super.equals(obj)) return false;

        final RawXFixesDestroyPointerBarrierRequest that = (RawXFixesDestroyPointerBarrierRequest)obj;

        return barrier.equals(that.barrier);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // This uses the same 31-multiplier mix as the base. A base hash of 2 and a barrier hash of
        // 5 give 2 * 31 + 5 = 67.
        result = 31 * result + barrier.hashCode();
        return result;
    }

    @NotNull
    @Override
    public XFixesDestroyPointerBarrierRequest createRealRequest(final Client client) {
        return new XFixesDestroyPointerBarrierRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        barrier.debugString(protocolDebugBuilder);
    }
}
