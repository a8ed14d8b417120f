/*
 * Wraps the reply to the GLX GetMapfv single request around one RawGLXNewSingleFloat. Besides the
 * usual constructor, a two-argument form supplies an empty placeholder when there is no map data.
 * Debug output, equality and hashing defer to the float holder after the base reply, and
 * getMinorOpCode returns the minor opcode the ReplyProtocol annotation names.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GLXRenderReq X_GLsop_GetMapfv
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMapfv")
public class RawGLGetMapfvReply extends RawGLXReply
{
    /**
     * Set by either constructor and never reassigned.
     */
    @NotNull
    public final RawGLXNewSingleFloat single;

    public RawGLGetMapfvReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleFloat single)
    {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    /**
     * Builds a reply without caller data, for the case where no map values are returned.
     */
    public RawGLGetMapfvReply(int clientIndex, long sequenceNumber)
    {
        // The superclass fields come first; a new placeholder holder is then created for each
        // reply instead of a shared one.
        super(clientIndex, sequenceNumber);

        // Empty placeholder: no elements, zero value
        this.single = new RawGLXNewSingleFloat(0, 0.0F, null);
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetMapfv;
    }

    /**
     * The holder renders itself, including when it is the empty placeholder.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        this.single.debugString(t);
    }

    /**
     * Replies match only with the same class, equal base fields and equal holders; placeholder
     * replies therefore depend on the holder's own equals.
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

        RawGLGetMapfvReply that = (RawGLGetMapfvReply) o;
        return this.single.equals(that.single);
    }

    /**
     * Base hash times 31 plus the holder's hash, consistent with equals.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.single.hashCode();
        return result;
    }
}
