/*
 * Represents a core UnmapWindow request for one window, tagged with OpCode.UNMAP_WINDOW. It
 * converts to an UnmapWindowRequest for a Client and supplies trace output, equality and hashing
 * over the window id.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UnmapWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUnmapWindowRequest extends RawRequest
{
    @NotNull
    final public RawWINDOW wid;

    public RawUnmapWindowRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid)
    {
        super(clientIndex, sequenceNumber, OpCode.UNMAP_WINDOW);
        this.wid = wid;
    }

    @NotNull
    @Override
    public UnmapWindowRequest createRealRequest(Client client)
    {
        return new UnmapWindowRequest(client, this);
    }

    /**
     * Declared public, while the sibling UnmapSubwindows request keeps this method protected; both
     * print the window under the label "window".
     */
    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        wid.debugString(protocolDebugBuilder, "window");
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawUnmapWindowRequest that = (RawUnmapWindowRequest)o;
        return wid.equals(that.wid);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Uses the same 31-based fold as the other requests: the superclass hash times 31 plus the
        // window's hash, wrapping on int overflow.
        result = 31 * result + wid.hashCode();
        return result;
    }
}
