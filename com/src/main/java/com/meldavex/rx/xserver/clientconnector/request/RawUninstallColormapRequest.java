/*
 * Represents a core UninstallColormap request holding a single colormap id, tagged with
 * OpCode.UNINSTALL_COLORMAP. It converts to an UninstallColormapRequest for a Client, with
 * equality, hashing and trace output built on that one field plus the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.UninstallColormapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawUninstallColormapRequest extends RawRequest
{
    @NotNull
    final public RawCOLORMAP colormap;

    public RawUninstallColormapRequest(int clientIndex, long sequenceNumber, @NotNull RawCOLORMAP colormap)
    {
        // The base RawRequest takes the opcode after the sequence number, the reverse of the order
        // the extension request constructor uses.
        super(clientIndex, sequenceNumber, OpCode.UNINSTALL_COLORMAP);
        this.colormap = colormap;
    }

    @NotNull
    @Override
    public UninstallColormapRequest createRealRequest(Client client)
    {
        return new UninstallColormapRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Uses the colormap's default label, unlike the window requests, which pass an explicit
        // one.
        colormap.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final RawUninstallColormapRequest that = (RawUninstallColormapRequest)o;
        return colormap.equals(that.colormap);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + colormap.hashCode();
        return result;
    }
}
