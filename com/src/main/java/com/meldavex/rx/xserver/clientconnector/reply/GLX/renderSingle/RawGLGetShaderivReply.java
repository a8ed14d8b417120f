/*
 * Holds the decoded reply to the GLX GetShaderiv single request. It has three 32-bit integers,
 * retval, size and param, followed by three padding words declared through a static annotated
 * constant. The RawGLXReply base keeps the connection and sequence number passed to the
 * constructor. debugReplyData prints size and param in decimal, the latter under the label value.
 * equals and hashCode both cover all three integers on top of the base result.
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
 * OpCode.GLX.X_GLsop_GetShaderiv
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetShaderiv")
public class RawGLGetShaderivReply extends RawGLXReply {

    @INT32
    public final int retval;
    @INT32
    public final int size;
    @INT32
    public final int param;
    /**
     * This padding is a static constant carrying only the annotation's count of three, so it adds
     * nothing to instance state.
     */
    @PAD32(3)
    private final static int pad = 0;

    public RawGLGetShaderivReply(final int xConnectionID, final long sequenceNumber, final int retval, final int size, final int param) {
        super(xConnectionID, sequenceNumber);
        this.retval = retval;
        this.size = size;
        this.param = param;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetShaderiv;
    }

    @Override
    public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        t.decimal("size", size);
        t.decimal("value", param);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so replies of other classes never compare
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetShaderivReply that = (RawGLGetShaderivReply) o;
        // All three integers must match, so two replies that differ only in retval are unequal,
        // even though debugReplyData prints the same output for both.
        return retval == that.retval &&
                size == that.size &&
                param == that.param;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The fields are folded in with multiplier 31 in declaration order. For a base hash of 0
        // and retval 1, size 1, param 1, the result is 31*(31*(31*0+1)+1)+1 = 993.
        result = 31 * result + retval;
        result = 31 * result + size;
        result = 31 * result + param;
        return result;
    }

}
