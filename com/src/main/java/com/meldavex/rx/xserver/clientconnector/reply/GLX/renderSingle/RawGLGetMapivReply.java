/*
 * Models the reply to the GLX GetMapiv single request as one RawGLXNewSingleInteger. A second
 * constructor yields an empty placeholder reply when no map data exists, while the first takes a
 * ready holder. Debug output, equality and hashing go through the integer holder after the base
 * reply, and getMinorOpCode agrees with the minor opcode in the ReplyProtocol annotation.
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
 * GLXRenderReq X_GLsop_GetMapiv
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMapiv")
public class RawGLGetMapivReply extends RawGLXReply
{
    /**
     * Assigned in both constructors, so it holds a value after construction.
     */
    @NotNull
    public final RawGLXNewSingleInteger single;

    public RawGLGetMapivReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleInteger single)
    {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    /**
     * Two-argument form for replies that carry no map values.
     */
    public RawGLGetMapivReply(int clientIndex, long sequenceNumber)
    {
        // The base fields are set first; each call then builds its own placeholder holder, so
        // instances never share it.
        super(clientIndex, sequenceNumber);

        // Empty placeholder: no elements, zero value
        this.single = new RawGLXNewSingleInteger(0, 0, null);
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetMapiv;
    }

    /**
     * Delegates to the holder, which also renders the placeholder case.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        this.single.debugString(t);
    }

    /**
     * Exact class, base fields and holder must all match; whether two placeholder replies are
     * equal is decided by the holder's equals.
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

        RawGLGetMapivReply that = (RawGLGetMapivReply) o;
        return this.single.equals(that.single);
    }

    /**
     * Adds the holder's hash to 31 times the base hash, in line with equals.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.single.hashCode();
        return result;
    }
}
