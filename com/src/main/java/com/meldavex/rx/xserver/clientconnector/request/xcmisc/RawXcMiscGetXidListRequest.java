/*
 * Holds one decoded XC-MISC request for a list of XIDs, carrying the count the client asked for.
 * The superclass also holds the client index and sequence number. The constructor fixes the
 * XcMiscGetXidList opcode. createRealRequest passes this object to the server-side request, and
 * isQuery marks the request as a query. Equality and hashing are decided by the exact class and
 * the superclass alone.
 */
package com.meldavex.rx.xserver.clientconnector.request.xcmisc;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.extensions.xcmisc.request.XcMiscGetXidListRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXcMiscGetXidListRequest extends RawExtensionRequest<XcMiscOpCode>
{
    // number of XIDs to return
    @CARD32
    public final int count;

    public RawXcMiscGetXidListRequest(int clientIndex, long sequenceNumber, int count)
    {
        // The request kind is fixed here, so callers supply only the client index, sequence number
        // and count.
        super(clientIndex, OpCode.XC_MISC, XcMiscOpCode.XcMiscGetXidList, sequenceNumber);

        this.count = count;
    }

    @SuppressWarnings("ObjectEquality")
    @Override
    public boolean equals(@Nullable final Object that)
    {
        if (this == that) {
            return true;
        } else if (that == null || getClass() != that.getClass()) {
            return false;
        } else if (!super.equals(that)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Returns the superclass hash unchanged, as equals also adds no fields of its own.
        return super.hashCode();
    }

    @NotNull
    @Override
    public XcMiscGetXidListRequest createRealRequest(final Client requestingClient)
    {
        return new XcMiscGetXidListRequest(requestingClient, this);
    }
    
    @Override
    public boolean isQuery()
    {
        // Always true for this class, whatever count it holds.
        return true;
    }
    
    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Prints count in decimal, so a wrapped-negative CARD32 shows as a negative number.
        protocolDebugBuilder.decimal("count", count);
    }

}
