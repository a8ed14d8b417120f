/*
 * Represents a core UnmapSubwindows request naming one window, tagged with
 * OpCode.UNMAP_SUBWINDOWS. It becomes an UnmapSubwindowsRequest once the Client is known, with
 * equality and hashing over the window id and the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UnmapSubwindowsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUnmapSubwindowsRequest extends RawRequest
{
    @NotNull
    final public RawWINDOW wid;

    public RawUnmapSubwindowsRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid)
    {
        super(clientIndex, sequenceNumber, OpCode.UNMAP_SUBWINDOWS);
        this.wid = wid;
    }

    @NotNull
    @Override
    public UnmapSubwindowsRequest createRealRequest(Client client)
    {
        return new UnmapSubwindowsRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // The explicit "window" label overrides RawWINDOW's default name, so this trace reads the
        // same as the UnmapWindow one.
        wid.debugString(protocolDebugBuilder, "window");
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        // Exact class matching keeps this from ever equalling an UnmapWindow request for the same
        // window, although both hold just one window.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawUnmapSubwindowsRequest that = (RawUnmapSubwindowsRequest)o;
        return wid.equals(that.wid);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        return result;
    }
}
