/*
 * Holds one decoded glGetTexGeniv single request: a texture coordinate and a parameter name on top
 * of the client index, sequence number and context tag kept by RawGLXTaggedRequest.
 * createRealRequest hands it with the client to a GLGetTexGenivSingleCmd. The trace method prints
 * it for protocol debugging. equals and hashCode compare instances by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexGenivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetTexGeniv extends RawGLXTaggedRequest
{
    @CARD32 public final int coord;
    @CARD32 public final int pname;

    public RawGLsop_GetTexGeniv(int clientIndex, long sequenceNumber, int tag, int coord, int pname)
    {
        // The opcode is supplied here rather than by the caller.
        super(clientIndex, GLXOpCode.X_GLsop_GetTexGeniv, sequenceNumber, tag);
        this.coord = coord;
        this.pname = pname;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        // No fields are copied; the command gets this request and the client.
        return new GLGetTexGenivSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Calling super first keeps the shared header ahead of the GL label and the hex arguments
        // in the trace.
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexGeniv");
        protocolDebugBuilder.hexInt("coord",this.coord);
        protocolDebugBuilder.hexInt("pname",this.pname);
    }



    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equal base fields are required before the two CARD32 values are even compared.
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexGeniv that = (RawGLsop_GetTexGeniv)o;

        if (coord != that.coord) return false;
        if (pname != that.pname) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + coord;
        result = 31 * result + pname;
        return result;
    }
}
