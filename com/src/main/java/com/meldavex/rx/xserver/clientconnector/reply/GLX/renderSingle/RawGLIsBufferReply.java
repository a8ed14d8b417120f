/*
 * Represents the reply to a GLX IsBuffer request as one int flag beside the client index and
 * sequence number held by the base reply. The field annotations describe the wire layout. Debug
 * output shows the flag as a boolean, while equality and hashing use the raw int.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        minorOpcode = "X_GLsop_IsBuffer",
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        value = OpCode.GLX
)
public class RawGLIsBufferReply extends RawGLXReply {

    /**
     * Debug output treats any nonzero value as true, but equals compares the raw int, so replies
     * holding 1 and 2 both print true yet are not equal.
     */
    @INT32
    public final int ret;

    @PAD32(5)
    private static final int pad = 0;

    public RawGLIsBufferReply(int clientIndex, long sequenceNumber, int ret) {
        super(clientIndex, sequenceNumber);
        this.ret = ret;
    }

    @Override public GLXOpCode getMinorOpCode() { return GLXOpCode.X_GLsop_IsBuffer; }

    @Override public void debugReplyData(@NotNull ProtocolDebugBuilder t) { t.tboolean("ret", ret != 0); }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLIsBufferReply that = (RawGLIsBufferReply) obj;

        return ret == that.ret;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ret;
        return result;
    }
}
