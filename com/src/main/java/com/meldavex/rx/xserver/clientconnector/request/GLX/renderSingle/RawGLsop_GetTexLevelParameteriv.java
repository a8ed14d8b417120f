/*
 * Holds one decoded glGetTexLevelParameteriv single request: a target, a mipmap level and a
 * parameter name, on top of the tagged-request header. Target and pname are RawGLConstant objects,
 * so printing, comparing and hashing defer to that type. createRealRequest pairs this object with
 * the client in a GLGetTexLevelParameterivSingleCmd. equals and hashCode give value comparison
 * over all three plus the base fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexLevelParameterivSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLsop_GetTexLevelParameteriv extends RawGLXTaggedRequest
{
    public final @NotNull RawGLConstant target;
    @CARD32 public final int level;
    public final @NotNull RawGLConstant pname;

    public RawGLsop_GetTexLevelParameteriv(int clientIndex, long sequenceNumber, int tag, @NotNull RawGLConstant target, int level, @NotNull RawGLConstant pname)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetTexLevelParameteriv, sequenceNumber, tag);
        this.target = target;
        this.level = level;
        this.pname = pname;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        // The command is built from this object itself, so it sees the same constant instances.
        return new GLGetTexLevelParameterivSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexLevelParameteriv");
        this.target.debugString(protocolDebugBuilder,"target");
        // level is printed in decimal; the constants choose their own representation via
        // debugString.
        protocolDebugBuilder.decimal("level",this.level);
        this.pname.debugString(protocolDebugBuilder,"pname");
    }



    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexLevelParameteriv that = (RawGLsop_GetTexLevelParameteriv)o;

        if (level != that.level) return false;
        // Returns false as soon as the cheap int comparison differs, before any constant equals is
        // called.
        return pname.equals(that.pname) && target.equals(that.target);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + target.hashCode();
        result = 31 * result + level;
        result = 31 * result + pname.hashCode();
        return result;
    }
}
