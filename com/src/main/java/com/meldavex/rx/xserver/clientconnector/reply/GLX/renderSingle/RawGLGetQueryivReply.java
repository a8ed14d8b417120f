/*
 * Holds the decoded reply to the GLX GetQueryiv single request. It carries one
 * RawGLXNewSingleInteger value, and the connection and sequence number are kept by the RawGLXReply
 * base. debugReplyData delegates to that value's debugString. equals and hashCode apply the base
 * class result first and then the value's own equals and hashCode.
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
 * { req :: reply }
 * OpCode.GLX.X_GLsop_GetQueryiv
 */
@ReplyProtocol(
        value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
        minorOpcode = "X_GLsop_GetQueryiv")
public class RawGLGetQueryivReply extends RawGLXReply {

    /**
     * This must not be null, because equals, hashCode and debugReplyData all call methods on it
     * without checking.
     */
    @NotNull
    public final RawGLXNewSingleInteger single;


    public RawGLGetQueryivReply(final int xConnectionID, final long sequenceNumber, @NotNull final RawGLXNewSingleInteger single) {
        super(xConnectionID, sequenceNumber);
        this.single = single;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GetQueryiv;
    }

    @Override
    protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        single.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so replies of different classes never compare
        // equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        @NotNull RawGLGetQueryivReply that = (RawGLGetQueryivReply) o;
        return single.equals(that.single);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The hash uses the same parts as equals, the base result and then single, so equal
        // replies always hash alike.
        result = 31 * result + single.hashCode();
        return result;
    }
}
