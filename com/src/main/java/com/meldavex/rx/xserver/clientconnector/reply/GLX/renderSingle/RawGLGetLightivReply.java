/*
 * Carries the reply to the GLX GetLightiv single request inside one RawGLXNewSingleInteger. Every
 * operation past the base reply, such as debug printing, equality and hashing, is forwarded to
 * that integer holder. The minor opcode in the ReplyProtocol annotation is the one getMinorOpCode
 * returns, and the two must stay the same.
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
 * GLXRenderReq X_GLsop_GetLightiv
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetLightiv")
public class RawGLGetLightivReply extends RawGLXReply
{
    /**
     * Final and non-null; it is the whole reply body.
     */
    @NotNull
    public final RawGLXNewSingleInteger single;

    public RawGLGetLightivReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleInteger single)
    {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetLightiv;
    }

    /**
     * The integer holder writes its own fields to the builder.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        this.single.debugString(t);
    }

    /**
     * Exact class, base reply fields and the wrapped holder are checked in that order; any
     * mismatch returns false.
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

        RawGLGetLightivReply that = (RawGLGetLightivReply) o;
        return this.single.equals(that.single);
    }

    /**
     * Base hash times 31 plus the holder's hash, so equal replies get equal hashes.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.single.hashCode();
        return result;
    }
}
