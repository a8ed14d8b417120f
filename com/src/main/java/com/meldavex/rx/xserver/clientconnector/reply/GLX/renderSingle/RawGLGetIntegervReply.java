/*
 * Wraps the reply to the GLX GetIntegerv single request around one RawGLXNewSingleInteger, which
 * carries all of the reply data. Debug output, equality and hashing each delegate to that wrapped
 * value after the base reply's handling. The minor opcode returned by getMinorOpCode matches the
 * one named in the ReplyProtocol annotation.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GLXRenderReq X_GLsop_GetIntegerv
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetIntegerv")
public class RawGLGetIntegervReply extends RawGLXReply
{
    /**
     * Required and final; no other reply fields are declared here, so this value alone defines the
     * payload.
     */
    @NotNull
    public final RawGLXNewSingleInteger single;

    public RawGLGetIntegervReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleInteger single)
    {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetIntegerv;
    }

    /**
     * Passes the builder straight to the wrapped value, which writes its own fields.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        this.single.debugString(t);
    }

    /**
     * Two replies are equal only if they share the exact class, pass the base comparison and hold
     * equal wrapped values.
     */
    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        if (!super.equals(o))
            return false;

        RawGLGetIntegervReply that = (RawGLGetIntegervReply) o;
        return this.single.equals(that.single);
    }

    /**
     * Combines the base hash with the wrapped value's hash using factor 31, in step with equals.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.single.hashCode();
        return result;
    }
}
