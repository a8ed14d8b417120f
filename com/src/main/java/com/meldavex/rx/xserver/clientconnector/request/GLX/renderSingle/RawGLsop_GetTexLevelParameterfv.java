/*
 * Holds one decoded glGetTexLevelParameterfv single request: a target, a mipmap level and a
 * parameter name, on top of the tagged-request header. Target and pname are held as RawGLConstant
 * objects rather than ints, so tracing, equality and hashing go through their own methods.
 * createRealRequest gives this object and the client to a GLGetTexLevelParameterfvSingleCmd.
 * traceExtensionRequestData prints it for protocol debugging.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTexLevelParameterfvSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLsop_GetTexLevelParameterfv extends RawGLXTaggedRequest
{
    public final @NotNull RawGLConstant target;
    @CARD32 public final int level;
    public final @NotNull RawGLConstant pname;

    /**
     * Callers must pass non-null constants: nothing checks here, and a null would first fail as a
     * NullPointerException when traced, compared or hashed.
     */
    public RawGLsop_GetTexLevelParameterfv(int clientIndex, long sequenceNumber, int tag, @NotNull RawGLConstant target, int level, @NotNull RawGLConstant pname)
    {
        super(clientIndex, GLXOpCode.X_GLsop_GetTexLevelParameterfv, sequenceNumber, tag);
        this.target = target;
        this.level = level;
        this.pname = pname;
    }

    @Override
    public @NotNull
    Request createRealRequest(Client client)
    {
        return new GLGetTexLevelParameterfvSingleCmd(client,this);
    }

    @Override
    public void traceExtensionRequestData(final @NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetTexLevelParameterfv");
        // Each constant writes itself under the given label instead of the builder formatting a
        // bare number.
        this.target.debugString(protocolDebugBuilder,"target");
        protocolDebugBuilder.decimal("level",this.level);
        this.pname.debugString(protocolDebugBuilder,"pname");
    }



    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawGLsop_GetTexLevelParameterfv that = (RawGLsop_GetTexLevelParameterfv)o;

        if (level != that.level) return false;
        // The int level is tested first; the two constants are then compared with their own
        // equals, which must agree with their hashCode for the hash below to stay consistent.
        return pname.equals(that.pname) && target.equals(that.target);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Constant hashes are mixed in the order target, level, pname, each step multiplied by 31.
        result = 31 * result + target.hashCode();
        result = 31 * result + level;
        result = 31 * result + pname.hashCode();
        return result;
    }
}
