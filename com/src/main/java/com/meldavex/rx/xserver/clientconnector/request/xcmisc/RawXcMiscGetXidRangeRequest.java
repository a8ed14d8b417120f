/*
 * Holds one decoded XC-MISC GetXidRange request, which carries no fields beyond the client index
 * and sequence number kept by the superclass. The constructor fixes the XcMiscGetXidRange opcode.
 * createRealRequest wraps this object in the server-side request, and isQuery marks it as a query.
 * Since there is no payload, equality, hashing and tracing reduce to the superclass state or to
 * nothing.
 */
package com.meldavex.rx.xserver.clientconnector.request.xcmisc;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.extensions.xcmisc.request.XcMiscGetXidRangeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXcMiscGetXidRangeRequest extends RawExtensionRequest<XcMiscOpCode>
{
    
    public RawXcMiscGetXidRangeRequest(int clientIndex, long sequenceNumber)
    {
        super(clientIndex, OpCode.XC_MISC, XcMiscOpCode.XcMiscGetXidRange, sequenceNumber);

        // No data
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean equals(@Nullable final Object that)
    {
        // Two instances can differ only in superclass state, such as client index or sequence
        // number.
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            return false;
        } else if (!super.equals(that)) {
            return false;
        }

        // No properties to check
        return true;
    }

    @Override
    public int hashCode()
    {
        // Delegating fully keeps the hash in step with equals, which also checks only the
        // superclass.
        return super.hashCode();
    }

    @NotNull
    @Override
    public XcMiscGetXidRangeRequest createRealRequest(final Client requestingClient)
    {
        return new XcMiscGetXidRangeRequest(requestingClient, this);
    }
    
    @Override
    public boolean isQuery()
    {
        // Reports true for every instance, since the class has no fields that could change it.
        return true;
    }
    
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // No fixed data
    }
    

}
