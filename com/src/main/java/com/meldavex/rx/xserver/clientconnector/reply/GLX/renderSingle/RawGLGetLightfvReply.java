/*
 * Represents the reply to the GLX GetLightfv single request as one RawGLXNewSingleFloat that holds
 * every reply value. Debug output, equality and hashing all defer to that float holder once the
 * base reply has done its part. The ReplyProtocol annotation and getMinorOpCode name the same
 * minor opcode.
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
 * GLXRenderReq X_GLsop_GetLightfv
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetLightfv")
public class RawGLGetLightfvReply extends RawGLXReply
{
    /**
     * The only payload field, set once in the constructor and never null by contract.
     */
    @NotNull
    public final RawGLXNewSingleFloat single;

    public RawGLGetLightfvReply(int clientIndex, long sequenceNumber, @NotNull RawGLXNewSingleFloat single)
    {
        super(clientIndex, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetLightfv;
    }

    /**
     * Delegates the whole debug rendering to the float holder.
     */
    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        this.single.debugString(t);
    }

    /**
     * Same class, base fields and wrapped float holder must all match for two replies to be equal.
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

        RawGLGetLightfvReply that = (RawGLGetLightfvReply) o;
        return this.single.equals(that.single);
    }

    /**
     * Extends the base hash by the holder's hash with multiplier 31, matching what equals
     * compares.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.single.hashCode();
        return result;
    }
}
