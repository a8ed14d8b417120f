/*
 * Holds one decoded glGetTexGendv single request: a texture coordinate and a parameter name, plus
 * the client index, sequence number and context tag kept by RawGLXTaggedRequest. createRealRequest
 * wraps it with the client in a GLGetTexGendvSingleCmd. traceExtensionRequestData prints it for
 * protocol debugging. equals and hashCode compare two decodings by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexGendvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetTexGendv extends RawGLXTaggedRequest
{
    @CARD32 public final int coord;
    @CARD32 public final int pname;

    public RawGLsop_GetTexGendv(int clientIndex, long sequenceNumber, int tag, int coord, int pname)
    {
        // The opcode is fixed here, so callers supply only the per-request values.
        super(clientIndex, GLXOpCode.X_GLsop_GetTexGendv, sequenceNumber, tag);
        this.coord = coord;
        this.pname = pname;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        // Passes this immutable object itself, not a copy of its fields, so the command reads the
        // same coord and pname.
        return new GLGetTexGendvSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Base fields are traced first; both GL values are then printed in hex.
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexGendv");
        protocolDebugBuilder.hexInt("coord",this.coord);
        protocolDebugBuilder.hexInt("pname",this.pname);
    }



    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexGendv that = (RawGLsop_GetTexGendv)o;

        if (coord != that.coord) return false;
        if (pname != that.pname) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Example: super hash 1, coord 2, pname 3 gives 31*1+2 = 33, then 31*33+3 = 1026; int
        // overflow wraps and only changes the hash.
        result = 31 * result + coord;
        result = 31 * result + pname;
        return result;
    }
}
