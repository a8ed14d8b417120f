/*
 * Holds one decoded XFixes ChangeCursor request naming a source and a destination cursor. The
 * superclass also holds the client index and sequence number. The constructor fixes the
 * XFixesChangeCursor opcode. createRealRequest builds the server-side request from this object,
 * and traceExtensionRequestData prints both cursors under their own labels. Equality needs both
 * cursors to match, and the hash mixes them in a fixed order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesChangeCursorRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesChangeCursorRequest extends RawExtensionRequest<XFixesOpCode>
{
    @NotNull
    public final RawCURSOR source;

    @NotNull
    public final RawCURSOR destination;


    /**
     * Both cursors are required as non-null, which equals and hashCode rely on when they call
     * methods on them.
     */
    public RawXFixesChangeCursorRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR source, @NotNull RawCURSOR destination)
    {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesChangeCursor, sequenceNumber);

        this.source = source;
        this.destination = destination;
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

        final RawXFixesChangeCursorRequest thatRequest = (RawXFixesChangeCursorRequest) that;
        // The check is symmetric in effect: both cursors must match pairwise, so swapped source
        // and destination do not compare equal unless they are the same cursor.
        return destination.equals(thatRequest.destination) && source.equals(thatRequest.source);
    }

    @Override
    public int hashCode()
    {
        // Order matters: with superclass hash h, source hash s and destination hash d the result
        // is 961*h+31*s+d, so swapping s and d changes it whenever s and d differ.
        int result = super.hashCode();
        result = 31 * result + source.hashCode();
        result = 31 * result + destination.hashCode();
        return result;
    }
    
    @NotNull
    @Override
    public XFixesChangeCursorRequest createRealRequest(Client requestingClient)
    {
        return new XFixesChangeCursorRequest(requestingClient, this);
    }
    
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Passing explicit labels keeps the two cursors apart in the debug output, since both have
        // the same type.
        source.debugString(protocolDebugBuilder,"source");
        destination.debugString(protocolDebugBuilder,"destination");
    }
}
