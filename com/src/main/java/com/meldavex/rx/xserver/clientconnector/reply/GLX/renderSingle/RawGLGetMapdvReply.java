/*
 * Represents the reply to the GLX GetMapdv single request as one RawGLXNewSingleDouble. A second
 * constructor builds an empty reply for callers that have no map data to return. Debug output,
 * equality and hashing forward to the double holder after the base reply, and getMinorOpCode
 * repeats the minor opcode named in the ReplyProtocol annotation.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GLXRenderReq X_GLsop_GetMapdv
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetMapdv")
public class RawGLGetMapdvReply extends RawGLXReply
{
    /**
     * Always assigned by one of the two constructors, so it is never null once built.
     */
    @NotNull
    public final RawGLXNewSingleDouble single;

    public RawGLGetMapdvReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleDouble single)
    {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    /**
     * Takes no payload; use it when a reply must still be sent but no values exist.
     */
    public RawGLGetMapdvReply(int clientIndex, long sequenceNumber)
    {
        // The base fields are set first, then a new placeholder is built for each call, so no
        // holder instance is shared between replies.
        super(clientIndex, sequenceNumber);

        // Empty placeholder: no elements, zero value
        this.single = new RawGLXNewSingleDouble(0, 0.0, null);
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetMapdv;
    }

    /**
     * Forwards to the holder, so a placeholder reply prints whatever the holder shows for its
     * empty state.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        this.single.debugString(t);
    }

    /**
     * Compares exact class and base fields, then the holder; two placeholder replies with the same
     * client index and sequence number are equal only if the holder's equals treats their holders
     * as equal.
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

        RawGLGetMapdvReply that = (RawGLGetMapdvReply) o;
        return this.single.equals(that.single);
    }

    /**
     * Folds the holder's hash into the base hash with factor 31.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.single.hashCode();
        return result;
    }
}
