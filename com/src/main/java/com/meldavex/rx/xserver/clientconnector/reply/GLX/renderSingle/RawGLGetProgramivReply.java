/*
 * Holds the decoded reply to the GLX GetProgramiv single request. The connection and sequence
 * number go to the RawGLXReply base, and the reply adds two 32-bit integers, size and param,
 * placed between padding that is declared by annotated static constants. getMinorOpCode ties the
 * class to its request, and debugReplyData prints param in hex under the label value. equals and
 * hashCode both build on the base class result and then add the two integers.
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

/**
 * { req :: reply }
 * OpCode.GLX.X_GLsop_GetProgramiv
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetProgramiv")
public class RawGLGetProgramivReply extends RawGLXReply {

    /**
     * The padding fields are static constants that carry only their annotation. They add no
     * per-instance state and take no part in equals or hashCode.
     */
    @PAD32
    private final static int pad0 = 0;

    @INT32
    public final int size;

    @INT32
    public final int param;

    @PAD32(3)
    private final static int pad = 0;

    public RawGLGetProgramivReply(final int xConnectionID, final long sequenceNumber, final int size, final int param) {
        super(xConnectionID, sequenceNumber);
        this.size = size;
        this.param = param;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetProgramiv;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.hexInt("value", param);
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so an object of any other class, including a
        // subclass, never compares equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetProgramivReply that = (RawGLGetProgramivReply) o;
        return param == that.param &&
                size == that.size;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each field is folded in with the multiplier 31. For a base hash of 1, param 2 and size
        // 3, the result is 31*(31*1+2)+3 = 1026.
        result = 31 * result + param;
        result = 31 * result + size;
        return result;
    }
}
