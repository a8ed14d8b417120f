/*
 * Models the reply to the GLX GetInfoLogARB single request as a 32-bit size followed by an 8-bit
 * string, with padding declared by annotated static fields around them. The ReplyProtocol
 * annotation binds the class to the GLX major opcode and to the same minor opcode that
 * getMinorOpCode returns, so the two must be kept in step when either changes.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link #size} field is sent as an INT32 and also gives the length of the {@link #log} string.
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetInfoLogARB")
public class RawGLGetInfoLogARBReply extends RawGLXReply
{
    /**
     * Padding marker for the wire layout only; being static, it adds no state to any instance.
     */
    @PAD32
    private static final int pad0 = 0;

    @INT32
    public final int size;

    @PAD32(4)
    private static final int pad1 = 0;

    @STRING8("that.size")
    @NotNull
    public final String log;

    /**
     * Nothing here checks that size matches the length of log, so callers must pass a matching
     * pair.
     */
    public RawGLGetInfoLogARBReply(int clientIndex, long sequenceNumber, int size, @NotNull String log)
    {
        super(clientIndex, sequenceNumber);
        this.size = size;
        this.log = log;
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetInfoLogARB;
    }

    /**
     * Only the log text is written to the debug output; size is left out.
     */
    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.string("log", this.log);
    }

    /**
     * Checks identity, then exact class, then the base reply fields, and only then compares size
     * and log, so a subclass with equal fields is never equal.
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

        RawGLGetInfoLogARBReply that = (RawGLGetInfoLogARBReply) o;
        return (this.size == that.size) && this.log.equals(that.log);
    }

    /**
     * Starts from the base hash and folds in size and the log hash with the multiplier 31,
     * covering the same fields equals compares.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = (31 * result) + this.size;
        result = (31 * result) + this.log.hashCode();
        return result;
    }
}
