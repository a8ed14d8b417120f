/*
 * Holds one decoded glGetTexGenfv single request: a texture coordinate and a parameter name, plus
 * the client index, sequence number and context tag kept by RawGLXTaggedRequest. createRealRequest
 * pairs it with the client in a GLGetTexGenfvSingleCmd. The trace method writes it for protocol
 * debugging. equals and hashCode give value comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexGenfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetTexGenfv extends RawGLXTaggedRequest
{
    @CARD32 public final int coord;
    @CARD32 public final int pname;

    public RawGLsop_GetTexGenfv(int clientIndex, long sequenceNumber, int tag, int coord, int pname)
    {
        // Binding the opcode here means the constructor cannot produce a request of another GLX
        // operation.
        super(clientIndex, GLXOpCode.X_GLsop_GetTexGenfv, sequenceNumber, tag);
        this.coord = coord;
        this.pname = pname;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        // The command receives this object directly, so it reads the same final fields.
        return new GLGetTexGenfvSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexGenfv");
        protocolDebugBuilder.hexInt("coord",this.coord);
        protocolDebugBuilder.hexInt("pname",this.pname);
    }



    @Override
    public boolean equals(final @Nullable Object o)
    {
        if (this == o) return true;
        // getClass rather than instanceof, so a GetTexGendv or GetTexGeniv with equal tag, coord
        // and pname is never equal to this one.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexGenfv that = (RawGLsop_GetTexGenfv)o;

        if (coord != that.coord) return false;
        if (pname != that.pname) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Same mixing as equals: super hash, then coord, then pname, each step multiplying by 31
        // so the field order affects the result.
        result = 31 * result + coord;
        result = 31 * result + pname;
        return result;
    }
}
