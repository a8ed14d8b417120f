/*
 * Holds the reply to the GLX GetInfoLogNV single request: a 32-bit size and an 8-bit log string,
 * laid out with padding fields marked by annotations. It mirrors the ARB variant field for field
 * and differs only in the minor opcode, which the ReplyProtocol annotation and getMinorOpCode both
 * name and which must agree.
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

/**
 * The {@link #size} field is sent as an INT32 and also gives the length of the {@link #log} string.
 */
@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GetInfoLogNV")
public class RawGLGetInfoLogNVReply extends RawGLXReply
{
    /**
     * Static layout marker with no per-instance value.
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
     * The size argument is stored as given and never compared with the length of log; keeping them
     * consistent is up to the caller.
     */
    public RawGLGetInfoLogNVReply(int clientIndex, long sequenceNumber, int size, @NotNull String log)
    {
        super(clientIndex, sequenceNumber);
        this.size = size;
        this.log = log;
    }

    @Override
    public GLXOpCode getMinorOpCode()
    {
        return GLXOpCode.X_GLsop_GetInfoLogNV;
    }

    /**
     * The debug view shows the log string alone, without size.
     */
    @Override
    public void debugReplyData(@NotNull ProtocolDebugBuilder t)
    {
        t.string("log", this.log);
    }

    /**
     * Requires the exact same class and a passing base comparison before size and log are
     * compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        if (!super.equals(o))
            return false;

        RawGLGetInfoLogNVReply that = (RawGLGetInfoLogNVReply) o;
        return (this.size == that.size) && this.log.equals(that.log);
    }

    /**
     * Mixes size and then the log hash into the base hash with factor 31, so objects equal under
     * equals hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + this.size;
        result = 31 * result + this.log.hashCode();
        return result;
    }
}
