/*
 * Carries the GLX reply to a GenLists request, which holds a single 32-bit value ret and no
 * variable-length data. Both the @ReplyProtocol annotation and getMinorOpCode bind the class to
 * X_GLsop_GenLists. debugReplyData prints ret in decimal, and equals and hashCode extend the
 * superclass comparison with ret.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.GLX, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode", minorOpcode = "X_GLsop_GenLists")
public class RawGLGenListsReply extends RawGLXReply {
    public RawGLGenListsReply(int clientIndex, long sequence, int ret) {
        super(clientIndex, sequence);
        this.ret = ret;
    }

    @Override
    public GLXOpCode getMinorOpCode() {
        return GLXOpCode.X_GLsop_GenLists;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("ret", ret);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLGenListsReply that = (RawGLGenListsReply) o;
        return ret == that.ret;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a superclass hash of 7 and a ret of 3 give 31*7+3 = 220.
        result = 31 * result + ret;
        return result;
    }

    /* Warning: assuming sizeof(card32) == sizeof(int)! */
    @CARD32
    public final int ret;

    /**
     * ret fills one 32-bit slot, so these five padding slots bring the fixed part to six, as in
     * the other replies here.
     */
    @PAD32(5)
    private final static int pad = 0;
}
